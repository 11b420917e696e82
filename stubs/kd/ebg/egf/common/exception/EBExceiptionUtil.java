// Replacement for the gateway framework's exception factory.
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {

    public static EBPreCheckException preCheckException(String message) {
        return new EBPreCheckException(message);
    }
}
