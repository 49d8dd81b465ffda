// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class ExtendBtn {
    public <R>R getBtnImgUrl() {
        return null;
    }
    public <R>R getBtnName() {
        return null;
    }
    public String getBtnNumber() {
        return null;
    }
    public <R>R getDisplayType() {
        return null;
    }
    public <R>R getOperationNumber() {
        return null;
    }
}
