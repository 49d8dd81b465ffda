// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.startup;

public class BusinessModelVariableScope implements kd.bos.workflow.engine.delegate.VariableScope {
    public BusinessModelVariableScope() {
    }
    public BusinessModelVariableScope(String p0, String p1) {
    }
    public BusinessModelVariableScope(kd.bos.dataentity.entity.DynamicObject p0) {
    }
}
