// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.message;

public class MessageServiceHelper {
    public static <R>R queryDDTask(String p0, long p1, long p2, long p3) {
        return null;
    }
}
