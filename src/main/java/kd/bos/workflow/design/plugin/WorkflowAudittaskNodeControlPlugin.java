/*
 * Drives the property panel of an approval task node in the workflow designer, keeping its form
 * fields and the node's JSON cell properties in step. When new data is created, it reads the cell
 * properties once and sets field values, combo items, enabled state and panel visibility for
 * reject-and-go-back, auto approval, repeat approvers, extend buttons, batch approve/reject and
 * composite tasks. User edits arrive in propertyChanged, which shows or hides panels and seeds
 * default values, usually handing the change to the parent as well. Clicks on condition fields and
 * extend-button cells open dialogs under an action id, and closedCallBack routes the returned data
 * by that id into the model and the properties. Entry-grid hooks map extend-button columns to JSON
 * keys and convert rule cells for display.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.servicehelper.devportal.DevVerifyServiceHelper;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.bpmn.model.EndEvent;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.NotifyTask;
import kd.bos.workflow.bpmn.model.StartEvent;
import kd.bos.workflow.design.util.ConditionalRuleUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.BillPagePluginUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;

/**
 * 审批任务节点属性插件
 */
public class WorkflowAudittaskNodeControlPlugin extends WorkflowNodeControlPlugin {
	//允许驳回返回
	private static final String ALLOWREJECTANDGOBACK = "allowrejectandgoback";
	//超时自动审批，任务面板
	private static final String FLEXPANEL_AUDOAUDIT = "fp_autoaudit";
	//自动审批条件
	private static final String AUTOAUDITCONDITION = "autoauditcondition";
	//满足条件时处理意见
	private static final String AUTODECISIONWHENMATCH = "autodecisionwhenmatch";
	//满足条件时自动审批
	private static final String AUTOAUDITWHENMATCH = "autoauditwhenmatch";
	//是否设置相同处理意见
	private static final String USESAMEAUDITMSG = "usesameauditmsg";
	//处理类型
	private static final String PROCESSHANDLER = "processhandler";
	/**
	 * Changes to this key get no local handling; propertyChanged only hands them to the parent.
	 */
	private static final String PARTICIPANTASAUTOAUDITOR = "participantasautoauditor";
	//自动审批意见
	private static final String AUTOOPINIONWHENMATCH = "autoopinionwhenmatch";
	//允许存在多个重复审批人
	private static final String REPEATERBTN = "repeaterbtn";
	/**
	 * The value "auto" shows the same-audit-message option; switching the repeat-approver toggle
	 * off writes "manual" here.
	 */
	private static final String REPEATERMODEL = "repeatermodel";
	//重复审批人面板
	private static final String PANEL_REPEATAPPROVER =  "repeatapprover_panel";
	
	//扩展按钮
	private static final String FP_EXTENDBTNS =  "fp_extendbtns";
	/**
	 * Toggle whose value shows or hides the FP_EXTENDBTNS panel, both on load and on change.
	 */
	private static final String EXTENDBTNSWHENMATCH =  "extendbtnswhenmatch";
	/**
	 * Entry entity of extend buttons; the column keys below, all prefixed "ext", are translated to
	 * JSON keys in getEntryFieldJSONKey.
	 */
	private static final String EXTENDBTNSENTITY =  "extendbtns";
	private static final String EXTENDBTN_ID =  "extendbtns_id";
	private static final String EXTENDBTN_NAME =  "extendbtns_btnname";
	private static final String EXTENDBTN_NUMBER =  "extendbtns_btnnumber";
	private static final String EXTENDBTN_IMGURL =  "extendbtns_btnimgurl";
	private static final String EXTENDBTN_OPER_NAME =  "extendbtns_operationname";
	private static final String EXTENDBTN_OPER_NUMBER =  "extendbtns_opernumber";
	private static final String EXTENDBTNS_DISPLAYTYPE =  "extendbtns_displaytype";	
	/**
	 * Row delete button of the extend-button grid; a click rewrites the grid property through
	 * setGridPropertyValue.
	 */
	private static final String EXTENDBTNSENTITY_DELETE =  "btn_del";
	/**
	 * Forced to false and disabled under serial countersign; also disabled when data signing is
	 * required and enabled on the node.
	 */
	private static final String COMPOSITETASKS =  "compositetasks";
	
	/**
	 * Passed straight to the parent in propertyChanged, with no local handling.
	 */
	private static final String ALLOWNEXTPERSONBTN =  "allownextperson";
	
	//批量审批审批面板,批量驳回面板
	private static final String FP_BATCHAPPROVE = "fp_batchapprove";
	/**
	 * Panels made visible by the batchapprove and batchreject toggles, respectively.
	 */
	private static final String FP_BATCHREJECT = "fp_batchreject";
	
	//支持批量审批
	private static final String BATCHAPPROVE = "batchapprove";
	//批量审批条件
	private static final String BATCHAPPROVECOND = "batchapprovecond";
	//批量审批处理意见
	private static final String BATCHAPPROVEDEC = "batchapprovedec";
	//支持批量驳回
	private static final String BATCHREJECT = "batchreject";
	//批量驳回条件
	private static final String BATCHREJECTCOND = "batchrejectcond";
	//批量驳回处理意见
	private static final String BATCHREJECTDEC = "batchrejectdec";
	//批量驳回节点选择
	private static final String BATCHREJECTNODE = "batchrejectnode";
	//是否自动协调
	private static final String AUTOCOORDINATE = "autocoordinate";

	
	@Override
	public void initialize() {
		super.initialize();
		// The three condition keys are text fields that show a rule's display text, while the rule
		// object itself is stored in the node properties by closedCallBack.
		addExclusiveProperty(AUTOAUDITCONDITION, BATCHAPPROVECOND, BATCHREJECTCOND, EXTENDBTNSENTITY, AUTOCOORDINATE);
	}

