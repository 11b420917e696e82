// Replacement for the gateway framework's base of the responses that come from a bank.
package kd.ebg.egf.common.framework.bank.info;

import kd.ebg.egf.common.entity.base.EBResponse;

public class EBBankResponse extends EBResponse {
}
