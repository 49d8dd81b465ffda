// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin.utils;

public class MobileFormUtils {
    public static <R>R getBillSummarys(String p0) {
        return null;
    }
    public static <R>R getItems(String p0) {
        return null;
    }
}
