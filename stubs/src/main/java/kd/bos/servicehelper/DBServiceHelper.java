// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper;

public class DBServiceHelper {
    /**
     * Gives null here instead of a newly generated long id, which the platform's genGlobalLongId
     * returns.
     */
    public static <R>R genGlobalLongId() {
        return null;
    }
}
