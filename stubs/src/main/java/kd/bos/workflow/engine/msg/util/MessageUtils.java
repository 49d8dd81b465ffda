// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.msg.util;

public class MessageUtils {
    public static <R>R getApptypeOrChannelNumber(Object p0, Object p1) {
        return null;
    }
    public static <R>R handleData(com.alibaba.fastjson.JSONObject p0) {
        return null;
    }
    public static <R>R spliceData(com.alibaba.fastjson.JSONObject p0) {
        return null;
    }
}
