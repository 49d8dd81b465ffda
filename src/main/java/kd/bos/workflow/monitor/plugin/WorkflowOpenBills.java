/*
 * Embeds a workflow business document in this monitoring form and runs the workflow actions on its
 * toolbar. When the form is created, it routes archive data, checks entry rights and opens the
 * document in one of two ways: as an external URL in an iframe, or as a read-only bill inside the
 * bills panel. It also sets which toolbar buttons are visible and enabled. A toolbar click first
 * resolves the process instance id from the caller's BillFormId and rowId custom parameters, then
 * dispatches to helper utilities. Jump, suspend and abandon steps pass state through the page
 * cache and finish in the closed or confirm callbacks.
 */
package kd.bos.workflow.monitor.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.ViewFlowchartUtil;
import kd.bos.workflow.engine.task.TaskUtils;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.service.impl.ServiceFactory;

/*
 * 对执行信息的各种操作
 *
 */
public class WorkflowOpenBills extends AbstractWorkflowPlugin implements ItemClickListener {
    /**
     * Container key that the embedded bill opens into; openPage shows it for in-form bills and
     * hides it when a third-party URL goes to the iframe panel instead.
     */
    private static final String BILLSPANEL = "billspanel";
    private static final String WF_APPHOME_NEW = "wf_apphome_new";
    private static final String BPM_APPHOME_GRID = "bpm_apphome_grid";
    /**
     * Toolbar key: its item clicks are routed to itemClick, and it is hidden whenever the caller
     * must not operate on the process.
     */
    private static final String BARITEMAP = "baritemap1";
    /**
     * Callback id for the confirm box shown when a jump fails because the process is suspended;
     * confirmCallBack handles it when the user answers Yes.
     */
    private static final String JUMPSUSPEND = "jumpSuspend";
    private static final String IFRAMEPANEL  = "iframepanel";
    private static final String IFRAME_REMOTEDATASOURCE  = "remotedatasource";
    /**
     * Page-cache keys that hold the process instance, target node and source node of a jump while
     * jumpToNode runs, so the suspended-process confirm path can still read them.
     */
    private static final String CURSELPROCESSINSTANCEID = "CURSELPROCESSINSTANCEID";
    private static final String DESTNODEID = "DESTNODEID";
    private static final String SRCID = "SRCID";
    private static final String PROCESSINSTANCEBILLFORMID = "wf_execution";
    /**
     * Form id for which getExecutionIds takes the process instance id straight from the procInstId
     * parameter instead of querying the dead-letter table.
     */
    private static final String CURRENTTASKFORMID = "wf_taskmonitoring";// 当前任务Form标识
	private static final String WF_EXECUTION_TREE = "wf_execution_tree";
    /**
     * Form id of the exceptional-process list; its rowId is a dead-letter job id, which must be
     * mapped to a process instance through t_wf_deadletterjob.
     */
    private static final String EXCEPTIONALPROCEDUREBILLFORMID = "wf_deadletterjob";
    private static final String HISTORICALPROCESSBILLFORMID = "wf_historicalprocesses";// 历史流程实例Form标识
    private static final String BPMHISTORICALPROCESS = "bpm_historicalprocess";// bpm历史流程实例Form标识
    private static final String BAR_ERROR_MESSAGE = "barerrormessage";
    private static final String BAR_SUSPEND = "suspend";
    private static final String BAR_REVOKE_SUSPEND = "barrevokesuspend";
    private static final String DYNAMIC_UPDATE_PROCINST = "updateprocinst";
    // 条线按钮
    private static final String ABANDON = "feiqi";// 废弃
    private static final String CURTASK = "curtask";// 当前任务
	private static final String BAR_PROCESS_SALUTION = "barprocesssalution";// 流程配置方案
    private static final String TRANSFERLOG = "transferlog";// 转办日志
    private static final String BARVIEWCHART = "barviewchart";// 查看流程图
    private static final String SKIP = "skip";// 跳转
    private static final String BAR_OPERATIONLOG = "operationlog";// 操作记录
    /**
     * Confirm callback id forwarded to ProcessInstancePluginUtil.abandonConfirm when the user
     * answers Yes.
     */
    private static final String CONFIRMABANDONFROMSHARED = "confirmAbandonFromShared";// 重新启动或者废弃
	private static final String WF_HIPROCINST_MENU = "wf_hiprocinst_menu";// 流程履历查询历史流程实例Form表示
	/**
	 * Page-cache key holding a JSON map from process instance id to the page id of the
	 * operation-log list already opened for it.
	 */
	private static final String KEY_OPENED_LOG_LIST_ID = "openedLogIds";//缓存打开的操作日志列表id

