// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.channel.cache;

public class MsgServiceCache {
    public static <R>R getMsgChannel(String p0) {
        return null;
    }
}
