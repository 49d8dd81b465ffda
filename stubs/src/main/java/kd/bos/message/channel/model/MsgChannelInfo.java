// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.channel.model;

public class MsgChannelInfo {
    public <R>R getAgentid() {
        return null;
    }
    public String getCategory() {
        return null;
    }
    public <R>R getCorpid() {
        return null;
    }
    public boolean isClosePage() {
        return false;
    }
}
