// Replacement for the gateway framework's base exception.
package kd.ebg.egf.common.exception;

public class EBBaseException extends RuntimeException {

    public EBBaseException(String message) {
        super(message);
    }
}
