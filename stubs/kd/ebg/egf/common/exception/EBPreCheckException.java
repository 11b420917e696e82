// Replacement for the gateway framework's exception for a request that fails a pre-check, with an optional error code.
package kd.ebg.egf.common.exception;

public class EBPreCheckException extends EBBaseException {

    private final String errorCode;

    public EBPreCheckException(String message) {
        this(message, null);
    }

    public EBPreCheckException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
