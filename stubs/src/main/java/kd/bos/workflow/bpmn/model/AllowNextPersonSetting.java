// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

@SuppressWarnings("unchecked")
public class AllowNextPersonSetting {
    private String allowNextPersonScene;
    private String allowNextPersonWayAssign;
    private Boolean reAssignPerson;
    private String sceneNextNodeAssignValue;
    public <R>R getAllowNextPersonScene() {
        return (R) allowNextPersonScene;
    }
    public <R>R getAllowNextPersonWayAssign() {
        return (R) allowNextPersonWayAssign;
    }
    public Boolean getReAssignPerson() {
        return reAssignPerson;
    }
    public <R>R getSceneNextNodeAssignValue() {
        return (R) sceneNextNodeAssignValue;
    }
    public void setAllowNextPersonScene(String p0) {
        this.allowNextPersonScene = p0;
    }
    public void setAllowNextPersonWayAssign(String p0) {
        this.allowNextPersonWayAssign = p0;
    }
    public void setReAssignPerson(Boolean p0) {
        this.reAssignPerson = p0;
    }
    public void setSceneNextNodeAssignValue(String p0) {
        this.sceneNextNodeAssignValue = p0;
    }
}
