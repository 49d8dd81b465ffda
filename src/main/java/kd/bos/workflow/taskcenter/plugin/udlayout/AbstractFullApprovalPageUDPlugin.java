/*
 * Base form plugin for the combined PC and mobile approval page. It reacts to three new-data
 * events (to-handle, handled, coordinate): each one stores the task context and flow node in
 * fields, embeds the bill page, fills the execution-record control and builds the toolbar. Toolbar
 * buttons come from a custom button-setting event that other plugins may change; when no plugin
 * changed it, extension-service buttons are used instead. Item clicks open the flowchart,
 * circulation, transfer, add-sign and coordinate dialogs, several of them after a delegate-recall
 * confirmation, and confirmCallBack and closedCallBack pick up the results by id. Many methods
 * read taskId, processInstanceId and billPageId from the page cache, so those entries must exist
 * before the handlers run.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.ExtendBtn;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.bpmn.model.YunzhijiaTask;
import kd.bos.workflow.component.ApprovalRecord;
import kd.bos.workflow.component.YzjChat;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.AgentTaskHandleContext;
import kd.bos.workflow.engine.impl.cmd.task.TashHandleParam;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricIdentityLinkEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.SignatureUtils;
import kd.bos.workflow.engine.task.Task;
import kd.bos.workflow.engine.task.TaskDelegateUtil;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.TaskUtils;
import kd.bos.workflow.exception.WFBizOperationException;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFTaskException;
import kd.bos.workflow.management.plugin.ApprovalPageTpl;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForCoordinateCustomEvent;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForHandledCustomEvent;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.WorkflowTCDataPluginUtil;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSetting;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSettingCustomEvent;
import kd.bos.workflow.util.WfBOUtil;

/**
 * 审批页面(PC&移动端一体页面)基类插件，开发自定义审批页面插件可继承此插件。
 */
public class AbstractFullApprovalPageUDPlugin extends ApprovalPageTpl implements ProgresssListener {
	private static final long serialVersionUID = 7706504553567612839L;

	/**
	 * Custom-parameter key read by isHideYzj and copied from this page's show parameter into the
	 * circulation, transfer and coordinate dialogs.
	 */
	private static final String APPTYPE = "apptype";

	/**
	 * 是否通过Url方式打开
	 */
	protected static final String ISSHOWBYURL = "isShowByURL";

	/**
	 * Form id of the modal circulation dialog opened by showCirculationPage.
	 */
	private static final String WF_TASKCIRCULATION = "wf_taskcirculation";

	/**
	 * Close-callback action id of the circulation dialog; closedCallBack shows a success notice
	 * whenever that dialog returns data.
	 */
	private static final String SHOWCIRCULATIONPAGE = "showCirculationPage";

	/**
	 * Key of the coordinate button; itemClick handles it together with the coordinate-transfer
	 * key.
	 */
	protected static final String BTNCOORDINATE = "btncoordinate";

	/**
	 * Same key value as BTNCO_TRANSFER below; both name the coordinate-transfer button, which is
	 * shown only on coordinate tasks that allow transfer.
	 */
	protected static final String BTNCOTRANSFER = "btnco_transfer";

	/**
	 * Form id of the coordinate dialog opened by showCoordinatePage, in both its coordinate and
	 * coordinate-transfer modes.
	 */
	private static final String WF_TASKCOORDINATE = "wf_taskcoordinate";

	/**
	 * Close-callback action id used when the coordinate dialog was opened for a non-coordinate
	 * task; its return data is read as a JSONObject with a retmsg entry.
	 */
	private static final String SHOWCOORDINATEPAGE = "showCoordinate";

	/**
	 * Close-callback action id used when the current task is itself a coordinate task; its result
	 * is handled the same way as an ordinary transfer.
	 */
	private static final String SHOWCOORDINATETRANSFER = "showCoordinateTransfer";

	/**
	 * 单据页面容器flexpanel
	 */
	protected static final String FLEXPANEL_QUOTEPAGE = "flexpanel_quotepage";

	/**
	 * 待办任务按钮：工具栏
	 */
	protected static final String TOOLBARAP = "toolbarap1";

	/**
	 * 待办任务按钮：查看流程图
	 */
	protected static final String BTNWORKFLOW = "btnworkflow";

	/**
	 * 待办任务按钮：传阅
	 */
	protected static final String BTNCIRCULATION = "btncirculation";

	/**
	 * 待办任务按钮：传阅记录
	 */
	protected static final String BTNCIRCULATELOG = "circulatelog";

	/**
	 * 待办任务按钮：转交
	 */
	protected static final String TASKTRANSFER = "tasktransfer";

	/**
	 * 待办任务按钮：协办转交
	 */
	protected static final String BTNCO_TRANSFER = "btnco_transfer";

	/**
	 * Key of the add-sign button, shown only for countersigned audit tasks that are not coordinate
	 * tasks.
	 */
	protected static final String BTNADDSIGN = "btnaddsign";


	/**
	 * 执行记录控件
	 */
	private static final String APPROVALRECORDAP = "approvalrecordap";

	/**
	 * 流程进度及讨论组flexpanel
	 */
	private static final String PROGRESS_FLEXPANELAP = "progress_flexpanelap";

	/**
	 * 流程进度label
	 */
	private static final String PROCESS_LABLE = "process_lable";

	/**
	 * 会审讨论组按钮
	 */
	private static final String POSTDISCUSSIONS = "postdiscussions";

	/**
	 * 右侧标签Flexpanel
	 */
	private static final String RUFLEXPANEL = "ruflexpanel";

	/**
	 * 关闭浮标
	 */
	private static final String FLOAT_TILEICON = "float_tileicon";

	/**
	 * 瓦片浮标
	 */
	private static final String TILE_FLOATICON = "tile_floaticon";

	/**
	 * Handle context of the current task, replaced by each new-data event; it stays null until the
	 * first event arrives.
	 */
	protected AgentTaskHandleContext context = null;

	/**
	 * Flow node of the current task; getToDoTaskButtonInfos reads it, so in the to-handle scene it
	 * must be assigned before initExtendBtns runs.
	 */
	protected FlowElement flowElement = null;

	/**
	 * Key of the flow progress bar; initialize registers this plugin as its listener so that
	 * onProgress is called.
	 */
	protected static final String KEY_PROGRESSBAR = "progressbarap";

	/**
	 * Key of the exit button, added only when the page was opened with an initFormId parameter or
	 * as a new tab from the message center.
	 */
	private static final String BTNEXIT = "btnexit";

	/**
	 * Page-cache key whose value is "true" for a coordinate task; it is parsed as a Boolean, so
	 * null or any other text counts as false.
	 */
	private static final String IS_TASKCOORDINATE = "is_taskcoordinate";
	/**
	 * Resource id of the shared "task %s" caption pattern used for the circulation, transfer and
	 * coordinate dialogs.
	 */
	private static final String APPROVALPAGEPLUGINNEW_3 = "ApprovalPagePluginNew_3";

	/**
	 * Terminal name, compared ignoring case in initApprovalRecords and passed to getTerminalWay as
	 * its default.
	 */
	private static final String WEB = "web";

