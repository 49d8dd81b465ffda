// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class YunzhijiaTask extends kd.bos.workflow.bpmn.model.AuditTask {
    public kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel getAllowNextPersonSettingModel() {
        return super.getAllowNextPersonSettingModel();
    }
    /** The node's countersign settings (node property group dountersign: signType, businessModel, backToBackVote). */
    private java.util.Map<String, Object> dountersign;
    /** Whether the votes are back to back (false when the node does not say). */
    @SuppressWarnings("unchecked")
    public <R>R getBackToBackVote() {
        return (R) Boolean.valueOf(Boolean.TRUE.equals(countersignSetting("backToBackVote")));
    }
    /** The countersign's business model, allVote (the designer's default) when the node does not say. */
    @SuppressWarnings("unchecked")
    public <R>R getBusinessModel() {
        Object businessModel = countersignSetting("businessModel");
        return (R) (businessModel == null ? "allVote" : businessModel);
    }
    /** The countersign setting of the name (its key matched without case, as the panel stores its field keys), or null. */
    private Object countersignSetting(String name) {
        if (dountersign != null) {
            for (java.util.Map.Entry<String, Object> entry : dountersign.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }
    public kd.bos.workflow.bpmn.model.ParticipantStrategy getParticipantStrategy() {
        return super.getParticipantStrategy();
    }
}
