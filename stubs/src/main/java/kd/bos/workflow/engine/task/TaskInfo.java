// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task;

public class TaskInfo {
    public <R>R getBatchOp() {
        return null;
    }
    public String getBillNo() {
        return null;
    }
    public <R>R getBizTraceNo() {
        return null;
    }
    public String getBusinessKey() {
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
    public kd.bos.dataentity.entity.ILocaleString getEntityName() {
        return null;
    }
    public String getEntityNumber() {
        return null;
    }
    public Long getExecutionId() {
        return null;
    }
    public String getFormKey() {
        return null;
    }
    public <R>R getHandleState() {
        return null;
    }
    public Long getId() {
        return null;
    }
    public Long getParentTaskId() {
        return null;
    }
    public Long getProcessDefinitionId() {
        return null;
    }
    public Long getProcessInstanceId() {
        return null;
    }
    public String getProcessType() {
        return null;
    }
    public <R>R getProcessingMobilePage() {
        return null;
    }
    public <R>R getProcessingPage() {
        return null;
    }
    public kd.bos.dataentity.entity.ILocaleString getStartName() {
        return null;
    }
    public Long getStarterId() {
        return null;
    }
    public kd.bos.dataentity.entity.ILocaleString getSubject() {
        return null;
    }
    public String getSuspensionState() {
        return null;
    }
    public String getTaskDefinitionKey() {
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
