/*
 * Builds and refreshes a workflow flowchart page for one process instance and decides which
 * toolbar buttons are visible and enabled. changeFlowChart writes the instance id into the model
 * field and calls refreshPage. refreshPage either shows a rough view or toggles the buttons, then
 * gets designer data through getDesignerInitData and opens the designer control. The methods share
 * state through the view's page cache: "showAdminButtons", "isBizFlow" and
 * "showViewApprovalRecord" are written by one method and read by later ones, so the order of the
 * button calls matters.
 */
package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.component.WorkflowDesigner;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.crosstenant.CrossTenantInformationHelper;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.DurationDetailEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.SuspendType;
import kd.bos.workflow.engine.impl.util.RuntimeUtil;
import kd.bos.workflow.engine.impl.util.TrdDataSourceProcessUtil;
import kd.bos.workflow.engine.impl.util.ViewFlowchartUtil;
import kd.bos.workflow.exception.WFPreComputorException;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * Holds the form view and the process instance id it works on; both must be set, by the
 * constructor or the fluent setters, before changeFlowChart, since every step dereferences the
 * view.
 */
public class ChangeFlowChartComponent{

	private final static Log log = LogFactory.getLog(ChangeFlowChartComponent.class);
	private static final String BAR_ERROR_MESSAGE = "barerrormessage";
	private static final String BAR_SUSPEND = "suspend";
	private static final String BAR_REVOKE_SUSPEND = "barrevokesuspend";
	private static final String DYNAMIC_UPDATE_PROCINST = "updateprocinst";

	private static final String ABANDON = "feiqi";
	private static final String CURTASK = "curtask";
	private static final String BAR_PROCESS_SALUTION = "barprocesssalution";
	private static final String TRANSFERLOG = "transferlog";
	private static final String SKIP = "skip";
	protected static final String BTNPRECOMPUTATOR = "barprecomputator";
	private static final String BTNOPERATELOG = "baroperatelog";
	private static final String WORKFLOW_DESIGNER = "workflowdesigner";
	protected static final String PROCINSTID = "procinstid";
	private static final String BACKTOPARENTPROCESS = "backtoparentprocess";
	protected static final String SHOWADMINBUTTONS = "showAdminButtons";
	private static final String BTN_ABANDONBILL = "abandonbill";
	protected static final String BTN_VIEWBILLRELATION = "viewbillrelation";
	/**
	 * The admin toolbar buttons that are hidden together when the instance has ended, and shown
	 * together again in switchButtonVisibility while admin mode is on.
	 */
	protected static String [] BUTTONS = new String[] {BAR_ERROR_MESSAGE,BAR_SUSPEND,BAR_REVOKE_SUSPEND,DYNAMIC_UPDATE_PROCINST,ABANDON,CURTASK,BAR_PROCESS_SALUTION,TRANSFERLOG,SKIP,BTNOPERATELOG};
	/**
	 * Page cache key that controls the approval record button: the value "false" hides
	 * barviewapprovalrecord, and any other value, including an absent one, shows it.
	 */
	private static final String PAGECACHEKEY_SHOW_VIEW_APPROVAL_RECORD = "showViewApprovalRecord";
	private static final String BTN_REFRESH = "refresh";
	private static final String BTN_CLOSE = "close";
	private static final String BARITEMAP = "baritemap";

	private static final String BTNIMMEDIATE = "immediate";
	private static final String VARIABLES = "variables";
	private static final String PROCDEFID = "procDefId";
	private static final String ISPRECOMPUTATOR = "isPreComputator";
	private static final String ISIMMEDIATE = "isImmediate";

	private IFormView view;

	private Long processInstance;
	
	protected static final String BARVIEWAPPROVALRECORD = "barviewapprovalrecord";
	
	public ChangeFlowChartComponent(IFormView view,Long processInstance) {
	  this.view = view;
	  this.processInstance=processInstance;
	  }
	
	public ChangeFlowChartComponent() {	  }
	
	/**
	 * Any exception from the refresh, including a failure to parse the id, becomes an error
	 * notification that carries the exception message, and the stack trace is logged at warn
	 * level.
	 */
	public void changeFlowChart() {
		try {
			  // refreshPage reads this model field back as a String and parses it, so the refresh
			  // works only through this field and not through the processInstance field directly.
			  view.getModel().setValue(PROCINSTID, processInstance);
				  refreshPage();
			
		} catch (Exception ex) {
			getView().showErrorNotification(String.format(WFMultiLangConstants.getViewFlowChartErrorInfo(),
                ex.getMessage()));
			log.warn(WfUtils.getExceptionStacktrace(ex));
		}
	}

