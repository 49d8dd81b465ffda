// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.svc.util.print;

public class PrtTaskResultServiceHelper {
    public static <R>R getPrtResult(String p0) {
        return null;
    }
}
