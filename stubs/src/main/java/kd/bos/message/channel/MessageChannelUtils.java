// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.channel;

public class MessageChannelUtils {
    public static boolean containsEnableRichTextChannel(String p0) {
        return false;
    }
    /** The channels of a multi-select notify type (",sms,email," or "sms,email"). */
    private static java.util.List<String> channels(String p0) {
        return p0 == null ? java.util.Collections.emptyList()
            : java.util.Arrays.stream(p0.split(",")).map(String::trim).filter(c -> !c.isEmpty()).collect(java.util.stream.Collectors.toList());
    }
    public static boolean containsSpecificChannel(String p0, String p1) {
        return channels(p0).contains(p1);
    }
    public static boolean isOnlySepcificChannel(String p0, String p1) {
        return channels(p0).size() == 1 && channels(p0).contains(p1);
    }
}