	/**
	 * Registers click listeners for the discussion button and the two float icons. It subscribes
	 * to the progress bar only when the layout has one, so layouts without a bar skip that step.
	 */
	@Override
	public void initialize() {
		// 会审逻辑
		addClickListeners(POSTDISCUSSIONS, FLOAT_TILEICON, TILE_FLOATICON);
		// 注册流程进度条事件
		ProgressBar progressBar = this.getControl(KEY_PROGRESSBAR);
		if (null != progressBar) {
			progressBar.addProgressListener(this);
		}
	}

	/**
	 * Handles a pending task. The context and flow node are stored first because button building
	 * reads flowElement. The method then embeds the bill, loads the records, sets the countersign
	 * progress, builds the toolbar and applies per-node button visibility.
	 */
	@Override
	public void afterCreatNewDataForApprovalCustomEvent(
			AfterCreatNewDataForApprovalCustomEvent afterCreatNewDataCustomEvent) {
		this.context = afterCreatNewDataCustomEvent.getContext();
		this.flowElement = afterCreatNewDataCustomEvent.getFlowElement();

		initloadBillPage(afterCreatNewDataCustomEvent.getContext());
		initApprovalRecords(afterCreatNewDataCustomEvent.getContext());
		initYunZhiJiaprogress(flowElement);
		initExtendBtns(ApprovalButtonSettingCustomEvent.SCENE_TOHANDLE);
		initAuditToolBarButtonShowAndHidden(flowElement, afterCreatNewDataCustomEvent.getContext());

		// 手工挂起，不允许执行操作。
		if (isManualSuspend()) {
			// This runs after initAuditToolBarButtonShowAndHidden, so for a manually suspended
			// task these hides override the visibility that method computed.
			this.getView().setVisible(Boolean.FALSE, BTNCOORDINATE, BTNCOTRANSFER, TASKTRANSFER, BTNADDSIGN);
		}
		// Circulation stays visible but is disabled when the view reads from the archive database.
		boolean archiveDB = ArchiveFormService.create().isArchiveDBInView(this.getView());
		this.getView().setEnable(!archiveDB, BTNCIRCULATION);
	}

	/**
	 * Handles an already-handled task. It hides the right panel, the scheme and feedback tabs, and
	 * either the whole flex panel or the tile-approval panel, depending on which one the layout
	 * contains. Every action that would change the task is hidden, and circulation is kept only
	 * when the user task permits it.
	 */
	@Override
	public void afterCreatNewDataForHandledApprovalCustomEvent(AfterCreatNewDataForHandledCustomEvent e) {
		if (this.getView().getControl("allflexpanelap") != null) {
			this.getView().setVisible(Boolean.FALSE, RUFLEXPANEL, "tabpageap_advappscheme", "tabpageap_advscanalscheme",
					"tabpageap_feedback", "allflexpanelap");
		} else {
			this.getView().setVisible(Boolean.FALSE, RUFLEXPANEL, "tabpageap_advappscheme", "tabpageap_advscanalscheme",
					"tabpageap_feedback", "flexpanel_tileapproval");
		}
		// This runs before context and flowElement are refreshed. That order works because the
		// handled scene skips the decision-option buttons, which are the ones that read
		// flowElement.
		initExtendBtns(ApprovalButtonSettingCustomEvent.SCENE_HANDLED);

		this.context = e.getContext();
		this.flowElement = e.getFlowElement();
		// Stays false for nodes that are not a UserTask, which hides and disables circulation.
		Boolean isCirculateWhenMatch = Boolean.FALSE;
		if (flowElement instanceof UserTask) {
			isCirculateWhenMatch = ApprovalPluginUtil.isAllowCirculate((UserTask) flowElement, context.getTask());
		}

		this.getView().setVisible(Boolean.FALSE, BTNADDSIGN, BTNCOORDINATE, TASKTRANSFER, BTNCOTRANSFER);
		this.getView().setVisible(isCirculateWhenMatch, BTNCIRCULATION);
		boolean archiveDB = ArchiveFormService.create().isArchiveDBInView(this.getView());
		this.getView().setEnable(isCirculateWhenMatch && !archiveDB, BTNCIRCULATION);

		initloadBillPage(e.getContext());
		initApprovalRecords(e.getContext());
	}

	/**
	 * Handles a coordinate task: it stores the context and flow node, builds the coordinated-scene
	 * toolbar (which includes the coordinate-transfer entry), then loads the page data.
	 */
	@Override
	public void afterCreatNewDataForCoordinateCustomEvent(AfterCreatNewDataForCoordinateCustomEvent afterCreatNewDataCustomEvent) {
		this.context = afterCreatNewDataCustomEvent.getContext();
		this.flowElement = afterCreatNewDataCustomEvent.getFlowElement();

		initExtendBtns(ApprovalButtonSettingCustomEvent.SCENE_COORDINATED);
		initCoordinateData(afterCreatNewDataCustomEvent);
	}

	/**
	 * 初始化工具栏按钮：插件修改过按钮设置时使用自定义按钮，否则使用扩展服务按钮。
	 */
	private void initExtendBtns(String scene) {
		ApprovalButtonSettingCustomEvent approvalButtonSettingCustomEvent = initCustomButtonSettingCustomEvent(scene);
		// isModified reports whether a listener of the custom event changed the settings; only in
		// that case are the custom toolbars built.
		boolean isCustomButton = approvalButtonSettingCustomEvent.isModified();
		if (isCustomButton) {
			addCustomButton(approvalButtonSettingCustomEvent);
		} else {
			addExtendServiceButton();
		}
	}

	/**
	 * Builds toolbars from the settings map, whose keys are control keys; an entry whose key is
	 * not a Toolbar on this form is skipped. Each list is sorted by seq. Entries without a parent
	 * key become bar items, and the others become dropdown items under the bar item whose key
	 * matches their parent key. Example: circulation plus a circulate-log child whose parent key
	 * is btncirculation gives one bar item with a one-entry dropdown.
	 */
	private void addCustomButton(ApprovalButtonSettingCustomEvent approvalButtonSettingCustomEvent){
		// 因已经使用自定义按钮，所以使用原来扩展服务方式需要顶掉。
		this.getView().setVisible(Boolean.FALSE, TOOLBARAP);
		Map<String, List<ApprovalButtonSetting>> buttonSettingMap = approvalButtonSettingCustomEvent.getButtonSettingMap();
		Set<Map.Entry<String, List<ApprovalButtonSetting>>> buttonSettingEntrySets = buttonSettingMap.entrySet();
		for (Map.Entry<String, List<ApprovalButtonSetting>> buttonSetting : buttonSettingEntrySets) {
			String key = buttonSetting.getKey();
			if (!(this.getControl(key) instanceof Toolbar)) {
				continue;
			}
			List<ApprovalButtonSetting> buttonSettingList = buttonSetting.getValue();
			// 排序
			Collections.sort(buttonSettingList, new Comparator<ApprovalButtonSetting>() {
				@Override
				public int compare(ApprovalButtonSetting o1, ApprovalButtonSetting o2) {
					return o1.getSeq() - o2.getSeq();
				}
			});
			Map<String /* parientKey */, List<ApprovalButtonSetting> /* sonButtonList */> sonButtonMap = new HashMap<>(
					buttonSettingList.size());
			List<ApprovalButtonSetting> parentButtonList = new ArrayList<>(buttonSettingList.size());

			for (ApprovalButtonSetting approvalButtonSetting : buttonSettingList) {
				String parientKey = approvalButtonSetting.getParentKey();
				if (WfUtils.isEmpty(parientKey)) {
					parentButtonList.add(approvalButtonSetting);
					continue;
				}

				// Children are grouped by parent key in their sorted order; a child whose parent
				// key matches no top-level entry is collected but never rendered.
				List<ApprovalButtonSetting> sonButtonList = sonButtonMap.get(parientKey) == null ? new ArrayList<>()
						: sonButtonMap.get(parientKey);
				sonButtonList.add(approvalButtonSetting);
				sonButtonMap.put(parientKey, sonButtonList);
			}

			List<Map<String, Object>> items = new ArrayList<>(parentButtonList.size());
			for (ApprovalButtonSetting parentButton : parentButtonList) {
				String parentKey = parentButton.getKey();
				BarItemAp itemAp = getBarItemAp(parentButton.getTitle().toString(), parentKey, parentKey);
				itemAp.setHeight(parentButton.getHeight());
				itemAp.setButtonStyle(parentButton.getBtnStyle());
				itemAp.setRadius(parentButton.getRadius());
				itemAp.setBackColor(parentButton.getBackColor());
				itemAp.setForeColor(parentButton.getForeColor());
				itemAp.setOperationStyle(parentButton.getOperationStyle());
				List<ApprovalButtonSetting> sonButtonList = sonButtonMap.get(parentKey);
				if (sonButtonList != null && !sonButtonList.isEmpty()) {
					for (ApprovalButtonSetting sonButton : sonButtonList) {
						DropdownItem item = new DropdownItem();
						item.setKey(sonButton.getKey());
						item.setTitle(sonButton.getTitle());
						itemAp.getDropdownItems().add(item);
					}
				}
				// createControl turns the design-time item into the map form that
				// Toolbar.addControls takes.
				items.add(itemAp.createControl());
			}

			Toolbar toolbar = this.getControl(key);
			toolbar.addControls(items);
		}
	}