    /**
     * Custom parameter naming the form that opened this one; getProcInstId, getExecutionIds and
     * realAbandon all branch on it to interpret rowId.
     */
    private static final String BILL_FORM_ID = "BillFormId";// 单据标识，根据该标识来判断是哪个界面打开过来的
    private static final String APP = "appType";
    private static final String PROCINSTID = "procInstId";//流程实例id
    /**
     * Custom parameter holding the clicked row's primary key, read as a Long; whether it is a
     * process, job or task id depends on BILL_FORM_ID.
     */
    private static final String ROWID = "rowId";//地址栏传参数实例化的行id

    /**
     * Runs once the form data is created, before the user can interact. Archive routing is
     * injected first so that the later lookups and the embedded bill use the right data source.
     * After that the toolbar is trimmed for the caller and the process type.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The same service instance is reused at the end of the method to test whether the view is
        // bound to the archive database.
        ArchiveFormService archiveFormService = ArchiveFormService.create();
        //注入历史表路由信息
        archiveFormService.injectArchiveRouteInfo(getView());

        // 加载界面的几种情况，作相应调整
        // 1.嵌入其它界面或其它系统;2.环球订阅首页查看详情;3.其它界面打开

        implantPage();

        // 设置按钮可用性
        FormView formView = (FormView) this.getView();
        List<Long> executionIds = new ArrayList<>();
        // The list on the line above is replaced by this call, which returns at most one process
        // instance id.
        executionIds = getExecutionIds();
        Object pkId = getView().getFormShowParameter().getCustomParam("pkId");

        // The trailing 1 is a mode flag passed through to the helper; confirmSuspend passes the
        // same value when it refreshes the buttons after a suspend.
        ProcessInstancePluginUtil.buttonAvailable(executionIds, pkId, formView, 1);

        String billFormId = (String) getView().getFormShowParameter().getCustomParam(BILL_FORM_ID);

        // Forms opened from the event-job lists get no workflow toolbar at all.
        if ("evt_job".equals(billFormId) || "evt_deadletterjob".equals(billFormId)) {
            formView.setVisible(Boolean.FALSE, new String[]{BARITEMAP});
        }

		// 业务流程禁用暂挂和跳转按钮
		Object procInstId = this.getView().getFormShowParameter().getCustomParam(PROCINSTID);
		// The workflow type is looked up from the process instance id, which must be a numeric
		// string or a number; for a business flow, suspend and jump are disabled while the other
		// buttons stay usable.
		if (null != procInstId && ProcessType.BizFlow.name()
				.equals(ViewFlowchartUtil.getWorkFlowType(Long.valueOf(procInstId.toString())))) {
			getView().setEnable(Boolean.FALSE, new String[]{BAR_SUSPEND, SKIP});
		}

		// Dead-letter jobs that are viewed from the archive database cannot be operated on, so the
		// whole toolbar is hidden.
		if (EXCEPTIONALPROCEDUREBILLFORMID.equals(billFormId) && archiveFormService.isArchiveDBInView(this.getView())) {
			this.getView().setVisible(Boolean.FALSE, new String[]{BARITEMAP});
		}
    }

    /**
     * Chooses how the document opens from the parent form id and the parent's appType.
     * Developer-workbench parents keep the toolbar and open in plain mode, except that
     * historical-instance lists hide it. The event-subscription home opens in message-centre mode
     * with the toolbar. Any other parent hides the toolbar and opens in message-centre mode.
     */
    private void implantPage() {
        // 获取上一个界面的标识
        String parentId = this.getView().getFormShowParameter().getParentFormId();
        // 根据BILL_FORM_ID来判断打开的界面
        String billFormId = (String) getView().getFormShowParameter().getCustomParam(BILL_FORM_ID);
        // 获取父界面的传递的app
        IFormView parentView = this.getView().getParentView();
        // With no parent view, app stays null, and only the parent form id decides the branch.
        String app = (String) (null == parentView ? null :
                parentView.getFormShowParameter().getCustomParam(APP));

        // 开发者工作台界面
        if (WF_APPHOME_NEW.equals(parentId) || ("wf").equalsIgnoreCase(app) || BPM_APPHOME_GRID.equals(parentId)) {
            // 历史流程实例界面隐藏操作按钮
            if (HISTORICALPROCESSBILLFORMID.equals(billFormId) || BPMHISTORICALPROCESS.equals(billFormId) || WF_HIPROCINST_MENU.equals(billFormId)) {
                this.getView().setVisible(Boolean.FALSE, new String[]{BARITEMAP});
            }
            openPage(false);
        }
        // 环球订阅首页查看详情
        else if ("bizevent_apphome".equals(parentId)) {
            openPage(true);
        } else {
            // 隐藏操作按钮后打开单据
            this.getView().setVisible(Boolean.FALSE, new String[]{BARITEMAP});
            openPage(true);
        }
    }

