package kd.bos.workflow.management.plugin.delegatesetting;

public class DelegateSettingBatchResult {
    public <R>R getAssignorName() {
        return null;
    }
    public <R>R getSuccess() {
        return null;
    }
    public <R>R getTrusteeName() {
        return null;
    }
}
