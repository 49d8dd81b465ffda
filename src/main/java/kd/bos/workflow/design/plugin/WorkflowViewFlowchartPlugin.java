/*
 * Shows a read-only flowchart for one workflow process instance, or for a process definition when
 * no instance can be found, and manages an admin toolbar around it. The designer control asks
 * getDesignerInitData for chart data, which resolves an instance id, writes it to the procinstid
 * model field, sets up the buttons and loads the flowchart map. Toolbar clicks in itemClick read
 * that model field and send each action to ProcessInstancePluginUtil or to local helpers.
 * closedCallBack and confirmCallBack finish jump, abandon and suspend actions after dialogs close.
 * The page cache carries flags and pending values between calls, and hisProInstMap memoizes
 * historic instance lookups.
 */
package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.IBillView;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.lang.Lang;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.component.WorkflowDesigner;
import kd.bos.workflow.design.plugin.record.AddressProcedureVo;
import kd.bos.workflow.design.util.BizFlowPluginUtil;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.crosstenant.CrossTenantInformationHelper;
import kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity;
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
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFPreComputorException;
import kd.bos.workflow.form.operate.util.OperateForWorkflowUtil;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * The designer control calls back through the IWorkflowDesigner methods (getDesignerInitData,
 * updateProcInstId, handleCustomEvent), and the form framework calls the rest; all of them share
 * the procinstid model field as the current instance.
 */
public class WorkflowViewFlowchartPlugin extends AbstractWorkflowPlugin implements IWorkflowDesigner
{
  /**
   * Used only for error stack traces; the debug messages go through the inherited logger field
   * instead.
   */
  private Log log = LogFactory.getLog(getClass());

  /**
   * Parent form id that, together with "bpm_apphome_grid", keeps the navigation map button and
   * hides the approval record button.
   */
  private static final String WF_APPHOME_NEW = "wf_apphome_new";
  /**
   * These three keys hold a pending node jump in the page cache, so a later suspend confirmation
   * can pass the cache to skipSuspend.
   */
  private static final String CURSELPROCESSINSTANCEID = "CURSELPROCESSINSTANCEID";
  private static final String DESTNODEID = "DESTNODEID";
  private static final String SRCID = "SRCID";
  private static final String REASON = "reason";
  /**
   * Confirm callback id raised when a jump fails because the process is suspended.
   */
  private static final String JUMPSUSPEND = "jumpSuspend";


  /**
   * Toolbar item keys; most of these literals also appear in BUTTONS, which switches them as a
   * group.
   */
  private static final String BAR_ERROR_MESSAGE = "barerrormessage";
  private static final String BAR_SUSPEND = "suspend";
  private static final String BAR_REVOKE_SUSPEND = "barrevokesuspend";
  private static final String DYNAMIC_UPDATE_PROCINST = "updateprocinst";
  private static final String ABANDON = "feiqi";
  private static final String CURTASK = "curtask";
  private static final String BAR_PROCESS_SALUTION = "barprocesssalution";
  private static final String TRANSFERLOG = "transferlog";
  private static final String SKIP = "skip";
  private static final String BTNBILL = "btnbill";
  
  /**
   * Reloads the chart in precomputation mode by setting ISPRECOMPUTATOR on the show parameter.
   */
  protected static final String BTNPRECOMPUTATOR = "barprecomputator";
  
  private static final String BTNIMMEDIATE = "immediate";
  
  private static final String BTNOPERATELOG ="baroperatelog";
  
  /**
   * Confirm callback id whose Yes answer is passed to abandonConfirm.
   */
  private static final String CONFIRMABANDONFROMSHARED = "confirmAbandonFromShared";
  
  private static final String BTN_EXPORTIMAGE = "exportimage";
  private static final String  BTN_REFRESH = "refresh";
  private static final String  BTN_CLOSE = "close";

  private static final String TOOLBAR = "toolbarap";
  private static final String WORKFLOW_DESIGNER = "workflowdesigner";
  /**
   * Model field holding the displayed instance id as a string; every instance-based action parses
   * it with Long.valueOf.
   */
  protected static final String PROCINSTID = "procinstid";
  private static final String ISPRECOMPUTATOR = "isPreComputator";
  private static final String ISIMMEDIATE = "isImmediate";
  private static final String PROCDEFID = "procDefId";

  /**
   * Page cache key for a JSON map from instance id to the page id of its opened operation log
   * list.
   */
  private static final String KEY_OPENED_LOG_LIST_ID = "openedLogIds";

  private static final String VARIABLES = "variables";
  private static final String BACKTOPARENTPROCESS = "backtoparentprocess";

  /**
   * Page cache flag ("true") set in setUpShowButtons, read by switchButtonVisibility and cleared
   * in beforeClosed.
   */
  protected static final String SHOWADMINBUTTONS = "showAdminButtons";
  private static final String BTN_ABANDONBILL = "abandonbill";

  protected static final String BTN_VIEWBILLRELATION = "viewbillrelation";
  
  /**
   * Memo of historic instances keyed by instance id, filled by getHisProInstById and
   * getLatestProcInstId. A null result is stored too, but get cannot tell it apart from a miss, so
   * the next call queries again. Nothing in this class removes entries.
   */
  Map<Long, HistoricProcessInstanceEntity> hisProInstMap = new HashMap<>(2);
  private static final String BARITEMAP = "baritemap";
  /**
   * Admin buttons hidden as one group when the instance has ended, and shown as one group by
   * switchButtonVisibility when it has not.
   */
  protected static String[] BUTTONS = new String[]{"barerrormessage", "suspend","barrevokesuspend","updateprocinst","feiqi",
      "curtask","barprocesssalution","transferlog","skip",BTNOPERATELOG,BARITEMAP};

  protected static final String BARVIEWAPPROVALRECORD = "barviewapprovalrecord";
  /**
   * A cached "false" hides the approval record button; setPageCacheForApprovalRecord writes it and
   * updateProcInstId removes it after use.
   */
  private static final String PAGECACHEKEY_SHOW_VIEW_APPROVAL_RECORD = "showViewApprovalRecord";
  
  private static final String PARTICIPANT_PARSELOG="participantparselog"; 
  
  private static final String ADDRESS_PARSE_LOG="addressparselog";
  
  private static final String COND_PARSE_PROCEDURE="condparseprocedure";
  	
  /**
   * Checks whether the user may view a parent instance before goBackToParentProcessLocal shows it;
   * it needs the view set in initialize.
   */
  private ViewFlowChartPermComponent viewFlowChartPermComponent = new ViewFlowChartPermComponent();
  
  @Override
  public void afterCreateNewData(EventObject e)
  {
	Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
    // An embedded page (isIframe "1") has no close button.
    if ("1".equals(params.get("isIframe"))) {
      getView().setVisible(Boolean.FALSE, new String[] { "close" });
    }
    // Only whitelisted custom params with non-null values are copied to the page cache as strings.
    // Later cache reads, such as the isIframe check in setUpShowButtons, see only keys that passed
    // this filter.
    for (Map.Entry<String, Object> entry: params.entrySet()) {
      if (TrdDataSourceProcessUtil.viewFlowChatParamWhiteList.contains(entry.getKey()) && entry.getValue() != null) {
        getView().getPageCache().put(entry.getKey(), entry.getValue().toString());
      }
    }
    super.afterCreateNewData(e);
  }

  @Override
  public void initialize()  {
    super.initialize();
    // Without this registration, toolbar clicks never reach itemClick.
    addItemClickListeners(new String[]{ "toolbarap" });
    viewFlowChartPermComponent.setView(getView());
  }