    /**
     * @param msgCenter 如果为true，就从消息中心打开
     */
    private void openPage(boolean msgCenter) {
    	//判断单据分录权限
    	String entityNumber = (String)this.getView().getFormShowParameter().getCustomParam("entityNumber");
    	String businessKey = (String)this.getView().getFormShowParameter().getCustomParam("businessKey");
    	long currUserId = RequestContext.get().getCurrUserId();
    	// Checks the current user's entry rights on the entity and business key; a non-empty tip
    	// means access is denied.
    	String checkRightTips = TaskUtils.checkExtRightForSingle(entityNumber,businessKey,currUserId);
    	if(WfUtils.isNotEmpty(checkRightTips)) {
    		// The callback id closePage makes confirmCallBack close this form as soon as the
    		// message box is dismissed, whatever button is pressed.
    		getView().showMessage(checkRightTips, MessageTypes.Default, new ConfirmCallBackListener("closePage"));
    		return;
    	}
    	
    	// Default layout: bills panel shown and iframe hidden; the third-party branch below
    	// reverses both.
    	getView().setVisible(Boolean.TRUE, new String[]{BILLSPANEL});
    	this.getView().setVisible(Boolean.FALSE, new String[]{IFRAMEPANEL});
    	
        // 根据pageid显示对应的界面
        String pageId = (String) this.getView().getFormShowParameter().getCustomParam("pageId");
        String appId = (String) this.getView().getFormShowParameter().getCustomParam("appId");
        String formId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
        String type = (String) this.getView().getFormShowParameter().getCustomParam("type");
        Object pk = this.getView().getFormShowParameter().getCustomParam("pkId");
        
        //从第三方打开链接
        String url  = WfUtils.buildTrdBillShowPageURL(String.valueOf(pk), formId);
        // A non-blank URL means the document lives in an external system, so it is loaded into the
        // iframe and no bill form is opened.
        if(StringUtils.isNotBlank(url)) {
        	getView().setVisible(Boolean.FALSE, new String[]{BILLSPANEL});
        	getView().setVisible(Boolean.TRUE, new String[]{IFRAMEPANEL});
        	
        	IFrame iFrame = this.getControl(IFRAME_REMOTEDATASOURCE);
        	iFrame.setSrc(url);
        	return;
        }
        
		IFormView settingsFormView = this.getView();

        BillShowParameter para_base = null;
        // 根据表单的模型类型决定使用基础资料参数还是单据参数

        QFilter q = new QFilter("number", "=", formId);
        QFilter[] filters = {q};
        // Reads the model type of formId from form metadata. A form of type BaseFormModel opens
        // with a BaseShowParameter, and every other type opens with a BillShowParameter.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "modeltype", filters);
        String modelType = dynamicObject.getString("modeltype");
        FormShowParameter parameter;
        if ("BaseFormModel".equals(modelType)) {
            parameter = new BaseShowParameter();

        } else {
            parameter = new BillShowParameter();
        }

        // pkId 类型为long

        if (this.getView().getFormShowParameter().getCustomParam("pkId") instanceof Long) {
            Long pkId = (Long) this.getView().getFormShowParameter().getCustomParam("pkId");
            ((BillShowParameter) parameter).setPkId(pkId);
        }
        // pkId 类型为int
        else if (this.getView().getFormShowParameter().getCustomParam("pkId") instanceof Integer) {
            Integer pkId = (Integer) this.getView().getFormShowParameter().getCustomParam("pkId");
            if (null != pkId) {
                ((BillShowParameter) parameter).setPkId(Long.valueOf(pkId.toString()));
            } else {
                logger.debug("pk is null, it may not open bill form.");
            }
        } else if (this.getView().getFormShowParameter().getCustomParam("pkId") instanceof String) {
            String pkId = (String) this.getView().getFormShowParameter().getCustomParam("pkId");
            ((BillShowParameter) parameter).setPkId(pkId);
        }
        ((BillShowParameter) parameter).setPageId(pageId);
        if (WfUtils.isNotEmptyString(appId)) {
            ((BillShowParameter) parameter).getCustomParams().put("ServiceAppId", appId);
        }

        // Message-centre mode forwards the process context to the bill and marks it view-only.
        if (msgCenter) {
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            Object id = customParams.get(PROCINSTID);
            if (id instanceof Long) {
                ((BillShowParameter) parameter).setCustomParam("processInstanceId", id);
            } else if (id instanceof String) {
                ((BillShowParameter) parameter).setCustomParam("processInstanceId", Long.valueOf((String) customParams.get(PROCINSTID)));
            }

            ((BillShowParameter) parameter).setCustomParam("taskDefinitionKey", customParams.get("taskDefinitionKey"));
            ((BillShowParameter) parameter).setCustomParam("formkey", customParams.get("formkey"));
            ((BillShowParameter) parameter).setCustomParam("businessKey", customParams.get("businessKey"));
            ((BillShowParameter) parameter).setCustomParam("onlyView", Boolean.TRUE);
            ((BillShowParameter) parameter).setCustomParam("pcShow", Boolean.TRUE);
            ((BillShowParameter) parameter).setCustomParam("istoapplyorapplyed", "toApply".equals(type) || "applyed".equals(type));

            // 增加参数showBillBtnsWhenToApplyOrApplyed，以此参数指示单据上待审人或者结果是当前用户时是否仍然显示按钮
            ((BillShowParameter) parameter).setCustomParam("showBillBtnsWhenToApplyOrApplyed", "true");
            ((BillShowParameter) parameter).setCloseCallBack(new CloseCallBack(this, "istoapplyorapplyed"));
        }
        
        ((BillShowParameter) parameter).getCustomParams().put("fromMsgCenter", msgCenter);
        
        Object procInstId = this.getView().getFormShowParameter().getCustomParam(PROCINSTID);
        // Reads the appnumber process variable of the instance and passes it on as
        // checkRightAppId, so the bill checks rights against that app. Nothing is added when the
        // id is missing, has another type, or has no such variable.
        if (null != procInstId) {
            Long procInstenceId=null;
            if (procInstId instanceof Long) {
            	procInstenceId =(Long) procInstId;
            } else if (procInstId instanceof String) {
            	procInstenceId = Long.parseLong(procInstId.toString());
            }
           	
           	if(WfUtils.isNotEmpty(procInstenceId)) {
                TaskService taskService = ServiceFactory.getService(WorkflowService.class).getTaskService();
                //根据流程实例id获取应用编码
                String  appNumber =taskService.findVariableInstancesByExecutionAndNames(procInstenceId,"appnumber");
                if(WfUtils.isNotEmpty(appNumber)) {
                   	((BillShowParameter) parameter).getCustomParams().put("checkRightAppId",appNumber);
                }
           	}
        }
        
        ((BillShowParameter) parameter).getCustomParams().put("VIEWBILL",Boolean.TRUE);
        ((BillShowParameter) parameter).getCustomParams().put("isIgnoreLicense",Boolean.TRUE);
        ((BillShowParameter) parameter).setFormId(formId);
        ((BillShowParameter) parameter).setStatus(OperationStatus.VIEW);
        ((BillShowParameter) parameter).setBillStatus(BillOperationStatus.VIEW);
        ((BillShowParameter) parameter).getOpenStyle().setTargetKey(BILLSPANEL);
        ((BillShowParameter) parameter).getOpenStyle().setShowType(ShowType.InContainer);
        ((BillShowParameter) parameter).setHasRight(true);
        ((BillShowParameter) parameter).setCustomParam("SOURCE", "WF");

        ((BillShowParameter) parameter).addCustPlugin("kd.bos.workflow.runtime.plugin.ApprovalBillControlPlugIn");
        
        //根据配置决定是否禁用单据类型
        logger.info("openPage setDisableLayoutScheme:"+ !WfConfigurationUtil.isJumpEmbeddedPageByBillType());
        ((BillShowParameter) parameter).setCustomParam("disableBillType", !WfConfigurationUtil.isJumpEmbeddedPageByBillType());

        // Copies this view's archive routing onto the new parameter so the embedded bill reads
        // from the same data source.
        ArchiveFormService.create().setArchiveRouteInfo(this.getView(), parameter);
        
        settingsFormView.showForm(parameter);
        // Sends the pending show action to the client; this is needed when the form is opened
        // during creation.
        this.getView().sendFormAction(settingsFormView);

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the baritemap1 toolbar sends item clicks to this plugin.
        this.addItemClickListeners(BARITEMAP);

    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // 检查服务是否启用，false表示流程服务未启用
        if(!DesignerPluginUtil.checkWorkflowInService(getView())) {
        	return ; 
        }
        // 根据BILL_FORM_ID来判断打开的界面
        String billFormId = (String) getView().getFormShowParameter().getCustomParam(BILL_FORM_ID);
        // rowId must be a Long or absent; its meaning depends on billFormId (see getProcInstId).
        Long primaryKeyValue = (Long) getView().getFormShowParameter().getCustomParam(ROWID);

        String key = evt.getItemKey();
        List<Long> procInstId = getProcInstId(billFormId, primaryKeyValue);
        // An empty list means the source row no longer maps to an instance, for example a
        // dead-letter job that has been deleted.
        if (null == procInstId || procInstId.isEmpty()) {
             		getView().showTipNotification(ResManager.loadKDString("当前数据已更新，请退出后重试。",
					"WorkflowOpenBills_7", "bos-wf-formplugin",new Object[0]));
        	return ;
        } else {
            // 将变量id 数组赋予不同的按钮状态
            switch (key) {
	            // 流程异常--异常信息
	            case BAR_ERROR_MESSAGE:
	                ProcessInstancePluginUtil.openErrorMSGList(procInstId, getView());
	                break;
	            // 流程异常--暂挂
	            case BAR_SUSPEND:
	            	ProcessInstancePluginUtil.suspend(getView(),procInstId);
	                break;
	            // 流程异常--重新激活
	            case BAR_REVOKE_SUSPEND:
	            	// Re-activating needs this specific permission on the wf_execution entity; the
	            	// permission is checked before the helper is called.
	            	boolean hasRight = PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), "a479ec06000000ac", PROCESSINSTANCEBILLFORMID, "/8M3MNJNJZE5");
                    if (!hasRight) {
						getView().showTipNotification(ResManager.loadKDString("您没有“重新激活”权限。",
								"ProcessInstancePluginUtil_4", "bos-wf-formplugin",new Object[0]));
				    	return;
                    }
                    ProcessInstancePluginUtil.revokeSuspend(getView(), procInstId);
                    
                    // The caller passes its list's page id as listView. That list is refreshed and
                    // shows the success message, and then this form closes, so the message appears
                    // in the list that stays open.
                    String listViewId = (String) this.getView().getFormShowParameter().getCustomParam("listView");
					ListView view = (ListView) getView().getView(listViewId);
                    view.updateView();
                    view.showSuccessNotification(ResManager.loadKDString("流程撤销挂起已成功。",
							"WorkflowOpenBills_1", "bos-wf-formplugin",new Object[0]), 2000);
                    this.getView().sendFormAction(view);
                    this.getView().close();
	                break;
	                // 流程异常--更新至最新版本
	            case DYNAMIC_UPDATE_PROCINST:
	            	ProcessInstancePluginUtil.updateProcInst(getView(), procInstId);
	                break;
	            // 废弃
	            case ABANDON:
	                // Abandon works on a single instance, so only the first id is used.
	                ProcessInstancePluginUtil.abandon(getView(), procInstId.get(0), this);
	                break;
	            // 当前任务
	            case CURTASK:
	            	ProcessInstancePluginUtil.viewCurrentTask(getView(), procInstId);
	                break;
	            // 流程配置方案
	            case BAR_PROCESS_SALUTION:
	            	ProcessInstancePluginUtil.showProcessConfiguration(getView(), procInstId.get(0));
	                break;
	            // 流程转办记录
	            case TRANSFERLOG:
	            	ProcessInstancePluginUtil.showTransferLog(getView(), procInstId);
	                break;
	            // 查看流程图
	            case BARVIEWCHART:
	            	viewFlowchart(procInstId);
	                break;
	            // 跳转
	            case SKIP:
	                // The first id is stored under pk in the page cache, because closedCallBack
	                // reads it back when the node-selection form returns.
	                if(null!=procInstId && procInstId.size()>0){
	    	        	this.getPageCache().put("pk", Long.toString(procInstId.get(0)));
	                }
	                ProcessInstancePluginUtil.skip(getView(), procInstId, this);
	                break;
	            // 操作日志
	            case BAR_OPERATIONLOG:
	            	showOperationLog(procInstId);
	                break;
	            default:
	                break;
            }
        }

    }

	/**
     * 获得流程实例id
     * 
     * @param billFormId
     * @param primaryKeyValue
     * @return
     */
    private List<Long> getProcInstId(String billFormId, Long primaryKeyValue) {
        List<Long> procInstIds = new ArrayList<>(1);
        if (PROCESSINSTANCEBILLFORMID.equals(billFormId) || WF_EXECUTION_TREE.equals(billFormId)) {
            // 流程实例
        	procInstIds.add(primaryKeyValue);
        } else if (EXCEPTIONALPROCEDUREBILLFORMID.equals(billFormId)) {
            // 异常流程
            Long procInstId = getExceptionalProcedureProId(primaryKeyValue);
            if (null != procInstId) {
            	procInstIds.add(procInstId);
            }
        } else if (WF_HIPROCINST_MENU.equals(billFormId)) {
        	//流程实例履历--历史流程实例 菜单
        	procInstIds.add(primaryKeyValue);
        } else {
        	
            // 任务监控
        	Long missionProcInstId = getMissionControProId(primaryKeyValue);
        	if (null != missionProcInstId) {
        		procInstIds.add(missionProcInstId);
        	}
        }
        
        return procInstIds;
    }

    
    private void viewFlowchart(List<Long> procInstIds){
        // Requires the view permission for the flowchart on the app and entity that the helper
        // resolves from this view.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), getPermissionAppId(), getPermissionEntity(), "47150e89000000ac")) {
            getView().showTipNotification(ResManager.loadKDString("您没有“流程图”的“查看”权限。",
			"WorkflowOpenBills_5", "bos-wf-formplugin",new Object[0]));
            return;
        }

        // Only the first instance is shown; an empty list just logs at debug level.
        if (!procInstIds.isEmpty()) {
        	FormShowParameter parameter = new FormShowParameter();
            // 流程实例id以字符串形式同时作为自定义参数和客户端参数传递
            parameter.setCustomParam("procInstId", String.valueOf(procInstIds.get(0)));
            parameter.setClientParam("procInstId", String.valueOf(procInstIds.get(0)));
            //显示按钮
            parameter.setClientParam("showButtons", "true");
            ViewFlowchartUtil.showFlowchart(getView(), parameter);
            
        } else {
            logger.debug("The procInstId param is null!");
        }
    }
    

    /**
     * Opens, or brings back into focus, the operation-log list for the first process instance,
     * after a permission check. The page cache remembers which list page belongs to which
     * instance, so clicking again reuses an open list rather than opening a duplicate.
     */
    private void showOperationLog(List<Long> procInstIds){
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), getPermissionAppId(), getPermissionEntity(), "47150e89000000ac")) {
            getView().showTipNotification(ResManager.loadKDString("您没有“操作日志”的“查询”权限。",
			"WorkflowOpenBills_6", "bos-wf-formplugin",new Object[0]));
            return;
        }

        if (!procInstIds.isEmpty()) {
        	Long procInstId = procInstIds.get(0);
        	String ids =  this.getPageCache().get(KEY_OPENED_LOG_LIST_ID);
        	// The cache stores JSON; for example, {"1001":"page-abc"} means instance 1001 already
        	// has a log list open as page page-abc.
        	Map<String, String> idsMap = (ids != null) ? (Map<String, String>)SerializationUtils.fromJsonString(ids, Map.class) : new HashMap<String, String>();
        	String idStr = String.valueOf(procInstId);
        	String pageId = null;
        	IFormView openedView = null;
        	// The cached page is reused only if the view can still find it; a closed page makes
        	// getView return null, and a new list is opened.
        	if((pageId = idsMap.get(idStr)) != null && (openedView = getView().getView(pageId)) != null) {
        		openedView.activate();
        		getView().sendFormAction(openedView);
        		return;
        	}
        	
        	String openBillFormId = "wf_operationlog"; 
            //判断是否历史流程实例，决定打开哪个表单的操作记录
        	boolean exist = QueryServiceHelper.exists("wf_hiprocinst",
                    new QFilter[]{
                            new QFilter("id", "=", procInstId),
                            new QFilter("endtime", "is not null", null)
                    });
        	if(exist) {
        		openBillFormId = "wf_hioperationlog";
        	}
        	
        	QFilter qFilter = new QFilter("procinstid", "=", procInstId);


        	// When a tab control view exists, the list opens as a new tab in its main tab area;
        	// otherwise it opens as a non-modal window of this view.
        	IFormView settingsFormView = DesignerModelUtil.getTabControlView(getView());
        	ListShowParameter parameter = new ListShowParameter();
        	parameter.setBillFormId(openBillFormId);
        	parameter.setFormId("bos_list");
        	ListFilterParameter listFilterParameter = new ListFilterParameter();
        	listFilterParameter.setFilter(qFilter);
        	parameter.setListFilterParameter(listFilterParameter);
        	if(settingsFormView != null) {
        		parameter.getOpenStyle().setShowType(ShowType.NewTabPage);
        		parameter.getOpenStyle().setTargetKey("_submaintab_");
        		parameter.setCustomParam("isOpenNewTab", true);
        		settingsFormView.showForm(parameter);
        		this.getView().sendFormAction(settingsFormView);
        	} else {
        		parameter.getOpenStyle().setShowType(ShowType.NonModal);
        		getView().showForm(parameter);
        	}
        	
        	// The page id of the new list is recorded under this instance id and written back to
        	// the cache, so the next click finds it.
        	idsMap.put(idStr, parameter.getPageId());
        	this.getPageCache().put(KEY_OPENED_LOG_LIST_ID, SerializationUtils.toJsonString(idsMap));
        } else {
            logger.debug("The procInstId param is null!");
        }
    }

    /**
     * 获得procInstanceId
     *
     * @return procInstenceId
     */
    private List<Long> getExecutionIds() {
        List<Long> executionIds = new ArrayList<>();
        String billFormId = (String) getView().getFormShowParameter().getCustomParam(BILL_FORM_ID);
        Long primaryKeyValue = 0L;
        if (!PROCESSINSTANCEBILLFORMID.equals(billFormId) && !CURRENTTASKFORMID.equals(billFormId)) {
        	primaryKeyValue = (Long) getView().getFormShowParameter().getCustomParam(ROWID);
            String sql = "select FEXECUTIONID,FPROCESSINSTANCEID from t_wf_deadletterjob WHERE fid = ?";
            // The query runs through the WfUtils.WFS route, and try-with-resources closes the
            // DataSet after the first row is read.
            try (DataSet ds = DB.queryDataSet("wf.plugin.findExecutionId", WfUtils.WFS, sql, new Object[]{primaryKeyValue})) {
                Iterator<Row> iter = ds.iterator();
                if (iter.hasNext()) {
                    Row r = iter.next();
                    executionIds.add(r.getLong("FPROCESSINSTANCEID"));
                }
            }
        } else {
            primaryKeyValue  = Long.valueOf((String) getView().getFormShowParameter().getCustomParam(PROCINSTID));
            executionIds.add(primaryKeyValue);
        }

        return executionIds;

    }

    /**
     * 异常流程的id 获得ProcessInstanceId
     *
     * @param pkValue
     * @return procInstId
     */
    private Long getExceptionalProcedureProId(Long pkValue) {

        String sql = "select FPROCESSINSTANCEID from t_wf_deadletterjob WHERE fid = ?";
        List<Long> processinstanceids = new ArrayList<>(1);
        try (DataSet ds = DB.queryDataSet("wf.plugin.findExecutionId", DBRoute.workflow, sql, new Object[]{pkValue})) {
            Iterator<Row> iter = ds.iterator();
            if (iter.hasNext()) {
                Row r = iter.next();
                processinstanceids.add(r.getLong("FPROCESSINSTANCEID"));

            }
        }
        if (processinstanceids.size() > 0) {
            return processinstanceids.get(0);
        }
        return null;

    }

    /**
     * 任务监控 id 获得procInstId
     *
     * @param primaryKeyValue 主键
     * @return
     */
    private Long getMissionControProId(Long primaryKeyValue) {
        String sql = "select FPROCINSTID from t_wf_hitaskinst WHERE fid =" + primaryKeyValue;
        List<Long> processinstanceids = new ArrayList<>(1);
        try (DataSet ds = DB.queryDataSet("wf.plugin.findExecutionId", DBRoute.workflow, sql, null)) {
            Iterator<Row> iter = ds.iterator();
            if (iter.hasNext()) {
                Row r = iter.next();
                processinstanceids.add(r.getLong("FPROCINSTID"));
            }
        }
        if (!processinstanceids.isEmpty()) {
            return processinstanceids.get(0);
        }
        return null;
    }

    /**
     * 弹出界面的回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        Object returnData = e.getReturnData();
        if ("wf_skipnode".equalsIgnoreCase(e.getActionId()) && returnData instanceof Map) {
            Map<String, String> ret = (Map<String, String>) returnData;
            // A null or empty map means the node selection was cancelled, so no jump is attempted.
            if(ret == null || ret.isEmpty()) {
            	return;
            }
            
            Long pk = Long.valueOf(this.getPageCache().get("pk"));
            if(pk == null) {
            	return;
            }
            Map<String, String> obj = ret;
            String destId = obj.get("id");
            String srcId = obj.get("srcId");
            WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
            try {
                // The jump parameters are cached before jumpToNode runs, so that if it reports a
                // suspended process, skipSuspend can read them from the page cache.
                this.getPageCache().put(CURSELPROCESSINSTANCEID, String.valueOf(pk));
                this.getPageCache().put(DESTNODEID, destId);
                this.getPageCache().put(SRCID, srcId);
                wfService.getManagementService().jumpToNode(pk, destId, srcId);
                getView().showSuccessNotification(ResManager.loadKDString("跳转成功。",
					"WorkflowOpenBills_2", "bos-wf-formplugin",new Object[0]), 3000);
                // After a successful jump the cached parameters are cleared, and the form closes
                // and refreshes its parent.
                this.getPageCache().remove(CURSELPROCESSINSTANCEID);
                this.getPageCache().remove(DESTNODEID);
                this.getPageCache().remove(SRCID);
                
                ProcessInstancePluginUtil.closeAndRefreshParentView(getView());
            } catch (Exception e1) {
                if (e1 instanceof KDException) {
                    ErrorCode code = ((KDException) e1).getErrorCode();
                    if (code != null) {
                        // Only the two process-suspended error codes lead to a Yes/No confirm.
                        // Answering Yes continues through skipSuspend, so the cached jump
                        // parameters are deliberately left in place.
                        if (WFErrorCode.processSuspendSimple().equals(code) || WFErrorCode.processSuspend().equals(code)
                                ) {
                            getView().showConfirm(e1.getMessage(), MessageBoxOptions.YesNo,
                                    new ConfirmCallBackListener(JUMPSUSPEND));
                        } else {
                            getView().showErrorNotification(
                            		String.format( ResManager.loadKDString("跳转失败，原因：%s。",
									"WorkflowOpenBills_4", "bos-wf-formplugin",new Object[0]), e1.getMessage()));
                            // For other failures the message is shown, and the cached instance and
                            // target node are removed.
                            this.getPageCache().remove(CURSELPROCESSINSTANCEID);
                            this.getPageCache().remove(DESTNODEID);
                        }
                    }
                }

            }
        } else if ("wf_abandon".equalsIgnoreCase(e.getActionId()) && returnData != null) {
            this.getView().showSuccessNotification(WFMultiLangConstants.getAbandonCauseSuccess());
        } else if ("wf_adminabandon_option".equals(e.getActionId())) {
            logger.debug("admin abandon opinion callback: " + returnData);
            // The admin-abandon opinion is applied to the instance taken from the procInstId
            // custom parameter, converted to a String.
            Object pkId = getView().getFormShowParameter().getCustomParam("procInstId");
            ProcessInstancePluginUtil.adminAbandonOpionCallback(getView(), String.valueOf(pkId), returnData);
        }
        
        if("istoapplyorapplyed".equals(e.getActionId())) {
        	getView().close();
        }
    }

    /**
     * 获取弹出框的回调
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if(callBackId.equals("closePage")) {
        	getView().close();
        	return;
        }
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            switch (callBackId) {
                case ABANDON:
                    realAbandon();
                    break;
                case JUMPSUSPEND:
                    // The openbill flag and the jump parameters cached in closedCallBack are
                    // passed together to skipSuspend through the page cache.
                    this.getPageCache().put("openbill", "true");
					ProcessInstancePluginUtil.skipSuspend(getView(), getPageCache());
                    break;
                case BAR_SUSPEND:
                    confirmSuspend();
                    break;
                case CONFIRMABANDONFROMSHARED:
					ProcessInstancePluginUtil.abandonConfirm(this, getView());
                    break;
                // 取消按钮或者单击后面的关闭键或者点击键盘esc
                default:
                    break;
            }
        }

    }

    /**
     * 废弃
     */
    private void realAbandon() {
        String id = null;
        String billFormId = (String) getView().getFormShowParameter().getCustomParam(BILL_FORM_ID);
        Long primaryKeyValue = (Long) getView().getFormShowParameter().getCustomParam(ROWID);
        if (PROCESSINSTANCEBILLFORMID.equals(billFormId)) {
            id = String.valueOf(primaryKeyValue);
        } else if (EXCEPTIONALPROCEDUREBILLFORMID.equals(billFormId)) {
            Long procDefId = getExceptionalProcedureProId(primaryKeyValue);
            if (null != procDefId) {
                id = String.valueOf(getExceptionalProcedureProId(primaryKeyValue));
            }
        } else {
            Long missionControProId = getMissionControProId(primaryKeyValue);
            if (WfUtils.isNotEmpty(missionControProId)) {
                id = String.valueOf(missionControProId);
            }
        }
        if (null != id){
            ProcessInstancePluginUtil.realAbandon(getView(), id);
        }
    }

    /**
     * 暂挂-实例
     */
    private void confirmSuspend() {
    	FormShowParameter showParameter = getView().getFormShowParameter();
		String billFormId = (String) showParameter.getCustomParam(BILL_FORM_ID);
    	Long primaryKeyValue = (Long) getView().getFormShowParameter().getCustomParam(ROWID);
    	List<Long> procInstIds=getProcInstId(billFormId, primaryKeyValue);
    	if(!procInstIds.isEmpty()) {
    		ProcessInstancePluginUtil.confirmSuspend(getView(), procInstIds,false,this);
    		Object pkId = showParameter.getCustomParam("pkId");
    		ProcessInstancePluginUtil.buttonAvailable(procInstIds, pkId, getView(), 1);
    	}
        
    }

    /**
     * 获取权限对象对应的应用ID
     *
     * @return
     */
    private String getPermissionAppId() {
        // Supplies the app id used in the flowchart and operation-log permission checks.
        return ProcessInstancePluginUtil.getPermissionAppId(getView());
    }

    /**
     * 获取权限对象对应的实体ID
     *
     * @return
     */
    private String getPermissionEntity() {
        // Supplies the entity id paired with getPermissionAppId in those permission checks.
        return ProcessInstancePluginUtil.getPermissionEntity(getView());
    }
}
