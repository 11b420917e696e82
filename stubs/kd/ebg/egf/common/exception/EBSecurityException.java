// Replacement for the gateway framework's exception for a request that fails a security check.
package kd.ebg.egf.common.exception;

public class EBSecurityException extends EBBaseException {

    public EBSecurityException(String message) {
        super(message);
    }
}
