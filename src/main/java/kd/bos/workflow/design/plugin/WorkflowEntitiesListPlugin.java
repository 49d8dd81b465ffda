package kd.bos.workflow.design.plugin;

public class WorkflowEntitiesListPlugin extends kd.bos.entity.plugin.Plugin {
    public <R>R getSelectedData() {
        return null;
    }
    public <R>R getSelectedDatas() {
        return null;
    }
}
