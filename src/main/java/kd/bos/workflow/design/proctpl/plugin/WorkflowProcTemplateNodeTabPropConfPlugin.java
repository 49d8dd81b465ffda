package kd.bos.workflow.design.proctpl.plugin;

public class WorkflowProcTemplateNodeTabPropConfPlugin {
}