	/**
	 * Loads the historic instance and lets the repository build the flowchart data, passing the
	 * precompute and immediate flags through unchanged.
	 */
	private Map<String, Object> getFlowchartInitData(Long procInstId, Boolean isPreComputator, Boolean isImmediate) {
 		return getRepositoryService().getFlowchartInitDataByProcInstId(isPreComputator,isImmediate,getHisProInstById(procInstId));
	}

	/**
	 * Stops with an error tip if the instance is unknown. A parent page cached viewMode of "rough"
	 * gives the simplified chart with no button work. Otherwise it resets button states, gets full
	 * designer data and reopens the designer.
	 */
	public void refreshPage() {
		//1、若流程不存在
		Long procInstId = Long.valueOf((String)view.getModel().getValue(PROCINSTID));
		HistoricProcessInstanceEntity processInstance = getHisProInstById(procInstId);
		
		if (null == processInstance) {
			getView().showErrorNotification(
					ResManager.loadKDString("流程不存在。 ", "WorkflowViewFlowchartPlugin_10", "bos-wf-formplugin", new Object[0]));
			return;
		}
		
		// viewMode is read from the parent view's page cache; with no parent or no cache it stays
		// null, and the full chart is shown.
		Object viewModeParam = null;
		IFormView parentView = getView().getParentViewNoPlugin();
		if (parentView != null && parentView.getPageCache() != null) {
			viewModeParam = parentView.getPageCache().get("viewMode");
		}
		
		//2、精简视图
		WorkflowDesigner designer = (WorkflowDesigner)view.getControl(WORKFLOW_DESIGNER);
		// The rough view receives only the instance id and returns early, so none of the button
		// visibility logic runs in this mode.
		if ("rough".equals(viewModeParam)) {
			Map<String, Object> params = new HashMap<>();
			params.put("procInstId", view.getModel().getValue(PROCINSTID));
			designer.showFlowchart("rough", params);
			return;
		}
		
		//3、重新打开流程图
		switchButtonVisibility(procInstId);//切换页签时切换按钮显隐
		controlVisibleAbanBtns(procInstId);//根据流程是业务流还是普通流程设置按钮显隐
		this.getView().updateView();
		Map<String, Object> params = new HashMap<>();
		params.put("procInstId", view.getModel().getValue(PROCINSTID));
		try {
			designer.cleanRecordsState();
			Map<String, Object> initData = getDesignerInitData(params);
			if (initData != null) {
				// Variables cached as JSON on this page are merged over the designer data, so they
				// replace any keys with the same name; procInstId is put again afterwards so a
				// cached value cannot replace the current instance.
				String variables = view.getPageCache().get(VARIABLES);
				if (WfUtils.isNotEmpty(variables)) {

					Map<String, Object> data = SerializationUtils.fromJsonString(variables, Map.class);
					initData.putAll(data);
					initData.put("procInstId",view.getModel().getValue(PROCINSTID));
				}
				designer.open("WorkflowModel", initData);
			}
			// The item map button stays visible only when the page was opened from one of the two
			// home forms; this runs after showAdminPermButton, which may have shown it.
			String parentFormId = getView().getFormShowParameter().getParentFormId();
			if (!"wf_apphome_new".equals(parentFormId) && !"bpm_apphome_grid".equals(parentFormId))
			{
				getView().setVisible(Boolean.FALSE, new String[] { BARITEMAP });
			}

		} catch (Exception ex) {
			log.warn(WfUtils.getExceptionStacktrace(ex));
			getView().showErrorNotification(String.format(
					ResManager.loadKDString("获取流程流转信息出错，原因：%s。", "WorkflowViewFlowchartPlugin_1", "bos-wf-formplugin", new Object[0]),
					ex.getMessage()));
		}

	}

	/**
	 * Resolves the instance first from procInstId, then from the latest top-level instance of
	 * billId. If neither gives an instance, it falls back to procDefId. For example, {billId:
	 * "1001", procDefId: "55"} with no matching instance leads to
	 * getDesignerInitDataByProcDefId(55).
	 */
	public Map<String, Object> getDesignerInitData(Map<String, Object> params) {
		Object id = params.get("procInstId");

		Long procInstId = null;
		if (id != null)
		{
			procInstId = Long.valueOf(id.toString());
		} else {
			procInstId = getLatestProcInstId(params.get("billId"));
		}
		if (WfUtils.isNotEmpty(procInstId)) {
			return getDesignerInitDataByProcInstId(procInstId, params);
		}
		if (WfUtils.isEmpty(procInstId)) {
			Long procDefId = null;
			if (params.get("procDefId") != null) {
				procDefId = Long.valueOf(params.get("procDefId").toString());
			}
			// A missing definition id or a zero one both mean the bill has no process, so only a
			// tip is shown and null is returned, and the designer is not opened.
			if ((procDefId == null) || (procDefId.longValue() == 0L)) {
				getView().showTipNotification(
						ResManager.loadKDString("该单据未定义流程或不在流程中。", "WorkflowViewFlowchartPlugin_2", "bos-wf-formplugin", new Object[0]));
				return null;
			}
			return getDesignerInitDataByProcDefId(procDefId);
		}
		return null;
	}

