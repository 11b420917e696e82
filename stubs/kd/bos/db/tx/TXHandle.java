// Stand-in for the host platform's transaction handle: there is no database here, so nothing to roll back or close.
package kd.bos.db.tx;

public class TXHandle {

    public void markRollback() {
    }

    public void close() {
    }
}
