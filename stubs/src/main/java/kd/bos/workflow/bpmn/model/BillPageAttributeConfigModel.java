// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class BillPageAttributeConfigModel {
    public kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetail getBtn() {
        return null;
    }
    public kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetail getCon() {
        return null;
    }
    public kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetail getField() {
        return null;
    }
    public kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetail getImg() {
        return null;
    }
}
