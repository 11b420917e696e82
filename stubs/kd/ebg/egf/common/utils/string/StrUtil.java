// Replacement for the gateway framework's string helpers.
package kd.ebg.egf.common.utils.string;

import com.google.common.base.Splitter;

import java.util.List;
import java.util.Objects;

public class StrUtil {

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static String trim(String text) {
        return text == null ? null : text.trim();
    }

    /** Keeps the empty parts: "1..2" gives "1", "", "2". */
    public static List<String> split(String text, char separator) {
        return Splitter.on(separator).splitToList(text);
    }
}