	/**
	 * Puts the default button list for the scene under the PC settings-map key and fires it as a
	 * custom event through the view's plugin proxy. Plugins on the form can therefore change the
	 * settings before the caller reads isModified.
	 */
	private ApprovalButtonSettingCustomEvent initCustomButtonSettingCustomEvent(String scene) {
		List<ApprovalButtonSetting> buttonInfos = getAllButtonInfoByType(scene);
		Map<String, List<ApprovalButtonSetting>> buttonSettingMap = new HashMap<>();
		buttonSettingMap.put(ApprovalButtonSettingCustomEvent.KEY_PC_FORBUTTONSETTINGMAP, buttonInfos);
		ApprovalButtonSettingCustomEvent approvalButtonSettingCustomEvent = new ApprovalButtonSettingCustomEvent(
				this.getView(), "approvalbuttonsettingcustomevent", "approvalbuttonsettingcustomevent", null, scene, buttonSettingMap);
		FormViewPluginProxy proxy = this.getView()
				.getService(FormViewPluginProxy.class);
		proxy.fireCustomEvent(approvalButtonSettingCustomEvent);
		return approvalButtonSettingCustomEvent;
	}

	/**
	 * Builds the default settings in this order: decision options (to-handle only), flowchart,
	 * circulation with circulate log as its child, then transfer, coordinate and add-sign for
	 * to-handle, or coordinate transfer for coordinated, and last one entry per extension button.
	 * No seq is set here.
	 */
	private List<ApprovalButtonSetting> getAllButtonInfoByType(String scene){
		List<ApprovalButtonSetting> buttonInfos = new ArrayList<>();
		// Replacing the list puts the decision buttons first; other scenes start from the empty
		// list created above.
		if (ApprovalButtonSettingCustomEvent.SCENE_TOHANDLE.equals(scene)){
			buttonInfos = getToDoTaskButtonInfos();
		}

		ApprovalButtonSetting viewFlowChartButtonSetting = new ApprovalButtonSetting();
		viewFlowChartButtonSetting.setKey(BTNWORKFLOW);
		viewFlowChartButtonSetting.setTitle(ResManager.getLocaleString("查看流程图", "AbstractFullApprovalPageUDPlugin_3", "bos-wf-formplugin"));
		buttonInfos.add(viewFlowChartButtonSetting);

		ApprovalButtonSetting circulationButtonSetting = new ApprovalButtonSetting();
		circulationButtonSetting.setKey(BTNCIRCULATION);
		circulationButtonSetting.setTitle(ResManager.getLocaleString("传阅", "AbstractFullApprovalPageUDPlugin_4", "bos-wf-formplugin"));
		circulationButtonSetting.setOperationStyle(1);
		buttonInfos.add(circulationButtonSetting);

		ApprovalButtonSetting circulateLogButtonSetting = new ApprovalButtonSetting();
		circulateLogButtonSetting.setKey(BTNCIRCULATELOG);
		circulateLogButtonSetting.setTitle(ResManager.getLocaleString("查询传阅记录", "AbstractFullApprovalPageUDPlugin_5", "bos-wf-formplugin"));
		// The parent key makes circulate log a dropdown entry under the circulation button when
		// custom toolbars are built.
		circulateLogButtonSetting.setParentKey(BTNCIRCULATION);
		buttonInfos.add(circulateLogButtonSetting);

		if (ApprovalButtonSettingCustomEvent.SCENE_TOHANDLE.equals(scene)){
			ApprovalButtonSetting tasktransferButtonSetting = new ApprovalButtonSetting();
			tasktransferButtonSetting.setKey(TASKTRANSFER);
			tasktransferButtonSetting.setTitle(ResManager.getLocaleString("转交", "AbstractFullApprovalPageUDPlugin_6", "bos-wf-formplugin"));
			buttonInfos.add(tasktransferButtonSetting);

			ApprovalButtonSetting coordinateButtonSetting = new ApprovalButtonSetting();
			coordinateButtonSetting.setKey(BTNCOORDINATE);
			coordinateButtonSetting.setTitle(ResManager.getLocaleString("协办", "AbstractFullApprovalPageUDPlugin_7", "bos-wf-formplugin"));
			buttonInfos.add(coordinateButtonSetting);

			ApprovalButtonSetting addSignButtonSetting = new ApprovalButtonSetting();
			addSignButtonSetting.setKey(BTNADDSIGN);
			addSignButtonSetting.setTitle(ResManager.getLocaleString("加签", "AbstractFullApprovalPageUDPlugin_9", "bos-wf-formplugin"));
			buttonInfos.add(addSignButtonSetting);
		}

		if (ApprovalButtonSettingCustomEvent.SCENE_COORDINATED.equals(scene)){
			ApprovalButtonSetting btncoTransferButtonSetting = new ApprovalButtonSetting();
			btncoTransferButtonSetting.setKey(BTNCOTRANSFER);
			btncoTransferButtonSetting.setTitle(ResManager.getLocaleString("协办转交", "AbstractFullApprovalPageUDPlugin_8", "bos-wf-formplugin"));
			buttonInfos.add(btncoTransferButtonSetting);
		}

		// Extension buttons are keyed by their button number, so a click on one reaches the
		// default branch of itemClick and then showExtenBtns.
		List<ExtendBtn> extendBtns = getExtendBtns();
		if (extendBtns == null || extendBtns.isEmpty()){
			return buttonInfos;
		}
		for (ExtendBtn extendBtn : extendBtns) {
			ApprovalButtonSetting approvalButtonSetting = new ApprovalButtonSetting();
			approvalButtonSetting.setKey(extendBtn.getBtnNumber());
			approvalButtonSetting.setTitle(new LocaleString(extendBtn.getBtnName()));
			buttonInfos.add(approvalButtonSetting);
		}
		return buttonInfos;
	}

