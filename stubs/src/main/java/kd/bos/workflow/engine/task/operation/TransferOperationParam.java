// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task.operation;

public class TransferOperationParam {
    public <R>R setOperaterId(Long p0) {
        return null;
    }
    public <R>R setTaskIds(java.util.List<Long> p0) {
        return null;
    }
    public <R>R setTransferOpinion(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setTransferSubscribe(Boolean p0) {
        return null;
    }
    public <R>R setTransfererId(Long p0) {
        return null;
    }
}
