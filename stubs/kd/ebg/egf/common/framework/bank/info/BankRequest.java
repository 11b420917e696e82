// Replacement for the gateway framework's base of the requests that go to a bank.
package kd.ebg.egf.common.framework.bank.info;

import kd.ebg.egf.common.entity.base.EBRequest;

public class BankRequest extends EBRequest {
}
