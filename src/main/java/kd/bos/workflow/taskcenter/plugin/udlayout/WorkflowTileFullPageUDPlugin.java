package kd.bos.workflow.taskcenter.plugin.udlayout;

/**
 * 自定义审批页面（平铺布局，PC与移动端统一）
 */
public class WorkflowTileFullPageUDPlugin extends AbstractFullApprovalPageUDPlugin {
}