	@Override
	public void registerListener(EventObject e) {
		// Button click listeners on the three condition text fields route their button presses to
		// click(), where each one opens a condition dialog.
		super.registerListener(e);
		TextEdit autoaudit = (TextEdit) this.getControl(AUTOAUDITCONDITION);
		this.addButtonClickListener(autoaudit);
		
		TextEdit batchApprove = (TextEdit) this.getControl(BATCHAPPROVECOND);
		this.addButtonClickListener(batchApprove);
		TextEdit batchReject = (TextEdit) this.getControl(BATCHREJECTCOND);
		this.addButtonClickListener(batchReject);
		
		// Click listeners for the extend-button grid's operation name, image URL and delete
		// controls; click() dispatches on these same keys.
		this.addClickListeners(new String[] {EXTENDBTN_OPER_NAME,EXTENDBTN_IMGURL,EXTENDBTNSENTITY_DELETE});
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// All the init helpers share this one properties object, and several write default values
		// back into it with setProperty; initBatchPanel fills the decision combos before it
		// resolves the reject node.
		JSONObject properties = this.getCellProperties();
		//1.initAllowRejectAndGoBack
		this.initAllowRejectAndGoBack(properties);
		//2.initAutoApprove
		this.initAutoApprove(properties);
		//3.initRepeaterModel
		this.initRepeaterModel(properties);		
		//4.initExtendBtns
		this.initExtendBtns(properties);
		//5.initBatchPanel
		this.initBatchPanel(properties);	
		//6.switch composite tasks
		this.compositeTasksButtonControl(properties);
		// The advanced app scheme panel is hidden only in an OEM environment.
		if (DevVerifyServiceHelper.isOEMEnv()) {
			this.getView().setVisible(Boolean.FALSE,new String[] {"advappscheme_flexpanelap"});
		}
		// Submit remark fields are always hidden for this node type, whatever the stored
		// properties hold.
		this.getView().setVisible(Boolean.FALSE,new String[] {"submitremarkenabled","submitremarkrequired", "submitremark_flex"});
	}

	private void compositeTasksButtonControl(JSONObject properties) {
		// The property path is used exactly as written; any sign type other than "serialAudit",
		// including null, leaves the field enabled.
		String signType = (String) DesignerModelUtil.getProperty(properties, "dountersign.signType");
		if ("serialAudit".equals(signType)) {
			this.getModel().setValue(COMPOSITETASKS, "false");
			this.getView().setEnable(Boolean.FALSE,new String[] {COMPOSITETASKS});  
		} else {
			this.getView().setEnable(Boolean.TRUE,new String[] {COMPOSITETASKS});  
		}
	}

	/**
	 * initAllowRejectAndGoBack
	 */
	private void initAllowRejectAndGoBack(JSONObject properties) {
		//gateway target can not allow reject and go back
		Object enableInSet = DesignerModelUtil.getProperty(properties, "join");
		// Applies only when "join" is present and true: the option is then disabled and forced to
		// false; otherwise its state is left as loaded.
		if (enableInSet != null && (boolean) enableInSet) {
			this.getView().setEnable(Boolean.FALSE, new String[] {ALLOWREJECTANDGOBACK});
			this.getModel().setValue(ALLOWREJECTANDGOBACK, Boolean.FALSE);
		}
	}
	
	/**
	 * extend buttons
	 * @param properties
	 */
	private void initExtendBtns(JSONObject properties) {
		//1.extendbtnswhenmatch
		Object extendbtnsWhenMatch = this.getProperty(EXTENDBTNSWHENMATCH);
		// Boolean.TRUE.equals turns null or any non-Boolean value into false, so the model always
		// receives a real Boolean and the panel starts hidden unless the flag was saved as true.
		Boolean isShowExtenBtns = Boolean.TRUE.equals(extendbtnsWhenMatch);
		this.getModel().setValue(EXTENDBTNSWHENMATCH, isShowExtenBtns);
		this.getView().setVisible(isShowExtenBtns, new String[] { FP_EXTENDBTNS });
	}