	/**
	 * Builds a preview chart from a definition, with no instance. The bill object comes from the
	 * billno and entityname custom parameters, or else from the parent view when that view is a
	 * bill view.
	 */
	private Map<String, Object> getDesignerInitDataByProcDefId(Long procDefId) {
		
		Map<String, Object> data = null;
		DynamicObject billObj;
		try {
			// With no instance there is no parent process or approval record to show, so those
			// buttons are hidden and only close is shown.
			getView().setVisible(Boolean.FALSE, new String[] { BACKTOPARENTPROCESS,BARVIEWAPPROVALRECORD });
			getView().setVisible(Boolean.TRUE, new String[] {BTN_CLOSE });
			
			FormShowParameter parameter = getView().getFormShowParameter();
			String entityName = (String) parameter.getCustomParam("entityname");
			// billno must be numeric; any other text throws NumberFormatException, which is
			// reported by the general handler below.
			Long billNo = parameter.getCustomParam("billno") == null ? null : Long.valueOf(parameter.getCustomParam("billno").toString());
			billObj = null;
			if ((WfUtils.isNotEmpty(billNo)) && (WfUtils.isNotEmpty(entityName))) {
				billObj = WfUtils.findBusinessObject(String.valueOf(billNo), entityName);
			} else {
				try {
					String parentViewId = (String) parameter.getCustomParam("parentViewId");
					IFormView parentView = getView().getView(parentViewId);
					if ((parentView instanceof IBillView))
						billObj = parentView.getModel().getDataEntity();
				} catch (KDException ex) {

					getView().showTipNotification(ResManager.loadKDString("请先保存", "WorkflowViewFlowchartPlugin_8", "bos-wf-formplugin",
							new Object[0]), Integer.valueOf(3000));
				}
			}
			data = getFlowchartInitDataByProcDefId(procDefId, billObj);
			if (data.get("tips") != null)
				getView().showTipNotification(String.valueOf(data.get("tips")), Integer.valueOf(3000));
		} catch (WFPreComputorException e) {
			getView().showTipNotification(String.format(
					ResManager.loadKDString("预计算运行失败，原因：%s。", "WorkflowViewFlowchartPlugin_9", "bos-wf-formplugin", new Object[0]),
					e.getMessage()));
			log.warn(WfUtils.getExceptionStacktrace(e));

			return getFlowchartInitDataByProcDefId(procDefId);
		} catch (Exception ex) {
			getView().showErrorNotification(String.format(
					ResManager.loadKDString("查看流程图出错，原因：%s。", "WorkflowViewFlowchartPlugin_4", "bos-wf-formplugin", new Object[0]),
					ex.getMessage()));
			log.warn(WfUtils.getExceptionStacktrace(ex));
		}

		return data;
	}

	private Map<String, Object> getFlowchartInitDataByProcDefId(Long procDefId,
			DynamicObject billObj) {
		return getRepositoryService().getFlowchartInitDataByProcDefId(procDefId, billObj);
	}
	
	private Map<String, Object> getFlowchartInitDataByProcDefId(Long procDefId) {
		return getRepositoryService().getFlowchartInitDataByProcDefId(procDefId);

	}

	/**
	 * Finds the newest instance for a bill. Rows must match businessKey, have endType not equal to
	 * "20" and be top-level (superProcessInstanceId 0). They are sorted by createDate descending
	 * and the first row is taken. An empty billId or no matching rows gives null.
	 */
	private Long getLatestProcInstId(Object billId) {
		if (WfUtils.isNotEmptyString(billId)) {
			QFilter[] hisProcInstfilters = new QFilter[] {
					new QFilter("businessKey", "=", billId.toString()),
					new QFilter("endType", "!=", "20"), new QFilter("superProcessInstanceId", "=", 0) };
			String orderBy = String.format("%s desc", new Object[] { "createDate" });
			List<HistoricProcessInstanceEntity> hisProcEntities = getRepositoryService()
					.findEntitiesByFilters("wf_hiprocinst", hisProcInstfilters, null, orderBy);
			if (!WfUtils.isEmptyForCollection(hisProcEntities)) {
				HistoricProcessInstanceEntity hisProcEntity = hisProcEntities.get(0);
				return hisProcEntity.getProcessInstanceId();
			}
		}
		return null;
	}