  /**
   * Toggles the buttons that depend on the process type. A BizFlow instance shows abandon-bill,
   * disables skip and shows the bill relation button; any other type, including null when the
   * instance is missing, does the reverse.
   */
  private void controlVisibleBizBillBtns(Long procInstId) {
    String workFlowType = getWorkFlowType(procInstId);
    boolean isBizFlow = ProcessType.BizFlow.name().equals(workFlowType);
    logger.debug(String.format("WorkflowViewFlowchartPlugin controlVisibleBizBillBtns isBizFlow is %s",workFlowType));
    if (isBizFlow) {
      getView().setVisible(Boolean.TRUE,new String [] {BTN_ABANDONBILL});
      getView().setEnable(Boolean.FALSE,new String [] {SKIP});
    } else {
      getView().setVisible(Boolean.FALSE,new String [] {BTN_ABANDONBILL});
      getView().setEnable(Boolean.TRUE,new String [] {SKIP});
    }
    // Cached as "true" or "false" for setPageCacheForApprovalRecord, which may run during a later
    // call.
    getPageCache().put("isBizFlow", String.valueOf(isBizFlow));
    getView().setVisible(isBizFlow, new String[] { BTN_VIEWBILLRELATION });
    //只有从新首页和列表打开时才显示“导航地图”
    String parentFormId = getView().getFormShowParameter().getParentFormId();
    // This only ever hides the map. When setUpShowButtons runs, showAdminPermButton has already
    // made the map visible by permission, and this later hide wins for other parent forms.
    if (!WF_APPHOME_NEW.equals(parentFormId) && !"bpm_apphome_grid".equals(parentFormId)) {
      getView().setVisible(Boolean.FALSE, new String[] { BARITEMAP });
    }
  }

  @Override
  public void itemClick(ItemClickEvent evt) {
    super.itemClick(evt);
    // Archive routing is added to the view before any action runs.
    ArchiveFormService.create().injectArchiveRouteInfo(getView());
    String key = evt.getItemKey();
    // Export is handled before the instance id check, so it also works when only a definition
    // chart is shown and procinstid is empty.
    if (BTN_EXPORTIMAGE.equals(key)) {
      exportImage();
      return;
    }
    List<Long> procInstIds = new ArrayList<>(1);
    // Every other action needs an instance; with an empty model field the click does nothing.
    if (WfUtils.isEmpty((String)getModel().getValue("procinstid"))) {
      return;
    }
    Long procInstId =  Long.valueOf((String)getModel().getValue("procinstid"));
    procInstIds.add(procInstId);
    switch (key) {
      // The flags stay on the show parameter, so a later plain refresh keeps the mode;
      // getDesignerInitDataByProcInstId reads them back during refreshPage.
      case BTNPRECOMPUTATOR:
        getView().getFormShowParameter().setCustomParam(ISPRECOMPUTATOR, Boolean.TRUE);
        getView().getFormShowParameter().setCustomParam(ISIMMEDIATE, Boolean.FALSE);
        refreshPage();
        break;
      // Immediate mode sets both flags to true, unlike plain precomputation, where isImmediate is
      // false.
      case BTNIMMEDIATE:
        getView().getFormShowParameter().setCustomParam(ISPRECOMPUTATOR, Boolean.TRUE);
        getView().getFormShowParameter().setCustomParam(ISIMMEDIATE, Boolean.TRUE);
        refreshPage();
        break;
      case BTN_REFRESH:
        refreshPage();
        break;
      case BAR_ERROR_MESSAGE:
        ProcessInstancePluginUtil.openErrorMSGList(procInstIds,this.getView());
        break;
      // Only asks for confirmation; confirmCallBack handles a Yes answer under the same key by
      // calling confirmSuspend.
      case BAR_SUSPEND:
        ProcessInstancePluginUtil.suspend(getView(),procInstIds);
        break;
      // Revoking changes the suspension state, so the page is refreshed to rebuild the button
      // states.
      case BAR_REVOKE_SUSPEND:
        ProcessInstancePluginUtil.revokeSuspend(getView(),procInstIds);
        refreshPage();
        break;
      case DYNAMIC_UPDATE_PROCINST:
        ProcessInstancePluginUtil.updateProcInst(getView(),procInstIds);
        break;
      // The plugin is passed as listener; confirmCallBack (ABANDON) and closedCallBack
      // (wf_abandon, wf_adminabandon_option) complete the flow.
      case ABANDON:
        ProcessInstancePluginUtil.abandon(getView(),procInstId,this);
        break;
      case BTN_ABANDONBILL:
        ProcessInstancePluginUtil.abandonBill(getView(),procInstId,this);
        break;
      case CURTASK:
        ProcessInstancePluginUtil.viewCurrentTask(getView(),procInstIds);
        break;
      case BAR_PROCESS_SALUTION:
        ProcessInstancePluginUtil.showProcessConfiguration(getView(),procInstId);
        break;
      case TRANSFERLOG:
        ProcessInstancePluginUtil.showTransferLog(getView(),procInstIds);
        break;
      // The node picker closes back into closedCallBack under "wf_skipnode" with the target node
      // and reason.
      case SKIP:
        ProcessInstancePluginUtil.skip(getView(),procInstIds,this);
        break;
      case BACKTOPARENTPROCESS:
        gobackToParentProcess();
        break;
      case BTNOPERATELOG:
    	  showOperateLog();
    	  break;
      case BTN_VIEWBILLRELATION:
        BizFlowPluginUtil.openBillRelationGraph(procInstId, getView());
        break;
      case BARVIEWAPPROVALRECORD:
        // The bill id comes from the billId custom param first. Only when that is empty is the
        // business key of the historic instance used, and any missing step ends with the same "no
        // approval record" tip.
        String businessKey = (String)getView().getFormShowParameter().getCustomParam("billId");
        if (WfUtils.isEmpty(businessKey)) {
          WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
          HistoricProcessInstanceEntity processInstance = wfService.getHistoryService()
              .getHistoricProcessInstance(procInstId);
          if (null == processInstance) {
            logger.debug(
                    "kd.bos.workflow.design.plugin.WorkflowViewFlowchartPlugin.itemClick viewapprovalrecord processInstanceentity is null and procInstId is : " + procInstId);
            getView().showTipNotification(ResManager.loadKDString("该单据没有流程审批记录。", "ViewApprovalRecordOp_3", "bos-wf-formplugin", new Object[0]));
            return;
          }
          businessKey = processInstance.getBusinessKey();
          if (WfUtils.isEmpty(businessKey)) {
            logger.debug("kd.bos.workflow.design.plugin.WorkflowViewFlowchartPlugin.itemClick viewapprovalrecord businessKey is null.");
            getView().showTipNotification(ResManager.loadKDString("该单据没有流程审批记录。", "ViewApprovalRecordOp_3", "bos-wf-formplugin", new Object[0]));
            return;
          } 
        } 
        // entityName may be absent; the result is then left to getApprovalRecordOpParameter, and a
        // null parameter shows the tip below.
        String entityNumber = (String) getView().getFormShowParameter().getCustomParam("entityName");
        FormShowParameter parameter = OperateForWorkflowUtil.getApprovalRecordOpParameter(businessKey,
            entityNumber, getView());
        if (null == parameter) {
          logger.debug(
              "kd.bos.workflow.design.plugin.WorkflowViewFlowchartPlugin.itemClick viewapprovalrecord parameter is null.");
          getView().showTipNotification(ResManager.loadKDString("该单据没有流程审批记录。", "ViewApprovalRecordOp_3", "bos-wf-formplugin", new Object[0]));
          return;
        } 
        ViewFlowchartUtil.showOperatePageForWorkflow(getView(),parameter,null);
        break;
      case PARTICIPANT_PARSELOG:
    	ProcessInstancePluginUtil.viewParticipantparseLogList(getView(),procInstIds);
    	break;
      case ADDRESS_PARSE_LOG:
    	showAddressProcedureLog(procInstId);
        break;
      case COND_PARSE_PROCEDURE:
    	showCondParseLog(procInstId);
    	break;
      default:
        break;
    }
  }

