/*
 * Intercepts reject and force-reject submissions on the floating approval page and decides whether
 * the reject goes ahead unchanged, goes straight to a single target node, or is paused while a
 * modal reject-settings form is opened. The candidate nodes come either from the nodes ahead of
 * the current one (parent-process scenes) or from the decision option's own reject list, filtered
 * against the process instance. Nearly all inputs are read from the page cache as strings, so keys
 * such as taskId, processInstanceId and processDefinitionId must already be cached before a reject
 * is submitted.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.SelectNodesModel;
import kd.bos.workflow.bpmn.model.YunzhijiaTask;
import kd.bos.workflow.management.plugin.ApprovalPageTpl;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.BeforeSubmitCustomEvent;

/**
 * 浮动审批页面的驳回处理
 */
public class FloatRejectPlugin extends ApprovalPageTpl {
	protected static final String FLEXPANEL_BACKTONODE = "backtonodepanel";
	protected static final String FLOAT = "float";

	@Override
	public void beforeSubmitCustomEvent(BeforeSubmitCustomEvent e) {
		DecisionOption decisionOption = e.getDecisionOption();
		// Only the two reject audit types are handled; any other decision, or a null one, lets the
		// submit pass through untouched.
		if (decisionOption != null
				&& ("reject".equals(decisionOption.getAuditType())
						|| "forceReject".equals(decisionOption.getAuditType()))) {
			List<SelectNodesModel> rejectOptions = new ArrayList<>();
			// Stays FALSE in the parent-process scenes, because showRejectBackToNode is not called
			// there and the back-to-node panel's visibility is left as it was.
			Boolean isRejectBackToNode = Boolean.FALSE;
			String decisionScene = decisionOption.getDecisionScene();
			// 驳回到父流程节点时，驳回选项由前置节点计算
			if ("rejectToParentProcEditNode".equals(decisionScene) || "rejectToParentProcPreNode".equals(decisionScene)) {
				FlowElement flowElement = e.getFlowElement();
				List<Map<String, Object>> nextNodeList = this.getNextUserTaskNode(decisionOption.getAuditType(),
						decisionOption.getNumber(), flowElement, this.getPageCache().get("businesskey"),
						Long.valueOf(this.getPageCache().get("taskId")));
				rejectOptions = ApprovalPageUDUtil.getRejectPreNode(nextNodeList);
			} else {
				rejectOptions = decisionOption.getRejectOptions();
				isRejectBackToNode = showRejectBackToNode(decisionOption.getAuditType());
				Long procId = Long.valueOf(this.getPageCache().get("processInstanceId"));
				// The instance id must be a parseable number in the cache, or Long.valueOf throws
				// before any branch below runs.
				rejectOptions = ApprovalPageUDUtil.filterUnFlowThrough(rejectOptions, procId);
			}
			// Boolean.valueOf returns false when the key is absent, so by default the reject page
			// may be shown.
			Boolean notShowRejectPage = Boolean.valueOf(this.getPageCache().get("notShowRejectPage"));
			// 1. 没有可驳回的节点时直接返回
			if (!decisionOption.isRejectPreNodeScene() && (rejectOptions == null || rejectOptions.isEmpty())) {
				return;
			}
			// 2. 只有一个驳回节点且不需要选择驳回后返回方式时，直接驳回到该节点
			else if (rejectOptions != null && rejectOptions.size() == 1 && !isRejectBackToNode) {
				String itemId = rejectOptions.get(0).getItemId();
				this.getPageCache().put("rejectNode", itemId);
				e.getVariables().put("nextNodeId", itemId);
			}
			// 3. 其余情况弹出驳回设置页面
			else if (((rejectOptions != null && rejectOptions.size() > 1) || isRejectBackToNode) && !notShowRejectPage) {
				this.showRejectPage(decisionOption, rejectOptions);
				e.setCancel(true);
			} else {
				// Reached when the page is suppressed, or in a pre-node scene with nothing to
				// choose; the flag is removed so it holds for one submit only.
				this.getPageCache().remove("notShowRejectPage");
			}
		}
	}

