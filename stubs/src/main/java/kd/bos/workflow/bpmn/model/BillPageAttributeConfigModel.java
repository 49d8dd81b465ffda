// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

/**
 * A node's bill page setting as the bill page setting dialog (wf_billpageattrcfg) returns it: per tab its settings, field
 * (fields), btn (buttons), img (images), con (containers).
 */
@com.fasterxml.jackson.annotation.JsonAutoDetect(fieldVisibility = com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.ANY,
    getterVisibility = com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.NONE)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class BillPageAttributeConfigModel {
    private kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetail btn;
    private kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetail con;
    private kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetail field;
    private kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetail img;

    public kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetail getBtn() {
        return btn;
    }
    public kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetail getCon() {
        return con;
    }
    public kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetail getField() {
        return field;
    }
    public kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetail getImg() {
        return img;
    }
}
