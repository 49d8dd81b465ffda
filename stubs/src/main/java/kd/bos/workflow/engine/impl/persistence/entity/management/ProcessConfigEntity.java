// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class ProcessConfigEntity {
    public <R>R getCondRuleId() {
        return get("condruleid");
    }
    public <R>R getId() {
        return get("id");
    }
    /**
     * Null in this stub even with a row; the platform gives the stored modify date.
     */
    public java.util.Date getModifyDate() {
        return null;
    }
    public <R>R getProcDefId() {
        return get("procdefid");
    }
    public <R>R getStartCondition() {
        return get("startcondition");
    }

    /** The wf_processconfig row the entity reads (none: every value null). */
    private kd.bos.dataentity.entity.DynamicObject row;

    public ProcessConfigEntity() {
    }
    public ProcessConfigEntity(kd.bos.dataentity.entity.DynamicObject row) {
        this.row = row;
    }
    @SuppressWarnings("unchecked")
    private <R>R get(String field) {
        return row == null ? null : (R) row.get(field);
    }
}