	/**
	 * Writes the id into the model first, because setUpShowButtons and its helpers read the id
	 * back from the model and not from the parameter.
	 */
	private Map<String, Object> getDesignerInitDataByProcInstId(Long procInstId, Map<String, Object> params) {

		view.getModel().setValue(PROCINSTID, procInstId);
		// 隐藏按钮
		setUpShowButtons(procInstId, params);

		Map<String, Object> data = null;
		try {
			// isPreComputator defaults to FALSE when the custom parameter is absent, while
			// isImmediate is passed on as is and may be null.
			Boolean isPreComputator =  getView().getFormShowParameter().getCustomParam(ISPRECOMPUTATOR) == null ? Boolean.FALSE:(Boolean) getView().getFormShowParameter().getCustomParam(ISPRECOMPUTATOR);
			Boolean isImmediate =  (Boolean) getView().getFormShowParameter().getCustomParam(ISIMMEDIATE);
			data = getFlowchartInitData(procInstId,isPreComputator,isImmediate);
			// A null or empty result means the instance has no node flow data; a tip is shown and
			// null is returned so the designer is not opened.
			if ((data == null) || (data.isEmpty())) {
				getView().showTipNotification(
						ResManager.loadKDString("该单据所在流程没有节点流转信息。", "WorkflowViewFlowchartPlugin_3", "bos-wf-formplugin", new Object[0]));
				return null;
			}
			if (data.get("tips") != null)
				getView().showTipNotification((String) data.get("tips"), Integer.valueOf(3000));
			// The parent instance id, possibly remapped across tenants, is added as a string only
			// when the instance has one.
			Long superProcInstId = getSuperProcInstId(procInstId);
			if (WfUtils.isNotEmpty(superProcInstId))
				data.put("superProcInstId", String.valueOf(superProcInstId));
		} catch (WFPreComputorException e) {
			getView().showTipNotification(String.format(
					ResManager.loadKDString("预计算运行失败，原因：%s。", "WorkflowViewFlowchartPlugin_9", "bos-wf-formplugin", new Object[0]),
					e.getMessage()));
			log.error(WfUtils.getExceptionStacktrace(e));
		} catch (Exception e) {
			getView().showErrorNotification(String.format(
					ResManager.loadKDString("查看流程图出错，原因：%s。", "WorkflowViewFlowchartPlugin_4", "bos-wf-formplugin", new Object[0]),
					e.getMessage()));
			log.error(WfUtils.getExceptionStacktrace(e));
		}

		// Also runs after a caught exception if data was already loaded, for example when the
		// parent id lookup fails, so such data still gets the instance id and flow type.
		if (data != null) {
			data.put("procinstid", procInstId);
			data.put("flowType", getWorkFlowType(procInstId));
		}

		return data;
	}

	/**
	 * Admin mode starts when params carry showButtons "true" or the page cache already holds the
	 * flag. Storing the flag keeps later refreshes, and switchButtonVisibility, in admin mode. An
	 * ended instance hides all of BUTTONS; otherwise each button is gated by permission.
	 */
	private void setUpShowButtons(Long procInstId, Map<String, Object> params) {
		boolean terminate = false;
		if (("true".equals(params.get("showButtons"))) || ("true".equals(view.getPageCache().get("showAdminButtons")))) {
			terminate = isTerminate(procInstId);
			if (terminate) {
				this.getView().setVisible(Boolean.FALSE, BUTTONS);
			} else {
				showAdminPermButton(procInstId);
			}
			view.getPageCache().put("showAdminButtons", "true");
		}
		getView().setVisible(Boolean.TRUE, new String[] { BTN_REFRESH, BTN_CLOSE });

		showPrecomputatorButton(procInstId);
		// This must run before showBackToParentProcessButton, because it caches isBizFlow, which
		// setPageCacheForApprovalRecord reads.
		controlVisibleBizBillBtns(procInstId);// 业务流还是普通流程确定功能按钮的显隐
		showSuspendErrorBtns();

		showBackToParentProcessButton();
		
		// A terminated instance also hides the item map; otherwise the permission and parent-form
		// checks above decide. terminate stays false unless the admin branch ran.
		if (terminate) {
			this.getView().setVisible(Boolean.FALSE, new String[] { BARITEMAP });
		}

		// Reads the approval record flag just written by showBackToParentProcessButton through
		// setPageCacheForApprovalRecord.
		getView().setVisible(!"false".equals(view.getPageCache().get(PAGECACHEKEY_SHOW_VIEW_APPROVAL_RECORD)), new String[] { BARVIEWAPPROVALRECORD });
	}

