package kd.bos.workflow.taskcenter.plugin.udlayout;

public class WorkflowFloatFullPageUDPlugin {
}
