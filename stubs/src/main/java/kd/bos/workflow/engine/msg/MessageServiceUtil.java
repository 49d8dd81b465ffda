// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.msg;

public class MessageServiceUtil {
    public static <R>R getConfigCenterProperty(String p0, String p1) {
        return null;
    }
}
