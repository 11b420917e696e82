package kd.ebg.note.common.framework.properties;

import com.google.common.base.Splitter;

import java.util.List;

/**
 * The note service's switches and lists, read from the system properties on every call. A list
 * is comma separated, and empty when its property is unset.
 */
public class SystemPropertyConfig {

    public static boolean isDatacenterCheckOpen() {
        // Only "true", in any case, turns the check on. An unset or misspelt value means off.
        return Boolean.parseBoolean(System.getProperty("datacenterCheckOpen", "false"));
    }

    public static List<String> getDatacenterList() {
        return getList("datacenterList");
    }

    /**
     * true: the IP list is a whitelist; false: a blacklist.
     */
    public static boolean isMatchingMode() {
        // Unset means whitelist mode.
        return Boolean.parseBoolean(System.getProperty("ipMatchingMode", "true"));
    }

    public static List<String> getConfigIpList() {
        return getList("ipList");
    }

    public static List<String> getQueryDetailList() {
        return getList("queryDetailList");
    }

    public static boolean allowPay() {
        // Both switches allow when unset and refuse only for a value other than "true".
        return Boolean.parseBoolean(System.getProperty("allowPay", "true"));
    }

    public static boolean allowOtherBiz() {
        return Boolean.parseBoolean(System.getProperty("allowOtherBiz", "true"));
    }

    private static List<String> getList(String name) {
        // For example, " a, ,b " gives [a, b].
        return Splitter.on(',').trimResults().omitEmptyStrings().splitToList(System.getProperty(name, ""));
    }
}