	/**
	 * Produces one button per decision option of the current node, keyed by the option number. The
	 * title is the multilingual value stored for this process instance under a key built from the
	 * node id and option id, with the option's own name also passed in. Returns an empty list when
	 * flowElement or its options are missing.
	 */
	private List<ApprovalButtonSetting> getToDoTaskButtonInfos(){
		List<ApprovalButtonSetting> toDoTaskButtonInfos = new ArrayList<>();
		if (flowElement == null){
			return toDoTaskButtonInfos;
		}
		List<DecisionOption> decisionOptions = flowElement.getDecisionOptions();
		if (decisionOptions == null || decisionOptions.isEmpty()){
			return toDoTaskButtonInfos;
		}
		for (DecisionOption decisionOption : decisionOptions) {
			ApprovalButtonSetting approvalButtonSetting = new ApprovalButtonSetting();
			approvalButtonSetting.setKey(decisionOption.getNumber());

			String multiKey = BpmnModelUtil.getDecisionNameMultiKey(flowElement.getId(), decisionOption.getId());
			// Parsed once per option, so the page cache must hold processInstanceId whenever the
			// node has decision options, because Long.valueOf rejects null.
			Long processInstanceId = Long.valueOf(getPageCache().get("processInstanceId"));
			ILocaleString decisionName = BpmnModelUtil.getMultiLangFieldValue(
					processInstanceId, multiKey, decisionOption.getName());
			// The cast requires the returned ILocaleString to be a LocaleString, since setTitle
			// takes that type.
			approvalButtonSetting.setTitle((LocaleString) decisionName);
			toDoTaskButtonInfos.add(approvalButtonSetting);
		}
		return toDoTaskButtonInfos;
	}

	/**
	 * Used when no plugin changed the button settings. It adds extension buttons to the default
	 * toolbar, and then adds an exit button only in specific opening modes. A reload with
	 * loadAgain set to "true", as onProgress sets it, adds nothing.
	 */
	private void addExtendServiceButton(){
		boolean isAddItems = true;

		FormShowParameter parameter = this.getView().getFormShowParameter();
		if (null != parameter) {
			Object loadAgain = parameter.getCustomParam("loadAgain");
			// Example: loadAgain absent or "false" gives true, and "true" gives false; the cast
			// requires a String value.
			isAddItems = WfUtils.isEmptyString(loadAgain) || !Boolean.parseBoolean((String) loadAgain);
		}
		if (isAddItems) {
			ArrayList toolbars = new ArrayList();
			addExtendBtns(TOOLBARAP);
			// A page opened by URL from anywhere other than the message center gets no exit
			// button; its extension buttons were already added above.
			if (Boolean.parseBoolean(getPageCache().get(ISSHOWBYURL)) && !"wf_msg_center".equals(getView().getFormShowParameter().getParentFormId())) {
				return;
			}
			OpenStyle openStyle = this.getView().getFormShowParameter().getOpenStyle();
			// Exit is added when an initFormId parameter is present, or when the page is a new tab
			// opened from the message center.
			if (WfUtils.isNotEmptyString(this.getView().getFormShowParameter().getCustomParam("initFormId"))
					|| (null != openStyle && ShowType.NewTabPage.equals(openStyle.getShowType()) && "wf_msg_center".equals(getView().getFormShowParameter().getParentFormId()))) {
				addExitBtn(toolbars);
			}
			Toolbar toolbar = this.getControl(TOOLBARAP);
			toolbar.addControls(toolbars);
		}
	}

	/**
	 * Appends the localized exit item to the given list in control-map form.
	 */
	private void addExitBtn(ArrayList toolbarap) {
		BarItemAp itemAp = null;
		itemAp = getBarItemAp(ResManager.loadKDString("退出", "ApprovalPagePluginNew_10", "bos-wf-formplugin"), BTNEXIT, BTNEXIT);
		toolbarap.add(itemAp.createControl());
	}

	/**
	 * Hides the progress and right panels, which initYunZhiJiaprogress shows for countersign
	 * nodes. It then loads the bill page, applies button visibility and loads the records, all
	 * with the coordinate context.
	 */
	private void initCoordinateData(AfterCreatNewDataForCoordinateCustomEvent afterCreatNewDataCustomEventArgs) {
		this.getView().setVisible(false, PROGRESS_FLEXPANELAP, RUFLEXPANEL);
		initloadBillPage(afterCreatNewDataCustomEventArgs.getContext());
		initAuditToolBarButtonShowAndHidden(this.flowElement, afterCreatNewDataCustomEventArgs.getContext());
		initApprovalRecords(afterCreatNewDataCustomEventArgs.getContext());
	}

	/**
	 * Computes action-button visibility from page-cache flags and the node type. Add-sign,
	 * coordinate and transfer need a non-coordinate task plus node permission, and are hidden for
	 * a delegated task when trust handling is on. Example: a countersigned AuditTask opened by its
	 * own handler shows add-sign, while a delegate opening it with trust handling on does not.
	 */
	private void initAuditToolBarButtonShowAndHidden(FlowElement flowElement,
			AgentTaskHandleContext agentTaskHandleContext) {
		String isTaskcoordinateStr = getPageCache().get(IS_TASKCOORDINATE);
		// The page cache must hold taskId, because Long.valueOf fails on a missing entry.
		Long taskId = Long.valueOf(getPageCache().get("taskId"));
		Boolean isDelegateTask = TaskDelegateUtil.isDelegateTask(taskId, Long.valueOf(RequestContext.get().getUserId()));
		// 是否是协办任务
		Boolean isTaskcoordinate = Boolean.valueOf(isTaskcoordinateStr);
		// These defaults apply to nodes that are not a UserTask and leave transfer, coordinate and
		// circulation hidden.
		Boolean isAllowTransfer = Boolean.FALSE;
		Boolean isCirculateWhenMatch = Boolean.FALSE;
		Boolean isAllowCoordinate = Boolean.FALSE;
		Boolean isCountersigned = Boolean.FALSE;

		if (flowElement instanceof UserTask) {
			UserTask userTask = (UserTask) flowElement;
			isAllowCoordinate = userTask.isAllowCoordinate();
			isAllowTransfer = ApprovalPluginUtil.isAllowTransfer(userTask, agentTaskHandleContext.getTask());
			isCirculateWhenMatch = ApprovalPluginUtil.isAllowCirculate((UserTask) flowElement,
					agentTaskHandleContext.getTask());
		}

		// Countersign is considered only for a non-coordinate task, so add-sign stays hidden on
		// coordinate tasks.
		if (flowElement instanceof AuditTask && !isTaskcoordinate) {
			AuditTask auditTask = (AuditTask) flowElement;
			isCountersigned = auditTask.isCountersigned();
		}

		this.getView().setVisible(
				!isTaskcoordinate && isCountersigned
						&& (!isDelegateTask || !WfConfigurationUtil.isTrustHandle()),
				BTNADDSIGN);
		// 对于某些人来说没有权限操作的按钮，把它隐藏
		this.getView().setVisible(
				!isTaskcoordinate && isAllowCoordinate
						&& (!isDelegateTask || !WfConfigurationUtil.isTrustHandle()),
				BTNCOORDINATE);
		this.getView().setVisible(
				!isTaskcoordinate && isAllowTransfer
						&& (!isDelegateTask || !WfConfigurationUtil.isTrustHandle()),
				TASKTRANSFER);
		this.getView().setVisible(isTaskcoordinate && isAllowTransfer, BTNCOTRANSFER);
		this.getView().setVisible(isCirculateWhenMatch, BTNCIRCULATION);

		boolean archiveDB = ArchiveFormService.create().isArchiveDBInView(this.getView());
		this.getView().setEnable(isCirculateWhenMatch && !archiveDB, BTNCIRCULATION);
	}

