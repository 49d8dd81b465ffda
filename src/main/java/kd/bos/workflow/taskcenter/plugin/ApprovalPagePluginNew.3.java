package kd.bos.workflow.taskcenter.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.YunzhijiaTask;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.operationlog.OperationLogEntity;
import kd.bos.workflow.engine.msg.quantitysum.LocalVariables;
import kd.bos.workflow.exception.WFMessageServiceException;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.AssignPersonToNextNodes;

/**
 * 审批页面
 */
public class ApprovalPagePluginNew extends ApprovalPluginNew implements RowClickEventListener, TabSelectListener,
		ProgresssListener {

	/**
	 * 展示任务传阅页面
	 */
	protected void showCirculationPage() {
		// The page cache must hold a numeric taskid, since Long.parseLong throws on null or on
		// text.
		HashMap<String, Object> customParams = new HashMap<String, Object>();
		customParams.put("taskid", Long.parseLong(getPageCache().get("taskid")));
		// apptype is passed on only when both the view and its show parameter exist.
		if (!ObjectUtils.isEmpty(getView()) && !ObjectUtils.isEmpty(getView().getFormShowParameter())) {
			customParams.put("apptype", getView().getFormShowParameter().getCustomParam("apptype"));
		}
		final FormShowParameter para = new FormShowParameter();
		para.getOpenStyle().setShowType(ShowType.Modal);
		para.setFormId("wf_taskcirculation");
		para.setCaption(String.format(
				ResManager.loadKDString("任务%s", "ApprovalPagePluginNew_3", "bos-wf-formplugin", new Object[0]),
				WfConfigurationUtil.getCirculationName()));
		para.setCustomParams(customParams);
		// When the modal closes, the callback comes back to this plugin under the key
		// "showCirculationPage".
		para.setCloseCallBack(new CloseCallBack(this, "showCirculationPage"));
		showForm(para);
	}

	/**
	 * The precomputation switch is read once per page and cached as the text "true" or "false".
	 * Only a missing cache entry triggers a fresh read from the configuration center.
	 */
	private boolean getConfig() {
		String statusString = (String) this.getPageCache().get("ApprovalPagePluginNew::NEXTNODE_SHOW_STATUS");
		if (statusString == null) {
			boolean status = this.getConfigFromConfigCenter();
			this.getPageCache().put("ApprovalPagePluginNew::NEXTNODE_SHOW_STATUS", status + "");
			return status;
		}
		Boolean status = Boolean.valueOf(statusString);
		return status;
	}

	private boolean getConfigFromConfigCenter() {
		return WfConfigurationUtil.getNextNodePrecomputation();
	}

	/**
	 * 展示待办页面
	 *
	 * @param context
	 */
	@SuppressWarnings("unchecked")
	private void showTaskDeal(TaskHandleContext context) {
		// 显示审批面板，隐藏转交面板
		this.setPanelVisible("flexpanelap_approval", new String[] { "flexpanelap_transfer" });
		boolean displayMsgMi = ApprovalPluginUtil.isMustInputForApprovalMsg(this.getView(), "msg_approval");
		if (!displayMsgMi) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "labelap4" });
		}
		this.getView().setVisible(Boolean.FALSE, new String[] { "flexpanelap20" });
		if (null != context) {
			String selectValue = this.showComboDecision(context);
			// Kept for the radio mode below, which reads this entry and then removes it.
			this.getPageCache().put("defaultSelectValue", selectValue);
			if (!WfUtils.isEmptyString(selectValue) && !"choosedesicionresult".equals(selectValue)) {
				// The decision value is split on "_and_": segment 1 is the audit number and
				// segment 2 the audit type, and the literal text "null" becomes Java null. For
				// example, "a_and_b_and_approve" gives audit number "b" and type "approve".
				String auditType = selectValue.split("_and_")[2].equals("null") ? null : selectValue.split("_and_")[2];
				// The next-node table is filled at once when precomputation is on or the decision
				// is not approve. Otherwise only the click-to-show link appears, and the next-node
				// lookup is left until the user asks for it.
				if (getConfig() || !"approve".equals(auditType)) {
					this.getView().setVisible(Boolean.TRUE, new String[] { "entryentity_nextnode", "flexpanelap7" });
					this.getView().setVisible(Boolean.FALSE, new String[] { "click_show_nextnode_panel" });
					this.showNextNodePanel(selectValue, context);
				} else {
					this.getView().setVisible(Boolean.FALSE, new String[] { "entryentity_nextnode" });
					this.getView().setVisible(Boolean.TRUE,
							new String[] { "click_show_nextnode_panel", "flexpanelap7" });
				}
			} else {
				this.getView().setVisible(Boolean.FALSE, new String[] { "entryentity_nextnode", "flexpanelap7" });
			}
			// 加签、云之家任务或不允许设置下一步处理人时隐藏选人图标
			FlowElement node = this.getAuditTaskElements();
			boolean addSign = node.isAddSign();
			boolean allow = this.AllowNextPersonSettingStatus((AuditTask)node); 
			// The icon is hidden for add-sign nodes, Yunzhijia tasks, or when next-person setting
			// is not allowed. isShowHref is cached as "false" for later reads.
			if (addSign || node instanceof YunzhijiaTask || !allow) {
				this.getView().setVisible(Boolean.FALSE, new String[] { "imageap_showchoosepage" });
				this.getPageCache().put("isShowHref", String.valueOf(false));
			}
			/**
			 * 展示云之家关注、创建讨论组页面
			 */
			super.showYunzhijiaPage(Boolean.TRUE, new HashMap<String, Object>(), "cameprogresspanel", "subscribepanel",
					"progresslabel");
			// The discussion button is shown only when Yunzhijia is enabled and not hidden for
			// this page.
			this.getView().setVisible(
					WfConfigurationUtil.isYunzhijiaEnable() && !isHideYzj(),
					new String[] { "postdiscussions" });

			/**
			 * 展示电子签名
			 */
			ApprovalPluginUtil.initSignatureFP(this.getView());

			// 初始化流程附件
			this.initProcessAttachment();
			if (!WfUtils.isEmpty(selectValue)) {
				String[] selectSplit = selectValue.split("_and_");
				// This path reads the audit type only when there are at least three segments and
				// the type is non-empty. A shorter value skips the reject-back display.
				if (selectSplit.length >= 3 && !WfUtils.isEmpty(selectSplit[2])) {
					String auditType = selectSplit[2];
					String nextNodeId = this.getNextNodeId();
					this.showRejectBackToNode(auditType, nextNodeId);
				}
			}
			/**
			 * 按配置的展示模式显示审批决策
			 */
			String designPattern = WfConfigurationUtil.getConfigValue("designpattern");
			// When no design pattern is configured, the dropdown mode is used.
			if (WfUtils.isEmpty(designPattern)) {
				designPattern = "selectpattern";
			}
			if ("selectpattern".equals(designPattern)) {// 下拉选择模式
				this.getView().setVisible(Boolean.FALSE,
						new String[] { "designlabelap", "labelap6", "selectdesigntip", "designflexpanel" });
				this.getView().setVisible(Boolean.TRUE, new String[] { "combo_decision" });
				this.fireApprovalDecisionCustomEvent(selectValue);
			} else if ("radiopattern".equals(designPattern)) {// 单选模式
				this.getView().setVisible(Boolean.TRUE, new String[] { "designlabelap", "labelap6", "designflexpanel" });
				this.getView().setVisible(Boolean.FALSE, new String[] { "combo_decision" });
				// The radio panel is built only when decision data is in the page cache. Otherwise
				// the radio controls stay visible but empty.
				if (StringUtils.isNotBlank(this.getPageCache().get("decisionsInfoMap"))) {
					Map<String, Object> decisionsInfoMap = SerializationUtils
							.fromJsonString(getPageCache().get("decisionsInfoMap"), Map.class);
					List<Map<String, Object>> items = (List<Map<String, Object>>) decisionsInfoMap.get("decisionList");
					// 生成审批决策对应面板
					FlexPanelAp headPanelAp = this.createDynamicPanel(items);
					// 显示审批决策面板
					this.getView().updateControlMetadata("designflexpanel", headPanelAp.createControl());
					// 设置默认选中项
					String defaultSelectValue = (String) getPageCache().get("defaultSelectValue");
					this.getPageCache().remove("defaultSelectValue");
					// The placeholder is never written to the radio group, but the decision event
					// still fires with it.
					if (!"choosedesicionresult".equals(defaultSelectValue)) {
						String[] selectValueArr = defaultSelectValue.split("_");
						this.getModel().setValue("designradiogroupfield", selectValueArr[2]);
					}
					this.fireApprovalDecisionCustomEvent(defaultSelectValue);
				}
			}
			// 处理FlexPanelAp_opinfo
			this.isShowOpinfoFlexPanel();
			/**
			 * 待办更多操作调用插件
			 * **/
			initApproveExtraPlugins();

		}
	}

	/**
	 * 是否展示上次操作信息
	 */
	protected void isShowOpinfoFlexPanel() {
		// 获取经办信息，使用最新数据
		List<OperationLogEntity> operationLog = this.getTaskService().getOperationLogsByTaskIdOrProcessInstanceId(
				Long.parseLong(super.getPageCache().get("taskid")),
				Long.parseLong(super.getPageCache().get("processInstanceId")), "");
		// Only the newest log entry, at index 0, is used. An empty log, or a type not listed
		// below, leaves typeName empty and hides the panel.
		if (operationLog.size() > 0) {
			OperationLogEntity operationLogEntity = operationLog.get(0);
			String type = operationLogEntity.getType();
			String typeName = "";
			String typeNamer = "";
			String typeOpinion = "";
			if ("transfer".equals(type)) {
				// 转交：转交人、转交意见
				typeName = ResManager.loadKDString("转交", "ViewApprovalRecordPlugin_4", "bos-wf-formplugin",
						new Object[0]);
				typeNamer = ResManager.loadKDString("转交人：", "ApprovalPagePluginNew_47", "bos-wf-formplugin",
						new Object[0]);
				typeOpinion = ResManager.loadKDString("转交意见：", "ApprovalPagePluginNew_48", "bos-wf-formplugin",
						new Object[0]);
			} else if ("coordinateReply".equals(type)) {
				// 协办回复：协办回复人、协办回复意见
				typeName = ResManager.loadKDString("协办回复", "AbstractFullApprovalPageUDPlugin_12", "bos-wf-formplugin",
						new Object[0]);
				typeNamer = ResManager.loadKDString("协办回复人：", "ApprovalPagePluginNew_49", "bos-wf-formplugin",
						new Object[0]);
				typeOpinion = ResManager.loadKDString("协办回复意见：", "ApprovalPagePluginNew_50", "bos-wf-formplugin",
						new Object[0]);
			} else if ("addsign".equals(type)) {
				// 加签：加签人、加签意见
				typeName = ResManager.loadKDString("加签", "AbstractFullApprovalPageUDPlugin_9", "bos-wf-formplugin",
						new Object[0]);
				typeNamer = ResManager.loadKDString("加签人：", "ApprovalPagePluginNew_51", "bos-wf-formplugin",
						new Object[0]);
				typeOpinion = ResManager.loadKDString("加签意见：", "ApprovalPagePluginNew_52", "bos-wf-formplugin",
						new Object[0]);
			} else if ("reminders".equals(type)) {
				// 催办：催办人、催办意见
				typeName = ResManager.loadKDString("催办", "WfConfigurationUtil_8", "bos-wf-formplugin", new Object[0]);
				typeNamer = ResManager.loadKDString("催办人：", "ApprovalPagePluginNew_53", "bos-wf-formplugin",
						new Object[0]);
				typeOpinion = ResManager.loadKDString("催办意见：", "ApprovalPagePluginNew_54", "bos-wf-formplugin",
						new Object[0]);
			} else if ("delegate".equals(type)) {
				// 委托：委托人、委托意见。当前用户不是经办人时才显示
				Long currentUserId = Long.parseLong(RequestContext.get().getUserId());
				// A delegation entry is shown only when the current user id differs from the log
				// owner id. When the ids match, typeName stays empty and the panel is hidden.
				if (!currentUserId.equals(operationLogEntity.getOwnerId())) {
					typeName = ResManager.loadKDString("委托", "ViewApprovalRecordPlugin_3", "bos-wf-formplugin",
							new Object[0]);
					typeNamer = ResManager.loadKDString("委托人：", "ApprovalPagePluginNew_55", "bos-wf-formplugin",
							new Object[0]);
					typeOpinion = ResManager.loadKDString("委托意见：", "ApprovalPagePluginNew_56", "bos-wf-formplugin",
							new Object[0]);
				}
			}
			if (WfUtils.isNotEmpty(typeName)) {
				// 经办人
				String owner = operationLogEntity.getOwner().getLocaleValue();
				// 经办意见
				String opinion = operationLogEntity.getNOpinion() != null
						? operationLogEntity.getNOpinion().getLocaleValue()
						: "";
				// 当前语言下获取不了时,取中文环境的值
				if (WfUtils.isEmpty(opinion) && operationLogEntity.getNOpinion() != null) {
					opinion = operationLogEntity.getNOpinion().getLocaleValue_zh_CN();
				}
				this.setOpInfoVisible(Boolean.TRUE);
				((Label) this.getControl("labelap_optype")).setText(typeName);
				((Label) this.getControl("labelap_opperson")).setText(typeNamer + owner);
				// An empty opinion leaves the opinion field as it was.
				if (WfUtils.isNotEmpty(opinion)) {
					this.getModel().setValue("labelap_opopinion", typeOpinion + opinion);
				}
			} else {
				this.setOpInfoVisible(Boolean.FALSE);
			}
		} else {
			this.setOpInfoVisible(Boolean.FALSE);
		}
	}

	/**
	 * This fires a custom event through the view's plugin proxy, so other plugins on the view can
	 * add actions after the approval data is created.
	 */
	protected void initApproveExtraPlugins() {
		AfterCreatNewDataForApprovalCustomEvent args = new AfterCreatNewDataForApprovalCustomEvent(this.getView(),
				"keyForAfterCreatNewData", "afterCreatNewDataForApprovalCustomEvent",
				null, context, null, this.getAuditTaskElements());
		FormViewPluginProxy proxy = (FormViewPluginProxy) this.getView()
				.getService(FormViewPluginProxy.class);
		proxy.fireCustomEvent(args);
	}

	/**
	 * 设置面板是否可见
	 * @param showPanel
	 * @param hidePanels
	 */
	private void setPanelVisible(String showPanel ,String [] hidePanels){
		getView().setVisible(Boolean.TRUE, new String[] { showPanel });
		// A null or empty array hides nothing and only shows showPanel.
		if(null != hidePanels && 0 != hidePanels.length){
			for(String panel:hidePanels){
				getView().setVisible(Boolean.FALSE, new String[] { panel});
			}
		}
	}

	/**
	 * 设置审批决策下拉框
	 *
	 *
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String showComboDecision(TaskHandleContext context) {
		List<ComboItem> comboItems = new ArrayList<ComboItem>();
		ComboItem comboItem = null;
		LocaleString localeString = null;
		String comboValue = null;
		String comboText = null;
		String selectValue = getPageCache().get("selectValue");
		Map<String, Object> decisionsInfoMap = SerializationUtils
				.fromJsonString(getPageCache().get("decisionsInfoMap"), Map.class);
		List<Map<String, Object>> items = (List<Map<String, Object>>) decisionsInfoMap.get("decisionList");
		if (null != items && 0 != items.size()) {
			for (Map<String, Object> map : items) {
				comboValue = (String) map.get("approvaldecisionvalue");
				comboItem = new ComboItem();
				comboText = (String) map.get("approvaldecisiontext");
				localeString = new LocaleString();
				localeString.setLocaleValue(comboText);
				comboItem.setCaption(localeString);
				comboItem.setValue(comboValue);
				comboItems.add(comboItem);
				if (WfUtils.isEmpty(selectValue)) {
					// The first item flagged approvaldecisionselect becomes the default. Later
					// flags are ignored because selectValue is no longer empty, and a value
					// already in the page cache beats every flag.
					if (Boolean.parseBoolean(map.get("approvaldecisionselect").toString())) {
						selectValue = comboValue;
					}
				}
			}
		}
		// With neither a cached nor a flagged choice, a placeholder item is inserted at index 0
		// and selected, so the dropdown always holds a value.
		if (WfUtils.isEmpty(selectValue)) {
			comboItem = new ComboItem();
			selectValue = "choosedesicionresult";
			localeString = new LocaleString();
			localeString.setLocaleValue(ResManager.loadKDString("请选择审批决策", "ApprovalPagePluginNew_7", "bos-wf-formplugin", new Object[0]));
			comboItem.setCaption(localeString);
			comboItem.setValue(selectValue);
			comboItems.add(0, comboItem);
		}
		ComboEdit operation = (ComboEdit) this.getControl("combo_decision");
		operation.setComboItems(comboItems);
		this.getView().getModel().setValue("combo_decision", selectValue);
		return selectValue;
	}

	/**
	 * 校验并展示下一节点面板
	 */
	private void showNextNodePanel(String selectValue, TaskHandleContext context) {
		String auditNumber = selectValue.split("_and_")[1].equals("null") ? null : selectValue.split("_and_")[1];
		String auditType = selectValue.split("_and_")[2].equals("null") ? null : selectValue.split("_and_")[2];
		// Terminate hides the next-node table and loads no next-node data.
		if ("terminate".equals(auditType)) {
			// 终止时不显示下一步处理人
			this.getView().setVisible(Boolean.FALSE, new String[] { "entryentity_nextnode", "flexpanelap7" });
		} else {
			this.getView().setVisible(Boolean.TRUE, new String[] { "entryentity_nextnode", "flexpanelap7" });
			this.showNextNodeData(auditNumber, auditType, context);

		}
		// The audit number and selection are cached even for terminate, so later handlers see the
		// last chosen decision.
		Map<String, String> cacheMap = new HashMap<String, String>();
		cacheMap.put("auditNumber", auditNumber);
		cacheMap.put("selectValue", selectValue);
		getPageCache().put(cacheMap);
	}

	private void showNextNodeData(String auditNumber, String auditType, TaskHandleContext context) {
		try {

			super.setNextNodeTitle(auditType, "labelap_nextnode",  Boolean.parseBoolean(getPageCache().get("isYunzhijiaTask")));
			// 获取下一节点数据
			Map<String, Object> nextUserTaskNodeMap = this.getNextNodeData(auditNumber, auditType, context);
			List<Map<String, Object>> nextNodeMapList = this.showNextNodeEntryEntity(nextUserTaskNodeMap, auditType,
					auditNumber, context);
			this.setEntryEntityForNextnode(nextNodeMapList, false);
		} catch (Exception e) {
			if (e instanceof WFMessageServiceException) {
				getView().showErrorNotification(((WFMessageServiceException) e).getMessage());
			}
		}
	}

	/**
	 * 设置下一节点表格
	 * 
	 * @param nextUserTaskNodeMap
	 * @param auditType
	 * @param auditNumber
	 * @param context
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> showNextNodeEntryEntity(Map<String, Object> nextUserTaskNodeMap, String auditType,
			String auditNumber, TaskHandleContext context) {
		// 获取下一节点表格数据
		Map<String, Object> getNextNodeMap = this.getNextNodeEntryEntityData(nextUserTaskNodeMap, auditType, auditNumber,
				context);
		List<Map<String, Object>> nextNodeMapList = (List<Map<String, Object>>) getNextNodeMap.get("nextNodeMapList");
		return nextNodeMapList;
	}

	/**
	 * 展示转交面板
	 */
	public void showTransferPanel() {
		this.setPanelVisible("flexpanelap_transfer", new String[]{"flexpanelap_approval"});
	}


	@Override
	public void click(EventObject evt) {
		// The disabled-account check runs before any key is examined, so no control works for a
		// disabled user.
		boolean userEnable = UserServiceHelper.isUserEnable(Long.parseLong(RequestContext.get().getUserId()));
		if (userEnable == false) {
			this.getView().showTipNotification(ResManager.loadKDString("您的账号已被禁用，不能操作。", "ApprovalPluginNew_56", "bos-wf-formplugin", new Object[0]));
			return;
		}
		String key = ((Control) evt.getSource()).getKey();
		// 反馈及面板折叠操作无需校验参与人权限
		if (!"btn_feedbackrecall".equals(key)
				&& !"btnsubmit_feedback".equals(key)
				&& !"shrink_app".equals(key)
				&& !"float_flexpanelap".equals(key)
				&& !"float_vectorap".equals(key)) {
			if (!super.canDoOperation("wf_participant", true)) {
				return;
			}
		}
		switch (key) {
			case "btn_recallmodify":
				this.showChangePersonRecall();
				break;
			case "float_flexpanelap":
			case "float_vectorap":
				this.getView().setVisible(Boolean.FALSE, new String[] { "float_flexpanelap" });
				this.getView().setVisible(Boolean.TRUE, new String[] { "flexpanelap" });
				break;
			case "shrink_app":
				this.getView().setVisible(Boolean.TRUE, new String[] { "float_flexpanelap" });
				this.getView().setVisible(Boolean.FALSE, new String[] { "flexpanelap" });
				break;
			case "btnsubmit_approval": {
				// 校验补签人设置的人员是否在下一节点列表中
				Object checkedValueDecision = this.getModel().getValue("combo_decision");
				// 仅在已选择审批决策时校验
				if (WfUtils.isNotEmptyString(checkedValueDecision)
						&& !"choosedesicionresult".equals(checkedValueDecision)) {
					String checkedValue = String.valueOf(checkedValueDecision);
					String auditType = checkedValue.split("_and_")[2].equals("null") ? null
							: checkedValue.split("_and_")[2];
					// 驳回、强制驳回、终止不校验补签人设置
					List<String> auditTypeFilterList = new ArrayList<String>();
					auditTypeFilterList.add("reject");
					auditTypeFilterList.add("forceReject");
					auditTypeFilterList.add("terminate");
					// A null audit type, stored as the text "null", also skips the next-step
					// assignee check.
					if(null != auditType && !auditTypeFilterList.contains(auditType)){
						String assignFlag = this.getPageCache().get("WF_NEXT_STEP_NODES_PERSON_SELECT");
						Map<String, String> assignPersonData = this.getAssignPersonData();
						Long processInstanceId = WfUtils.normalizeId(this.getPageCache().get("processInstanceId"));
						Long processDefinitionId = WfUtils.normalizeId(this.getPageCache().get("processDefinitionId"));
						String msg = AssignPersonToNextNodes.nextStepPersonConfCheck(assignFlag, assignPersonData, processInstanceId, processDefinitionId);
						// A non-empty message means the assignees fail the check. The confirmation
						// is shown and this click does not submit.
						if(WfUtils.isNotEmpty(msg)){
							AssignPersonToNextNodes.showNextStepPersonConfConfimWithHorizontalLayout(getView(), msg);
							return;
						}
					}
				}
				// 确认提交操作
				clickBtnSubmitApproval();
				break;
			}
			case "imageap_showchoosepage":
			case "rejectstatus":
				showChoosePage();
				break;
			case "imageap_showtransferpage":
				this.showTransferPage();
				break;
			case "btnsubmit_transfer":
				this.showSubmitTransferFunc();
				break;
			case "btn_feedbackrecall":
				this.showFeedbackRecallFunc();
				break;
			case "btnsubmit_feedback":
				this.showSubmitFeedbackFunc();
				break;
			case "cardentryflexpanelap1":
				// 仅在允许卡片分录点击时打开选人页面
				String cardEntryClick = this.getPageCache().get("cardEntryClick");
				// Only a cached value of "true" opens the chooser. A missing or other value leaves
				// the method without further handling.
				if (null != cardEntryClick && Boolean.parseBoolean(cardEntryClick)) {
					showChoosePage();
					break;
				} else {
					return;
				}
			case "postdiscussions":
				postDiscussions();
				break;
			case "btnsubmit_taskcoordinate":
				// The local variable is set before the coordinate submit runs.
				LocalVariables.putLocalVariables(true, new String[]{"tohandle"});
				this.showSubmitTaskCoordinate();
				break;
			case "click_show_nextnode_label":
				this.clickToShowNextNode();
			case "opinfo_closeicon":
				this.setOpInfoVisible(Boolean.FALSE);
			case "opinfo_closeicon1":
				this.setOpInfoVisible1(Boolean.FALSE);
				break;
			default:
				break;
		}
	}

	protected void setOpInfoVisible(boolean isVisible){
		getView().setVisible(isVisible, new String[] { "flexpanel_opinfo" });
	}

	private void setOpInfoVisible1(boolean isVisible){
		getView().setVisible(isVisible, new String[] { "flexpanel_opinfo1" });
	}
}
