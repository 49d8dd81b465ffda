// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task.center.operation;

/** The operations a task-center rule can apply to a to-do, by key: transfer, circulate and mark. */
public class OperationsRegister {
    private static final OperationsRegister INSTANCE = new OperationsRegister();

    public static OperationsRegister getInstance() {
        return INSTANCE;
    }
    /** The operation keys with their names (the configured transfer and circulation names). */
    public java.util.Map<String, String> getOperations() {
        java.util.Map<String, String> operations = new java.util.LinkedHashMap<>();
        operations.put("Transfer", kd.bos.workflow.engine.WfConfigurationUtil.getTransferName());
        operations.put("circulated", kd.bos.workflow.engine.WfConfigurationUtil.getCirculationName());
        operations.put("setTaskLevel", "标记");
        return operations;
    }
    public String getOperationNameByOperationKey(String p0) {
        return getOperations().getOrDefault(p0, p0);
    }
}
