// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.operate.interaction;

public class InteractionContext {
    private String simpleMessage;
    public String getSimpleMessage() {
        return simpleMessage;
    }
    public void setSimpleMessage(String p0) {
        this.simpleMessage = p0;
    }
}
