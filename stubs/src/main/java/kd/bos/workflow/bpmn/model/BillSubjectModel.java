// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class BillSubjectModel {
    public <R>R getCustomSubject() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getRule() {
        return null;
    }
    public <R>R getTiming() {
        return null;
    }
    public <R>R getType() {
        return null;
    }
}
