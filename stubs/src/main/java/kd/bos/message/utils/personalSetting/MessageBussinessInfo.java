// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.utils.personalSetting;

public class MessageBussinessInfo {
    public static Object Type;
    public <R>R setData(java.util.Map<String,Object> p0) {
        return null;
    }
}