	/**
	 * Assumes the id in the model resolves to a historic instance. A subprocess, one with a
	 * nonempty parent id, shows the back-to-parent button and asks for the approval record button
	 * to be hidden; a top-level instance does the reverse.
	 */
	private void showBackToParentProcessButton() {
		Long procInstId = Long.valueOf((String)view.getModel().getValue(PROCINSTID));
		HistoricProcessInstanceEntity hisProInst = getHisProInstById(procInstId);
		Long superProcInstId = hisProInst.getSuperProcessInstanceId();
		if (WfUtils.isEmpty(superProcInstId)) {
			getView().setVisible(Boolean.FALSE, new String[] { BACKTOPARENTPROCESS });
			setPageCacheForApprovalRecord("true");
		} else {
			getView().setVisible(Boolean.TRUE, new String[] { BACKTOPARENTPROCESS });
			setPageCacheForApprovalRecord("false");
		}
	}
	
	/**
	 * Business flows and pages opened from either home form always store "false"; otherwise the
	 * given value is stored. For example, a normal top-level instance opened from another form
	 * stores "true", and a subprocess stores "false".
	 */
	private void setPageCacheForApprovalRecord(String cacheValue)
	{
		String parentFormId = getView().getFormShowParameter().getParentFormId();
		Object isBizFlowObj = view.getPageCache().get("isBizFlow");
		boolean isBizFlow = null == isBizFlowObj ? false : Boolean.parseBoolean(isBizFlowObj.toString());
		if (isBizFlow || "wf_apphome_new".equals(parentFormId) || "bpm_apphome_grid".equals(parentFormId)) {
			view.getPageCache().put(PAGECACHEKEY_SHOW_VIEW_APPROVAL_RECORD, "false");
		}else {
			view.getPageCache().put(PAGECACHEKEY_SHOW_VIEW_APPROVAL_RECORD, cacheValue);
		}
	}

	/**
	 * An instance counts as ended when its historic record has an end time; an unknown instance
	 * counts as not ended.
	 */
	private boolean isTerminate(Long procInstId) {
		HistoricProcessInstanceEntity procInstEntity = getHisProInstById(procInstId);
		if (procInstEntity == null) {
			return false;
		}
		return procInstEntity.getEndTime() != null;
	}

	/**
	 * A BizFlow process shows abandonbill and the bill relation button and disables skip; any
	 * other type, including null, does the reverse. The result is cached as "true" or "false"
	 * under isBizFlow for setPageCacheForApprovalRecord.
	 */
	private void controlVisibleBizBillBtns(Long procInstId) {
		String workFlowType = getWorkFlowType(procInstId);
		boolean isBizFlow = ProcessType.BizFlow.name().equals(workFlowType);
		log.error(String.format("WorkflowViewFlowchartPlugin controlVisibleBizBillBtns isBizFlow is %s", new Object[] { workFlowType}));
		if (isBizFlow) {
			getView().setVisible(Boolean.TRUE, new String[] { BTN_ABANDONBILL });
			getView().setEnable(Boolean.FALSE, new String[] { SKIP });
		} else {
			getView().setVisible(Boolean.FALSE, new String[] { BTN_ABANDONBILL });
			getView().setEnable(Boolean.TRUE, new String[] { SKIP });
		}
		view.getPageCache().put("isBizFlow", String.valueOf(isBizFlow));
		getView().setVisible(isBizFlow, new String[] { BTN_VIEWBILLRELATION });

		// 非流程首页打开时隐藏该按钮
		String parentFormId = getView().getFormShowParameter().getParentFormId();
		if (!"wf_apphome_new".equals(parentFormId) && !"bpm_apphome_grid".equals(parentFormId))
		{
			getView().setVisible(Boolean.FALSE, new String[] { BARITEMAP });
		}
	}