	/**
	 * 初始化批量操作面板
	 * 
	 * @param properties
	 */
	private void initBatchPanel(JSONObject properties) {
		//1.batchapprove
		Object batchApprove = DesignerModelUtil.getProperty(properties, "batchApprove.batchApprove");
		// Same normalisation as for extend buttons: a missing flag gives false and a hidden batch
		// approve panel.
		Boolean isBatchApprove = Boolean.TRUE.equals(batchApprove);
		this.getModel().setValue(BATCHAPPROVE, isBatchApprove);
		this.getView().setVisible(isBatchApprove, new String[] { FP_BATCHAPPROVE });
		
		//2.batchreject		
		Object batchReject = DesignerModelUtil.getProperty(properties, "batchReject.batchReject");
		Boolean isBatchReject = Boolean.TRUE.equals(batchReject);
		this.getModel().setValue(BATCHREJECT, isBatchReject);
		this.getView().setVisible(isBatchReject, new String[] { FP_BATCHREJECT });
		
		//3.batchapprovecond
		JSONObject batchApproveCond = (JSONObject) DesignerModelUtil.getProperty(properties, "batchApprove.batchApproveCond");
		// The field shows only the text derived from the stored rule by
		// ConditionalRuleUtil.getShowText; the rule JSON stays in the properties.
		this.getModel().setValue(BATCHAPPROVECOND, ConditionalRuleUtil.getShowText(batchApproveCond));
		
		JSONObject batchRejectCond = (JSONObject) DesignerModelUtil.getProperty(properties, "batchReject.batchRejectCond");
		this.getModel().setValue(BATCHREJECTCOND, ConditionalRuleUtil.getShowText(batchRejectCond));
		
		//4.batchapprovedec
		initBatchDecisionByType(properties, BATCHAPPROVEDEC, "approve");
		
		//5.batchrejectdec
		initBatchDecisionByType(properties, BATCHREJECTDEC, "reject");		
		
		//6.驳回节点
		String rejectDecisionNum = (String) DesignerModelUtil.getProperty(properties, "batchReject.batchRejectDec");		
		// Reject node options depend on which reject decision is stored, so they are rebuilt here
		// and again whenever that decision changes.
		initRejectNode(properties, rejectDecisionNum);			  
		
		// When data signing is required and either signing flag is true, composite tasks are
		// disabled.
		if (WfConfigurationUtil.needDataSigned()) {
			Object dataSignedVerify = DesignerModelUtil.getProperty(properties, "billSetting.dataSignedVerify");
			Object dataSignedAdd = DesignerModelUtil.getProperty(properties, "billSetting.dataSignedAdd");
			if (Boolean.TRUE.equals(dataSignedVerify) || Boolean.TRUE.equals(dataSignedAdd)) {
				this.getView().setEnable(false, new String[] {COMPOSITETASKS});
			}
		}
	}

	/**
	 * initAutoApprove
	 */
	private void initAutoApprove(JSONObject properties) {
		//1.autoauditcondition
		this.initAutoCondition(properties);
		//2.autodecisionwhenmatch
		this.initAutoDecision(properties);
	}

	/**
	 * initRepeaterModel
	 */
	private void initRepeaterModel(JSONObject properties) {
		//init repeaterbtn
		boolean repeaterbtn = DesignerModelUtil.getProperty(properties, REPEATERBTN)==null?false:(boolean) DesignerModelUtil.getProperty(properties, REPEATERBTN);
		if(repeaterbtn)
		{
			this.getView().setVisible(Boolean.TRUE, new String[] { PANEL_REPEATAPPROVER });
		} else {
			this.getView().setVisible(Boolean.FALSE, new String[] { PANEL_REPEATAPPROVER });
		}
		
		// Any mode other than "auto", null included, hides both message fields; under "auto", the
		// custom message shows only when usesameauditmsg is "custom".
		if(!"auto".equals(DesignerModelUtil.getProperty(properties, REPEATERMODEL)))
		{
			this.getView().setVisible(Boolean.FALSE, new String[] { USESAMEAUDITMSG });
			this.getView().setVisible(Boolean.FALSE, new String[] { "customauditmsg" });
		} else {
			this.getView().setVisible(Boolean.TRUE, new String[] { USESAMEAUDITMSG });
			String useSameAuditMsg = (String) DesignerModelUtil.getProperty(properties, USESAMEAUDITMSG);
			this.getView().setVisible("custom".equals(useSameAuditMsg), new String[] { "customauditmsg" });
		}
		//需要确定是否是第一次拉线，节点是否被关联
		if (this.isMandatory(properties)) {
			// isMandatory comes from the parent; when it holds, the repeat approver toggle is
			// locked in its loaded state.
			this.getView().setEnable(false, new String[] { REPEATERBTN });
		}
	}


	/**
	 * @description： initAutoCondition
	 * @param：properties
	 * @return：void
	 */
	private void initAutoCondition(JSONObject properties) {
		// The condition is stored as a rule object under autoAudit.autoAuditCondition; only its
		// display text goes into the field.
		JSONObject autoAuditCondition = (JSONObject) DesignerModelUtil.getProperty(properties,
				"autoAudit.autoAuditCondition");
		this.getModel().setValue(AUTOAUDITCONDITION, ConditionalRuleUtil.getShowText(autoAuditCondition));

		//显隐逻辑
		Boolean autoAuditWhenMatch = (Boolean) DesignerModelUtil.getProperty(properties,
				"autoAudit.autoAuditWhenMatch");
		// A missing autoAuditWhenMatch flag hides the auto-approval panel.
		this.getView().setVisible(autoAuditWhenMatch == null ? Boolean.FALSE : autoAuditWhenMatch,
				new String[] { FLEXPANEL_AUDOAUDIT });
	}

	/**
	 * @description： initAutoDecision
	 * @param：properties
	 * @return：void
	 */
	protected void initAutoDecision(JSONObject properties) {
		// Builds the auto-decision combo from the node's decisionOptions; if these are not a
		// JSONArray, the method returns early and the combo keeps its items.
		Object value = DesignerModelUtil.getProperty(properties, "decisionOptions");
		if (!(value instanceof JSONArray)) {
			return;
		}

		JSONArray opers = (JSONArray) value;
		int size = opers.size();

		List<ComboItem> items = new ArrayList<>(size);
		JSONObject oper = null;
		String defaultDecision = null;
		String number = null;
		for (int i = 0; i < size; i++) {
			oper = opers.getJSONObject(i);
			number = oper.getString("number");
			// Options with the scene rejectToParentProcPreNode are left out of the combo entirely.
			if("rejectToParentProcPreNode".equals(oper.getString("decisionScene"))) {
				continue;
			}
			// Only the first option flagged as default counts: with options A (no flag), B (flag)
			// and C (flag), the default becomes B.
			if (defaultDecision == null && Boolean.TRUE.equals(oper.getBoolean("defaultDecision"))) {
				defaultDecision = number;
			}
			items.add(new ComboItem(new LocaleString(oper.getString("name")), number));
		}

		ComboEdit select = (ComboEdit) this.getControl(AUTODECISIONWHENMATCH);
		select.setComboItems(items);
		Object autoDecision = DesignerModelUtil.getProperty(properties, "autoAudit.autoDecisionWhenMatch");
		// A stored decision is kept as it is; only an empty one is replaced by the default, which
		// is null when no option is flagged.
		if (WfUtils.isEmptyString(autoDecision)) {  
			this.getModel().setValue(AUTODECISIONWHENMATCH, defaultDecision);
			setProperty(properties, AUTODECISIONWHENMATCH, defaultDecision);
		}
	}	
	
