// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.db.tx;

public class TX {
    /** A new transaction handle; the in-memory store keeps what is written. */
    @SuppressWarnings("unchecked")
    public static <R>R requiresNew() {
        return (R) new TXHandle();
    }
}