	/**
	 * Enables buttons from the runtime execution's state. An active execution allows suspend and
	 * immediate but not revoke or update. Otherwise, including when no execution row exists, the
	 * reverse holds, and suspension records can disable more buttons. The later checks here can
	 * only disable buttons, never enable them.
	 */
	private void showSuspendErrorBtns() {
		Long procInstId = Long.valueOf((String)view.getModel().getValue(PROCINSTID));
		ExecutionEntity entity = (ExecutionEntity) getRepositoryService().findEntityById(procInstId, "wf_execution",
				String.format("%s,%s", new Object[] { "suspensionState", "processtype" }));
		log.debug(String.format("WorkflowViewFlowchartPlugin showSuspendErrorBtns's procInstId is %s", new Object[] { procInstId}));
		if ((entity != null) && (ManagementConstants.ACTIVE.getStateCode().equalsIgnoreCase(entity.getSuspensionState()))) {
			log.debug(String.format("WorkflowViewFlowchartPlugin showSuspendErrorBtns's suspensionState is %s", new Object[] {
					entity.getSuspensionState()}));
			getView().setEnable(Boolean.FALSE, new String[] { "barrevokesuspend", "updateprocinst" });
			getView().setEnable(Boolean.TRUE, new String[] { BTNIMMEDIATE, BAR_SUSPEND });
		} else {
			log.debug("WorkflowViewFlowchartPlugin showSuspendErrorBtns's suspensionState is null.else barch");
			getView().setEnable(Boolean.TRUE, new String[] { "barrevokesuspend" });
			// In the non-active branch the precompute button is also disabled, on top of the
			// visibility set earlier by showPrecomputatorButton.
			getView().setEnable(Boolean.FALSE, new String[] { BTNPRECOMPUTATOR, BTNIMMEDIATE, BAR_SUSPEND });
			getView().setEnable(Boolean.TRUE, new String[] { "updateprocinst" });

			QFilter qFilter = new QFilter("processinstanceid", "=", procInstId);
			List<DurationDetailEntity> durations = getRepositoryService().findEntitiesByFilters("wf_durationdetail",
					new QFilter[] { qFilter }, String.format("%s,%s,%s", new Object[] { "type", "undosuspendtime", "errortype" }), "");
			if (durations != null) {
				// A manual suspension with no undo time still in force disables update. Any record
				// with errorType "suspendByUserId" disables suspend, revoke, skip and abandon.
				for (DurationDetailEntity durationEntity : durations) {
					if ((SuspendType.MANUALSUSPEND.getCode().equals(durationEntity.getType()))
							&& (durationEntity.getUndoSuspendTime() == null)) {
						getView().setEnable(Boolean.FALSE, new String[] { "updateprocinst" });
					}
					if ("suspendByUserId".equals(durationEntity.getErrorType())) {
						getView().setEnable(Boolean.FALSE, new String[] { BAR_SUSPEND, BAR_REVOKE_SUSPEND, SKIP, ABANDON });
					}
				}
			}
		}
		setErrorMsgBtn(procInstId);

		if ((entity != null) && (ProcessType.BizFlow.name().equals(entity.getProcessType()))) {
			getView().setEnable(Boolean.FALSE, new String[] { BAR_SUSPEND });
		}

		// The participant-suspend check takes a list, so the single id is wrapped in a one-element
		// list.
		List<Long> procInstIds = new ArrayList<>(1);
		procInstIds.add(procInstId);
		if (ProcessInstancePluginUtil.isSuspendParticipantAvailable(procInstIds))
			getView().setEnable(Boolean.FALSE, new String[] { "updateprocinst" });
	}

	/**
	 * Counts dead-letter jobs for this instance whose handler type is one of the running job
	 * types. A count of 0 disables the error message button, and any other count enables it.
	 */
	private void setErrorMsgBtn(Long procInstId) {
		QFilter qFProcInstId = new QFilter("processInstanceId", "=", procInstId);
		QFilter qTypes = new QFilter("jobHandlerType", "in", Arrays.asList(RuntimeUtil.getRunningJobStr()));

		Long deadLetterJobs = getRepositoryService().getEntityCountByFilter("wf_deadletterjob", new QFilter[] { qFProcInstId, qTypes });

		if (deadLetterJobs.longValue() == 0L)
			getView().setEnable(Boolean.FALSE, new String[] { "barerrormessage" });
		else
			getView().setEnable(Boolean.TRUE, new String[] { "barerrormessage" });
	}

	/**
	 * Returns the process type from the historic record, or null when the instance is unknown;
	 * callers treat null as not BizFlow.
	 */
	private String getWorkFlowType(Long procInstId) {
		HistoricProcessInstanceEntity procInstEntity = getHisProInstById(procInstId);
		if (procInstEntity == null) {
			return null;
		}
		return procInstEntity.getProcessType();
	}

	/**
	 * Looked up from the service factory on every call; nothing is cached in the object.
	 */
	private RepositoryService getRepositoryService() {
		return ServiceFactory.getService(WorkflowService.class).getRepositoryService();
	}