  /**
   * Opens the address procedure view with no records and empty entity and bill keys.
   */
  private void skipToAddressProcedureView() {
    toAddressProcedureView(new ArrayList<>(0),"","");
  }

   
  /**
   * A null id opens an empty view. Otherwise the running instance is preferred and the historic
   * one is used when it is no longer running.
   */
  private void showAddressProcedureLog(Long id) {
	  if (id == null)	{
		  skipToAddressProcedureView();
		  return;
	  }
	  String billNo = "";
	  String businessKey = "";
	  String billNoOrBusinessKey = "";
	  String entityNumber = "";
	  ExecutionEntity processInstance = getRuntimeService().getProcessInstance(id);
	  if (processInstance != null)	{
		  billNo = processInstance.getBillNo();
		  businessKey = processInstance.getBusinessKey();
		  entityNumber = processInstance.getEntityNumber();
	  } else {
		  HistoricProcessInstanceEntity historicProcessInstance = getHistoryService().getHistoricProcessInstance(id);
		  billNo = historicProcessInstance.getBillNo();
		  businessKey = historicProcessInstance.getBusinessKey();
		  entityNumber = historicProcessInstance.getEntitynumber();
	  }
	  // The bill number wins over the business key; for example, billNo "" and businessKey "123"
	  // gives "123" as the lookup key.
	  if (StringUtils.isNotEmpty(billNo)) {
		  billNoOrBusinessKey = billNo;
	  } else {
		  billNoOrBusinessKey = businessKey;
	  }
	  // Each parse log entity is mapped to a view object, and the list is handed over as JSON.
	  List<RuntimeParseLogEntity> result = getRuntimeService().findAddressParseLog(entityNumber, billNoOrBusinessKey);
	  List<AddressProcedureVo> collect = result.stream().map(AddressProcedureVo::fromEntity).collect(Collectors.toList());
	  toAddressProcedureView(collect,entityNumber,billNoOrBusinessKey);
  }
  
  private void toAddressProcedureView(List<AddressProcedureVo> vos,String entityNumber,String billNo) {
	  FormShowParameter param = new FormShowParameter();
	  param.setFormId("wf_log_addressprocedure");
	  param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
	  // The target form receives the records as a JSON string in "vo", not as objects.
	  param.setCustomParam("vo", SerializationUtils.toJsonString(vos));
	  param.setCustomParam("entitynumber", entityNumber);
	  param.setCustomParam("billno", billNo);
	  String caption = ResManager.loadKDString("流程寻址过程", "WorkflowProcessInstancePlugin_60", "bos-wf-formplugin", new Object[0]);
	  param.setCaption(caption);
	  getView().showForm(param);
  }
  
  /**
   * Works like showAddressProcedureLog but queries no logs here: it passes only the entity number
   * and key, and the target form loads the data. If neither a running nor a historic instance is
   * found, both values stay empty strings.
   */
  public void showCondParseLog(Long id){
	  if(id==null){
		  toConditionParseProcedureView("","");
		  return ;
	  }
	  String businessKey = "";
	  String entityNumber="";
	  String billNo="";
	  ExecutionEntity processInstance = getRuntimeService().getProcessInstance(id);
	  if(processInstance==null){
		  HistoricProcessInstanceEntity historicProcessInstance = getHistoryService().getHistoricProcessInstance(id);
		  if(historicProcessInstance!=null){
			  businessKey = historicProcessInstance.getBusinessKey();
			  entityNumber= historicProcessInstance.getEntitynumber();
			  billNo=historicProcessInstance.getBillNo();
		  }
	  }else{
		  businessKey= processInstance.getBusinessKey();
		  entityNumber = processInstance.getEntityNumber();
		  billNo = processInstance.getBillNo();
	  }
	  String billNoOrBusinessKey = "";
	  if(StringUtils.isEmpty(billNo)){
		  billNoOrBusinessKey=businessKey;
	  }else{
		  billNoOrBusinessKey=billNo;
	  }
	  toConditionParseProcedureView(entityNumber,billNoOrBusinessKey);
  }
  
  public void toConditionParseProcedureView(String entityNumber,String billNoOrBusinessKey) {
	  FormShowParameter param = new FormShowParameter();
	  param.setFormId("wf_condparseprocedure");
	  param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
	  param.setCustomParam("entitynumber", entityNumber);
	  param.setCustomParam("billnoorbusinesskey", billNoOrBusinessKey);
	  getView().showForm(param);
  }  
  
  /**
   * 导出流程图片
   */
  private void exportImage()
  {
    // The file name defaults to the localized chart caption and is replaced by the definition key
    // when a definition can be resolved.
    String fileName =
        ResManager.loadKDString("流程图", "WorkflowViewFlowchartPlugin_12", "bos-wf-formplugin", new Object[0]);
    FormShowParameter parameter = getView().getFormShowParameter();
    String procInstId = (String) getModel().getValue(PROCINSTID);
    Long processDefinitionId = null;
    if (WfUtils.isNotEmpty(procInstId)) {
      // Only processDefinitionId is loaded; the instance's definition takes priority over the
      // procDefId custom param.
      HistoricProcessInstanceEntity procInst = (HistoricProcessInstanceEntity) getRepositoryService()
          .findEntityById(Long.valueOf(procInstId), "wf_hiprocinst",
              "processDefinitionId");
      if (procInst != null)
      {
        processDefinitionId = procInst.getProcessDefinitionId();
      }
    }
    if (processDefinitionId == null) {
      String procDefId = (String) parameter.getCustomParam(PROCDEFID);
      if (WfUtils.isNotEmpty(procDefId)) {
        processDefinitionId = Long.valueOf(procDefId);
      }
    }
    if (processDefinitionId != null) {
      ProcessDefinitionEntity procDef = (ProcessDefinitionEntity) getRepositoryService()
          .findEntityById(processDefinitionId,
              "wf_processdefinition", "key");
      fileName = procDef.getKey();
    }
    WorkflowDesigner designer = (WorkflowDesigner) getView().getControl(WORKFLOW_DESIGNER);
    designer.exportImage(getView(), fileName);
  }

