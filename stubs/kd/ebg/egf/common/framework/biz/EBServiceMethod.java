// Replacement for the gateway framework's business method. The real one hands the request to the bank front machine
// of the context's bank login; no front machine can be reached here, so executeClientRequest says so.
// Custom handlers subclass it and name themselves in register().
package kd.ebg.egf.common.framework.biz;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.exception.EBBaseException;

public class EBServiceMethod<REQ extends EBRequest, RSP extends EBResponse> {

    public boolean needCheckAccNo() {
        return true;
    }

    public String register() {
        return "{}";
    }

    public RSP executeClientRequest(REQ request, EBContext context) {
        throw new EBBaseException(String.format("前置机[%s]无法连接：此处没有银行前置机。", context.getBankLoginID()));
    }
}
