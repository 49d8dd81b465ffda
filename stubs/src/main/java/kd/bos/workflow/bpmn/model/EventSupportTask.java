// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class EventSupportTask extends kd.bos.workflow.bpmn.model.Task {
    /** Node property entityId. */
    private String entityId;
    public String getEntityId() {
        return entityId;
    }
}
