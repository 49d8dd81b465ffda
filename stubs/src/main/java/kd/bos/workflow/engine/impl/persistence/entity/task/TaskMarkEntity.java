// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task;

public class TaskMarkEntity {
    public kd.bos.dataentity.entity.ILocaleString getName() {
        return null;
    }
}
