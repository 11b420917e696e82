// Replacement for the gateway framework's bank login repository: the logins are kept in memory.
package kd.ebg.egf.common.repository.bank.login;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.annotation.Component;
import kd.ebg.egf.common.model.bank.login.BankLogin;

@Component
public class BankLoginRepository {

    private final Map<String, BankLogin> logins = new ConcurrentHashMap<>();

    public BankLogin findById(String id, String customID) {
        return logins.get(customID + "/" + id);
    }

    public void save(BankLogin login) {
        logins.put(login.getCustomID() + "/" + login.getId(), login);
    }
}
