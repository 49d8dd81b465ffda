// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.login.util;

public class ThirdLightAppUtils {
    public static <R>R generateUrl(String p0) {
        return null;
    }
}
