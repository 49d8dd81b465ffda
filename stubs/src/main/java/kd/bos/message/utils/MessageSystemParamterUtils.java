// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.utils;

public class MessageSystemParamterUtils {
    public static <R>R getTaskType() {
        return null;
    }
    public static boolean startBizFlow() {
        return false;
    }
}
