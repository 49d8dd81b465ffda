// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.lang;

public class Lang {
    public static String en_US = "en_us";
    public static String zh_CN = "zh_cn";
    public static String zh_TW = "zh_tw";
    public static <R>R from(String p0) {
        return null;
    }
    public static <R>R get() {
        return null;
    }
    public <R>R name() {
        return null;
    }
}
