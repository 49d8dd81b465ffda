// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.job;

public class DeadLetterJobEntity {
    public String getBusinessKey() {
        return get("businesskey");
    }
    public <R>R getElementId() {
        return get("elementid");
    }
    public String getEntityNumber() {
        return get("entitynumber");
    }
    public <R>R getErrorType() {
        return get("errortype");
    }
    public <R>R getJobHandlerType() {
        return get("jobhandlertype");
    }
    public Long getProcessDefinitionId() {
        return row == null || row.get("processdefinitionid") == null ? null : row.getLong("processdefinitionid");
    }
    public Long getProcessInstanceId() {
        return row == null || row.get("processinstanceid") == null ? null : row.getLong("processinstanceid");
    }

    /** The wf_deadletterjob row the entity reads (none: every value null). */
    private kd.bos.dataentity.entity.DynamicObject row;

    public DeadLetterJobEntity() {
    }
    public DeadLetterJobEntity(kd.bos.dataentity.entity.DynamicObject row) {
        this.row = row;
    }
    @SuppressWarnings("unchecked")
    private <R>R get(String field) {
        return row == null ? null : (R) row.get(field);
    }
}