  private void showOperateLog() {
	  // Guarded by the same permission item that controls the error-message and transfer-log
	  // buttons; the button itself is always visible.
	  if(!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), getPermissionAppId(), getPermissionEntity(),"47150e89000000ac")){
		  getView().showTipNotification(ResManager.loadKDString("您没有“操作日志”的查询权限。","WorkflowTCDataPlugin_31","bos-wf-formplugin" ));
		  return;
	  }
	  
	  Long procInstId = Long.valueOf((String) getModel().getValue(PROCINSTID));
	  // Reuses a list tab already opened for this instance. For example, the first click for
	  // instance 100 stores {"100":"pageA"}, and a second click finds pageA still open and
	  // activates it instead of opening another tab.
	  String ids = getPageCache().get(KEY_OPENED_LOG_LIST_ID);
	  Map<String, String> idsMap = (ids != null) ? SerializationUtils.fromJsonString(ids, Map.class) : new HashMap<>();
	  String idStr = String.valueOf(procInstId);
	  String pageId = null;
	  IFormView openedView = null;
	  // The assignments inside the condition fetch the page id and then the live view; if that
	  // page was closed, a new list is opened and replaces the map entry.
	  if (((pageId = idsMap.get(idStr)) != null) && ((openedView = getView().getView(pageId)) != null)) {
		  openedView.activate();
		  getView().sendFormAction(openedView);
	  } else {
		  String openBillFormId="wf_operationlog";
		  // An instance with an end time in wf_hiprocinst has its log in the historic log entity
		  // instead of the runtime one.
		  boolean flag=QueryServiceHelper.exists("wf_hiprocinst", new QFilter[] {new QFilter("id", "=", procInstId),new QFilter("endtime", "is not null", null)});
		  if(flag){
			  openBillFormId="wf_hioperationlog";
		  }
		  QFilter qFilter =new QFilter("procinstid", "=", procInstId);
		  ListShowParameter parameter = new ListShowParameter();  
		  parameter.setBillFormId(openBillFormId);  
		  parameter.setFormId("bos_list");  
		  ListFilterParameter listFilterParameter=new ListFilterParameter();
		  listFilterParameter.setFilter(qFilter);
		  parameter.setListFilterParameter(listFilterParameter);
		  parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		  getView().showForm(parameter);
		  // The page id is read after showForm and saved back to the cache, so the next click can
		  // find this tab.
		  idsMap.put(idStr, parameter.getPageId());
		  getPageCache().put(KEY_OPENED_LOG_LIST_ID, SerializationUtils.toJsonString(idsMap));
	  }
  }
  
  /**
   * 打开父流程流程图
   */
  private void gobackToParentProcess(){
    Long procInstId = Long.valueOf((String)getModel().getValue(
            PROCINSTID));
    // A cross-tenant "sub" record means the parent lives elsewhere, and its handler opens it.
    // Otherwise the parent is shown in this page and the buttons are rebuilt for it.
    HistoricTrdDataSourceRecordEntity trdSource = TrdDataSourceProcessUtil.getTrdDataSourceProcessInfo(procInstId, "sub");
    if (trdSource != null) {
      CrossTenantInformationHelper.getCrossTenantViewFlowChartHandler(null,  trdSource.getSourceType()).openCrossTenantParentViewFlowChart(this.getView(), trdSource);
    } else {
      Long parentProcInstId = getSuperProcInstId(procInstId);
      goBackToParentProcessLocal(parentProcInstId);
      // goBackToParentProcessLocal updates the model field on success, so this re-evaluates the
      // state of the parent.
      changeButtonState();
      getView().setVisible(!"false".equals(getPageCache().get(PAGECACHEKEY_SHOW_VIEW_APPROVAL_RECORD)), new String[] { BARVIEWAPPROVALRECORD });
    }
  }

  /**
   * Writes the approval record flag. BizFlow instances and pages opened from the two home forms
   * always get "false"; in every other case the caller's value is stored ("true" for a root
   * instance, "false" for a sub process).
   */
  private void setPageCacheForApprovalRecord(String cacheValue) {
      String parentFormId = getView().getFormShowParameter().getParentFormId();//上一级的打开该页面的父级页面标识（Id）
      Object isBizFlowObj = getPageCache().get("isBizFlow");
      // A missing cache entry counts as not BizFlow.
      boolean isBizFlow = null == isBizFlowObj ? false : Boolean.parseBoolean(isBizFlowObj.toString());
      if (isBizFlow || (WF_APPHOME_NEW.equals(parentFormId) || ("bpm_apphome_grid".equals(parentFormId)))) {
        getPageCache().put(PAGECACHEKEY_SHOW_VIEW_APPROVAL_RECORD, "false");
      }
      else{
    	  getPageCache().put(PAGECACHEKEY_SHOW_VIEW_APPROVAL_RECORD, cacheValue);
      }
  }

  @Override
  public Map<String, Object> getDesignerInitData(Map<String, Object> params){
    // procInstId is used only when it is a numeric string. For example, params {procInstId:"abc",
    // billId:"55"} falls back to the newest root instance for bill 55.
    Object id = params.get("procInstId");
    Long procInstId = null;
    if (WfUtils.isNotEmptyString(id) && StringUtils.isNumberString(id.toString())) {
      procInstId = Long.valueOf(id.toString());
    }else {
      // 根据单据ID获取流程实例ID
      procInstId = getLatestProcInstId(params.get("billId"));
    }
    if (WfUtils.isNotEmpty(procInstId)) {
      return getDesignerInitDataByProcInstId(procInstId, params);
    }else if (WfUtils.isEmpty(procInstId)) {   
      Long procDefId = null;
      // procDefId must also be numeric, and a value of 0 counts as absent; with no usable id, a
      // tip is shown and null is returned.
      if (WfUtils.isNotEmptyString(params.get("procDefId")) && StringUtils.isNumberString(params.get("procDefId").toString())) {
        procDefId = Long.valueOf(params.get("procDefId").toString());
      }
      if (procDefId != null && procDefId.longValue() != 0L) {
        return getDesignerInitDataByProcDefId(procDefId); 
      }
      getView().showTipNotification(ResManager.loadKDString("该单据未定义流程或不在流程中。","WorkflowViewFlowchartPlugin_2","bos-wf-formplugin" ));
      return null;
    }
    return null;
  }

  
  /**
   * 是否显示回到父流程的按钮
   */
  private void showBackToParentProcessButton(){
    // A root instance hides the back button and lets the approval record button show; a sub
    // process shows back and hides approval record, subject to setPageCacheForApprovalRecord.
    Long procInstId = Long.valueOf((String) getModel().getValue(PROCINSTID));
    Long superProcInstId = getSuperProcInstId(procInstId);
    if (WfUtils.isEmpty(superProcInstId)) {
      getView().setVisible(Boolean.FALSE, new String[] { BACKTOPARENTPROCESS });
      setPageCacheForApprovalRecord("true");
    } else {
      getView().setVisible(Boolean.TRUE, new String[] { BACKTOPARENTPROCESS });
      setPageCacheForApprovalRecord("false");
    }
  }


  /**
   * Rebuilds the enable state after a suspend change or a switch to another instance. The steps
   * run in order and a later step can disable a button an earlier one enabled, so the
   * suspend-participant check below has the last word on the update button.
   */
  private void changeButtonState(){
    Long procInstId = Long.valueOf((String) getModel().getValue(PROCINSTID));
    ExecutionEntity entity = getRuntimeService().getProcessInstance(procInstId);
    
    // An active running instance can be suspended and precomputed but not resumed or updated. A
    // missing runtime entity, which is what an ended instance gives, falls into the else branch.
    if ((entity != null) && (ManagementConstants.ACTIVE.getStateCode().equalsIgnoreCase(
        entity.getSuspensionState()))) {
      this.getView().setEnable(Boolean.FALSE,
          new String[] { BAR_REVOKE_SUSPEND, DYNAMIC_UPDATE_PROCINST });
      this.getView().setEnable(Boolean.TRUE,
          new String[] { BTNPRECOMPUTATOR, BTNIMMEDIATE,BAR_SUSPEND });
    } else {
      this.getView().setEnable(Boolean.TRUE,new String[] { BAR_REVOKE_SUSPEND });
      QFilter qFilter1 =
          new QFilter("processinstanceid", "=",
              procInstId);
      QFilter qFilter2 =
          new QFilter("type", "=",
              SuspendType.MANUALSUSPEND.getCode());
      QFilter qFilter3 =
          new QFilter("undosuspendtime", "is null",
              null);
      // Counts manual suspensions that have not been undone; updating is allowed only when the
      // count is 0.
      Long durations =
          getRepositoryService().getEntityCountByFilter(
              "wf_durationdetail", new QFilter[] {
                  qFilter1, qFilter2, qFilter3 });
      if (durations.longValue() == 0L) {
        this.getView().setEnable(Boolean.TRUE,new String[] { DYNAMIC_UPDATE_PROCINST });
      } else {
        this.getView().setEnable(Boolean.FALSE,
            new String[] { DYNAMIC_UPDATE_PROCINST });
      }
      this.getView().setEnable(Boolean.FALSE,
          new String[] { BTNPRECOMPUTATOR, BTNIMMEDIATE,BAR_SUSPEND });
    }
    setErrorMsgBtn(procInstId);
    //经营项目流程不能被冻结
    if(entity!=null && ProcessType.BizFlow.name().equals(entity.getProcessType())){
      getView().setEnable(Boolean.FALSE,new String [] {BAR_SUSPEND});
    }
    List<Long> procInstIds = new ArrayList<>(1);
    procInstIds.add(procInstId);
    if(ProcessInstancePluginUtil.isSuspendParticipantAvailable(procInstIds)){
      getView().setEnable(Boolean.FALSE,new String [] {DYNAMIC_UPDATE_PROCINST});
    }
  }

  /**
   * The error message button is enabled only while the instance has at least one dead-letter job
   * whose handler type is among the running job types.
   */
  private void setErrorMsgBtn(Long procInstId) {
    QFilter qFProcInstId = new QFilter("processInstanceId", "=", procInstId);
    QFilter qTypes = new QFilter("jobHandlerType", "in", Arrays.asList(RuntimeUtil.getRunningJobStr()));
    Long deadLetterJobs = getRepositoryService().getEntityCountByFilter("wf_deadletterjob", new QFilter[]{qFProcInstId, qTypes});
    if (deadLetterJobs.longValue() == 0L) {
      getView().setEnable(Boolean.FALSE, new String[] { BAR_ERROR_MESSAGE });
    } else {
      getView().setEnable(Boolean.TRUE, new String[] { BAR_ERROR_MESSAGE });
    }
  }

  /**
   * Each admin button's visibility is the current user's permission on the app and entity resolved
   * from the view, with one permission item per button.
   */
  private void showAdminPermButton(Long procInstId) {
    Long userId = RequestContext.get().getCurrUserId();
    getView().setVisible(PermissionServiceHelper
        .checkPermission(userId, getPermissionAppId(), getPermissionEntity(),"47150e89000000ac"),
        new String[] { BAR_ERROR_MESSAGE });
    getView().setVisible(PermissionServiceHelper
            .checkPermission(userId, getPermissionAppId(), getPermissionEntity(),"0YS1GTBP53D6"),
        new String[] { BAR_SUSPEND });
    getView().setVisible(PermissionServiceHelper
            .checkPermission(userId, getPermissionAppId(), getPermissionEntity(),"/8M3MNJNJZE5"),
        new String[] { BAR_REVOKE_SUSPEND });
    getView().setVisible(PermissionServiceHelper
            .checkPermission(userId, getPermissionAppId(), getPermissionEntity(),"018KF2ZNSR7J"),
        new String[] { DYNAMIC_UPDATE_PROCINST });
    getView().setVisible(PermissionServiceHelper
            .checkPermission(userId, getPermissionAppId(), getPermissionEntity(),"/8M3RG6213GO"),
        new String[] { ABANDON });
    getView().setVisible(PermissionServiceHelper
            .checkPermission(userId, getPermissionAppId(), getPermissionEntity(),"05VKOWGDW44="),
        new String[] { CURTASK });
    getView().setVisible(PermissionServiceHelper
            .checkPermission(userId,getPermissionAppId(),getPermissionEntity(),"Gap3Udfv29"),
        new String[] { BARITEMAP});
    // The solution button is visible with permission but disabled for one fixed definition id or
    // for a definition in "testing" state.
    boolean hasPermision=PermissionServiceHelper
        .checkPermission(userId, getPermissionAppId(), getPermissionEntity(),"/ENE0FKRAB0O");
    if (hasPermision) {
      getView().setVisible(Boolean.TRUE, new String[] { BAR_PROCESS_SALUTION });
      HistoricProcessInstanceEntity hisProInst = getHisProInstById(procInstId);
      Long procDefId = hisProInst.getProcessDefinitionId();
      if ("886006942529487872".equals(String.valueOf(procDefId))
          || isAutoTestVersion(procInstId)) {
        getView().setEnable(Boolean.FALSE, new String[] { BAR_PROCESS_SALUTION });
      } else {
        getView().setEnable(Boolean.TRUE, new String[] { BAR_PROCESS_SALUTION });
       }
    }else {
      getView().setVisible(Boolean.FALSE, new String[] { BAR_PROCESS_SALUTION });
    }
    getView().setVisible(PermissionServiceHelper
            .checkPermission(userId, getPermissionAppId(), getPermissionEntity(),"47150e89000000ac"),
        new String[] { TRANSFERLOG });
    getView().setVisible(PermissionServiceHelper
        .checkPermission(userId, getPermissionAppId(), getPermissionEntity(),"/8M3P61RNHXZ"),
        new String[] { SKIP });
    // The operation log button is always shown; its permission is checked on click in
    // showOperateLog.
    getView().setVisible( Boolean.TRUE, new String[] { BTNOPERATELOG });
  }

  public void refreshPage(){
    // Rebuilds the whole chart for the current model instance; a deleted historic instance stops
    // with an error.
    Long procInstId =Long.valueOf((String) getModel().getValue("procinstid"));
    HistoricProcessInstanceEntity processInstance = getHisProInstById(procInstId);
    if (null == processInstance){
      getView().showErrorNotification(ResManager.loadKDString("流程已删除。 ","WorkflowViewFlowchartPlugin_7","bos-wf-formplugin" ));
      return;
    }
    Object viewModeParam = null;
    IFormView parentView = getView().getParentViewNoPlugin();
    if (parentView != null && parentView.getPageCache() != null) {
      viewModeParam = parentView.getPageCache().get("viewMode");
    }
    WorkflowDesigner designer = (WorkflowDesigner) getControl("workflowdesigner");
    // In the parent's "rough" view mode, the designer is only asked to show the rough chart, and
    // the page update and data rebuild below are skipped.
    if ("rough".equals(viewModeParam)){
      Map<String, Object> params = new HashMap<>();
      params.put("procInstId", getModel().getValue(PROCINSTID));
      designer.showFlowchart("rough", params);
      return;
    }
    getView().updateView();
    
    Map<String,Object> params = new HashMap<>();
    params.put("procInstId", getModel().getValue(PROCINSTID));
    try
    {
      // Designer record state is cleared before new data is opened.
      designer.cleanRecordsState();
      // getDesignerInitData also re-runs setUpShowButtons, so the buttons are rebuilt along with
      // the data.
      Map<String,Object> initData = getDesignerInitData(params);
      if (initData != null) {
        String variables = getPageCache().get("variables");
        // Variables cached by updateProcInstId are merged in, and procInstId is then put back so a
        // merged value cannot replace the current instance id.
        if (WfUtils.isNotEmpty(variables)) {
          Map<String,Object> data = (Map<String,Object>) SerializationUtils.fromJsonString(variables, Map.class);
          initData.putAll(data); 
          initData.put("procInstId", getModel().getValue(PROCINSTID));
        } 
        designer.open("WorkflowModel", initData);
      } 
    } catch (Exception e) {
      log.error(WfUtils.getExceptionStacktrace(e));
      getView().showErrorNotification(
          String.format(ResManager.loadKDString("获取流程流转信息出错，原因：%s。",
              "WorkflowViewFlowchartPlugin_1", "bos-wf-formplugin",
              new Object[0]), new Object[] { e.getMessage() }));
      return;
    } 
  }

  @Override
  public void closedCallBack(ClosedCallBackEvent e) {
    super.closedCallBack(e);
    Object returnData = e.getReturnData();
    String id = null;
    // The skip dialog returns a map with the target node "id", the source "srcId" and a "reason"
    // map of locale to text.
    if (("wf_skipnode".equalsIgnoreCase(e.getActionId())) && 
            (returnData instanceof Map)) {
         Map<String,Object> ret = (Map<String,Object>)returnData;
          if ((ret == null) || (ret.isEmpty())) {
            return;
          }
          Long pk =Long.valueOf((String) getModel().getValue(PROCINSTID));
          
          if (pk == null) {
            return;
          }
          
          Map<String,Object> obj = ret;
          
          String destId = (String)obj.get("id");
          
          String srcId = (String)obj.get("srcId");
          
          Map<String,String> reason = (Map<String,String>)ret.get("reason");
          
          WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
          
          try
          { 
            // The jump values are cached before the call, so that if it fails on a suspended
            // process, the confirm path can replay the jump through skipSuspend.
            getPageCache().put(CURSELPROCESSINSTANCEID, String.valueOf(pk));
              
            getPageCache().put(DESTNODEID, destId);
              
            getPageCache().put(SRCID, srcId);
            
            getPageCache().put(REASON, SerializationUtils.toJsonString(reason));
            
            wfService.getManagementService().jumpToNode(pk.longValue(), destId, false, srcId,
              LocaleString.fromMap(reason));
            WfUtils.addOpLogByAppId(getPermissionAppId(), getPermissionEntity(), SKIP,
                            new MultiLangEnumBridge("跳转", "JumpToNodeCmd_4", "bos-wf-engine"),
                            new MultiLangEnumBridge("流程实例Id[%1$s]%2$s", "JumpToNodeCmd_5", "bos-wf-engine"),
                            new Object[] { pk, destId });
                    
             this.getView().showSuccessNotification(
                        ResManager.loadKDString("跳转成功。", "WorkflowViewFlowchartPlugin_5", "bos-wf-formplugin", new Object[0]),Integer.valueOf(3000));
             // On success the cached jump keys are removed, so no later confirmation can replay
             // this jump.
             getPageCache().remove(CURSELPROCESSINSTANCEID);
             getPageCache().remove(DESTNODEID);
             getPageCache().remove(SRCID);
           }catch (Exception e1){
             // Suspend-related error codes ask the user whether to continue, under JUMPSUSPEND,
             // and keep the cached values. Other codes and non-KD exceptions show the error and
             // clear the instance and node keys. A KDException without a code shows nothing.
             if (e1 instanceof KDException) {
               ErrorCode code = ((KDException)e1).getErrorCode();
               if (code != null) {
                 if (!WFErrorCode.processSuspendSimple().equals(code) && 
                   !WFErrorCode.processSuspend().equals(code)) {
                   this.getView()
                   .showErrorNotification(
                                  String.format(ResManager.loadKDString("跳转失败，原因：%s",
                                  "WorkflowViewFlowchartPlugin_6", "bos-wf-formplugin",
                                  new Object[0]), new Object[] { e1.getMessage() }));
                   getPageCache().remove(CURSELPROCESSINSTANCEID);
                   getPageCache().remove(DESTNODEID);
                 } else {
                   this.getView().showConfirm(e1.getMessage(), MessageBoxOptions.YesNo, new ConfirmCallBackListener(JUMPSUSPEND));
                 }
               }
             } else {
                   this.getView()
                    .showErrorNotification(
                            String.format(ResManager.loadKDString("跳转失败，原因：%s",
                                    "WorkflowViewFlowchartPlugin_6", "bos-wf-formplugin",
                                    new Object[0]), new Object[] { e1.getMessage() }));
               getPageCache().remove(CURSELPROCESSINSTANCEID);
               getPageCache().remove(DESTNODEID);
             }
           } 
         } 
          else if ("wf_abandon".equalsIgnoreCase(e.getActionId()) && (returnData != null)) {
                 this.getView().showSuccessNotification(WFMultiLangConstants.getAbandonCauseSuccess());
         } else if ("wf_adminabandon_option".equals(e.getActionId())) {
               id= (String) getModel().getValue(PROCINSTID);
               ProcessInstancePluginUtil.adminAbandonOpionCallback(this.getView(),id,returnData);
         } 
     }
  @Override
  public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    super.confirmCallBack(messageBoxClosedEvent);
    String id =(String) getModel().getValue(PROCINSTID);
    String callBackId = messageBoxClosedEvent.getCallBackId();
    // Only a Yes answer acts; any other result leaves the page unchanged.
    if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) { 
      switch (callBackId){
        case ABANDON:
          ProcessInstancePluginUtil.realAbandon(this.getView(),id);
          break;
        case JUMPSUSPEND:
          // Replays the jump stored in the page cache by closedCallBack.
          ProcessInstancePluginUtil.skipSuspend(this.getView(),getPageCache());
          break;
        case BAR_SUSPEND:
          if (!WfUtils.isEmpty(id)) {
            List<Long> pkValues = new ArrayList<>();
            pkValues.add(Long.valueOf(id));
            ProcessInstancePluginUtil.confirmSuspend(this.getView(),pkValues,false,this);
          }
          break;
        case CONFIRMABANDONFROMSHARED:
          ProcessInstancePluginUtil.abandonConfirm(this,this.getView());
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void updateProcInstId(String procInstId, Map<String, Object> data) {
    // The designer switched to another instance. Its variables are cached as JSON so refreshPage
    // can merge them back in.
    getModel().setValue(PROCINSTID, procInstId);
    getPageCache().put("variables", SerializationUtils.toJsonString(data));
    // setPageCacheForApprovalRecord inside this call reads the isBizFlow value cached by an
    // earlier controlVisibleBizBillBtns call, since this method refreshes that value only a few
    // steps later.
    showBackToParentProcessButton();
    switchButtonVisibility(Long.valueOf(procInstId));
    changeButtonState();
    controlVisibleBizBillBtns(Long.valueOf(procInstId));
    getView().setVisible(!"false".equals(getPageCache().get(PAGECACHEKEY_SHOW_VIEW_APPROVAL_RECORD)), new String[] { BARVIEWAPPROVALRECORD });
    // The flag is used once and removed, so it cannot hide the button on a later, unrelated
    // update.
    getPageCache().remove(PAGECACHEKEY_SHOW_VIEW_APPROVAL_RECORD);
  }

  private void showPrecomputatorButton(Long procInstId) {
    // Precomputation is hidden for test-plan runs, ended instances and BizFlow instances.
    if(isAutoTest(procInstId) || isTerminate(procInstId) || ProcessType.BizFlow.name().equals(getWorkFlowType(procInstId))) {
      getView().setVisible(Boolean.FALSE,new String[] {BTNPRECOMPUTATOR});
    }else {
      getView().setVisible(Boolean.TRUE,new String[] {BTNPRECOMPUTATOR});
    }
  }

  protected void switchButtonVisibility(Long procInstId) {
    showPrecomputatorButton(procInstId);
    // The admin group is touched only when admin buttons were turned on by setUpShowButtons.
    if ("true".equals(getPageCache().get(SHOWADMINBUTTONS))) {
      if(isTerminate(procInstId)){
        getView().setVisible(Boolean.FALSE, BUTTONS);
      }else{
        getView().setVisible(Boolean.TRUE, BUTTONS);
      }
    }
  }
  @Override
  public void handleCustomEvent(String type, Map<String, Object> param)  {
    // Same export as the toolbar item, triggered from inside the designer.
    if("downloadFlowChart".equals(type)) {
      exportImage();
    }
  }

  @Override
  public void beforeClosed(BeforeClosedEvent e)
  {
    super.beforeClosed(e);
    // Clears the admin flag so it does not carry over to the next opening of this page.
    getPageCache().remove(SHOWADMINBUTTONS);
  }

  private String getPermissionAppId() {
    return ProcessInstancePluginUtil.getPermissionAppId(getView());
  }
  private String getPermissionEntity() {
    return ProcessInstancePluginUtil.getPermissionEntity(getView());
  }
  /**
   * Loads the full wf_hiprocinst entity once per id and reuses it; it may return null for an
   * unknown id.
   */
  private HistoricProcessInstanceEntity getHisProInstById(Long procInstId) {
    HistoricProcessInstanceEntity hisProInst = hisProInstMap.get(procInstId);
    if (hisProInst == null) {
      hisProInst = (HistoricProcessInstanceEntity) getRepositoryService()
        .findEntityById(procInstId, "wf_hiprocinst");
      hisProInstMap.put(procInstId, hisProInst);
    }
    return hisProInst;
  }

  private String getWorkFlowType(Long procInstId) {
    HistoricProcessInstanceEntity procInstEntity = getHisProInstById(procInstId);
    if (procInstEntity == null) {
      return null;
    }
    return procInstEntity.getProcessType();
  }

  /**
   * True when the definition's enable value is "testing"; a missing instance gives false.
   */
  private boolean isAutoTestVersion(Long procInstId) {
    HistoricProcessInstanceEntity procInstEntity = getHisProInstById(procInstId);
    if (procInstEntity == null) {
      return false;
    }
    Long defId = procInstEntity.getProcessDefinitionId();
    ProcessDefinitionEntity procDefEntiy = (ProcessDefinitionEntity) getRepositoryService()
        .findEntityById(defId, "wf_processdefinition", "enable");
    return "testing".equals(procDefEntiy.getEnable());
  }

  /**
   * A test-plan id on the instance marks it as an automated test run.
   */
  private boolean isAutoTest(Long procInstId) {
    HistoricProcessInstanceEntity procInstEntity = getHisProInstById(procInstId);
    if (procInstEntity == null) {
      return false;
    }
    return WfUtils.isNotEmpty(procInstEntity.getTestingPlanId());
  }

  /**
   * 是否有结束时间
   */
  private boolean isTerminate(Long procInstId) {
    HistoricProcessInstanceEntity procInstEntity = getHisProInstById(procInstId);
    if (procInstEntity == null) {
      return false;
    }
    // An end time marks the instance as finished; a missing instance counts as not finished.
    return procInstEntity.getEndTime() != null;
  }

  /**
   * 查看流程图
   */
  private Map<String, Object> getFlowchartInitData(Long procInstId) {
    // Passes the memoized historic entity, not the id, to the repository service.
    return getRepositoryService().getFlowchartInitDataByProcInstId(getHisProInstById(procInstId));
  }

  private Map<String, Object> getFlowchartInitData(Long procInstId, Boolean isPreComputator, Boolean isImmediate) {
    return getRepositoryService().getFlowchartInitDataByProcInstId(isPreComputator, isImmediate, getHisProInstById(procInstId));
  }

  private Map<String, Object> getFlowchartInitDataByProcDefId(Long procDefId) {
    return getRepositoryService().getFlowchartInitDataByProcDefId(procDefId);
  }

  private Map<String, Object> getFlowchartInitDataByProcDefId(Long procDefId, DynamicObject billObj) {
    return getRepositoryService().getFlowchartInitDataByProcDefId(procDefId, billObj);
  }

  /**
   * Chooses the newest root instance of the bill: matching business key, excluding end type "20",
   * no super process, sorted by createDate descending. For example, with two root instances for
   * the bill, the later one wins. It is cached so the button checks that follow reuse it without
   * another query.
   */
  private Long getLatestProcInstId(Object billId) {
    if (WfUtils.isNotEmptyString(billId)) {
      QFilter[] hisProcInstfilters = new QFilter[] {
              new QFilter("businessKey", "=", billId.toString())
              , new QFilter("endType", "!=", "20")
              , new QFilter("superProcessInstanceId", "=", 0)
      };
      String orderBy = String.format("%s desc", "createDate");
      List<HistoricProcessInstanceEntity> hisProcEntities = getRepositoryService()
              .findEntitiesByFilters("wf_hiprocinst", hisProcInstfilters, null,
                      orderBy);
      if (!WfUtils.isEmptyForCollection(hisProcEntities)) {
        HistoricProcessInstanceEntity hisProcEntity = hisProcEntities.get(0);
        hisProInstMap.put(hisProcEntity.getProcessInstanceId(), hisProcEntity);
        return hisProcEntity.getProcessInstanceId();
      }
    }
    return null;
  }

  /**
   * 根据流程实例获取初始设计数据
   */
  private Map<String, Object> getDesignerInitDataByProcInstId(Long procInstId, Map<String, Object> params) {
    // The model field is set first, because setUpShowButtons and the helpers it calls read the
    // instance id from the model.
    getModel().setValue(PROCINSTID, procInstId);
    setUpShowButtons(procInstId, params);
    Map<String, Object> data = null;
    try {
      // isPreComputator defaults to false, but isImmediate is passed on as null when absent.
      Boolean isPreComputator = (getView().getFormShowParameter().getCustomParam(ISPRECOMPUTATOR) == null)?Boolean.FALSE:(Boolean)getView().getFormShowParameter().getCustomParam(ISPRECOMPUTATOR);
      Boolean isImmediate = (Boolean)getView().getFormShowParameter().getCustomParam(ISIMMEDIATE);
      data = getFlowchartInitData(procInstId, isPreComputator, isImmediate); // 获取流程流转信息
      // An empty or null map means there is nothing to draw; a tip is shown and null is returned.
      if ((data == null) || (data.isEmpty())) {
        this.getView()
        .showTipNotification(
            ResManager.loadKDString("该单据所在流程没有节点流转信息。",
                "WorkflowViewFlowchartPlugin_3", "bos-wf-formplugin",
                new Object[0]));
        return null;
      } else {
        if (data.get("tips") != null) {
          this.getView().showTipNotification((String)data.get("tips"),Integer.valueOf(3000));
        }
      }
      Long superProcInstId = getSuperProcInstId(procInstId);

      if (WfUtils.isNotEmpty(superProcInstId)) {
        // The super instance id is sent to the designer as a string, and only when one exists.
        data.put("superProcInstId", String.valueOf(superProcInstId));
      }

    } catch (WFPreComputorException e) { // 预计算运行失败时提示信息，供用户检查
      // On a precomputation failure, data keeps whatever was assigned before the throw, so it may
      // be null or lack the super instance id.
      this.getView().showTipNotification(
          String.format(ResManager.loadKDString("预计算运行失败，原因：%s。",
              "WorkflowViewFlowchartPlugin_9", "bos-wf-formplugin",
              new Object[0]), new Object[] { e.getMessage() }));
      log.error(WfUtils.getExceptionStacktrace(e));
    } catch (Exception e) {
      this.getView().showErrorNotification(
          String.format(ResManager.loadKDString("查看流程图出错，原因：%s。",
              "WorkflowViewFlowchartPlugin_4", "bos-wf-formplugin",
              new Object[0]), new Object[] { e.getMessage() }));
      log.error(WfUtils.getExceptionStacktrace(e));
    } 
    
    // Stored under the procinstid key as a Long, alongside the process type used by the designer.
    if(data!=null){
      data.put(PROCINSTID, procInstId);
      data.put("flowType", getWorkFlowType(procInstId));
    }
    // Outside zh_CN, the error and transfer log buttons are hidden unless multi-language logging
    // is enabled.
    if (!Lang.zh_CN.name().equals(RequestContext.get().getLang().name()) &&
            !WfConfigurationUtil.isEnableShowMutiLangLog()) {//未开启多语言日志
      this.getView().setVisible(Boolean.FALSE, new String[]{BAR_ERROR_MESSAGE});
      this.getView().setVisible(Boolean.FALSE, new String[]{TRANSFERLOG});
    }
    return data;
  }

  /**
   * 根据流程定义获取初始设计数据
   */
  private Map<String, Object> getDesignerInitDataByProcDefId(Long procDefId) {
    Map<String, Object> data = null;
    try {
      // A definition-only chart has no instance, so the back and approval buttons are hidden and
      // close is shown.
      getView().setVisible(false, new String[] { BACKTOPARENTPROCESS, BARVIEWAPPROVALRECORD });
      getView().setVisible(true, new String[] { BTN_CLOSE });
      FormShowParameter parameter = getView().getFormShowParameter();
      String entityName = (String) parameter.getCustomParam("entityname");
      String billNo = parameter.getCustomParam("billno") == null ? null : parameter.getCustomParam("billno").toString();
      DynamicObject billObj = null;
      // Bill data comes from billno plus entityname when both are given; otherwise it comes from
      // the parent view, but only when that view is a bill view.
      if ((WfUtils.isNotEmpty(billNo)) && (WfUtils.isNotEmpty(entityName))) {
        billObj = WfUtils.findBusinessObject(billNo, entityName);
      } else {
        try {
          String parentViewId = (String) parameter.getCustomParam("parentViewId");
          IFormView parentView = getView().getView(parentViewId);
          if ((parentView instanceof IBillView)){
            billObj = parentView.getModel().getDataEntity();
          }
        } catch (KDException e) {
          // If the parent view cannot be resolved, a "save first" tip is shown and the chart is
          // built with a null bill.
          this.getView().showTipNotification(ResManager.loadKDString("请先保存", "WorkflowViewFlowchartPlugin_8", "bos-wf-formplugin", new Object[0]),Integer.valueOf(3000));
        }
      }
      data = getFlowchartInitDataByProcDefId(procDefId, billObj);
      if (data.get("tips") != null) {
        this.getView().showTipNotification(String.valueOf(data.get("tips")),Integer.valueOf(3000));
      }
    } catch (WFPreComputorException e) { // 预计算运行失败时提示信息，并返回不带单据数据的流程图
          this.getView()
             .showTipNotification(
                    String.format(ResManager.loadKDString("预计算运行失败，原因：%s。",
                            "WorkflowViewFlowchartPlugin_9", "bos-wf-formplugin",
                          new Object[0]),e.getMessage()));
      log.error(WfUtils.getExceptionStacktrace(e));
      // A precomputation failure falls back to the chart without bill data. Any other exception
      // shows an error and returns null.
      return getFlowchartInitDataByProcDefId(procDefId);
    } catch (Exception e)   {
      this.getView().showErrorNotification(
              String.format(ResManager.loadKDString("查看流程图出错，原因：%s。",
                    "WorkflowViewFlowchartPlugin_4", "bos-wf-formplugin",
                     new Object[0]),e.getMessage()));
      log.error(WfUtils.getExceptionStacktrace(e));
    }
    
    return data;
  }

  /**
   * 设置工具栏按钮的显示
   */
  private void setUpShowButtons(Long procInstId, Map<String, Object> params) {
    // Admin buttons turn on when the caller passes showButtons "true" or an earlier call already
    // cached the flag. An ended instance hides the whole group; a running one gets per-permission
    // visibility.
    if (("true".equals(params.get("showButtons"))) || ("true".equals(getPageCache().get("showAdminButtons")))) {
      if (isTerminate(procInstId)) {
        getView().setVisible(Boolean.FALSE, BUTTONS);
      } else {
        showAdminPermButton(procInstId);
      }
      // The flag is cached even for ended instances, so later calls keep admin mode.
      getPageCache().put("showAdminButtons", "true");
    }
    getView().setVisible(Boolean.TRUE, new String[] { BTN_REFRESH, BTN_CLOSE });
    // Reads the isIframe value copied into the page cache by afterCreateNewData.
    if ("1".equals(getView().getPageCache().get("isIframe"))) {
      getView().setVisible(Boolean.FALSE, new String[] { BTN_CLOSE });
    }
    // The calls below overwrite parts of each other's visibility and cache state, so their order
    // decides the final toolbar. controlVisibleBizBillBtns must run before
    // showBackToParentProcessButton, because the latter reads the isBizFlow value it caches.
    showPrecomputatorButton(procInstId);
    controlVisibleBizBillBtns(procInstId);
    showSuspendErrorBtns();
    showBackToParentProcessButton();
    getView().setVisible(!"false".equals(getPageCache().get(PAGECACHEKEY_SHOW_VIEW_APPROVAL_RECORD)), new String[] { BARVIEWAPPROVALRECORD });
  }

  private void showSuspendErrorBtns() {
    Long procInstId = Long.valueOf((String)getModel().getValue(PROCINSTID));
    // Only the suspension state and process type of the running execution are loaded; an ended
    // instance has none and takes the else branch.
    ExecutionEntity entity = (ExecutionEntity)this.getRepositoryService().findEntityById(procInstId, "wf_execution",String.format("%s,%s", "suspensionState","processtype"));
    logger.debug(String.format("WorkflowViewFlowchartPlugin showSuspendErrorBtns's procInstId is %s",procInstId) );
    if ((entity != null) && (ManagementConstants.ACTIVE.getStateCode().equalsIgnoreCase(
            entity.getSuspensionState()))) {
      logger.debug(String.format("WorkflowViewFlowchartPlugin showSuspendErrorBtns's suspensionState is %s", entity.getSuspensionState()));
      this.getView().setEnable(Boolean.FALSE,
              new String[] { BAR_REVOKE_SUSPEND, DYNAMIC_UPDATE_PROCINST });
      this.getView().setEnable(Boolean.TRUE, new String[] { BTNIMMEDIATE,BTNPRECOMPUTATOR,BAR_SUSPEND });
    } else {
      logger.debug("WorkflowViewFlowchartPlugin showSuspendErrorBtns's suspensionState is null.else barch");
      this.getView().setEnable(Boolean.TRUE, new String[] { BAR_REVOKE_SUSPEND });
      this.getView().setEnable(Boolean.FALSE, new String[] { BTNPRECOMPUTATOR,BTNIMMEDIATE,BAR_SUSPEND });
      this.getView().setEnable(Boolean.TRUE,new String [] {DYNAMIC_UPDATE_PROCINST});
      QFilter qFilter =
              new QFilter("processinstanceid", "=",
                      procInstId);
      List<DurationDetailEntity> durations = this.getRepositoryService()
              .findEntitiesByFilters("wf_durationdetail",
                      new QFilter[]{qFilter}, String.format("%s,%s,%s", "type","undosuspendtime","errortype"),"");
      if (durations != null) {
        // Any open manual suspension disables update. A suspension with error type
        // "suspendByUserId" also disables suspend, resume, skip and abandon.
        for (DurationDetailEntity durationEntity:durations) {
          if ((SuspendType.MANUALSUSPEND.getCode().equals(durationEntity.getType())) && (durationEntity.getUndoSuspendTime() == null)) {
            this.getView().setEnable(Boolean.FALSE, new String[] { DYNAMIC_UPDATE_PROCINST });
          }
          if("suspendByUserId".equals(durationEntity.getErrorType())){
            this.getView().setEnable(Boolean.FALSE, new String[] { BAR_SUSPEND ,BAR_REVOKE_SUSPEND,SKIP,ABANDON });
          }
        }
      }
    }
    // The steps from here match the tail of changeButtonState.
    setErrorMsgBtn(procInstId);
    if(entity!=null && ProcessType.BizFlow.name().equals(entity.getProcessType())){
      getView().setEnable(Boolean.FALSE,new String [] {BAR_SUSPEND});
    }
    List<Long> procInstIds = new ArrayList<>(1);
    procInstIds.add(procInstId);
    if(ProcessInstancePluginUtil.isSuspendParticipantAvailable(procInstIds)){
      getView().setEnable(Boolean.FALSE,new String [] {DYNAMIC_UPDATE_PROCINST});
    }
  }

  /**
   * 获取父流程Id（跨租户需要特殊处理）
   */
  public Long getSuperProcInstId(Long procInstId) {
    // Expects the historic instance to exist. When there is a super instance and a cross-tenant
    // "sub" record, the handler supplies the id to use for the view instead.
    Long superProcInstId = getHisProInstById(procInstId).getSuperProcessInstanceId();
    if(WfUtils.isNotEmpty(superProcInstId)) {
      HistoricTrdDataSourceRecordEntity trdSource = TrdDataSourceProcessUtil.getTrdDataSourceProcessInfo(procInstId, "sub");
      if (trdSource != null) {
        superProcInstId = CrossTenantInformationHelper.getCrossTenantViewFlowChartHandler(null, trdSource.getSourceType()).getCrossTenantSuperProcInstIdForView(this.getView(), trdSource);
      }
    }
    return superProcInstId;
  }

  /**
   * 回到父流程
   */
  private void goBackToParentProcessLocal(Long parentProcInstId) {
    // The parent is shown only when the user has permission to view it; otherwise a tip is shown
    // and nothing changes.
    if (!viewFlowChartPermComponent.processInstanceHasPerm(parentProcInstId)){
      String tips = ResManager.loadKDString("没有查看对应流程图的权限", "WorkflowViewFlowchartPlugin_13", "bos-wf-formplugin", new Object[0]);
      getView().showTipNotification(tips);
      return;
    }
    // Buttons are switched to the parent before its data is fetched, so they reflect the parent
    // even if the data turns out to be empty.
    switchButtonVisibility(parentProcInstId);
    controlVisibleBizBillBtns(parentProcInstId);
    Map<String, Object> data = null;
    try { // 获取流程流转信息
      data = getFlowchartInitData(parentProcInstId);
      // With no flow data, the bill relation button is hidden and the model still holds the child
      // instance.
      if ((data == null) || (data.isEmpty())) {
        getView().setVisible(false, new String[] { BTN_VIEWBILLRELATION });
        getView().showTipNotification(WFMultiLangConstants.getProcessNodeNoInfo());
        return;
      }
      // The model switches to the parent only after its data was found, so changeButtonState in
      // the caller reads the parent.
      getModel().setValue(PROCINSTID, parentProcInstId);
      // 是否显示回到父流程的按钮
      Long superProcInstId = getSuperProcInstId(parentProcInstId);

      if (WfUtils.isEmpty(superProcInstId)) {
        superProcInstId = null;
        getView().setVisible(Boolean.FALSE, new String[]{ BACKTOPARENTPROCESS });
        setPageCacheForApprovalRecord("true");
      } else {
        getView().setVisible(Boolean.TRUE, new String[]{ BACKTOPARENTPROCESS });
        setPageCacheForApprovalRecord("false");
      }
      data.put("updateProcInstId", Boolean.TRUE);
      data.put("superProcInstId", superProcInstId == null ? null : superProcInstId.toString());
      data.put("procInstId", String.valueOf(parentProcInstId));
      WorkflowDesigner designer = (WorkflowDesigner) this.getControl("workflowdesigner");
      // The view mode comes from the parent page's cache, or from the configured default when the
      // cache has none.
      String viewMode = this.getView().getParentViewNoPlugin().getPageCache().get("viewMode");
      if (viewMode == null) {
        viewMode = WfConfigurationUtil.getDefaultViewMode();
      }
      Map<String, Object> params = new HashMap<>();
      params.put("procInstId", String.valueOf(parentProcInstId));
      designer.showFlowchart(viewMode, params);
    } catch (Exception e) {
      this.getView().showErrorNotification(
            String.format(WFMultiLangConstants.getViewFlowChartErrorInfo(),
            new Object[] {e.getMessage()}));
      log.error(WfUtils.getExceptionStacktrace(e));
    }
  }
}
