// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.utils.personalSetting;

public class MessageBussinessInfo {
    public enum Type {
        RECORDREADTIME;
        public String getNumber() {
            return name();
        }
    }
    public void setType(String p0) {
    }
    public <R>R setData(java.util.Map<String,Object> p0) {
        return null;
    }
}
