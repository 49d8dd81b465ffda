// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.channel.model;

public class MsgChannelInfo {
    public <R>R getAgentid() {
        return null;
    }
    public kd.bos.metadata.domainmodel.Category getCategory() {
        return null;
    }
    public <R>R getCorpid() {
        return null;
    }
    public boolean isClosePage() {
        return false;
    }
}
