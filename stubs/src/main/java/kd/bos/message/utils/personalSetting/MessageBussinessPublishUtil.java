// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.utils.personalSetting;

public class MessageBussinessPublishUtil {
    public static <R>R publishBizMessage(kd.bos.message.utils.personalSetting.MessageBussinessInfo p0) {
        return null;
    }
}
