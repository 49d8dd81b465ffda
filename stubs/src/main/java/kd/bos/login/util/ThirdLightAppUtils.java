// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.login.util;

public class ThirdLightAppUtils {
    public static String generateUrl(String p0) throws java.io.UnsupportedEncodingException {
        return null;
    }
}
