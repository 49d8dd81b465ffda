// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task.delegatesetting;

public class DelegateScopeEnum {
    public static kd.bos.workflow.engine.task.delegatesetting.DelegateScopeEnum ENTRABILL = new kd.bos.workflow.engine.task.delegatesetting.DelegateScopeEnum();
    public static kd.bos.workflow.engine.task.delegatesetting.DelegateScopeEnum PROCESS = new kd.bos.workflow.engine.task.delegatesetting.DelegateScopeEnum();
    public static <R>R getDelegateScope(String p0) {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
}
