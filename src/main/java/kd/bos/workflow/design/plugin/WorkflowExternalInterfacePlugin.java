package kd.bos.workflow.design.plugin;

public class WorkflowExternalInterfacePlugin {
}
