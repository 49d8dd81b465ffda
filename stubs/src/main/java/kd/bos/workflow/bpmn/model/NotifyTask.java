// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class NotifyTask extends kd.bos.workflow.bpmn.model.Task {
    public String getEntityNumber() {
        return null;
    }
}
