// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dc.utils;

public class AccountUtils {
    public static <R>R getAccountById(Object p0) {
        return null;
    }
}
