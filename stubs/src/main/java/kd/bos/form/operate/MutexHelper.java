// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.operate;

public class MutexHelper {
    public static <R>R require(kd.bos.form.IFormView p0, String p1, Object p2, String p3, boolean p4, StringBuilder p5) {
        return null;
    }
}
