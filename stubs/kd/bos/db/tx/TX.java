// Stand-in for the host platform's transaction manager: there is no database here.
package kd.bos.db.tx;

public class TX {

    public static TXHandle notSupported() {
        return new TXHandle();
    }
}