	/**
	 * Each admin button's visibility follows a permission check of the current user against the
	 * app id and the permission entity taken from the view. The error message button and the
	 * transfer log button use the same permission item.
	 */
	private void showAdminPermButton(Long procInstId) {
		Long userId = RequestContext.get().getCurrUserId();
		getView().setVisible(PermissionServiceHelper.checkPermission(userId, getPermissionAppId(), getPermissionEntity(), "47150e89000000ac"),
				new String[] { BAR_ERROR_MESSAGE });

		getView().setVisible(PermissionServiceHelper.checkPermission(userId, getPermissionAppId(), getPermissionEntity(), "0YS1GTBP53D6"),
				new String[] { BAR_SUSPEND });

		getView().setVisible(PermissionServiceHelper.checkPermission(userId, getPermissionAppId(), getPermissionEntity(), "/8M3MNJNJZE5"),
				new String[] { BAR_REVOKE_SUSPEND });

		getView().setVisible(PermissionServiceHelper.checkPermission(userId, getPermissionAppId(), getPermissionEntity(), "018KF2ZNSR7J"),
				new String[] { DYNAMIC_UPDATE_PROCINST });

		getView().setVisible(PermissionServiceHelper.checkPermission(userId, getPermissionAppId(), getPermissionEntity(), "/8M3RG6213GO"),
				new String[] { ABANDON });

		getView().setVisible(PermissionServiceHelper.checkPermission(userId, getPermissionAppId(), getPermissionEntity(), "05VKOWGDW44="),
				new String[] { CURTASK });

		getView().setVisible(PermissionServiceHelper.checkPermission(userId, getPermissionAppId(), getPermissionEntity(), "Gap3Udfv29"),
				new String[] { BARITEMAP });

		boolean hasPermision = PermissionServiceHelper.checkPermission(userId, getPermissionAppId(), getPermissionEntity(), "/ENE0FKRAB0O");

		// With permission, the solution button is shown, but it is enabled only when the
		// definition id is not the fixed one compared here and the definition is not a testing
		// version.
		if (hasPermision) {
			getView().setVisible(Boolean.TRUE, new String[] { BAR_PROCESS_SALUTION });

			HistoricProcessInstanceEntity hisProInst = getHisProInstById(procInstId);
			Long procDefId = hisProInst.getProcessDefinitionId();
			if (!("886006942529487872".equals(String.valueOf(procDefId))) && (!isAutoTestVersion(procInstId)))
				getView().setEnable(Boolean.TRUE, new String[] { BAR_PROCESS_SALUTION });
			else
				getView().setEnable(Boolean.FALSE, new String[] { BAR_PROCESS_SALUTION });
		} else {
			getView().setVisible(Boolean.FALSE, new String[] { BAR_PROCESS_SALUTION });
		}
		getView().setVisible(PermissionServiceHelper.checkPermission(userId, getPermissionAppId(), getPermissionEntity(), "47150e89000000ac"),
				new String[] { TRANSFERLOG });

		getView().setVisible(PermissionServiceHelper.checkPermission(userId, getPermissionAppId(), getPermissionEntity(), "/8M3P61RNHXZ"),
				new String[] { SKIP });

		// The operate log button is shown to every admin-mode user with no permission check.
		getView().setVisible(Boolean.TRUE, new String[] { BTNOPERATELOG });
	}

	/**
	 * Reads only the enable field of the instance's definition; the value "testing" marks a test
	 * version. An unknown instance gives false.
	 */
	private boolean isAutoTestVersion(Long procInstId) {
		HistoricProcessInstanceEntity procInstEntity = getHisProInstById(procInstId);
		if (procInstEntity == null) {
			return false;
		}
		Long defId = procInstEntity.getProcessDefinitionId();
 
		
		ProcessDefinitionEntity procDefEntiy = (ProcessDefinitionEntity) ServiceFactory.getService(WorkflowService.class).getRepositoryService().findEntityById(defId, "wf_processdefinition", "enable");

		return "testing".equals(procDefEntiy.getEnable());
	}

	private String getPermissionEntity() {
		return ProcessInstancePluginUtil.getPermissionEntity(getView());
	}

	/**
	 * Returns null for an unknown id; isTerminate, getWorkFlowType and isAutoTestVersion check for
	 * that, while several other callers assume the instance exists.
	 */
	private HistoricProcessInstanceEntity getHisProInstById(Long procInstId) {
		return (HistoricProcessInstanceEntity)ServiceFactory.getService(WorkflowService.class).getRepositoryService().findEntityById(procInstId, "wf_hiprocinst");
	}

