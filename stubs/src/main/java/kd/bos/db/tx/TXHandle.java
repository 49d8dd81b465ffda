// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.db.tx;

public class TXHandle {
    public <R>R close() {
        return null;
    }
    /**
     * Marks nothing in this stub, while the platform's handle undoes the transaction's writes.
     */
    public <R>R markRollback() {
        return null;
    }
}
