// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class DecisionOption {
    private String id;
    private String name;
    private String number;
    private String auditType;
    private String decisionScene;
    private boolean defaultDecision;
    private java.util.List<SelectNodesModel> rejectOptions;

    public String getAuditType() {
        return auditType;
    }
    public String getDecisionScene() {
        return decisionScene;
    }
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getNumber() {
        return number;
    }
    @SuppressWarnings("unchecked")
    public <R>R getPropertyValue(String p0) {
        switch (p0) {
            case "id": return (R) id;
            case "name": return (R) name;
            case "number": return (R) number;
            case "auditType": return (R) auditType;
            case "decisionScene": return (R) decisionScene;
            case "defaultDecision": return (R) Boolean.valueOf(defaultDecision);
            case "rejectOptions": return (R) rejectOptions;
            default: return null;
        }
    }
    public java.util.List<SelectNodesModel> getRejectOptions() {
        return rejectOptions;
    }
    public boolean isDefaultDecision() {
        return defaultDecision;
    }
    /** A reject to the node before (decision scene rejectToPreAuditNode, or the parent process's: rejectToParentProcPreNode). */
    public boolean isRejectPreNodeScene() {
        return "rejectToPreAuditNode".equals(decisionScene) || "rejectToParentProcPreNode".equals(decisionScene);
    }
    /** A reject into the parent process (decision scene rejectToParentProcEditNode or rejectToParentProcPreNode). */
    public boolean isRejectToParentProcessScene() {
        return "rejectToParentProcEditNode".equals(decisionScene) || "rejectToParentProcPreNode".equals(decisionScene);
    }
    public void setAuditType(String p0) {
        this.auditType = p0;
    }
    public void setDecisionScene(String p0) {
        this.decisionScene = p0;
    }
    public void setDefaultDecision(boolean p0) {
        this.defaultDecision = p0;
    }
    public void setId(String p0) {
        this.id = p0;
    }
    public void setName(String p0) {
        this.name = p0;
    }
    public void setNumber(String p0) {
        this.number = p0;
    }
    public void setRejectOptions(java.util.List<SelectNodesModel> p0) {
        this.rejectOptions = p0;
    }
}
