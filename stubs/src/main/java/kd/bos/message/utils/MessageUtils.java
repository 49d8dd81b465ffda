// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.utils;

public class MessageUtils {
    public static boolean isCustomMsgType(String p0) {
        return false;
    }
}
