// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task;

/** A task mark: a wf_taskmark row of the store (id, name, priority). */
public class TaskMarkEntity {
    private final kd.bos.dataentity.entity.DynamicObject row;

    public TaskMarkEntity(kd.bos.dataentity.entity.DynamicObject row) {
        this.row = row;
    }
    public kd.bos.dataentity.entity.ILocaleString getName() {
        return row.getLocaleString("name");
    }
}
