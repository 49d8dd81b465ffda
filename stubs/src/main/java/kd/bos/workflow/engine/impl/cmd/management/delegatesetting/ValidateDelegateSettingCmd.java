// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.management.delegatesetting;

public class ValidateDelegateSettingCmd {
    public <R>R validate(kd.bos.dataentity.entity.DynamicObject p0, Long p1, Long p2) {
        return null;
    }
}
