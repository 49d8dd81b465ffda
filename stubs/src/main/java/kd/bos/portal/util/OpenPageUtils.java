// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.portal.util;

public class OpenPageUtils {
    public static <R>R openApp(String p0, String p1, java.util.Map<String,Object> p2, kd.bos.form.IFormView p3) {
        return null;
    }
}
