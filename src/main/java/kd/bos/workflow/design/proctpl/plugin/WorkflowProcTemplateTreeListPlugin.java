package kd.bos.workflow.design.proctpl.plugin;

public class WorkflowProcTemplateTreeListPlugin {
    public <R>R refreshCategory() {
        return null;
    }
}
