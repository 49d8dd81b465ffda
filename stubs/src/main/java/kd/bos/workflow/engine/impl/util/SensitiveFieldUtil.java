// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class SensitiveFieldUtil {
    public static String buildSensitiveFieldKey(String p0, String p1) {
        return p0 + "_" + p1;
    }
}
