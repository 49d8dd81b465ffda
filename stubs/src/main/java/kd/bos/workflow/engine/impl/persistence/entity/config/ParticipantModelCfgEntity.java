// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.config;

public class ParticipantModelCfgEntity {
    public <R>R getApplicationId() {
        return value("applicationid");
    }
    public <R>R getAvatar() {
        return value("avatar");
    }
    public <R>R getId() {
        return row == null ? null : (R) Long.valueOf(String.valueOf(row.getPkValue()));
    }
    public <R>R getName() {
        return value("name");
    }
    public <R>R getNumber() {
        return value("number");
    }
    public String getFormId() {
        return value("formid");
    }
    private kd.bos.dataentity.entity.DynamicObject row;
    public ParticipantModelCfgEntity() {
    }
    /** A participant type configuration read from its wf_participantmodelconfig row. */
    public ParticipantModelCfgEntity(kd.bos.dataentity.entity.DynamicObject row) {
        this.row = row;
    }
    @SuppressWarnings("unchecked")
    private <R>R value(String field) {
        return row == null || row.get(field) == null ? null : (R) String.valueOf(row.get(field));
    }
}
