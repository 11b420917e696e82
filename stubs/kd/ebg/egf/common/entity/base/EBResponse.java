// Replacement for the gateway framework's base response: the header and, on failure, the error.
package kd.ebg.egf.common.entity.base;

public class EBResponse {

    private EBHeader header;
    private EBException exception;

    public EBHeader getHeader() {
        return header;
    }

    public void setHeader(EBHeader header) {
        this.header = header;
    }

    public EBException getException() {
        return exception;
    }

    public void setException(EBException exception) {
        this.exception = exception;
    }
}
