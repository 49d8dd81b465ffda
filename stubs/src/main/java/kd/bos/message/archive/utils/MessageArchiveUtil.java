// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.archive.utils;

public class MessageArchiveUtil {
    public static <R>R disableScheduleJob() {
        return null;
    }
}
