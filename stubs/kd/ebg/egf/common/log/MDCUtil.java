// Replacement for the gateway framework's MDC helper: puts the context's tenant, business and bank into SLF4J's MDC.
package kd.ebg.egf.common.log;

import kd.ebg.egf.common.context.EBContext;

import org.slf4j.MDC;

public class MDCUtil {

    public static void initMDC(EBContext context) {
        MDC.put("customerID", context.getCustomID());
        MDC.put("bizName", context.getBizName());
        MDC.put("logBizSeqID", context.getLogBizSeqID());
        MDC.put("bankVersionID", context.getBankVersionID());
        MDC.put("bankLoginID", context.getBankLoginID());
    }

    public static void initMDC() {
        initMDC(EBContext.getContext());
    }

    public static void clearBankMDC() {
        MDC.remove("bankVersionID");
        MDC.remove("bankLoginID");
    }
}