	/**
	 * @description： get batchDecision by audit type.
	 * @param：properties
	 * @return：void
	 */
	private void initBatchDecisionByType(JSONObject properties, String property, String auditType) {
		Object value = DesignerModelUtil.getProperty(properties, "decisionOptions");
		if (!(value instanceof JSONArray)) {
			return;
		}

		JSONArray opers = (JSONArray) value;
		int size = opers.size();
		List<ComboItem> items = new ArrayList<>(size);
		Set<String> sameTypeAuditNumber = new HashSet<>();
		
		JSONObject oper = null;
		String defaultDecision = null, firstDecision = null;
		String number = null;
		for (int i = 0; i < size; i++) {
			oper = opers.getJSONObject(i);
			number = oper.getString("number");
			// Both the audit type and the scene filter must pass, so a reject option with scene
			// rejectToParentProcPreNode is never offered for batch reject.
			if(auditType.equals(oper.getString("auditType")) && !"rejectToParentProcPreNode".equals(oper.getString("decisionScene"))) {
				if (defaultDecision == null && Boolean.TRUE.equals(oper.getBoolean("defaultDecision"))) {
					defaultDecision = number;
				}
				items.add(new ComboItem(new LocaleString(oper.getString("name")), number));
				sameTypeAuditNumber.add(number);
				
				if (firstDecision == null) {
					firstDecision = number;
				}				
			}
		}
		
		// Fallback when no option is flagged default: for reject options R1 and R2, neither
		// flagged, the default is R1, the first match.
		if (defaultDecision == null) {
			defaultDecision = firstDecision;
		}

		ComboEdit select = (ComboEdit) this.getControl(property);
		select.setComboItems(items);
			
		String pathProperty = "";
		if("approve".equals(auditType)) {
			pathProperty = "batchApprove.batchApproveDec";
		} else {
			pathProperty = "batchReject.batchRejectDec";
		}
		
		Object batchDecision = DesignerModelUtil.getProperty(properties, pathProperty);
		// The stored number is reset when it is empty or belongs to another type; for example, an
		// approve number stored for batch reject is replaced by the reject default.
		if (WfUtils.isEmptyString(batchDecision) || !sameTypeAuditNumber.contains(batchDecision)) {
			this.getModel().setValue(property, defaultDecision);
			setProperty(properties, property, defaultDecision);
		}
	}

	/**
	 * 初始化驳回节点
	 * 
	 * @param rejectDecisionNum
	 */
	private void initRejectNode(JSONObject properties, String rejectDecisionNum) {
		String defaultNodeId = null;
		List<ComboItem> items = new ArrayList<>(0);
		Map<String, String> cMap = new HashMap<>();
		
		Object value = DesignerModelUtil.getProperty(properties, "decisionOptions");
		// Without options or a reject decision number, nothing changes: the combo items, the
		// visibility and the stored node all stay as they were.
		if (!(value instanceof JSONArray) || WfUtils.isEmpty(rejectDecisionNum)) {
			return;
		}

		JSONArray opers = (JSONArray) value;
		JSONObject oper = null;
		int size = opers.size();
		for (int i = 0; i < size; i++) {
			oper = opers.getJSONObject(i);
			if (rejectDecisionNum.equals(oper.getString("number"))) {
				// 驳回返回前一个审批人和驳回到流程编辑人均隐藏驳回节点
				if ("rejectToPreAuditNode".equals(oper.getString("decisionScene"))
						|| "rejectToParentProcEditNode".equals(oper.getString("decisionScene"))) {
					this.getView().setVisible(false, new String[] { BATCHREJECTNODE });
					this.getModel().setValue(BATCHREJECTNODE, null);
					setProperty(properties, BATCHREJECTNODE, null);
					return;
				}
				this.getView().setVisible(true, new String[] { BATCHREJECTNODE });
				// Each reject option gives a combo item whose value is its itemId; cMap serves
				// only as a lookup set of the listed ids.
				JSONArray rejectOptions = oper.getJSONArray("rejectOptions");
				if (null != rejectOptions) {
					for (int j = 0; j < rejectOptions.size(); j++) {
						JSONObject nodeInfos = rejectOptions.getJSONObject(j);
						String nodeId = nodeInfos.getString("itemId");
						items.add(new ComboItem(new LocaleString(nodeInfos.getString("name")), nodeId));
						cMap.put(nodeId, nodeId);
						// The first listed node becomes the fallback choice.
						if (defaultNodeId == null) {
							defaultNodeId = nodeId;
						}
					}
				}
			}
		}
		// When no option matches the decision number, the combo gets an empty list and the default
		// stays null.
		ComboEdit select = (ComboEdit) this.getControl(BATCHREJECTNODE);
		select.setComboItems(items);
		Object rejectNodeId = DesignerModelUtil.getProperty(properties, "batchReject.batchRejectNode");
		// A stored node that is missing or no longer listed is replaced by the first one; with
		// nodes n1 and n2 and n3 stored, n1 is chosen.
		if (WfUtils.isEmptyString(rejectNodeId) || !cMap.containsKey(rejectNodeId.toString())) {
			this.getModel().setValue(BATCHREJECTNODE, defaultNodeId);
			setProperty(properties, BATCHREJECTNODE, defaultNodeId);
		}
	}
	
