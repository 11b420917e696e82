// Replacement for the gateway framework's bank login (front machine); enable is "1" or "0".
package kd.ebg.egf.common.model.bank.login;

public class BankLogin {

    private String id;
    private String customID;
    private String enable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
