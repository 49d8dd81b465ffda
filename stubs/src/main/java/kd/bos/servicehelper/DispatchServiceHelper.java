// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper;

public class DispatchServiceHelper {
    public static <R>R invokeBOSService(String p0, String p1, String p2, Object[] p3) {
        return null;
    }
}
