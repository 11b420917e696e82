// Replacement for the gateway framework's base request: a header.
package kd.ebg.egf.common.entity.base;

public class EBRequest {

    private EBHeader header;

    public EBHeader getHeader() {
        return header;
    }

    public void setHeader(EBHeader header) {
        this.header = header;
    }
}
