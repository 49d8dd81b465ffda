// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class BillPageAttributeConfigModelDetail {
    public kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetailFieldInfo getDisplay() {
        return null;
    }
    public kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetailFieldInfo getHide() {
        return null;
    }
    public kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetailFieldInfo getModify() {
        return null;
    }
    public <R>R getMustinput() {
        return null;
    }
}