	/**
	 * 打开驳回设置页面
	 */
	private void showRejectPage(DecisionOption decisionOption, List<SelectNodesModel> rejectOptions) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setCaption(ResManager.loadKDString("\u9a73\u56de\u8bbe\u7f6e", "WorkflowFloatPageUDPlugin_6", "bos-wf-formplugin",
				new Object[0]));
		IFormPlugin plugin = getPlugin();
		// The close callback is bound to the plugin found by getPlugin under the action id
		// "rejectSetting", so the result is handled there and not in this class.
		parameter.setCloseCallBack(new CloseCallBack(plugin, "rejectSetting"));
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("wf_approvalpageud_reject");
		String decisionOptionList = this.getPageCache().get("decisionOptionList");
		parameter.setCustomParam("decisionOptionList", decisionOptionList);
		parameter.setCustomParam("auditType", decisionOption.getAuditType());
		parameter.setCustomParam("auditNumber", decisionOption.getNumber());
		parameter.setCustomParam("decisionScene", decisionOption.getDecisionScene());
		// Options are serialised to JSON because custom params travel as strings; ids are likewise
		// passed as strings.
		parameter.setCustomParam("rejectOptions", SerializationUtils.toJsonString(rejectOptions));
		IPageCache pageCache = this.getPageCache();
		Long processDefinitionId = Long.valueOf(pageCache.get("processDefinitionId"));
		Long processInstanceId = Long.valueOf(pageCache.get("processInstanceId"));
		String taskDefinitionKey = pageCache.get("taskDefinitionKey");
		parameter.setCustomParam("processInstanceId", String.valueOf(processInstanceId));
		parameter.setCustomParam("processDefinitionId", String.valueOf(processDefinitionId));
		parameter.setCustomParam("taskDefinitionKey", taskDefinitionKey);
		parameter.setCustomParam("taskId", pageCache.get("taskId"));
		FlowElement flowElement = this.getFlowElement(processDefinitionId, processInstanceId, taskDefinitionKey);
		// The cast requires the current node to be an AuditTask, or a ClassCastException stops the
		// form from opening.
		boolean isDynamicReject = ((AuditTask) flowElement).isDynamicReject();
		parameter.setCustomParam("isDynamicReject", String.valueOf(isDynamicReject));
		parameter.setCustomParam("businesskey", pageCache.get("businesskey"));
		this.showForm(parameter);
	}

	/**
	 * 是否显示驳回后返回本节点的面板（节点允许驳回后返回，且驳回类型与节点类型匹配时显示）
	 */
	protected Boolean showRejectBackToNode(String auditType) {
		Boolean showRejectBackToNode = Boolean.FALSE;
		IPageCache pageCache = this.getPageCache();
		Long processDefinitionId = Long.valueOf(pageCache.get("processDefinitionId"));
		Long processInstanceId = Long.valueOf(pageCache.get("processInstanceId"));
		String taskDefinitionKey = pageCache.get("taskDefinitionKey");
		FlowElement auditTask = this.getFlowElement(processDefinitionId, processInstanceId, taskDefinitionKey);
		// Example: a YunzhijiaTask allowing go-back returns TRUE for "forceReject" but FALSE for
		// "reject"; any other AuditTask is the reverse.
		if (auditTask instanceof AuditTask && ((AuditTask) auditTask).isAllowRejectAndGoBack()) {
			if ((!(auditTask instanceof YunzhijiaTask) && "reject".equals(auditType))
					|| (auditTask instanceof YunzhijiaTask && "forceReject".equals(auditType))) {
				showRejectBackToNode = Boolean.TRUE;
			}
		}
		// Also shows or hides the back-to-node panel as a side effect, so calling this method
		// changes the view as well as returning the flag.
		this.getView().setVisible(showRejectBackToNode, FLEXPANEL_BACKTONODE);
		return showRejectBackToNode;
	}

	protected IFormPlugin getPlugin() {
		FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
		// Resolves the plugin instance registered on the view under WorkflowFloatPageUDPlugin's
		// canonical name, or whatever the proxy returns for that name.
		return proxy.getPlugin(WorkflowFloatPageUDPlugin.class.getCanonicalName());
	}

	@Override
	public String getApprovalPageId() {
		return this.getView().getPageId();
	}

	@Override
	public String getBillPageId() {
		// The bill page id comes from the page cache, so it is only as current as the last value
		// stored under billPageId.
		return this.getPageCache().get("billPageId");
	}

	@Override
	public boolean isPCShow() {
		return true;
	}

}
