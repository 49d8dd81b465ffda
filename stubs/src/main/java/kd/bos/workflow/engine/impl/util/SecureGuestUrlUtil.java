// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class SecureGuestUrlUtil {
    public static <R>R encryptURL(String p0) {
        return null;
    }
    public static <R>R getScene(kd.bos.form.IFormView p0) {
        return null;
    }
    public static <R>R getSecureUrl(String p0, String p1) {
        return null;
    }
}
