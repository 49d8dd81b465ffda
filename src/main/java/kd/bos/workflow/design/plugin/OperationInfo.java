package kd.bos.workflow.design.plugin;

public class OperationInfo {
    public OperationInfo() {
    }
    public OperationInfo(String p0, String p1) {
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
}
