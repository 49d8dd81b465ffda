// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class IEntitySupport extends kd.bos.workflow.bpmn.model.FlowElement {
    public String getEntityId() {
        return null;
    }
}
