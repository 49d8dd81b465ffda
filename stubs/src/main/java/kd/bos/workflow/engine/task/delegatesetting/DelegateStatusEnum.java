// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task.delegatesetting;

public class DelegateStatusEnum {
    public static kd.bos.workflow.engine.task.delegatesetting.DelegateStatusEnum DISABLE = new kd.bos.workflow.engine.task.delegatesetting.DelegateStatusEnum();
    public static kd.bos.workflow.engine.task.delegatesetting.DelegateStatusEnum ENABLE = new kd.bos.workflow.engine.task.delegatesetting.DelegateStatusEnum();
    public <R>R getNumber() {
        return null;
    }
}