	/**
	 * Reads the current cell properties again and rebuilds the reject nodes for the decision just
	 * selected.
	 */
	private void reInitRejectNode(Object newValue) {
		JSONObject properties = this.getCellProperties();
		initRejectNode(properties, (String) newValue);
	}

	@Override
	public void click(EventObject evt) {
		Control ctrl = (Control) evt.getSource();
		String key = ctrl.getKey();
		switch (key) {
		case AUTOAUDITCONDITION:
			// The scheme flags cached in the IDE page are copied into this form's custom
			// parameters before the dialog opens; the batch dialogs do the same.
			this.getView().getFormShowParameter().setCustomParam("isDefaultScheme",
					this.getIdeViewPageCacheData("isDefaultScheme"));
			this.getView().getFormShowParameter().setCustomParam("schemeId", this.getIdeViewPageCacheData("schemeId"));

			// The dialog opens with ConditionalRuleType.autoApproval and the action id
			// AUTOAUDITCONDITION, which closedCallBack uses to store the result.
			DesignerPluginUtil.openConditionalRule(this.getView(), this, this.getCellProperties(),
					this.getModelJsonString(), itemId, ConditionalRuleType.autoApproval,
					"autoAudit.autoAuditCondition", AUTOAUDITCONDITION);

			break;
		case BATCHAPPROVECOND:
			String property1 = "batchApprove.batchApproveCond"; 
			String title1 = ResManager.loadKDString("批量同意条件", "WorkflowAudittaskNodeControlPlugin_4", "bos-wf-formplugin", new Object[0]);
			this.operCondWinForBatchOp(property1, title1, BATCHAPPROVECOND);
			
			break;
		case BATCHREJECTCOND:
			String property2 = "batchReject.batchRejectCond"; 
			String title2 = ResManager.loadKDString("批量驳回条件", "WorkflowAudittaskNodeControlPlugin_5", "bos-wf-formplugin", new Object[0]);
			this.operCondWinForBatchOp(property2, title2, BATCHREJECTCOND);
			
			break;	
		case EXTENDBTN_OPER_NAME:
			// Opens the operation picker under action id EXTENDBTN_OPER_NAME, so its result lands
			// in setCloseDataForExtendBtn.
			super.showOperationPage(getCellProperties(), getView().getFormShowParameter(),Boolean.FALSE,getPageCache().get("operationKey"), EXTENDBTN_OPER_NAME);
			break;
		case EXTENDBTN_IMGURL :
			// The picture selector's result returns under EXTENDBTN_IMGURL and is written to the
			// focused extend-button row.
			super.showForm(getShowParameter(EXTENDBTN_IMGURL,"ide_pictureselector"));
			break;
		case EXTENDBTNSENTITY_DELETE :
			this.setGridPropertyValue(EXTENDBTNSENTITY);
			break;			
		default:
			super.click(evt);
			break;
		}

	}

	/**
	 * @description：批量审批、批量驳回条件
	 * @param property
	 * @param title
	 * @param actionId
	 * @return：void
	 */
	private void operCondWinForBatchOp(String property, String title, String actionId) {
		getView().getFormShowParameter().setCustomParam("isDefaultScheme", this.getIdeViewPageCacheData("isDefaultScheme"));
		getView().getFormShowParameter().setCustomParam("schemeId", this.getIdeViewPageCacheData("schemeId"));
		
		//get relative value for current page.
		JSONObject conditionRule = (JSONObject) DesignerModelUtil.getProperty(this.getCellProperties(), property);
		String conditionValue = conditionRule != null ? conditionRule.toJSONString() : null;
		
		//open condition page.
		FormShowParameter fsp = DesignerPluginUtil.getConditionalRuleParameter(ConditionalRuleType.batchOpRule, getView(), this, conditionValue, getModelJsonString(), itemId, property, actionId);
		fsp.setCaption(title);
		
		this.getView().showForm(fsp);
	}
	