	/**
	 * Shows the countersign progress area only for a YunzhijiaTask that is not back-to-back
	 * voting. The discussion button appears when the configuration enables it and isHideYzj is
	 * false. The label shows either a first-approver message or approved/participant counts
	 * obtained for the parent task.
	 */
	private void initYunZhiJiaprogress(FlowElement flowElement) {
		if (!(flowElement instanceof YunzhijiaTask)) {
			return;
		}

		YunzhijiaTask yzjTask = (YunzhijiaTask) flowElement;
		if (yzjTask.getBackToBackVote()) {
			return;
		}

		// 是否从云之家打开
		this.getView().setVisible(WfConfigurationUtil.isYunzhijiaEnable() && !isHideYzj(), POSTDISCUSSIONS);
		this.getView().setVisible(true, PROGRESS_FLEXPANELAP, RUFLEXPANEL);
		Label label = this.getControl(PROCESS_LABLE);
		String taskIdString =  getPageCache().get("taskId");
        // Stays 0 when no taskId is cached, so the counts are then requested for parent id 0.
        Long parentTaskId = 0L;
        if(WfUtils.isNotEmpty(taskIdString)){
            Task task = getTaskService().getTask(Long.valueOf(taskIdString));
            parentTaskId = task.getParentTaskId();
        }
		Map<String, Integer> participantAndApproverCount = getTaskService().getSignParticipantAndApproverCount(parentTaskId);
		// The count query above still runs when the layout has no label; only the text update is
		// skipped.
		if (label == null) {
			return;
		}
		// The returned map must contain "approver", and "participant" in the else branch, because
		// both values are unboxed to int.
		int approvaledUserCount = participantAndApproverCount.get("approver");
		if (approvaledUserCount == 0) {
			// 会审进度：我是第一审批人
			label.setText(ResManager.loadKDString("您是第一个审批的人", "ApprovalPluginNew_23", "bos-wf-formplugin"));
		} else {
			int yzjParticipantCount = participantAndApproverCount.get("participant");
			String approvalPluginNew_24 = ResManager.loadKDString("会审进度：%1$s/%2$s", "ApprovalPluginNew_24", "bos-wf-formplugin");
			// Example: 2 approvers out of 5 participants fills the pattern with 2 and then 5.
			String text = String.format(approvalPluginNew_24, approvaledUserCount, yzjParticipantCount);
			label.setText(text);
		}

	}

	/**
	 * Returns without any action when canDoOperation("wf_participant", false) is false. Of the
	 * registered keys only the discussion button is handled here, so the float icons trigger
	 * nothing in this class.
	 */
	@Override
	public void click(final EventObject evt) {
		if (!canDoOperation("wf_participant", false)) {
			return;
		}
		String key = ((Control) evt.getSource()).getKey();
		// 会审讨论
		if (POSTDISCUSSIONS.equals(key)) {
			postDiscussions();
		}
	}

	/**
	 * Opens a group chat for the node's historical participants other than the current user. It
	 * binds the chat control to the business key and task, collects participant ids by the cached
	 * parentTaskId, removes the current user and resolves open ids. When no other participant or
	 * no open id remains, it shows a tip instead.
	 */
	private void postDiscussions() {
		// 校验参与人里是否有本人，且不是唯一的
		String businesskey = getPageCache().get("businessKey");
		Long taskid = WfUtils.normalizeId(getPageCache().get("taskId"));
		YzjChat yzjChat = this.getControl("yzjchatap");
		yzjChat.setYzjParameter(businesskey, String.valueOf(taskid), "wf_taskCenter");
		Long currentId = Long.parseLong(RequestContext.get().getUserId());
		List<HistoricIdentityLinkEntity> entitys = getTaskService()
				.getHiParticipantByParentTaskId(Long.parseLong(getPageCache().get("parentTaskId")));

		boolean canPostDiscussions = false;// 是否可以创建微讨论

		if (WfUtils.isNotEmptyForCollection(entitys)) {
			List<Long> userIds = new ArrayList<>(entitys.size());
			for (HistoricIdentityLinkEntity entity : entitys) {
				userIds.add(entity.getUserId());
			}

			// remove(Object) drops only the first matching id; if the current user appears twice,
			// one copy stays and counts as another participant.
			if (userIds.contains(currentId)) {
				userIds.remove(currentId);
			}

			if (!userIds.isEmpty()) {
				List<String> openIdsList = getTaskService().getUserOpenIdsByIds(userIds);
				if (openIdsList != null && !openIdsList.isEmpty()) {
					canPostDiscussions = true;
					getPageCache().put("procInstId", getPageCache().get("processInstanceId"));
					LinkedHashMap param = new LinkedHashMap(1);
					param.put("clickScene", "yzj");
					yzjChat.openChat(openIdsList.toArray(new String[openIdsList.size()]),
							ResManager.loadKDString("会审讨论组", "ApprovalPagePluginNew_11", "bos-wf-formplugin"), param);
				}
			}

		}
		if (!canPostDiscussions) {
			getView().showTipNotification(ResManager.loadKDString("当前节点参与人只有本人，不能创建讨论组。",
					"ApprovalPagePluginNew_12", "bos-wf-formplugin"), 3000);
		}
	}

	/**
	 * Dispatches toolbar items by key. Transfer, add-sign and coordinate first pass
	 * canDoOperation, then go through showRecallDelegateConfirmPage with the action as a callback
	 * and a confirm id. confirmCallBack maps those same ids back to the actions, so the three id
	 * strings must stay in step. Any other key, including extension and decision buttons, goes to
	 * showExtenBtns.
	 */
	@Override
	public void itemClick(final ItemClickEvent evt) {
		String key = evt.getItemKey();
		switch (key) {
		case BTNWORKFLOW:
			showViewFlowchart();
			break;
		case BTNCIRCULATION:
			showCirculationPage();
			break;
		case BTNCIRCULATELOG:
			showCirculateLog();
			break;
		case TASKTRANSFER:
			if (!canDoOperation("wf_participant", true)) {
				return;
			}
			ApprovalPluginUtil.showRecallDelegateConfirmPage(Long.parseLong(getPageCache().get("taskId")),
					() -> this.showTaskTransfer(), this.getView(), "tranDeleTaskRecall");
			break;
		case BTNADDSIGN:
			if (!canDoOperation("wf_participant", true)) {
				return;
			}
			ApprovalPluginUtil.showRecallDelegateConfirmPage(Long.valueOf(getPageCache().get("taskId")),
					() -> this.showAddSignPage("addsign"), this.getView(), "addsignDeleTaskRecall");
			break;
		case BTNCOORDINATE:
		// Both keys open the same dialog; showCoordinatePage chooses its mode from the cached
		// coordinate flag.
		case BTNCOTRANSFER:
			if (!canDoOperation("wf_participant", true)) {
				return;
			}
			ApprovalPluginUtil.showRecallDelegateConfirmPage(Long.parseLong(getPageCache().get("taskId")),
					() -> this.showCoordinatePage(), this.getView(), "cooDeleTaskRecall");
			break;
		case BTNEXIT:
			// The model is marked unchanged before closing, so the close does not treat the page
			// as holding modified data.
			this.getModel().setDataChanged(Boolean.FALSE);
			getView().close();
			break;
		default:
			showExtenBtns(key);
			break;
		}
	}

