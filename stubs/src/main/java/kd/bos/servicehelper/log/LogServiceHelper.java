// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.log;

public class LogServiceHelper {
    /**
     * Writes no log and gives null, while the platform records the operation log.
     */
    public static <R>R addLog(kd.bos.log.api.OpLogAppInfo p0) {
        return null;
    }
}
