// Replacement for the gateway framework's error description carried in a response: a plain bean, not a Throwable.
package kd.ebg.egf.common.entity.base;

public class EBException {

    private String message;
    private String errorCode;
    private String innerException;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getInnerException() {
        return innerException;
    }

    public void setInnerException(String innerException) {
        this.innerException = innerException;
    }
}
