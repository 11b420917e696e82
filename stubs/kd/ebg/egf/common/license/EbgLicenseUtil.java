// Stand-in for the gateway's licence server, which can't be had here: every check is refused.
package kd.ebg.egf.common.license;

public class EbgLicenseUtil {

    public static String checkLicenseValidForNote(String customId, String bankLoginId) {
        return String.format("租户[%s]的前置机[%s]未通过电票许可校验：许可服务器不可用。", customId, bankLoginId);
    }
}