	private String getPermissionAppId() {
		return ProcessInstancePluginUtil.getPermissionAppId(getView());
	}

	
	/**
	 * Called on each full refresh. Only in admin mode does it hide all of BUTTONS for an ended
	 * instance or show all of them again; the end check goes through ViewFlowchartUtil, not the
	 * local isTerminate.
	 */
	protected void switchButtonVisibility(Long procInstId) {

		// 切换 预计算按钮
		showPrecomputatorButton(procInstId);
		// 切换其他按钮
		if ("true".equals(view.getPageCache().get(SHOWADMINBUTTONS))) {
			boolean isTerminated = ViewFlowchartUtil.isTerminate(procInstId);
			if (isTerminated) {
				getView().setVisible(Boolean.FALSE, BUTTONS);
			} else {
				getView().setVisible(Boolean.TRUE, BUTTONS);
			}
		}
	}

	/**
	 * The precompute button is visible only for an instance that is not an auto test, has not
	 * ended and is not BizFlow; any one of these hides it.
	 */
	private void showPrecomputatorButton(Long procInstId) {
		if ((!ViewFlowchartUtil.isAutoTest(procInstId)) && (!ViewFlowchartUtil.isTerminate(procInstId))&& (!ProcessType.BizFlow.name().equals(ViewFlowchartUtil.getWorkFlowType(procInstId)))) {
			this.getView().setVisible(Boolean.TRUE, new String[] {BTNPRECOMPUTATOR });
		} else {
			this.getView().setVisible(Boolean.FALSE, new String[] { BTNPRECOMPUTATOR });
		}
	}

	/**
	 * Sets the same BizFlow toggles as controlVisibleBizBillBtns through ViewFlowchartUtil, but
	 * does not cache isBizFlow. It seeds the approval record flag with "true" only when empty,
	 * then forces "false" for business flows or either home form.
	 */
	private void controlVisibleAbanBtns(Long procInstId) {
		String workFlowType = ViewFlowchartUtil.getWorkFlowType(procInstId);
		boolean isBizFlow = ProcessType.BizFlow.name().equals(workFlowType);
		// 业务流程不可跳过
		if (isBizFlow) {
			getView().setVisible(Boolean.TRUE, new String[] { BTN_ABANDONBILL });
			getView().setEnable(Boolean.FALSE, new String[] { SKIP });
		} else {
			this.getView().setVisible(Boolean.FALSE, new String[] { BTN_ABANDONBILL });
			this.getView().setEnable(Boolean.TRUE, new String[] {SKIP });
		}
		getView().setVisible(isBizFlow, new String[] { BTN_VIEWBILLRELATION });
		
		if (WfUtils.isEmpty(view.getPageCache().get(PAGECACHEKEY_SHOW_VIEW_APPROVAL_RECORD)))
		{
			view.getPageCache().put(PAGECACHEKEY_SHOW_VIEW_APPROVAL_RECORD, "true");
		}
		String parentFormId = getView().getFormShowParameter().getParentFormId();
		if (isBizFlow || "wf_apphome_new".equals(parentFormId) || "bpm_apphome_grid".equals(parentFormId)) {
			view.getPageCache().put(PAGECACHEKEY_SHOW_VIEW_APPROVAL_RECORD, "false");
		}

	}

	public IFormView getView() {
		return view;
	}

	/**
	 * Returns this so calls can be chained, for example new
	 * ChangeFlowChartComponent().setView(v).setProcessInstance(id).changeFlowChart().
	 */
	public ChangeFlowChartComponent setView(IFormView view) {
		this.view = view;
		return this;
	}

	public Long getProcessInstance() {
		return processInstance;
	}

	public ChangeFlowChartComponent setProcessInstance(Long processInstance) {
		this.processInstance = processInstance;
		return this;
	}
 
	/**
	 * Takes the parent id from the historic record. When a parent exists and a cross-tenant "sub"
	 * source record is found, the id is replaced by the one the cross-tenant handler for that
	 * source type gives for viewing. The instance must exist.
	 */
	private Long getSuperProcInstId(Long procInstId) {
		 Long superProcInstId = getHisProInstById(procInstId).getSuperProcessInstanceId();
		 //处理跨租户上级单据跳转功能
		 if (WfUtils.isNotEmpty(superProcInstId)) {
			 HistoricTrdDataSourceRecordEntity trdSource = TrdDataSourceProcessUtil.getTrdDataSourceProcessInfo(procInstId, "sub");
			 if (trdSource != null) {
				 superProcInstId = CrossTenantInformationHelper.getCrossTenantViewFlowChartHandler(null, trdSource.getSourceType()).getCrossTenantSuperProcInstIdForView(getView(), trdSource);
			 }
		 }
		 return superProcInstId;
	}
}
