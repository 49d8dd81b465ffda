// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.schedule;

public class ScheduleServiceHelper {
    public static <R>R queryTask(String p0) {
        return null;
    }
}
