package kd.bos.workflow.taskcenter.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.taskcenter.plugin.entity.PreCalculateParam;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalDecisionCustomEvent;

/**
 * This is the approval page. It closes the page after submit, reacts to decision, task-handling
 * and next-node field changes, and builds next-node hints.
 */
public class ApprovalPagePluginNew extends ApprovalPluginNew implements RowClickEventListener, TabSelectListener,
		ProgresssListener {

	/**
	 * 提交后关闭页面
	 */
	protected void showAfterSubmitClosePage(String message) {
		// Stops here if the shared utility already closed the page.
		boolean success = ApprovalPluginUtil.executeClosePageAfterSubmitTask(true, this.getView());
		if (success) {
			return;
		}
		FormShowParameter parameter = this.getView().getFormShowParameter();
		// An explicit closeWin request skips the configuration and view checks.
		if (super.isExpectValueFromParams("closeType", "closeWin")) {
			this.showClosePageNormal(message);
			return;
		}
		Object opParam_yzj = parameter.getCustomParam("fromyzj");
		Object opParam_ado = parameter.getCustomParam("ado");
		boolean closePageAfterSubmitTask = WfConfigurationUtil.getClosePageAfterSubmitTask();
		if (closePageAfterSubmitTask) {
			// closeType must be set before the call, because showClosePageNormal reads it; without
			// it, a pc device would fall through to showClosePageForView.
			parameter.setCustomParam("closeType", "closeWin");
			this.showClosePageNormal(message);
		} else if (WfUtils.isNotEmptyString(opParam_yzj)
				|| (WfUtils.isNotEmptyString(opParam_ado) && "view".equals(opParam_ado)) || isFromWeixinqy()) {
			this.showClosePageForView(message);
		} else {
			this.showClosePageNormal(message);
		}
	}

	/**
	 * A pc device with closeWin closes the window, any other device shows the view-style close,
	 * and no device closes this view directly.
	 */
	private void showClosePageNormal(String message) {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		Object device = parameter.getCustomParam("device");
		if (null != device) {
			String closeType = (String) parameter.getCustomParam("closeType");
			if ("pc".equalsIgnoreCase(device.toString()) && "closeWin".equalsIgnoreCase(closeType)) {
				if (WfUtils.isNotEmpty(message)) {
					this.getView().showSuccessNotification(message);
				}
				String userAgent = RequestContext.get().getUserAgent();
				// Inside the Qing app the web view is closed through the app API instead of the
				// browser-window callback.
				if (StringUtils.isNotBlank(userAgent) && userAgent.contains("Qing/")) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("method", "closeWebView");
					map.put("args", new HashMap<String, String>());
					this.getView().executeClientCommand("callAPPApi", new Object[] { map });
				} else {
					// The browser window is closed after 500 ms by clientCallBack rather than
					// here.
					this.getView().addClientCallBack("closeExploreWindow", 500);
				}
			} else {
				this.showClosePageForView(message);
			}
		} else {
			if (WfUtils.isNotEmpty(message)) {
				String parentFormId = this.getView().getFormShowParameter().getParentFormId();
				// The message goes to the parent only when the page was opened from wf_msg_center;
				// sendFormAction then pushes the parent's pending updates.
				if ("wf_msg_center".equals(parentFormId)) {
					IFormView parentView = this.getView().getParentView();
					if (null != parentView) {
						parentView.showSuccessNotification(message);
						this.getView().sendFormAction(parentView);
					}
				}
			}
			// An empty flag becomes "true", "false" is removed, and any other value is left as it
			// is.
			String approvalScene = this.getPageCache().get("approvalScene");
			if (WfUtils.isEmpty(approvalScene)) {
				this.getPageCache().put("approvalScene", "true");
			} else if ("false".equals(approvalScene)) {
				this.getPageCache().remove("approvalScene");
			}
			// The model's changed flag is cleared before the view is closed.
			this.getModel().setDataChanged(false);
			this.getView().close();
		}
	}


	public void clientCallBack(ClientCallBackEvent e) {
		ApprovalPluginUtil.closeExploreWindow(this.getView());
	}


	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		IDataEntityProperty property = e.getProperty();
		String propName = property.getName();
		ChangeData[] changeData = e.getChangeSet();
		// This assumes the change set has at least one entry.
		Object newValue = changeData[0].getNewValue();
		// 审批意见选项发生变化
		if ("combo_decision".equals(propName)) {
			if (!WfUtils.isEmptyString(newValue) && !"choosedesicionresult".equals(newValue)) {
				// 为前端，展示返回参与人状态提供判定依据
				String decisionParticipantCache = this.getPageCache().get("decisionparticipant");
				Map<String, String> returnParticipantMap = new HashMap<>();
				if (decisionParticipantCache != null) {
					returnParticipantMap = SerializationUtils.fromJsonString(decisionParticipantCache, Map.class);
				}
				String selectValue = newValue.toString();
				// The decision value is "name_and_number_and_auditType", where the literal "null"
				// stands for null; for example "Agree_and_A01_and_approve" gives number A01 and
				// type approve. A value with fewer than three parts throws here, because only
				// fireApprovalDecisionCustomEvent checks the length.
				String auditNum = selectValue.split("_and_")[1].equals("null") ? null
						: selectValue.split("_and_")[1];
				if (returnParticipantMap != null && returnParticipantMap.get(auditNum) != null) {
					String returnParticipant = returnParticipantMap.get(auditNum);
					this.getPageCache().put("participantvariable", returnParticipant);
					this.getView().setVisible(Boolean.TRUE, new String[] { "btn_recallmodify" });
					this.getView().setVisible(Boolean.TRUE, new String[] { "flexpanelap20" });
					this.getPageCache().put("btn_recallmodify", String.valueOf(Boolean.TRUE));
				} else {
					this.getPageCache().remove("participantvariable");
					this.getView().setVisible(Boolean.FALSE, new String[] { "btn_recallmodify" });
					this.getView().setVisible(Boolean.FALSE, new String[] { "flexpanelap20" });
					this.getPageCache().remove("btn_recallmodify");
				}
				String auditType = selectValue.split("_and_")[2].equals("null") ? null
						: selectValue.split("_and_")[2];
				this.fireApprovalDecisionCustomEvent(selectValue);
				if ("approve".equals(auditType)) {
					// 审批同意的时候显示下一步信息
					if (this.getConfig()) {
						// 显示下一步
						this.getView().setVisible(Boolean.TRUE,
								new String[] { "entryentity_nextnode", "flexpanelap7" });
						this.getView().setVisible(Boolean.FALSE, new String[] { "click_show_nextnode_panel" });
						this.showNextNodePanel((String) newValue, null);
					} else {
						// 不显示下一步
						this.getView().setVisible(Boolean.FALSE,
								new String[] { "entryentity_nextnode", "flexpanelap7" });
						this.getView().setVisible(Boolean.TRUE,
								new String[] { "click_show_nextnode_panel", "flexpanelap7" });
						Label labelapNextnode = (Label) this.getControl("labelap_nextnode");
						labelapNextnode.setText(ResManager.loadKDString("下一步节点",
								"ApprovalPluginNew_5", "bos-wf-formplugin"));
					}
				} else {
					// 显示下一步
					this.getView().setVisible(Boolean.TRUE,
							new String[] { "entryentity_nextnode", "flexpanelap7" });
					this.getView().setVisible(Boolean.FALSE, new String[] { "click_show_nextnode_panel" });
					this.showNextNodePanel((String) newValue, null);
				}
				String isShowOrHidePariticipant = this.getPageCache().get("isshoworhidepariticipant");
				Boolean chooseStatus = Boolean.FALSE;
				// The task handle context wins when present; otherwise the audit task comes from
				// getAuditTaskElements().
				AuditTask auditTask = context == null ? (AuditTask) this.getAuditTaskElements()
						: (AuditTask) context.getFlowElement();
				// The chooser image can show only for approve. When getConfig() is true, it also
				// needs the cached "isshoworhidepariticipant" flag to be "true".
				if (super.AllowNextPersonSettingStatus(auditTask)) {
					if (this.getConfig()) {
						chooseStatus = isShowOrHidePariticipant != null
								&& Boolean.parseBoolean(isShowOrHidePariticipant) && "approve".equals(auditType);
					} else {
						chooseStatus = "approve".equals(auditType);
					}
				}
				if ("approve".equals(auditType)) {
					// For other decision types the earlier cardEntryClick value is kept.
					this.getPageCache().put("cardEntryClick", chooseStatus.toString());
				}
				this.getView().setVisible(chooseStatus, new String[] { "imageap_showchoosepage" });
				// This reads back the flag cached above, so the recall-modify button and panel
				// shown for a mapped participant stay visible only for an approve decision.
				String isShowOrHideRecallModify = this.getPageCache().get("btn_recallmodify");
				if (null != isShowOrHideRecallModify && Boolean.parseBoolean(isShowOrHideRecallModify)
						&& "approve".equals(auditType)) {
					this.getView().setVisible(Boolean.TRUE, new String[] { "flexpanelap20" });
					this.getView().setVisible(Boolean.TRUE, new String[] { "btn_recallmodify" });
				} else {
					this.getView().setVisible(Boolean.FALSE, new String[] { "flexpanelap20" });
					this.getView().setVisible(Boolean.FALSE, new String[] { "btn_recallmodify" });
				}
				String nextNodeId = this.getNextNodeId();
				this.showRejectBackToNode(auditType, nextNodeId);
			} else {
				// 没有下一步 隐藏
				this.getView().setVisible(Boolean.FALSE, new String[] { "entryentity_nextnode", "flexpanelap7" });
				// Choosing the placeholder clears the opinion text unless "auditCacheUnUsable" is
				// cached.
				if ("choosedesicionresult".equals(newValue) && this.getPageCache().get("auditCacheUnUsable") == null) {
					this.getModel().setValue("msg_approval", null);
				}
				this.getView().setVisible(Boolean.FALSE, new String[] { "backtonodepanel" });
			}
		} else if ("radiogroupfield_taskdeal".equals(propName)) {
			// A null value throws here. Values other than approval and transfer are ignored.
			switch (newValue.toString()) {
			case "approval":
				showTaskDeal(null);
				break;
			case "transfer":
				this.showTransferPanel();
				break;
			}

		} else if ("designradiogroupfield".equals(propName)) {
			// 隐藏选择提示
			this.getView().setVisible(Boolean.FALSE, new String[] { "selectdesigntip" });
			// 获取审批界面展示的决策选项
			if (StringUtils.isNotBlank(this.getPageCache().get("decisionsInfoMap"))) {
				Map<String, Object> decisionsInfoMap = SerializationUtils
						.fromJsonString(this.getPageCache().get("decisionsInfoMap"), Map.class);
				List<Map<String, Object>> items = (List<Map<String, Object>>) decisionsInfoMap.get("decisionList");
				if (null != items && 0 != items.size()) {
					// 选中用户选择好的审批结果，并设置对应的值
					for (Map<String, Object> map : items) {
						String designValue = (String) map.get("approvaldecisionvalue");
						String[] designValueArr = designValue.split("_and_");
						// The radio value is matched against the decision number (second part).
						// Setting combo_decision fires propertyChanged again for that field, and
						// if several items match, the last one wins.
						if (designValueArr[1].equals(newValue)) {
							this.getModel().setValue("combo_decision", designValue);
						}
					}
				}
			}

		} else if ("textfield_nextnodevalue".equals(propName)) {
			// A change of next node re-evaluates the reject-back panel with the current decision
			// type.
			String checkedValue = (String) this.getModel().getValue("combo_decision");
			String auditType = checkedValue.split("_and_")[2].equals("null") ? null
					: checkedValue.split("_and_")[2];
			String nextNodeId = this.getNextNodeId();
			this.showRejectBackToNode(auditType, nextNodeId);
		}

	}

	/**
	 * Only a three-part decision raises the custom event; the placeholder and shorter values are
	 * ignored.
	 */
	private void fireApprovalDecisionCustomEvent(String selectValue) {
		logger.info(
				"kd.bos.workflow.taskcenter.plugin.ApprovalPagePluginNew.fireApprovalDecisionCustomEvent(String):" + selectValue);
		if (null == selectValue || "choosedesicionresult".equals(selectValue)
				|| selectValue.split("_and_").length < 3) {
			return;
		}
		DecisionOption option = new DecisionOption();
		option.setName(selectValue.split("_and_")[0].equals("null") ? null : selectValue.split("_and_")[0]);
		option.setNumber(selectValue.split("_and_")[1].equals("null") ? null : selectValue.split("_and_")[1]);
		option.setAuditType(selectValue.split("_and_")[2].equals("null") ? null : selectValue.split("_and_")[2]);
		String customEventKey = "approvalDecisionCustomEvent";
		ApprovalDecisionCustomEvent args = new ApprovalDecisionCustomEvent(this.getView(), customEventKey, customEventKey,
				null, option, "decisioneventflexpanel");
		FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
		proxy.fireCustomEvent(args);
	}

	private String getNextNodeId() {
		String nextnodevalue = (String) this.getModel().getValue("textfield_nextnodevalue");
		// This returns null when the field is empty, has fewer than two parts, or its second part
		// is "null".
		if (WfUtils.isEmpty(nextnodevalue) || nextnodevalue.split("_and_").length < 2) {
			return null;
		}
		return nextnodevalue.split("_and_")[1].equals("null") ? null : nextnodevalue.split("_and_")[1];
	}

	/**
	 * 获取下一节点的信息
	 */
	public List<Map<String, Object>> buildDateItem() {
		// The first computed list is reused from the page cache until the "dataItems" entry is
		// removed, even if the selected decision changes later.
		if (this.getPageCache().get("dataItems") != null) {
			return SerializationUtils.fromJsonString(this.getPageCache().get("dataItems"), List.class);
		}
		PreCalculateParam param = this.buildPreCalculateParam();
		Map<String, Object> nextUserTaskNode = super.getNextUserTaskNode(param.getAuditType(), param.getAuditNumber(),
				param.getAuditTask(), param.getBusinessKey(), param.getTaskid(), param.getTaskInfo());
		// getNextUserTaskNode must return a non-null map.
		List<Map<String, Object>> dataItems = (List<Map<String, Object>>) nextUserTaskNode.get("dataItems");
		this.getPageCache().put("dataItems", SerializationUtils.toJsonString(dataItems));
		return dataItems;
	}

	/**
	 * 构造预计算参数对象
	 */
	public PreCalculateParam buildPreCalculateParam() {
		PreCalculateParam param = new PreCalculateParam();
		TaskHandleContext context = this.getTaskHandleContext();
		String checkedValue = (String) this.getModel().getValue("combo_decision");
		String auditType = checkedValue.split("_and_")[2].equals("null") ? null : checkedValue.split("_and_")[2];
		String auditNum = checkedValue.split("_and_")[1].equals("null") ? null : checkedValue.split("_and_")[1];
		AuditTask auditTask = context == null ? (AuditTask) this.getAuditTaskElements()
				: (AuditTask) context.getFlowElement();
		param.setAuditNumber(auditNum);
		param.setAuditType(auditType);
		// The cached taskid must parse as a long, or this throws NumberFormatException.
		param.setTaskid(Long.valueOf(this.getPageCache().get("taskid")));
		param.setBusinessKey(this.getPageCache().get("businesskey"));
		param.setAuditTask(auditTask);
		// Without a context, no task info is passed.
		param.setTaskInfo(context == null ? null : context.getTask());
		return param;
	}

	/**
	 * 获取下个节点信息
	 * 
	 * @param personScence 操作类型
	 * @return 下个节点信息
	 */
	private Map<String, String> getNextNodeIfo(final String personScence, final String nodeAssignValue) {
		// This fills the page cache first, so the read below finds the list.
		if (this.getPageCache().get("dataItems") == null) {
			this.buildDateItem();
		}
		List<Map<String, Object>> dataItems = SerializationUtils
				.fromJsonString(this.getPageCache().get("dataItems"), List.class);
		Map<String, String> nextNodeInfo = new HashMap<>();
		String nextNodeText = null;
		String keyListValue = "";
		if ("assign".equals(personScence)) {
			// 下一步为指定后续参与人
			nextNodeInfo.put("personsecne", "afterAssignNode");
			// When this is blank, only errorinfo is set and nextnodetitle stays null.
			if (StringUtils.isBlank(nodeAssignValue)) {
				nextNodeInfo.put("errorinfo",
						ResManager.loadKDString(
								"当前节点未配置“允许指定后续参与人”的“后续节点“，请联系流程管理员。",
								"ApprovalPagePluginNew_34", "bos-wf-formplugin"));
			} else {
				Map<String, String> nextNodeObject = SerializationUtils.fromJsonString(nodeAssignValue, Map.class);
				// ID 和 NAME
				Map<String, String> selectNodeInfo = new LinkedHashMap<>(nextNodeObject.size());
				String nodeTitle = null;
				for (Map.Entry<String, String> entry : nextNodeObject.entrySet()) {
					String nodeId = entry.getKey();
					String nodeName = entry.getValue();
					// Only the last name is kept, and it is used only when exactly one node is
					// present.
					nodeTitle = nodeName;
					selectNodeInfo.put(nodeId, nodeName);
				}
				// selectnodes 参数
				keyListValue = SerializationUtils.toJsonString(selectNodeInfo);
				// 下一步节点名称信息
				nextNodeInfo.put("selectnodes", keyListValue);
				if (selectNodeInfo.size() == 1) {
					nextNodeText = String.format(ResManager.loadKDString("指定[%s]参与人",
							"ApprovalPagePluginNew_38", "bos-wf-formplugin"),
							nodeTitle);
				} else {
					nextNodeText = ResManager.loadKDString("指定后续节点参与人",
							"ApprovalPagePluginNew_36", "bos-wf-formplugin");
				}
			}
		} else if ("only".equals(personScence)) {
			nextNodeInfo.put("personsecne", "nextNode");
			// 只存在一个下一步节点直接显示该节点名称
			if (dataItems != null && dataItems.size() == 1) {
				HashMap<String, Object> dataItem = (HashMap<String, Object>) dataItems.get(0);
				nextNodeText = String.format(ResManager.loadKDString("指定[%s]参与人",
						"ApprovalPagePluginNew_38", "bos-wf-formplugin"), (String) dataItem.get("nextNodeText"));
			} else if (dataItems != null) {
				List<String> nextNode = new ArrayList<>(dataItems.size());
				for (Map<String, Object> dataItem : dataItems) {
					String nodeName = (String) dataItem.get("nextNodeText");
					String nodeType = (String) dataItem.get("nextNodeType");
					if (WfUtils.isAuditTypeNode(nodeType) && StringUtils.isNotEmpty(nodeName)) {
						nextNode.add(nodeName);
					}
				}
				if (nextNode.size() == 1) {
					nextNodeText = String.format(ResManager.loadKDString("指定[%s]参与人",
							"ApprovalPagePluginNew_38", "bos-wf-formplugin"),
							nextNode.get(0));
				} else {
					nextNodeText = ResManager.loadKDString("指定下一步节点参与人",
							"ApprovalPagePluginNew_35", "bos-wf-formplugin");
				}
			}
		}
		// The title is null for any other scene, or when dataItems is null.
		nextNodeInfo.put("nextnodetitle", nextNodeText);
		return nextNodeInfo;
	}
}
