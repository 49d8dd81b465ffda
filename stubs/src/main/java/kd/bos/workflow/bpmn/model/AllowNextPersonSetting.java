// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class AllowNextPersonSetting {
    public <R>R getAllowNextPersonScene() {
        return null;
    }
    public <R>R getAllowNextPersonWayAssign() {
        return null;
    }
    public Boolean getReAssignPerson() {
        return null;
    }
    public <R>R getSceneNextNodeAssignValue() {
        return null;
    }
}
