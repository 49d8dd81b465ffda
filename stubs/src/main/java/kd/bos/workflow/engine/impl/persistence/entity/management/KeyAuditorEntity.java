// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class KeyAuditorEntity {
    @SuppressWarnings("unchecked")
    public <R>R getName() {
        return row == null ? null : (R) row.get("name");
    }
    private kd.bos.dataentity.entity.DynamicObject row;
    public KeyAuditorEntity() {
    }
    /** A key auditor read from its wf_keyauditor row. */
    public KeyAuditorEntity(kd.bos.dataentity.entity.DynamicObject row) {
        this.row = row;
    }
}
