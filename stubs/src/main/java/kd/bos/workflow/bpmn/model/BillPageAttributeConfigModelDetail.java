// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class BillPageAttributeConfigModelDetail {
    public <R>R getDisplay() {
        return null;
    }
    public <R>R getHide() {
        return null;
    }
    public kd.bos.form.operate.Modify getModify() {
        return null;
    }
    public <R>R getMustinput() {
        return null;
    }
}
