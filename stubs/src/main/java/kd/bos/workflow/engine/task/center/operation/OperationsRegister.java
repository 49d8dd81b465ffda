// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task.center.operation;

public class OperationsRegister {
    public static OperationsRegister getInstance() {
        return null;
    }
    public String getOperationNameByOperationKey(String p0) {
        return null;
    }
}
