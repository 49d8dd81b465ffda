// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

/** One tab of the bill page setting: the controls it displays, hides, makes modifiable and must-input. */
@com.fasterxml.jackson.annotation.JsonAutoDetect(fieldVisibility = com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.ANY,
    getterVisibility = com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.NONE)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unchecked")
public class BillPageAttributeConfigModelDetail {
    private kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetailFieldInfo display;
    private kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetailFieldInfo hide;
    private kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetailFieldInfo modify;
    private kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetailFieldInfo mustinput;

    public kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetailFieldInfo getDisplay() {
        return display;
    }
    public kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetailFieldInfo getHide() {
        return hide;
    }
    public kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetailFieldInfo getModify() {
        return modify;
    }
    public <R>R getMustinput() {
        return (R) mustinput;
    }
}
