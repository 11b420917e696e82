// Replacement for the gateway framework's sequence generator: 18-digit numbers, unique within the process.
package kd.ebg.egf.common.framework.frame;

import java.util.concurrent.atomic.AtomicLong;

public class Sequence {

    private static final AtomicLong LAST = new AtomicLong(System.currentTimeMillis() * 100000);

    public static String gen18Sequence() {
        return String.valueOf(LAST.incrementAndGet());
    }

    public static String genSequence() {
        return gen18Sequence();
    }
}