	/**
	 * Runs the deferred action after the delegate-recall confirmation. Only Yes or OK proceed, and
	 * unknown callback ids are ignored.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		MessageBoxResult callBackResult = messageBoxClosedEvent.getResult();
		String callBackId = messageBoxClosedEvent.getCallBackId();
		Boolean callBackSure = MessageBoxResult.Yes == callBackResult || MessageBoxResult.OK == callBackResult;
		if (null != callBackSure && callBackSure) {
			switch (callBackId) {
			case "tranDeleTaskRecall":
				showTaskTransfer();
				break;
			case "cooDeleTaskRecall":
				showCoordinatePage();
				break;
			case "addsignDeleTaskRecall":
				 showAddSignPage("addsign");
				break;
			}
		}
	}

	/**
	 * Runs the bill operation named by the part of the key after its last dot: "x.audit" gives
	 * "audit", and a key with no dot is used whole. It targets the cached bill page, or the
	 * summary page id when no bill page is cached, and shows an error when neither exists. Any
	 * exception is logged and reported as a business-operation error carrying the localized
	 * operation name of the cached entity.
	 */
	private void showExtenBtns(String operation) {
		try {
			String billPageId = getPageCache().get("billPageId");
			if (WfUtils.isEmpty(billPageId)) {
				billPageId = getPageCache().get("billSummmaryForExtendBtn");
				if (WfUtils.isEmpty(billPageId)) {
					this.getView().showErrorNotification(
							ResManager.loadKDString("缺少pageID，请确保该单据或基础资料存在“移动表单”。", "ApprovalPluginNew_53",
									"bos-wf-formplugin"));
					return;
				}
			}
			invokeBillOperationForExtenBtns(operation.substring(operation.lastIndexOf('.') + 1), billPageId, null);
		} catch (Exception e) {
			logger.warn(WfUtils.getExceptionStacktrace(e));
			Exception bizOperationException = new WFBizOperationException(e, WFErrorCode.businessOperationError(),
					WfUtils.getOperationLocaleName(
							getPageCache().get("entityNumber"), operation).getLocaleValue(),
					e.getMessage()
			);
			dealWithException(bizOperationException, null);
		}
	}

	/**
	 * 查看流程图消息处理
	 */
	public void showViewFlowchart() {
		getView().getFormShowParameter().setCustomParam("procInstId", getPageCache().get("processInstanceId"));
		WorkflowServiceHelper.viewFlowchartWithEntityNumber(getView().getPageId(),
				getPageCache().get("entityNumber"), getPageCache().get("businesskey"));
	}

	/**
	 * 打开传阅对话框。
	 */
	public void showCirculationPage() {
		// The task id is parsed before anything else, so a missing taskId in the cache fails
		// before the dialog is built.
		HashMap<String, Object> customParams = new HashMap<>();
		customParams.put("taskid", Long.parseLong(getPageCache().get("taskId")));
		if (!ObjectUtils.isEmpty(getView()) && !ObjectUtils.isEmpty(getView().getFormShowParameter())) {
			customParams.put(APPTYPE, getView().getFormShowParameter().getCustomParam(APPTYPE));
		}

		FormShowParameter para = new FormShowParameter();
		para.getOpenStyle().setShowType(ShowType.Modal);
		para.setFormId(WF_TASKCIRCULATION);
		para.setCaption(String.format(ResManager.loadKDString("任务%s", APPROVALPAGEPLUGINNEW_3, "bos-wf-formplugin"),
				WfConfigurationUtil.getCirculationName()));
		para.setCustomParams(customParams);
		// The action id routes the close result to closedCallBack, which reports success whenever
		// the dialog returns any data.
		CloseCallBack closeCallBack = new CloseCallBack(this, "showCirculationPage");
		para.setCloseCallBack(closeCallBack);
		showForm(para);
	}

	/**
	 * 转交
	 */
	protected void showTaskTransfer(){
		// Checks that the task still exists and is not suspended before opening the modal transfer
		// dialog for a one-element task id list; both checks end with a tip rather than an
		// exception.
		Long taskId = Long.valueOf(getPageCache().get("taskId"));
		boolean exists = WfBOUtil.existByORM("wf_task", getPageCache().get("taskId"));
		if (!exists) {
			// 当前任务不存在，可能已被处理。
			getView().showTipNotification(ResManager.loadKDString("当前任务不存在，可能已被处理。", "ApprovalPagePluginNew_18",
					"bos-wf-formplugin"));
			return;
		}

		if(TaskUtils.isTaskSuspended(taskId)){
			// 该任务为挂起状态，不能转交，请稍后再试或联系管理员解决。
			getView().showTipNotification(ResManager.loadKDString("该任务为挂起状态，不能转交，请稍后再试或联系管理员解决。",
					"ApprovalPageMobilePluginNew_43", "bos-wf-formplugin"));
			return;
		}

		List<Long> taskIds = new ArrayList<>();

		taskIds.add(Long.parseLong(getPageCache().get("taskId")));
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("wf_transfertohandletask");
		parameter.setCaption(String.format(ResManager.loadKDString("任务%s", APPROVALPAGEPLUGINNEW_3, "bos-wf-formplugin"), WfConfigurationUtil.getTransferName()));
		parameter.setCustomParam("taskIds", taskIds);
		if (!ObjectUtils.isEmpty(getView()) && !ObjectUtils.isEmpty(getView().getFormShowParameter())) {
			parameter.setCustomParam(APPTYPE, getView().getFormShowParameter().getCustomParam(APPTYPE));
		}
		// This action id sends the returned map through setCloseTransferPageData.
		CloseCallBack closeCallBack = new CloseCallBack(this, "tasktransfercallback");
		parameter.setCloseCallBack(closeCallBack);
		showForm(parameter);
	}

