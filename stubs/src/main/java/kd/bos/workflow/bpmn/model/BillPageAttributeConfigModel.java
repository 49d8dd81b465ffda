// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class BillPageAttributeConfigModel {
    public <R>R getBtn() {
        return null;
    }
    public <R>R getCon() {
        return null;
    }
    public kd.bos.metadata.entity.commonfield.Field getField() {
        return null;
    }
    public <R>R getImg() {
        return null;
    }
}
