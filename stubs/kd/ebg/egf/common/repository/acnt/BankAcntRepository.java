// Replacement for the gateway framework's bank account repository: the accounts are kept in memory.
package kd.ebg.egf.common.repository.acnt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.annotation.Component;
import kd.ebg.egf.common.model.bank.BankAcnt;

@Component
public class BankAcntRepository {

    private final Map<String, BankAcnt> acnts = new ConcurrentHashMap<>();

    public BankAcnt findEnableByAccNo(String accNo) {
        return acnts.values().stream()
                .filter(acnt -> acnt.getAccNo().equals(accNo) && "1".equals(acnt.getEnable()))
                .findFirst().orElse(null);
    }

    public BankAcnt findByAccNoAndCustomID(String accNo, String customID) {
        return acnts.get(customID + "/" + accNo);
    }

    public void save(BankAcnt acnt) {
        acnts.put(acnt.getCustomID() + "/" + acnt.getAccNo(), acnt);
    }
}