	/**
	 * 打开协办界面。
	 */
	public void showCoordinatePage() {
		// Applies the same existence and suspension checks, then opens the coordinate dialog in
		// one of two modes chosen by the cached coordinate flag. A coordinate task gets a
		// coordinate-transfer caption and returns through SHOWCOORDINATETRANSFER; any other task
		// gets a coordinate caption and returns through SHOWCOORDINATEPAGE. Archive route info
		// from this view is set on the parameter.
		Long taskId = Long.valueOf(getPageCache().get("taskId"));
		boolean exists = WfBOUtil.existByORM("wf_task", getPageCache().get("taskId"));
		if (!exists) {
			// 当前任务不存在，可能已被处理。
			getView().showTipNotification(ResManager.loadKDString("当前任务不存在，可能已被处理。", "ApprovalPagePluginNew_18",
					"bos-wf-formplugin"));
			return;
		}

		if(TaskUtils.isTaskSuspended(taskId)){
			// 该任务为挂起状态，不能协办，请稍后再试或联系管理员解决。
			getView().showTipNotification(ResManager.loadKDString("该任务为挂起状态，不能协办，请稍后再试或联系管理员解决。",
					"ApprovalPageMobilePluginNew_44", "bos-wf-formplugin"));
			return;
		}

		HashMap<String, Object> customParams = new HashMap<>();
		customParams.put("taskid", taskId);
		// The raw cached flag string is passed to the dialog and may be null.
		customParams.put(IS_TASKCOORDINATE, getPageCache().get(IS_TASKCOORDINATE));
		if (!ObjectUtils.isEmpty(getView()) && !ObjectUtils.isEmpty(getView().getFormShowParameter())) {
			customParams.put(APPTYPE, getView().getFormShowParameter().getCustomParam(APPTYPE));
		}
		FormShowParameter para = new FormShowParameter();
		para.getOpenStyle().setShowType(ShowType.Modal);
		para.setFormId(WF_TASKCOORDINATE);
		if (Boolean.parseBoolean(getPageCache().get(IS_TASKCOORDINATE))) {
			para.setCaption(String.format(ResManager.loadKDString("%1$s任务%2$s", "ApprovalPagePluginNew_23", "bos-wf-formplugin"),
					WfConfigurationUtil.getCoordinateName(), WfConfigurationUtil.getTransferName()));

			CloseCallBack closeCallBackTransfer = new CloseCallBack(this, SHOWCOORDINATETRANSFER);
			para.setCloseCallBack(closeCallBackTransfer);
		} else {
			para.setCaption(String.format(ResManager.loadKDString("任务%s", APPROVALPAGEPLUGINNEW_3, "bos-wf-formplugin"),
					WfConfigurationUtil.getCoordinateName()));
			
			CloseCallBack closeCallBack = new CloseCallBack(this, SHOWCOORDINATEPAGE);
			para.setCloseCallBack(closeCallBack);
		}
		para.setCustomParams(customParams);
		ArchiveFormService.create().setArchiveRouteInfo(getView(), para);
		showForm(para);
	}

	/**
	 * Dialogs that close without return data are ignored. Transfer and coordinate transfer share
	 * one handler, circulation only reports success, coordinate shows the returned message, and
	 * "addsign" is forwarded to getAddSignPageCallBack.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		if (closedCallBackEvent.getReturnData() != null) {
			Object returnData = closedCallBackEvent.getReturnData();
			switch (closedCallBackEvent.getActionId()) {
			case "tasktransfercallback":
			case SHOWCOORDINATETRANSFER:
				setCloseTransferPageData(returnData);
				break;
			case SHOWCIRCULATIONPAGE: {
				String ok = ResManager.loadKDString("传阅成功。", "AbstractFullApprovalPageUDPlugin_10", "bos-wf-formplugin");
				this.getView().showSuccessNotification(ok);
				break;
			}
			case SHOWCOORDINATEPAGE: {
				this.setCloseCoordinatePageData(returnData);
				break;
			}
			case "addsign": {
				getAddSignPageCallBack(closedCallBackEvent, null);
			}
			}
		}
	}

	/**
	 * Only a fastjson JSONObject is handled, and other return types show nothing; the retmsg text
	 * is shown unchanged as a success notice.
	 */
	private void setCloseCoordinatePageData(Object returnData) {
		if (returnData instanceof JSONObject) {
			JSONObject ret = (JSONObject) returnData;
			this.getView().showSuccessNotification(ret.getString("retmsg"));
		}
	}

	/**
	 * A non-blank "details" entry is shown as an error; otherwise the transfer succeeded and
	 * showClosePage receives the success text. Return data that is not a Map is ignored.
	 */
	private void setCloseTransferPageData(Object returnData) {
		if (returnData instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, String> returnDataMap = (Map<String, String>) returnData;
			String details = returnDataMap.get("details");
			if(StringUtils.isNotBlank(details)){
				this.getView().showErrorNotification(details);
			}else {
				String message = ResManager.loadKDString("转交成功。", "AbstractFullApprovalPageUDPlugin_11", "bos-wf-formplugin");
				showClosePage(message);
			}
		}
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		// Runs the shared set-up in its PC variant.
		setPreOpenForm(e, Boolean.TRUE);
	}

	/**
	 * Before the page opens, defaults the app id to "wf" and makes sure entityNumber, control and
	 * caption are present. If any of the three is missing, it loads the task context, derives the
	 * caption, and takes the entity number and control from the task. Finally it writes the values
	 * back and attaches the approval plugins.
	 */
	public void setPreOpenForm(PreOpenFormEventArgs e, Boolean isPCShow) {
		FormShowParameter parameter = (FormShowParameter) e.getSource();
		Map<String, Object> customParams = parameter.getCustomParams();
		if (WfUtils.isEmptyForMap(customParams)) {
			customParams = new HashMap<>();
		}
		
		// 设置appID
		if(parameter.getAppId() == null) {
			parameter.setAppId("wf");
		}

		String entityNumber = (String) customParams.get("entityNumber");
		String controlValue = (String) customParams.get("control");
		String captainValue = (String) customParams.get("pCaption");
		// 参数不全时按任务信息补齐标题、实体编码和控制信息
		if (WfUtils.isEmpty(entityNumber) || WfUtils.isEmpty(controlValue) || WfUtils.isEmpty(captainValue)) {
			// taskHandleContext is put in only for getCaptainForInitialCopy and is removed right
			// after, so it does not travel on with the parameters.
			customParams.put("queryScene", "getCaptain");
			TashHandleParam param = getTaskHandleParam(customParams);
			AgentTaskHandleContext context = getTaskInfo(param);
			customParams.put("taskHandleContext", context);
			ILocaleString captain = getCaptainForInitialCopy(customParams, isPCShow);
			// The looked-up caption replaces the passed one only when non-empty; with no passed
			// caption and an empty lookup, captainValue stays null.
			if (captain != null && !WfUtils.isEmpty(captain.getLocaleValue())) {
				captainValue = captain.getLocaleValue();
			}
			customParams.remove("taskHandleContext");
			// Returning here skips setting the caption and attaching the approval plugins.
			if (context == null || context.getTask() == null) {
				return;
			}
			TaskInfo taskInfo = context.getTask();
			entityNumber = taskInfo.getEntityNumber();
			controlValue = taskInfo.getControl();
		}

		parameter.setCaption(captainValue);

		customParams.put("entityNumber", entityNumber);
		customParams.put("control", controlValue);

		ApprovalPluginUtil.addAllApprovalPluginsBeforeShowForm(parameter);
	}

	/**
	 * Embeds the bill in the flexpanel_quotepage container in view mode and passes it the task id.
	 * Any failure while building the parameter is logged and rethrown as WFTaskException with a
	 * bill-load error code, which stops the page set-up.
	 */
	public void initloadBillPage(AgentTaskHandleContext context) {
		FormShowParameter paraBase = new FormShowParameter();

		try {
			paraBase = getEmbeddedPageParameter();
		} catch (Exception e) {
			logger.warn(WfUtils.getExceptionStacktrace(e));
			ErrorCode errorCode = new ErrorCode("bos.wf.AbstractFullApprovalPageUDPlugin", ResManager.loadKDString("单据加载失败。",
					"AbstractFullApprovalPageUDPlugin_1", "bos-wf-formplugin"));
			throw new WFTaskException(e, errorCode, e.getMessage());
		}

		paraBase.setCustomParam("taskid", context.getTaskId());
		paraBase.setStatus(OperationStatus.VIEW);
		paraBase.getOpenStyle().setShowType(ShowType.InContainer);
		paraBase.getOpenStyle().setTargetKey(FLEXPANEL_QUOTEPAGE);

		getView().setVisible(false, "nobilllabelap");
		showForm(paraBase);
	}

