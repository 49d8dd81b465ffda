// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.channel;

public class MessageChannelUtils {
    public static boolean containsEnableRichTextChannel(String p0) {
        return false;
    }
    public static boolean containsSpecificChannel(String p0, String p1) {
        return false;
    }
    public static boolean isOnlySepcificChannel(String p0, String p1) {
        return false;
    }
}
