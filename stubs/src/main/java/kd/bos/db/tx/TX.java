// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.db.tx;

public class TX {
    public static <R>R requiresNew() {
        return null;
    }
}