	/**
	 * Loads the process instance's execution records into the record control; when the task no
	 * longer exists it only shows a tip. Signature URLs are resolved before the records are set.
	 * The parameters give the control the bill page id, the process instance, PC use and whether
	 * to hide the chat entry.
	 */
	public void initApprovalRecords(AgentTaskHandleContext context) {
		if (!context.getTaskExist()) {
			// 请检查审批记录任务是否存在。
			this.getView()
					.showTipNotification(ResManager.loadKDString("请检查审批记录任务是否存在。", "AbstractFullApprovalPageUDPlugin_2",
							"bos-wf-formplugin"));
			return;
		}
		TaskInfo taskInfo = context.getTask();
		Long processInstanceId = taskInfo.getProcessInstanceId();
		String businesskey = taskInfo.getBusinessKey();
		String curTaskId = String.valueOf(context.getTaskId());
		// 请求来自web但页面不是在web终端打开时，按移动端生成执行记录
		if (StringUtils.equalsIgnoreCase(WEB, RequestContext.get().getClient()) && !StringUtils.equalsIgnoreCase(WEB, getTerminalWay())) {
			RequestContext.get().setClient("mobile");
		}
		List<IApprovalRecordGroup> approvalRecordItems = ApprovalPluginUtil.getApprovalRecordItems(getTaskService(),
				processInstanceId, businesskey, curTaskId, false);

		ApprovalRecord approvalRecord = this.getControl(APPROVALRECORDAP);
		approvalRecord.setYzjParameter(businesskey, String.valueOf(processInstanceId), "wf_taskCenter");
		Map<String, Object> parameters = new HashMap<>();
		String billPageId = getPageCache().get("billPageId");
		parameters.put("pageId", billPageId);
		parameters.put("procInstId", processInstanceId);
		parameters.put("approvalIsNew", Boolean.FALSE);
		parameters.put("isPC", "true");// 是否pc端使用
		parameters.put("hideMoreChat", isHideYzj() ? "true" : "");// 是否隐藏云之家讨论
		SignatureUtils.handleApprovalGroupSignatureUrl(approvalRecordItems);
		approvalRecord.setParameters(parameters);
		approvalRecord.setArData(approvalRecordItems);
	}

	/**
	 * Delegates to ApprovalPluginUtil with web as the default terminal.
	 */
	private String getTerminalWay() {
		return ApprovalPluginUtil.getTerminalWay(this.getView(), WEB);
	}

	/**
	 * 是否隐藏云之家相关的内容
	 */
	protected boolean isHideYzj() {
		// There are two paths. For a page opened by URL outside the message center, it returns
		// false when apptype matches one of the three checked values ignoring case, and otherwise
		// hides unless fromyzj is "true". In every other case it hides only when apptype is
		// non-empty and not an exact-case match, so "YunZhiJia" shows on the URL path but hides on
		// the other.
		boolean isShowByURL = Boolean.parseBoolean(getPageCache().get(ISSHOWBYURL));

		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

		if (isShowByURL && (!"wf_msg_center".equals(getView().getFormShowParameter().getParentFormId()))) {
			Object appType = customParams.get(APPTYPE);
			String appTypeStr = "";
			if (appType instanceof String) {
				appTypeStr = (String) appType;
			}
			boolean isFromYzj = StringUtils.equalsIgnoreCase("yunzhijiaup", appTypeStr)
					|| StringUtils.equalsIgnoreCase("yunzhijiaeco", appTypeStr)
					|| StringUtils.equalsIgnoreCase("yunzhijia", appTypeStr);
			if (appType != null && isFromYzj) {
				return Boolean.FALSE;
			}
			Object fromYzj = customParams.get("fromyzj");
			return (WfUtils.isEmptyString(fromYzj) || !Boolean.parseBoolean(fromYzj.toString()));
		} else {
			logger.debug("last,isShowByURL={}", isShowByURL);
			if (WfUtils.isEmptyForMap(customParams) || WfUtils.isEmptyString(customParams.get(APPTYPE))) {
				return Boolean.FALSE;
			}
			return !isFromYunZhiJia(customParams);
		}
	}

	/**
	 * Returns true only for a String apptype that equals one of three values with exact case; a
	 * null or empty map and non-String values give false.
	 */
	private boolean isFromYunZhiJia(Map<String, Object> customParams) {
		if (WfUtils.isEmptyForMap(customParams)) {
			return false;
		}

		Object appType = customParams.get("apptype");
		String appTypeStr = "";
		if (!(appType instanceof String)) {
			return false;
		}

		appTypeStr = (String) appType;

		return WfUtils.isNotEmptyString(appType) && (StringUtils.equals("yunzhijiaeco", appTypeStr)
				|| StringUtils.equals("yunzhijiaup", appTypeStr) || StringUtils.equals("yunzhijia", appTypeStr));
	}

	/**
	 * On a progress tick, when a task id is cached and the user can no longer operate on the task,
	 * it stops the bar, shows the cached success message and reloads as a view-only handled page.
	 * loadAgain "true" stops addExtendServiceButton from adding buttons again. createNewData
	 * followed by updateView rebuilds the model and refreshes the client.
	 */
	@Override
	public void onProgress(ProgressEvent evt) {
		String taskId = getPageCache().get("taskId");
		if (WfUtils.isNotEmpty(taskId) && !canDoOperation("wf_participant", false)) {
			ProgressBar progressBar = getView().getControl(KEY_PROGRESSBAR);
			if (null != progressBar) {
				progressBar.stop();
			}
			FormShowParameter parameter = getView().getFormShowParameter();
			getView().showSuccessNotification(getPageCache().get("successMsg"));
			parameter.setCustomParam("onlyView", Boolean.TRUE);
			parameter.setCustomParam("loadAgain", "true");
			parameter.setCustomParam("notClose", "true");
			parameter.setCustomParam("type", "handled");
			getModel().createNewData();
			getView().updateView();
		}
	}

	
	/**
	 * Page id of this approval view itself, as distinct from the embedded bill's id kept in the
	 * cache.
	 */
	@Override
	public String getApprovalPageId() {
		return this.getView().getPageId();
	}

	/**
	 * Id of the embedded bill page as cached by the page set-up.
	 */
	@Override
	public String getBillPageId() {
		return getPageCache().get("billPageId");
	}

	/**
	 * Always true for this class.
	 */
	@Override
	public boolean isPCShow() {
		return true;
	}

	/**
	 * Opens the circulation log for the cached task id, setting archive route info on the
	 * parameter before showing it.
	 */
	protected void showCirculateLog() {// 传阅记录
		Long taskId = Long.valueOf(getPageCache().get("taskId"));
		FormShowParameter para = WorkflowTCDataPluginUtil.getCirculateLogParameter(taskId);
		ArchiveFormService.create().setArchiveRouteInfo(getView(), para);
		getView().showForm(para);
	}

}
