/*
 * Records the selected process instance and history activity instance in the page cache and
 * forwards the same two ids to the designer control as an update notification, so the summary and
 * approval record can refresh.
 */
package kd.bos.workflow.design.plugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.workflow.component.WorkflowDesigner;

/**
 * 业务流程图查看插件：浮层选中节点后刷新单据摘要和审批记录
 */
public class WorkflowViewBPMFlowchartPlugin extends AbstractWorkflowPlugin {

	private static final String WORKFLOWDESIGNER = "workflowdesigner";

	public void updateBillSummaryAndApprovalRecored(String procInstId, String hisActInstId) {
		getPageCache().put("procInstId", procInstId);
		getPageCache().put("hisActInstId", hisActInstId);
		Map<String, Object> params = new HashMap<>();
		params.put("procInstId", procInstId);
		params.put("hisActInstId", hisActInstId);
		WorkflowDesigner designer = (WorkflowDesigner) getView().getControl(WORKFLOWDESIGNER);
		designer.notify("updateBillSummaryAndApprovalRecord", params, getView());
	}
}
