// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task;

public class TaskInfo {
    public <R>R getBatchOp() {
        return null;
    }
    public <R>R getBillNo() {
        return null;
    }
    public <R>R getBizTraceNo() {
        return null;
    }
    public <R>R getBusinessKey() {
        return null;
    }
    public <R>R getCaptionMob() {
        return null;
    }
    public <R>R getCaptionPC() {
        return null;
    }
    public String getCategory() {
        return null;
    }
    public String getControl() {
        return null;
    }
    public <R>R getData() {
        return null;
    }
    public <R>R getEntityName() {
        return null;
    }
    public <R>R getEntityNumber() {
        return null;
    }
    public <R>R getExecutionId() {
        return null;
    }
    public <R>R getFormKey() {
        return null;
    }
    public <R>R getHandleState() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getParentTaskId() {
        return null;
    }
    public <R>R getProcessDefinitionId() {
        return null;
    }
    public <R>R getProcessInstanceId() {
        return null;
    }
    public kd.bos.workflow.api.constants.ProcessType getProcessType() {
        return null;
    }
    public <R>R getProcessingMobilePage() {
        return null;
    }
    public <R>R getProcessingPage() {
        return null;
    }
    public <R>R getStartName() {
        return null;
    }
    public <R>R getStarterId() {
        return null;
    }
    public <R>R getSubject() {
        return null;
    }
    public <R>R getSuspensionState() {
        return null;
    }
    public <R>R getTaskDefinitionKey() {
        return null;
    }
    public <R>R getValidateOperation() {
        return null;
    }
    public boolean isActive() {
        return false;
    }
    public boolean isBizTask() {
        return false;
    }
    public boolean isTaskEnd() {
        return false;
    }
}
