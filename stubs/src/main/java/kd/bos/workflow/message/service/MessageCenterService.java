// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.message.service;

public class MessageCenterService {
    public <R>R getMessageTypeById(Long p0) {
        return null;
    }
}
