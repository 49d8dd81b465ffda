// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.message.service.impl;

public class MessageCenterServiceImpl {
    public <R>R transferBizTask(kd.bos.workflow.engine.task.operation.TransferOperationParam p0) {
        return null;
    }
}