	@Override
	protected void propertyChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
		// Changes to the condition text fields are not passed to the parent; they only clear the
		// stored rule when the text is blanked.
		switch (propName) {
		case AUTOAUDITCONDITION:
			autoAuditConditionChanged(newValue);
			break;
		case BATCHAPPROVECOND:
		case BATCHREJECTCOND:
			batchOpCondChange(propName, newValue);
			break;
		case AUTOAUDITWHENMATCH:
			switchAutoConditionPanel(propName, newValue, oldValue, rowIndex);
			break;
		case USESAMEAUDITMSG:
			switchCustomAuditMsgDisplayOrHide(propName, newValue, oldValue, rowIndex);
			break;
		case BATCHAPPROVE:
			switchBatchApprovePanel(propName, newValue, oldValue, rowIndex);
			break;
		case BATCHREJECT:
			switchBatchRejectPanel(propName, newValue, oldValue, rowIndex);
			break;
		case BATCHREJECTDEC:	
			// The reject node list is rebuilt for the new decision before the parent handles the
			// change.
			this.reInitRejectNode(newValue);
			
			super.propertyChanged(propName, newValue, oldValue, rowIndex);  //描述要放置最后
			break;	
		case PARTICIPANTASAUTOAUDITOR:
			super.propertyChanged(propName, newValue, oldValue, rowIndex);  //描述要放置最后
			break;
		case REPEATERBTN:
			// The new value is cast directly to a boolean to set the panel's visibility.
			this.getView().setVisible((boolean) newValue, new String[] { PANEL_REPEATAPPROVER });
			if(!(Boolean)newValue)
			{	//如果关闭重复审核人标识，重复审核人找到后如何处理默认为“手动审批”
				// Switching the toggle off also resets the handling mode, so stale "auto" settings
				// do not stay in the properties.
				this.setProperty(REPEATERMODEL, "manual");
			}			
			super.propertyChanged(propName, newValue, oldValue, rowIndex);  //描述要放置最后
			break;
		case REPEATERMODEL:
			// Repeats the load-time rule: the custom message shows only when the mode is "auto"
			// and the current message type is "custom".
			if(newValue!=null && "auto".equals(newValue))
			{
				this.getView().setVisible(true, new String[] { USESAMEAUDITMSG });
				if("custom".equals(this.getModel().getValue(USESAMEAUDITMSG)))
				{
					this.getView().setVisible(true, new String[] { "customauditmsg" });
				}
			}else {
				this.getView().setVisible(false, new String[] { USESAMEAUDITMSG });
				this.getView().setVisible(false, new String[] { "customauditmsg" });
			}			
			super.propertyChanged(propName, newValue, oldValue, rowIndex);  //描述要放置最后
			break;
		case  EXTENDBTNSWHENMATCH:
			this.getView().setVisible((Boolean) newValue, new String[] { FP_EXTENDBTNS });
			super.propertyChanged(propName, newValue, oldValue, rowIndex);  //描述要放置最后			
			break;
		case ALLOWNEXTPERSONBTN:
			super.propertyChanged(propName, newValue, oldValue, rowIndex);  //描述要放置最后
			break;
		case EXTENDBTNS_DISPLAYTYPE:
			// Enables or disables the row's image URL cell before the parent stores the display
			// type.
			this.setExtendBtnForDisplayType(newValue, rowIndex);
			super.propertyChanged(propName, newValue, oldValue, rowIndex);  //描述要放置最后
			break;
		case EXTENDBTN_OPER_NAME:
			// Clearing the operation name clears the operation number in the same row, and the
			// parent is not called for this change.
			if(WfUtils.isEmptyString(newValue)){//清空操作编码
				this.getModel().setValue(EXTENDBTN_OPER_NUMBER, newValue, rowIndex);
			} else {
				super.propertyChanged(propName, newValue, oldValue, rowIndex);
			}
			break;
		case "join":
			// Reads the model value rather than newValue; unlike the load path, it also enables
			// the option again when join is switched off.
			Boolean joinEnable = (Boolean) this.getModel().getValue("join");
			if (joinEnable != null && joinEnable) {
				this.getView().setEnable(false, new String[] {ALLOWREJECTANDGOBACK});
				this.getModel().setValue(ALLOWREJECTANDGOBACK, Boolean.FALSE);
			} else {
				this.getView().setEnable(true, new String[] {ALLOWREJECTANDGOBACK});
			}
						
			super.propertyChanged(propName, newValue, oldValue, rowIndex);  
			break;
		default:
			super.propertyChanged(propName, newValue, oldValue, rowIndex);
		}
	}

	/**
	 * Calls the parent first, then shows the custom message field when "custom" is chosen and
	 * seeds it with the localized approval text if the stored message is empty.
	 */
	private void switchCustomAuditMsgDisplayOrHide(String propName, Object newValue, Object oldValue, int rowIndex) {
		super.propertyChanged(propName, newValue, oldValue, rowIndex);  //描述要放置最后
		
		this.getView().setVisible("custom".equals(newValue), new String[] { "customauditmsg" });
		JSONObject properties = this.getCellProperties();
		String customauditmsg = (String) DesignerModelUtil.getProperty(properties, "customauditmsg");
		
		if (WfUtils.isEmpty(customauditmsg)) {
			customauditmsg = ResManager.loadKDString("同意", "WorkflowAudittaskNodeControlPlugin_8", "bos-wf-formplugin", new Object[0]);
			this.getModel().setValue("customauditmsg", customauditmsg);
			setProperty("customauditmsg", customauditmsg);
		}		
	}

	/**
	 * Only a null or whitespace-only text removes the stored rule; non-empty rules are set by
	 * closedCallBack, not by typing.
	 */
	private void autoAuditConditionChanged(Object newValue) {
		if (newValue == null || "".equals(newValue.toString().trim())) {
			setProperty(AUTOAUDITCONDITION, null);
		}
	}
	
	/**
	 * Same blank-text rule as for auto audit, applied to whichever batch condition key changed.
	 */
	private void batchOpCondChange(String property, Object newValue) {
		if (newValue == null || "".equals(newValue.toString().trim())) {
			setProperty(property, null);
		}
	}

	/**
	 * After the parent stores the toggle, the panel follows its value, and the opinion and handler
	 * fields are seeded with the localized auto-approval text when their stored values are empty.
	 */
	private void switchAutoConditionPanel(String propName, Object newValue, Object oldValue, int rowIndex) {
		super.propertyChanged(propName, newValue, oldValue, rowIndex);
		this.getView().setVisible((Boolean) newValue, new String[] { FLEXPANEL_AUDOAUDIT });
		JSONObject properties = this.getCellProperties();
		// Reads from the autoAudit paths but writes back under the plain field keys.
		String autoopinionwhenmatch = (String) DesignerModelUtil.getProperty(properties, "autoAudit.autoopinionwhenmatch");
		String processhandler = (String) DesignerModelUtil.getProperty(properties, "autoAudit.processhandler");
		
		if (WfUtils.isEmpty(autoopinionwhenmatch)) {
			autoopinionwhenmatch = ResManager.loadKDString("自动审批", "WorkflowAudittaskNodeControlPlugin_6", "bos-wf-formplugin", new Object[0]);
			this.getModel().setValue(AUTOOPINIONWHENMATCH, autoopinionwhenmatch);
			setProperty(AUTOOPINIONWHENMATCH, autoopinionwhenmatch);
		}
		if (WfUtils.isEmpty(processhandler)) {
			processhandler = ResManager.loadKDString("自动审批", "WorkflowAudittaskNodeControlPlugin_6", "bos-wf-formplugin", new Object[0]);
			this.getModel().setValue(PROCESSHANDLER, processhandler);
			setProperty(PROCESSHANDLER, processhandler);
		}
	}
	
	private void switchBatchApprovePanel(String propName, Object newValue, Object oldValue, int rowIndex) {
		super.propertyChanged(propName, newValue, oldValue, rowIndex);
		this.getView().setVisible((Boolean) newValue, new String[] { FP_BATCHAPPROVE });		
	}
	
	private void switchBatchRejectPanel(String propName, Object newValue, Object oldValue, int rowIndex) {
		super.propertyChanged(propName, newValue, oldValue, rowIndex);
		this.getView().setVisible((Boolean) newValue, new String[] { FP_BATCHREJECT });		
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		String actionId = evt.getActionId();
		Object returnData = evt.getReturnData();
		// A null result ends handling for every action, including the default branch, so the
		// parent's callback is not called in that case.
		if (returnData == null) {
			return;
		}

		switch (actionId) {
		case AUTOAUDITCONDITION:
			this.setCloseDataForAutoCondition((Map<String, Object>) returnData);
			break;			
		case BATCHAPPROVECOND:
		case BATCHREJECTCOND:
			this.setCloseDataForBatchCond(actionId, (Map<String, Object>) returnData);
			break;				
		case EXTENDBTN_OPER_NAME:
			this.setCloseDataForExtendBtn((Map<String, Object>) returnData);
			break;			
		case EXTENDBTN_IMGURL :
			this.setCloseDataForExtendBtnImgurl(returnData);			
			break;							
		default:
			super.closedCallBack(evt);
		}
		
	}

	/**
	 * @description：extend button's operation
	 * @param data
	 * @return：void
	 */
	private void setCloseDataForExtendBtn(Map<String, Object> data) {
		String operationName = BillPagePluginUtil.getOperationInfosFromReturnValues(data, "name");
		String operationNumber = BillPagePluginUtil.getOperationInfosFromReturnValues(data, "number");	
		
		if (!isExistOperation(operationNumber)) {
			IDataModel model = this.getModel();
			int focusRow = getEntryEntityFocusRow(EXTENDBTNSENTITY);
			model.setValue(EXTENDBTN_NUMBER, operationNumber, focusRow);
			model.setValue(EXTENDBTN_NAME, operationName, focusRow);
			model.setValue(EXTENDBTN_OPER_NUMBER, operationNumber, focusRow);
			model.setValue(EXTENDBTN_OPER_NAME, operationName, focusRow);
		} else {
			this.getView().showTipNotification(ResManager.loadKDString("该操作已经存在，请重新选择。", "WorkflowAudittaskNodeControlPlugin_3", "bos-wf-formplugin", new Object[0]));
		}
	}

	/**
	 * Scans each extend-button row and compares its operation number; with no rows, it returns
	 * false.
	 */
	private boolean isExistOperation(String operNumber) {
		int count = this.getModel().getEntryRowCount(EXTENDBTNSENTITY);
		if (count > 0) {
			for(int i = 0; i < count; i++) {
				if (operNumber.equals(this.getModel().getValue(EXTENDBTN_OPER_NUMBER,i))) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * @description：scheme icon
	 * @param returnData
	 * @return：void
	 */
	private void setCloseDataForExtendBtnImgurl(Object returnData) {
		if (Map.class.isInstance(returnData)) {
			Map returnMap = (Map)returnData;
			Object imageUrl = returnMap.get("value");
			if (imageUrl != null) {
				int focusRow = getEntryEntityFocusRow(EXTENDBTNSENTITY);
				this.getModel().setValue(EXTENDBTN_IMGURL, imageUrl,focusRow);
			}
		} 
	}	
	/**
	 * @description：set close data for auto condition
	 * @param evtData
	 * @return：void
	 */
	private void setCloseDataForAutoCondition(Map<String, Object> evtData) {
		if (evtData.isEmpty()) {
			this.getModel().setValue(AUTOAUDITCONDITION, null);
			setProperty(AUTOAUDITCONDITION, null);
			return;
		}

		this.getModel().setValue(AUTOAUDITCONDITION, DesignerPluginUtil.getLocaleValue(evtData.get("showtext")));

		setProperty(AUTOAUDITCONDITION, evtData);
	}	
	
	/**
	 * @description：set close data for batch button's condition
	 * @param evtData
	 * @return：void
	 */
	private void setCloseDataForBatchCond(String property, Map<String, Object> evtData) {
		if (evtData.isEmpty()) {
			this.getModel().setValue(property, null);
			setProperty(property, null);
			return;
		}
		
		this.getModel().setValue(property, DesignerPluginUtil.getLocaleValue(evtData.get("showtext")));

		setProperty(property, evtData);
	}	
	
	@Override
	protected Object getGridCellVal(String name, DynamicObject dynObj) {
		if ("auditpoints_bizrule".equals(name) || "auditpoints_rule".equals(name)) {
			if (dynObj.get(name) != null && WfUtils.isNotEmpty(dynObj.get(name).toString())) {
				return SerializationUtils.fromJsonString(dynObj.get(name).toString(), Map.class);
			}
		} else {
			return  super.getGridCellVal(name,dynObj);
		}
		
		return null;
	}
	
	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		// Only the first row entity of the event gets a generated list element id, for
		// extend-button and audit-point rows, before the parent runs.
		String key = e.getEntryProp().getName();
		RowDataEntity data = e.getRowDataEntities()[0];
		switch(key) {
        case EXTENDBTNSENTITY:
        	data.getDataEntity().set(EXTENDBTN_ID, BpmnDiffUtil.getListElementId("extendBtns"));
        	break;
        case "auditpoints":
        	data.getDataEntity().set("auditpoints_id", BpmnDiffUtil.getListElementId("auditPoints"));
        	break;
        default:
			//nothing
		}
		
		super.afterAddRow(e);
	}
	
	@Override
	protected Object getEntryFieldShowValue(String property, Object value) {
		if (!WfUtils.isEmptyString(value)) {
			if ("bizrule".equals(property) || "rule".equals(property)) {
				String lang = RequestContext.get().getLang().toString();
				if (value instanceof String) {
					JSONObject josn = JSONObject.parseObject((String) value);
					if (!josn.isEmpty()) {
						return josn.getJSONObject("showtext").get(lang);
					}
					return null;
				} else if (value instanceof JSONObject) {
					JSONObject data = (JSONObject)value;
					JSONObject showText = null;
					if (data.containsKey("showtext") && (showText = data.getJSONObject("showtext")) != null) {
						return showText.get(lang);
					} else {
						return null;
					}
				}
			}
		} 
		
		return super.getEntryFieldShowValue(property, value);
	}
	
	
	@Override
	protected String getEntryFieldJSONKey(String gridKey, String ctrlKey, boolean isShowValue) {
		// Translates extend-button column keys to their JSON keys, e.g. extendbtns_btnname to
		// btnName; the id and display-type keys also start with "ext" but go to the parent.
		if (ctrlKey.startsWith("ext")) {
			// 扩展按钮分录列名映射为JSON键
			String ret = null;
			switch(ctrlKey){
			case EXTENDBTN_NAME:
				ret = "btnName";
				break;
			case EXTENDBTN_NUMBER:
				ret = "btnNumber";
				break;
			case EXTENDBTN_IMGURL:
				ret = "btnImgUrl";
				break;
			case EXTENDBTN_OPER_NAME:
				ret = "operationName";
				break;	
			case EXTENDBTN_OPER_NUMBER:
				ret = "operationNumber";
				break;
			default:
				ret = super.getEntryFieldJSONKey(gridKey, ctrlKey, isShowValue);
			}
			
			return ret;
		} else {
		    return super.getEntryFieldJSONKey(gridKey, ctrlKey, isShowValue);
		}
	}
	/**
	 * 设置额外按钮选择显示区域类型时对应的控制
	 */
	private void setExtendBtnForDisplayType(Object newValue, int rowIndex){
		boolean isEnableForImgUrl = true;
		if("pc".equals(newValue)){
			isEnableForImgUrl = false;
			//清空移动端按钮配置的图片
			this.getModel().setValue(EXTENDBTN_IMGURL, "", rowIndex);
		}		
		this.getView().setEnable(isEnableForImgUrl, rowIndex, new String[] {EXTENDBTN_IMGURL});
	}
	
	@Override
	protected void setEntryFieldEnableOrVisiable(String key, String ctrlKey, JSONObject obj, int i) {
		//1.根据属性控制字段的可用性、可见性
		if (null!= obj && "pc".equals(obj.get("displaytype")) && EXTENDBTNSENTITY.equals(key) && EXTENDBTNS_DISPLAYTYPE.equals(ctrlKey)) {
			this.getView().setEnable(false, i, new String[] {EXTENDBTN_IMGURL});
		} else {
			super.setEntryFieldEnableOrVisiable(key, ctrlKey, obj, i);
		}
	}
	
	@Override
	protected Object getEntryFieldValue(EntryGrid grid,JSONObject obj,String ctrlKey) {
		//1.获取控件值
		 Object fieldValue = super.getEntryFieldValue(grid, obj, ctrlKey);
		 //原数据如果有操作名称，则未设置显示区域类型是为全部，有则取原属性值	 
		 if (null != obj && WfUtils.isNotEmptyString(obj.get("operationName")) && WfUtils.isEmptyString(fieldValue) && EXTENDBTNS_DISPLAYTYPE.equals(ctrlKey)) {
			 fieldValue = "all";
		 }
		 return fieldValue;
	}
	
	@Override
	protected void initEntryGridValue(EntryGrid grid, JSONArray array){
		 if (!"auditcomments".equals(grid.getKey())) {
			 super.initEntryGridValue(grid, array);
		 }
	}
	
	/**
	 * @description： 排除开始、结束和通知节点
	 * @param：nodesWithoutFilter
	 * @return：java.util.List<kd.bos.workflow.bpmn.model.FlowElement>
	 */
	private List<FlowElement> filterOptionalNodes(final List<FlowElement> nodesWithoutFilter) {
		List<FlowElement> filterNodes = new ArrayList<>(nodesWithoutFilter.size());
		for (FlowElement node : nodesWithoutFilter) {
			if (node instanceof StartEvent || node instanceof EndEvent 
					|| node instanceof NotifyTask) {
				continue;
			}
			
			filterNodes.add(node);
		}
		
		return filterNodes;
	}
}
