/*
 * Drives the edit form for a single delegation setting. It fills assignor, trustee, scope, process
 * model or entry bill, delegated node, rule and period, opens pickers for them, and writes picker
 * results back in closedCallBack. The display fields (the sv_ keys and entrabillname) mirror
 * stored fields such as processdefinitionid, entrabillid, delegatenodename and deleruleshowtext,
 * so each picker result sets both. changeProcBillVisible and changeDelegateRuleVisible decide from
 * the scope which display fields show, and propertyChanged clears dependent values when scope,
 * process model or entry bill change. On save, beforeDoOperation checks permission, may switch the
 * status, validates, and blanks fields outside the scope; afterDoOperation then writes a history
 * entity and notifies the parent view.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.StringUtils;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.impl.persistence.entity.management.delegatesetting.HistoricDelegateSettingEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.delegatesetting.HistoricDelegateSettingEntityImpl;
import kd.bos.workflow.engine.task.TaskDelegateUtil;
import kd.bos.workflow.engine.task.delegatesetting.DelegateScopeEnum;
import kd.bos.workflow.engine.task.delegatesetting.DelegateStatusEnum;
import kd.bos.workflow.management.plugin.util.DelegateSettingUtil;
import kd.bos.workflow.monitor.plugin.WorkflowUserUtil;
import kd.bos.workflow.taskcenter.plugin.data.TCCheckPermUtil;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

/**
 * 委托设置界面插件
 * 
 */
public class WorkflowDelegateSettingPlugin extends AbstractWorkflowPlugin {
    
    /**
     * Control and field keys. The keys SV_DELEGATENODENAME, ENTRABILLNAME and SV_DELEGATERULE
     * double as close-callback action ids, so click and closedCallBack route on the same strings;
     * the process-model picker uses ADDPROCESS instead.
     */
    private static final String ENTRABILLNAME = "entrabillname";
    private static final String SV_DELEGATERULE = "sv_delegaterule";
    private static final String SV_DELEGATENODENAME = "sv_delegatenodename";
    /**
     * Used both as a page-cache key, holding the grandparent form id, and as the custom parameter
     * name passed to the process definition F7.
     */
    private static final String OPENFROMMSGCENTER = "openFromMsgCenter";
    private static final String SV_PROCESSDEFINITIONID = "sv_processdefinitionid";
    /**
     * Model field read by showDeleaProcDef and showDelegateNode, written by updateDelegateProc,
     * and reset to false by emptyEntraBillProcDef for scopes other than process.
     */
    private static final String ISLATESTVERSION = "islatestversion";
    private static final String TYPE = "type";
    private static final String NAME = "name";
    private static final String ADDPROCESS = "addprocess";
    /**
     * Static, so one value is shared by every instance of this plugin in the JVM rather than held
     * per form. beforeDoOperation resets and sets it, and validateForConform reads it during the
     * same save to undo a status switch.
     */
    private static boolean flag = false; 
    
    /**
     * Click listeners make click() open the matching picker for each of the four read-only display
     * fields. The F7 hooks registered here only run later, when the user opens those selectors.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(SV_DELEGATENODENAME, ENTRABILLNAME, SV_DELEGATERULE, SV_PROCESSDEFINITIONID);
        
        addProcDefParam();
        
        showUsersAddCustomParam();        
        
    }
    
    
    
    /**
     *  流程定义F7打开前传入自定义参数
     */
    private void addProcDefParam() {
        
        // The listener runs every time the process definition F7 opens, so it reads the page cache
        // at that moment, after afterBindData has stored the grandparent form id.
        BasedataEdit procDefF7 = this.getControl("processdefinitionid");
        procDefF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter listShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            listShowParameter.setCustomParam("openFromNonProcDef", Boolean.TRUE);
            // equalsIgnoreCase on a null cache value returns false, so when no grandparent id was
            // cached the message-center flag is not added.
            if("wf_msg_center".equalsIgnoreCase(this.getPageCache().get(OPENFROMMSGCENTER))){
                // 从消息中心打开时传入标识
                listShowParameter.setCustomParam(OPENFROMMSGCENTER, Boolean.TRUE);
            }
        });
    }
    
    
    
    /**
     *  委托人、受托人F7传入自定义参数
     */
    private void showUsersAddCustomParam(){
        // Assignor and trustee selectors both receive the common user custom parameters before the
        // trustee-specific filter below.
        String[] fieldkeys = new String[] {"assignorid","trusteeid"}; 
        WorkflowUserUtil.showUsersAddCustomParam(this.getView(),fieldkeys);
        
        // 从消息中心打开时，受托人F7按人员过滤
        if(DelegateSettingUtil.isOpenFromMessageCenter(this.getView().getParentView())) {
            // Only when the parent view is the message center is the trustee selector given the
            // person filters built by ApprovalPluginUtil.
            BasedataEdit bosUserF7 = this.getControl("trusteeid"); 
            
            List<QFilter> qFilters = ApprovalPluginUtil.addPersonFiltersCustomEvent(this.getView(), null);
            // A null or empty filter list leaves the trustee selector unfiltered; otherwise
            // setQFilters installs the list.
            if(null == qFilters || qFilters.isEmpty()) {
                return;
            }
            bosUserF7.setQFilters(qFilters);
        }
    }
    
    
    
    /**
     * Order matters: buttons are hidden first, initDelegateSetting then writes derived values, and
     * setDataChanged(false) runs last so those writes do not leave the form marked as modified.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        boolean enableNoPermBtnHide = PermCommonUtil.isEnableNoPermBtnHide();
        // Status "1" is the value that saveandenable writes in beforeDoOperation; an existing
        // record already holding it in EDIT status loses the confirm button.
        if (OperationStatus.EDIT.equals(status) && "1".equals(this.getModel().getValue("status"))) {
            this.getView().setVisible(false,
                new String[] {"confirm"});
        }
        // 没有启用权限时隐藏“保存并启用”按钮（消息中心打开时除外）
        if(!DelegateSettingUtil.isOpenFromMessageCenter(this.getView().getParentView()) && enableNoPermBtnHide && (!PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(), "a479ec06000000ac", "wf_delegatesetting", "4730fc5d000000ac"))) {
            // Uses the same permission identifiers that beforeDoOperation checks for
            // saveandenable. The button is hidden only when the form is not under the message
            // center, button hiding is enabled, and the user lacks that permission.
            this.getView().setVisible(false, new String[]{"confirmandenable"}); 
        }
        initDelegateSetting();
        // Cleared after initDelegateSetting so that copying stored values into display fields does
        // not count as a user edit.
        this.getModel().setDataChanged(false);
        
        
        // Both parent and grandparent must exist. Otherwise nothing is cached, and
        // addProcDefParam's message-center check stays false.
        if(this.getView().getParentView() != null && this.getView().getParentView().getParentView() != null) {
            String ppFormId = this.getView().getParentView().getParentView().getFormShowParameter().getFormId();
            // 记录祖父页面的表单标识
            this.getPageCache().put(OPENFROMMSGCENTER, ppFormId);
        }
        
    }
    
    /**
     * Prepares fields after binding. Message-center openings lock the assignor to the current
     * user; the operation status and the iscopy parameter then decide whether display fields are
     * hidden or filled from stored values.
     */
    private void initDelegateSetting() {
        
        // 从消息中心进来的话，修改委托人为当前用户，不可编辑
        if(DelegateSettingUtil.isOpenFromMessageCenter(this.getView().getParentView())) {
            // Disabled before the value is set, so the user cannot change the current user chosen
            // here.
            this.getView().setEnable(Boolean.FALSE, "assignorid");
            this.getModel().setValue("assignorid", WfUtils.getCurrentUser());
            FieldEdit sendMsg = this.getControl("sendmsgtoassignor");
            // 将委托的任务被处理后通知委托人修改为委托的任务被处理后通知我
            sendMsg.setCaption(new LocaleString(ResManager.loadKDString("委托的任务被处理后通知我", "WorkflowDelegateSettingPlugin_6", "bos-wf-formplugin",new Object[0])));
        }
        
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        Object isCopy = this.getView().getFormShowParameter().getCustomParams().get("iscopy");
        // An empty iscopy parameter means false. Any other value goes through
        // Boolean.valueOf(toString()), so "true" or "TRUE" gives true and "yes" gives false.
        boolean copy =(WfUtils.isEmptyString(isCopy) ? Boolean.FALSE : Boolean.valueOf(isCopy.toString()));
        
        // A plain new record hides all four display fields; a copy is treated like an edit so that
        // its copied values reach the display fields.
        if (OperationStatus.ADDNEW.equals(operationStatus) && !copy) {
            this.getView()
            .setVisible(
                Boolean.FALSE,
                new String[] {SV_PROCESSDEFINITIONID, SV_DELEGATENODENAME,
                    ENTRABILLNAME, SV_DELEGATERULE});
        } else if (OperationStatus.EDIT.equals(operationStatus) || copy) {
            DynamicObject entraBill = (DynamicObject) this.getModel().getValue("entrabillid");
            DynamicObject procDef = (DynamicObject) this.getModel().getValue("processdefinitionid");
            // 入口单据和流程模型都为空时，委托范围显示为“委托所有任务”
            if(entraBill == null && procDef == null) {
                // Scope "3" is written before changeProcBillVisible reads it, so a record with
                // neither target shows the all-tasks layout.
                this.getModel().setValue("scope","3");
            }
            // Display fields are separate model values, so each is copied from its stored
            // counterpart; locale strings are shown in the current language through
            // getLocaleValue.
            changeProcBillVisible();
            ILocaleString delegateNodeName = (ILocaleString) this.getModel().getValue(
                "delegatenodename");
            if (delegateNodeName != null) {
                this.getModel().setValue(SV_DELEGATENODENAME, delegateNodeName.getLocaleValue());
            } else {
                // This hide can be reversed by changeDelegateRuleVisible below: scope "1" with a
                // process model makes the node display visible again even when no node name is
                // stored.
                this.getView().setVisible(Boolean.FALSE, new String[] {SV_DELEGATENODENAME});
            }
            if(entraBill != null){
                this.getModel().setValue(ENTRABILLNAME, entraBill.get(NAME));
            } 
            ILocaleString deleRuleShowText = (ILocaleString) this.getModel().getValue(
                "deleruleshowtext");
            if (deleRuleShowText != null) {
                this.getModel().setValue(SV_DELEGATERULE, deleRuleShowText.getLocaleValue());
            }
            if (procDef != null) {
                this.getModel().setValue(SV_PROCESSDEFINITIONID, procDef.getString("name"));
            }
            // Runs last, so its rule and node visibility overrides whatever changeProcBillVisible
            // chose for those two fields.
            changeDelegateRuleVisible();
        }
    }
    
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The source control's key selects the picker; keys not listed fall through to default and
        // do nothing.
        Control control=(Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            // 委托节点
            case WorkflowDelegateSettingPlugin.SV_DELEGATENODENAME:
                showDelegateNode(key);
                break;
            // 选择实体
            case WorkflowDelegateSettingPlugin.ENTRABILLNAME:
                // The entity picker offers only entity numbers that the repository service reports
                // as having processes, in single-select mode. Its result returns under
                // ENTRABILLNAME to updateEntraBill.
                RepositoryService service = this.getRepositoryService();
                Set<String> entityNumbers = service.getProcessEntityNumbers();
                Map<String, Object> params = new HashMap<>();
                params.put("NodeEntityNumbers", entityNumbers);
                params.put("isMultiSelect", false);
                params.put("isdelegatesetting", true);
                DesignerModelUtil.openSelectEntitiesPageByCunstomerParams(this.getView(), this, key, params);
                break;
            // 委托规则
            case WorkflowDelegateSettingPlugin.SV_DELEGATERULE:
                showDelegateRule(SV_DELEGATERULE);
                break;
            // 流程模型
            case WorkflowDelegateSettingPlugin.SV_PROCESSDEFINITIONID:
                showDeleaProcDef();
                break;
            default:
                break;
        }
    }
    
    /**
     * 打开流程模型选择页面
     */
    private void showDeleaProcDef() {
        // Opens the process-model picker as a fixed-size modal whose close callback uses
        // ADDPROCESS, so the result reaches updateDelegateProc.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_delegaprocdef");
        parameter.setCloseCallBack(new CloseCallBack(this, ADDPROCESS));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss styleCss = new StyleCss();
        styleCss.setHeight("680px");
        styleCss.setWidth("1060px");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);
        parameter.setShowTitle(false);
        parameter.setShowClose(true);
        Map<String, Object> customParamMap= new HashMap<String, Object>();
        customParamMap.put("isMultiSelect", false);
        customParamMap.put("isLookUp", true);
        customParamMap.put("hideHyperlink", "true");
        DynamicObject procDef = (DynamicObject)this.getModel().getValue("processdefinitionid");
        // With no process model the id stays 0, so selectedRows is always a one-element array, for
        // example "[0]".
        Long id =0L;
        if(procDef != null){
            id = procDef.getLong("id");
        }
        Long[] ids = new Long[] {id };
        customParamMap.put("selectedRows", SerializationUtils.toJsonString(ids));
        // The current islatestversion value is passed on as isLatestVersion, so the picker opens
        // with the form's version choice.
        customParamMap.put("isLatestVersion", this.getModel().getValue(ISLATESTVERSION));
        customParamMap.put("isOnlyShowAuditFlow", true);
        customParamMap.put("isdelegatesetting", true);
        parameter.setCustomParams(customParamMap);
        this.getView().showForm(parameter);
    }
    
    /**
     * Resolves which process definition the node picker lists. When islatestversion is true, it
     * queries wf_processdefinition for the row with the same modelid and versionstate "newest", so
     * nodes come from the newest version rather than the stored one. Otherwise the stored model's
     * own primary key is used.
     */
    private void showDelegateNode(String key) {
        Map<String, Object> params = new HashMap<>();
        DynamicObject procDef = (DynamicObject) this.getModel().getValue("processdefinitionid");
        Boolean islatestversion = (Boolean)this.getModel().getValue(ISLATESTVERSION);
        if(islatestversion) {
            QFilter qFilter1 = new QFilter("modelid", "=",procDef.getLong("modelid"));
            QFilter qFilter2 = new QFilter("versionstate", "=","newest");
            // 最新版本
            DynamicObject procDefDyn = QueryServiceHelper.queryOne(
                    "wf_processdefinition", "id", new QFilter[] {qFilter1, qFilter2 });
            params.put("procDefId", procDefDyn.getLong("id"));
        }else if(procDef != null){
            params.put("procDefId", (Long)procDef.getPkValue());
        }
        // The stored node id is passed only when it is non-empty; the result returns under
        // SV_DELEGATENODENAME to updateDelegateNode.
        String delegateNodeId = (String)this.getModel().getValue("delegatenodeid");
        if (!WfUtils.isEmpty(delegateNodeId)) {
            params.put("delegateNodeId", delegateNodeId);
        }
        this.showForm(key, "wf_delegatenode", params);
    }
    
    /**
     * 委托规则
     */
    private void showDelegateRule(String actionId) {
        // 委托规则json字符串
        String delegateRule = (String)this.getModel().getValue("delegaterule");
        // The stored rule JSON is parsed and serialized again for the editor; with no stored rule,
        // null is sent as the value.
        JSONObject conditionRule = null;
        if (!WfUtils.isEmpty(delegateRule)) {
            conditionRule = SerializationUtils.fromJsonString(delegateRule, JSONObject.class);
        }
        // 自定义规则类型
        String typeStr = ConditionalRuleType.DELEGATESETTINGRULE.toString();
        // Context tells the rule editor the rule type and the property it edits.
        Map<String, Object> context = new HashMap<>();
        context.put(TYPE, typeStr);
        context.put("property", "rule");
        
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("context", context);
        customParams.put("value", conditionRule != null ? conditionRule.toJSONString() : null);
        customParams.put("openType", "billRule");
        // Scope picks the entity the rule editor works on. Process scope uses the entry bill
        // linked from the process model (procDef.get("entrabillid")), entry-bill scope uses the
        // form's entrabillid, and any other scope sends no entity parameters.
        String scope = (String)this.getModel().getValue("scope");
        
        if(DelegateScopeEnum.PROCESS.getNumber().equals(scope)) {
            DynamicObject procDef = (DynamicObject)this.getModel().getValue("processdefinitionid");
            if(procDef != null) {
                DynamicObject procEntraBill = (DynamicObject)procDef.get("entrabillid");
                putEntraBillParams(customParams, procEntraBill);
            }
        } else if(DelegateScopeEnum.ENTRABILL.getNumber().equals(scope)) {   
            DynamicObject entraBill = (DynamicObject)this.getModel().getValue("entrabillid");   
            putEntraBillParams(customParams, entraBill);
        }
        String typeName = ConditionalRuleType.getTypeName(typeStr);
        FormShowParameter parameter = new FormShowParameter();
        // The caller passes SV_DELEGATERULE as actionId, so closedCallBack hands the result to
        // updateDelegateRule.
        parameter.setCloseCallBack(new CloseCallBack(this, actionId));
        parameter.setFormId("wf_conditionrule_update");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowTitle(false);
        parameter.setCaption(typeName);
        parameter.setCustomParams(customParams);
        this.getView().showForm(parameter);
    }


    /**
     * A null entry bill adds nothing, so the editor then gets no entityId or entityNumber.
     */
    private void putEntraBillParams(Map<String, Object> customParams, DynamicObject entraBill) {
        if(entraBill != null) {
            customParams.put("entityId", entraBill.getPkValue());
            customParams.put("entityNumber", entraBill.get("number"));
        }
    }

    
    /**
     * Acts only on Save operations; both plain save and saveandenable arrive here and are told
     * apart by operate key.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if(args.getSource() instanceof Save) {
            
            // 从消息中心打开时，校验当前用户是否为委托人
            if(DelegateSettingUtil.isOpenFromMessageCenter(this.getView().getParentView())&& !TCCheckPermUtil.checkDelegateOwner(this.getView())) {
                // Cancelling does not return, so the flag reset, permission check and validation
                // still run, and their notifications may still appear.
                args.setCancel(true);
            }
            // 标记本次操作是否由“保存并启用”改为启用状态
            flag = false;
            String operateKey = ((Save) args.getSource()).getOperateKey();
            // Only saveandenable needs the extra permission and may change the status; plain save
            // keeps the status as it is.
            if("saveandenable".equals(operateKey)) {
                // 保存并启用还需要“启用”权限
                if(!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), "a479ec06000000ac", "wf_delegatesetting", "4730fc5d000000ac") && !DelegateSettingUtil.isOpenFromMessageCenter(this.getView().getParentView()) ) {
                    // Message-center openings skip this permission check; the ownership check
                    // above covers them.
                    this.getView().showErrorNotification(ResManager.loadKDString("您没有“委托设置”的“启用”权限。","WorkflowDelegateSettingListPlugin_15","bos-wf-formplugin",new Object[0]));
                    args.setCancel(true);
                    return;
                }
                
                // Only a "0" status is switched to "1", and only then is flag set. A record
                // already enabled keeps flag false, so validateForConform never reverts it.
                if("0".equals(this.getModel().getValue("status"))) {
                    this.getModel().setValue("status", "1");
                    flag = true;
                }
                
            }
            // Validation runs after the status switch, so the enabled-only checks also cover
            // records being enabled by this save. Out-of-scope fields are blanked only when
            // validation passes.
            if(!this.validateForConform()){
                args.setCancel(true);
            } else {
                emptyEntraBillProcDef();
            }
        }
    }

    
    /**
     * 校验委托人、受托人和委托期间，并检查启用状态下的重复委托和委托环。
     * @return 校验是否通过
     */
    private boolean validateForConform() {
        // Checks run in order (assignor, trustee, distinct persons, period), and the first failure
        // shows one notification and returns false.
        DynamicObject assignor = (DynamicObject)this.getModel().getValue("assignorid");
        if (assignor == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择委托人。", "WorkflowDelegateSettingPlugin_0", "bos-wf-formplugin", new Object[0]));
            return false;
        }
        Long assignorId = (Long) assignor.getPkValue();
        DynamicObject trustee = (DynamicObject)this.getModel().getValue("trusteeid");
        if (trustee == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择“受托人”。", "WorkflowDelegateSettingPlugin_1", "bos-wf-formplugin", new Object[0]));
            return false;
        }
        Long trusteeId = (Long) trustee.getPkValue();
        // Long.equals compares values, so two different boxed objects with the same id are still
        // caught.
        if (assignorId.equals(trusteeId)) {
            this.getView().showErrorNotification(ResManager.loadKDString("委托人和受托人不能是同一个人。", "WorkflowDelegateSettingPlugin_2", "bos-wf-formplugin", new Object[0]));
            return false;
        }
        Object startTime = this.getModel().getValue("starttime");
        Object endTime = this.getModel().getValue("endtime");
        if(startTime == null || endTime == null){
            this.getView().showTipNotification(
                ResManager.loadKDString("请选择“委托期间”。", "WorkflowDelegateSettingPlugin_3",
                    "bos-wf-formplugin", new Object[0]));
            return false;
        }
        
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        String status = (String)this.getModel().getValue("status");
        Map<String, Object> variables = new HashMap<String, Object>();
        // Duplicate and ring checks run only for an enabled status in EDIT or ADDNEW; disabled
        // settings pass after the basic checks.
        if((OperationStatus.EDIT.equals(operationStatus) || OperationStatus.ADDNEW.equals(operationStatus)) && DelegateStatusEnum.ENABLE.getNumber().equals(status)) {
            Long curDelegateId = (Long)this.getModel().getValue("id");
            // 委托人+受托人+委托范围+委托规则+委托期间+委托节点，不能重复（启用状态）
            variables.put("assignorId", assignorId);
            variables.put("trusteeId", trusteeId);
            String scope = (String)this.getModel().getValue("scope");
            // Key spelled "scop" as passed to TaskDelegateUtil.
            variables.put("scop", scope);
            DynamicObject entraBill = (DynamicObject)this.getModel().getValue("entrabillid");
            // The entry bill id goes in only for scope "2" and the process definition only for
            // scope "1". A leftover value from another scope therefore stays out of the
            // comparison, because emptyEntraBillProcDef clears such values only after validation.
            if(entraBill != null && "2".equals(scope)) {
                String entrabillId = (String)entraBill.getPkValue();
                variables.put("entrabillId", entrabillId);
            }
            DynamicObject procDef = (DynamicObject)this.getModel().getValue("processdefinitionid");
            if(procDef != null && "1".equals(scope)) {
                Long procDefId = (Long)procDef.getPkValue();
                variables.put("procDefId", procDefId);
            }
            
            String delegateRule = (String)this.getModel().getValue("delegaterule");
            variables.put("delegateRule", delegateRule);
            
            variables.put("startTime", startTime);
            variables.put("endTime", endTime);
            
            String delegatenodeId = (String)this.getModel().getValue("delegatenodeid");
            variables.put("delegatenodeId", delegatenodeId);
           
            // On a duplicate, a status switched by this save is set back to disabled, so the
            // cancelled form does not keep an enabled status it never had.
            if(TaskDelegateUtil.existSameDelegateSetting(curDelegateId, variables)) {
                this.getView().showErrorNotification(ResManager.loadKDString("该委托设置已存在，无需重复保存。", "WorkflowDelegateSettingPlugin_4", "bos-wf-formplugin", new Object[0]));
                if(flag) {
                    this.getModel().setValue("status", DelegateStatusEnum.DISABLE.getNumber());
                }
                return false;
            }
            // 判断是否形成委托环
            if(DelegateSettingUtil.existDelegateRing(curDelegateId, assignorId, trusteeId, this.getView(),false,variables)) {
                if(flag) {
                    this.getModel().setValue("status", DelegateStatusEnum.DISABLE.getNumber());
                }
                return false;
            }
            
        }
        
        
        
        return true;
    }

    /**
     * Keeps only the targets of the chosen scope. Process scope clears the entry bill; entry-bill
     * scope clears model, node and islatestversion; any other value, including "3" or empty,
     * clears every target.
     */
    private void emptyEntraBillProcDef() {
        String scope = (String)this.getModel().getValue("scope");
        if(DelegateScopeEnum.PROCESS.getNumber().equals(scope)) {
            this.getModel().setValue(ENTRABILLNAME,null);
            this.getModel().setValue("entrabillid",null);
        } else if(DelegateScopeEnum.ENTRABILL.getNumber().equals(scope)) {
            this.getModel().setValue("processdefinitionid",null);
            this.getModel().setValue(SV_DELEGATENODENAME,null);
            this.getModel().setValue("delegatenodeid",null);
            this.getModel().setValue("delegatenodename",null);
            this.getModel().setValue(ISLATESTVERSION, false);
        } else {
            this.getModel().setValue(ISLATESTVERSION, false);
            this.getModel().setValue(ENTRABILLNAME,null);
            this.getModel().setValue("entrabillid",null);
            this.getModel().setValue("processdefinitionid",null);
            this.getModel().setValue(SV_DELEGATENODENAME,null);
            this.getModel().setValue("delegatenodeid",null);
            this.getModel().setValue("delegatenodename",null);
        }
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Runs for each Save operation. The history snapshot is written before the notifications
        // are chosen.
        if(args.getSource() instanceof Save) {
            saveHiDelegateSetting();
            DynamicObject assignor = (DynamicObject)this.getModel().getValue("assignorid");
            // Assignor and trustee ids may stay null here and are passed to isEnableOfPersons as
            // they are.
            Long assignorId =null;
            if(assignor != null) {
                assignorId = (Long)assignor.getPkValue();
            }
            DynamicObject trustee = (DynamicObject)this.getModel().getValue("trusteeid");
            Long trusteeId = null;
            if (trustee != null) {
                 trusteeId = (Long)trustee.getPkValue();
            }
            FormOperate source = (FormOperate) args.getSource();
            // Sets isshowmessage to false on the operation option; the notifications below are
            // shown on the parent view instead.
            source.getOption().setVariableValue("isshowmessage", "false");
            String enableOfPersons = TaskDelegateUtil.isEnableOfPersons(assignorId, trusteeId);
            // A non-empty result names the disabled persons and is formatted into %s. It takes
            // priority, so neither success message is shown then.
            if(StringUtils.isNotEmpty(enableOfPersons)) {
                this.getView().getParentView().showTipNotification(String.format(ResManager.loadKDString("%s已禁用，保存后启用委托设置可能未生效，请谨慎操作。", "WorkflowDelegateSettingListPlugin_24", "bos-wf-formplugin", new Object[0]),enableOfPersons));
            }else if ("save".equals(args.getOperateKey())) {
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("保存成功，委托设置待启用生效，请操作启用。", "WorkflowDelegateSettingPlugin_10", "bos-wf-formplugin", new Object[0]));   
            }else if ("saveandenable".equals(args.getOperateKey())) {
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("保存并启用成功。", "WorkflowMultiDelegateSettingPlugin_1", "bos-wf-formplugin", new Object[0]));
            }
        }
    }
    
    /**
     * Builds a history snapshot from the current model and saves it through the repository
     * service. Assignor and trustee are read without null checks, relying on validateForConform,
     * which requires both before a save goes ahead.
     */
    private void saveHiDelegateSetting() {
        HistoricDelegateSettingEntity hiDelegate = new HistoricDelegateSettingEntityImpl();
        
        hiDelegate.setDelegateId((Long)this.getModel().getValue("id"));
        DynamicObject assignor = (DynamicObject)this.getModel().getValue("assignorid");
        Long assignorId = (Long)assignor.getPkValue();
        hiDelegate.setAssignorId(assignorId);
        DynamicObject trustee = (DynamicObject)this.getModel().getValue("trusteeid");
        Long trusteeId = (Long)trustee.getPkValue();
        hiDelegate.setTrusteeId(trusteeId);
        String scope = (String)this.getModel().getValue("scope");
        hiDelegate.setScope(scope);
        
        // Only scope-specific targets are copied. Process scope copies node id and name only when
        // a model is set; entry-bill scope copies the entry bill id only when one is set.
        if(DelegateScopeEnum.PROCESS.getNumber().equals(scope)) {
            DynamicObject procDef = (DynamicObject)this.getModel().getValue("processdefinitionid");
            if(procDef != null) {
                hiDelegate.setProcessDefinitionId((Long)procDef.getPkValue());
                hiDelegate.setDelegateNodeId((String)this.getModel().getValue("delegatenodeid"));
                hiDelegate.setDelegateNodeName((ILocaleString)this.getModel().getValue("delegatenodename"));
            }
        } else if(DelegateScopeEnum.ENTRABILL.getNumber().equals(scope)) {
            DynamicObject entraBill = (DynamicObject)this.getModel().getValue("entrabillid");
            if(entraBill != null){
                hiDelegate.setEntraBillId((String)entraBill.getPkValue());
            }
        }
        
        hiDelegate.setDelegateRule((String)this.getModel().getValue("delegaterule"));
        hiDelegate.setDelegateExpression((String)this.getModel().getValue("delegateexpression"));
        hiDelegate.setDeleRuleShowText((ILocaleString)this.getModel().getValue("deleruleshowtext"));
        
        hiDelegate.setStartTime((Date)this.getModel().getValue("starttime"));
        hiDelegate.setEndTime((Date)this.getModel().getValue("endtime"));
        
        hiDelegate.setSendMsgToAssignor((Boolean)this.getModel().getValue("sendmsgtoassignor"));
        hiDelegate.setReceiveTodoTask((Boolean)this.getModel().getValue("receivetodotask"));
        hiDelegate.setStatus((String)this.getModel().getValue("status"));
        // 待处理任务开关
        hiDelegate.setDelegateTodo((Boolean)this.getModel().getValue("delegatetodo"));
        
        this.getRepositoryService().saveOrUpdateEntity(hiDelegate);
    }

   
    
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change row is read, so the new value belongs to the first changed row.
        Object newValue = changeData[0].getNewValue();
        
        switch (propName) {
            // 如委托范围是“全流程”，显示“流程模型”和“委托规则”，否则隐藏；
            case "scope":
                // A scope change first updates visibility, then clears the node and rule displays.
                // Only an empty new scope also clears the stored model, node, entry bill and rule.
                changeProcBillVisible();
                clearPropertyValue();
                if(WfUtils.isEmptyString(newValue)) {
                    this.getModel().setValue("processdefinitionid",null);
                    this.getModel().setValue("delegatenodeid",null);
                    this.getModel().setValue("delegatenodename",null);
                    this.getModel().setValue(ENTRABILLNAME,null);
                    this.getModel().setValue("entrabillid",null);
                    emptyDelegateRule();
                }
                break;
            // 当清空流程模型的值：清空流程节点、委托规则的值
            case "processdefinitionid":
                // A cleared model is written as null again before the visibility and display
                // updates that follow.
                if(newValue == null){
                    this.getModel().setValue("processdefinitionid",null);
                }
                changeDelegateRuleVisible();
                clearPropertyValue();// 清空委托节点、委托规则的显示字段
                // Read again after clearing the displays; a set model makes the node display
                // visible for picking.
                DynamicObject procDef = (DynamicObject)this.getModel().getValue("processdefinitionid");
                if(procDef!=null){
                    this.getView().setVisible(Boolean.TRUE,  new String[] { SV_DELEGATENODENAME });
                }
                break;
            // entrabillname is the display field. Clearing it also clears entrabillid and the
            // stored rule, and hides the rule display.
            case ENTRABILLNAME:
                changeDelegateRuleVisible();
                clearPropertyValue();// 清空委托节点、委托规则的显示字段
                if(WfUtils.isEmptyString(newValue)) {
                    this.getModel().setValue(ENTRABILLNAME,null);
                    this.getModel().setValue("entrabillid",null);
                    emptyDelegateRule();
                    this.getView().setVisible(Boolean.FALSE,  new String[] { SV_DELEGATERULE });
                }
                break;
                
            case "entrabillid":
                // A non-empty id shows the rule display; an empty id leaves visibility to the
                // entrabillname branch.
                if(!WfUtils.isEmptyString(newValue)) {
                    this.getView().setVisible(Boolean.TRUE,  new String[] { SV_DELEGATERULE });
                }
                break;
            // 委托规则
            case SV_DELEGATERULE:
                // Clearing the rule display clears the stored rule JSON, expression and text
                // through emptyDelegateRule.
                if(WfUtils.isEmptyString(newValue)) {
                    emptyDelegateRule();
                }
                break;
            // 流程节点
            case SV_DELEGATENODENAME:
                // Clearing the node display clears the node id and locale name with it.
                if(WfUtils.isEmptyString(newValue)) {
                    this.getModel().setValue(SV_DELEGATENODENAME,null);
                    this.getModel().setValue("delegatenodeid",null);
                    this.getModel().setValue("delegatenodename",null);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Clears only the node and rule display fields; delegatenodeid, delegatenodename and
     * delegaterule stay as they are.
     */
    private void clearPropertyValue() {
        this.getModel().setValue(SV_DELEGATENODENAME, null);
        this.getModel().setValue(SV_DELEGATERULE,null);
    }
    /**
     * 根据委托范围切换流程模型、入口单据等字段的可见性，
     * 范围为流程或单据时先校验当前用户的人员类型和所属组织
     */
    private void changeProcBillVisible(){
        // An empty scope is treated as "3", the value initDelegateSetting writes when neither
        // target is set, and falls through to the all-tasks layout.
        String scope = (String)this.getModel().getValue("scope");
        if(WfUtils.isEmpty(scope)) {
            scope = "3";
        }
        // Current-user checks run only for scopes "1" and "2". Each failed check shows a tip and
        // returns before the switch, so field visibility stays as it was.
        if("1".equals(scope) || "2".equals(scope)){
            //流程模型 入口单据 的可见性判定开始
            long currUserId = RequestContext.get().getCurrUserId();
            // The map is keyed by user id; a null or empty map means the base type cannot be
            // found.
            Map<Long, Integer> userBaseTypeByIds = UserServiceHelper.getUserBaseTypeByIds(Collections.singletonList(currUserId));

            if (userBaseTypeByIds == null || userBaseTypeByIds.size() <= 0) {
                this.getView().showTipNotification(ResManager.loadKDString("无法确定您的人员类型，请及时联系管理员处理。",
                    "UserShowFormUtil_1", "bos-wf-formplugin", new Object[0]));
                return;
            }
            // Base type 200 stops here.
            if (userBaseTypeByIds.get(currUserId) != null && userBaseTypeByIds.get(currUserId).equals(200)) {
                this.getView().showTipNotification(ResManager.loadKDString("您不是内部人员，无法使用该功能。",
                    "WorkflowDelegateSettingPlugin_11","bos-wf-formplugin", new Object[0]));
                return;
            }
            // Base type 100 must also have a main organisation, unless
            // WfConfigurationUtil.isShowUserWithoutOrg allows users without one; an id of 0 or
            // below stops here.
            if (userBaseTypeByIds.get(currUserId) != null && userBaseTypeByIds.get(currUserId).equals(100)
                && !WfConfigurationUtil.isShowUserWithoutOrg()) {
                long mainOrgId = UserServiceHelper.getUserMainOrgId(currUserId);
                if (mainOrgId <= 0L) {
                    this.getView().showTipNotification(ResManager.loadKDString("您暂未分配所属组织，请联系管理员协助处理。",
                        "UserShowFormUtil_2", "bos-wf-formplugin", new Object[0]));
                    return;
                }
            }
        }
        // Maps the scope number to the enum that the switch below works on.
        DelegateScopeEnum delegateScope = DelegateScopeEnum.getDelegateScope(scope);

        switch (delegateScope){
            // Process scope shows the model display, and shows rule and node displays only when a
            // model is already chosen.
            case PROCESS:
                //流程 只显示流程模型
                this.getView().setVisible(Boolean.FALSE, new String[] {
                        ENTRABILLNAME });
                DynamicObject procDef = (DynamicObject)this.getModel().getValue("processdefinitionid");
                this.getView().setVisible(Boolean.TRUE, new String[] {
                        SV_PROCESSDEFINITIONID });
                if(procDef != null) {
                    this.getView().setVisible(Boolean.TRUE, new String[] {
                        SV_DELEGATERULE });
                    this.getView().setVisible(Boolean.TRUE, new String[] {
                            SV_DELEGATENODENAME });
                }else{
                    this.getView().setVisible(Boolean.FALSE, new String[] {
                        SV_DELEGATERULE });
                    this.getView().setVisible(Boolean.FALSE, new String[] {
                        SV_DELEGATENODENAME });
                }
                break;
            // Entry-bill scope hides model and node displays, and shows the rule display only when
            // an entry bill is chosen.
            case ENTRABILL:
               //入口 只显示 入口单据
                this.getView().setVisible(Boolean.FALSE, new String[] {
                        SV_PROCESSDEFINITIONID });
                this.getView().setVisible(Boolean.FALSE, new String[] {
                    SV_DELEGATENODENAME });
                DynamicObject entraBill = (DynamicObject)this.getModel().getValue("entrabillid");
                this.getView().setVisible(Boolean.TRUE, new String[] {
                        ENTRABILLNAME });
                if(entraBill != null) {
                    this.getView().setVisible(Boolean.TRUE, new String[] {
                            SV_DELEGATERULE });
                }else{
                    this.getView().setVisible(Boolean.FALSE, new String[] {
                        SV_DELEGATERULE });
                }

                break;
            // All-tasks scope and any other value hide all four display fields.
            case ALLTASK:
                this.getView().setVisible(Boolean.FALSE, new String[] {
                        SV_PROCESSDEFINITIONID,SV_DELEGATENODENAME,ENTRABILLNAME, SV_DELEGATERULE });
                break;
            default:
                this.getView().setVisible(Boolean.FALSE, new String[] {
                    SV_PROCESSDEFINITIONID,SV_DELEGATENODENAME,ENTRABILLNAME, SV_DELEGATERULE });
                break;
        }
    }
    /**
     * 根据委托范围及流程模型、入口实体显示或隐藏委托规则、委托节点
     */
    private void changeDelegateRuleVisible() {
        // 流程模型
        DynamicObject procDef = (DynamicObject)this.getModel().getValue("processdefinitionid");
        // 入口实体
        DynamicObject entraBill = (DynamicObject)this.getModel().getValue("entrabillid");
        // 流程规则
        if (procDef != null && ("1").equals(this.getModel().getValue("scope"))) {
            // Compares the raw scope value with "1" and "2". Scope "1" needs a model to show rule
            // and node; scope "2" needs an entry bill and shows only the rule. Otherwise both are
            // hidden: for example, scope "2" with a leftover model but no entry bill.
            this.getView().setVisible(Boolean.TRUE, new String[] {
                    SV_DELEGATERULE,SV_DELEGATENODENAME });
        }
        // 入口规则
        else if (entraBill != null && ("2").equals(this.getModel().getValue("scope"))) {
            this.getView().setVisible(Boolean.TRUE, new String[] {
                    SV_DELEGATERULE });
        }else {
            this.getView().setVisible(Boolean.FALSE, new String[] {
                    SV_DELEGATERULE,SV_DELEGATENODENAME });
        }
    }
    
    /**
     * 将委托规则、委托规则的表达式、委托规则的描述设置为null
     */
    private void emptyDelegateRule() {
        // Clears the rule display plus the stored JSON, expression and locale text, the four
        // values setDelegateRuleValue writes.
        this.getModel().setValue(SV_DELEGATERULE,null);
        this.getModel().setValue("delegaterule",null);
        this.getModel().setValue("delegateexpression",null);
        this.getModel().setValue("deleruleshowtext",null);
    }
    
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        // A null result ends here before routing, so picker results that return null change
        // nothing.
        if(returnData == null) {
            return;
        }
        // actionId is the key given to CloseCallBack when the picker was opened, so each case
        // matches one opener.
        switch(actionId) {
			case WorkflowDelegateSettingPlugin.SV_DELEGATENODENAME :
                updateDelegateNode(returnData);
				break;
			case WorkflowDelegateSettingPlugin.ENTRABILLNAME :
                updateEntraBill(returnData);
                 break;
            case WorkflowDelegateSettingPlugin.SV_DELEGATERULE :
                updateDelegateRule(returnData);
                break;
            case WorkflowDelegateSettingPlugin.ADDPROCESS :
                updateDelegateProc(returnData);
                break;
            default:
                break;
        }
    }
    
    /**
     * 流程模型
     */
    private void updateDelegateProc(Object returnData) {
        // Any result other than a row collection is ignored. Only the first row is read; a null
        // first row yields id 0 and an empty name.
        if(!(returnData instanceof ListSelectedRowCollection)) {
            return;
        }
        ListSelectedRowCollection selectedRows = (ListSelectedRowCollection)returnData;
        Long id=selectedRows.get(0)==null?Long.valueOf(0L):(Long)selectedRows.get(0).getPrimaryKeyValue();
        this.getModel().setValue("processdefinitionid", id);
        
        String name=selectedRows.get(0)==null?"":selectedRows.get(0).getName();
        this.getModel().setValue(SV_PROCESSDEFINITIONID, name);
        
        // A missing page-cache entry defaults to TRUE; any stored string goes through
        // Boolean.valueOf.
        Boolean isLatestVersion = (this.getPageCache().get("isLatestVersion"))==null
                ?Boolean.TRUE:Boolean.valueOf(this.getPageCache().get("isLatestVersion"));
        this.getModel().setValue(ISLATESTVERSION,isLatestVersion);
        
    }
    


    /**
     * 委托节点
     */
    private void updateDelegateNode(Object returnData) {
        // The result map carries delegatenodeid plus delegatenodename, a map from language to text
        // that becomes a LocaleString; the display shows its current-language value.
        if(returnData instanceof Map){
            Map<String, Object> delegateNode = (HashMap<String, Object>)returnData;
            String delegateNodeId = (String)delegateNode.get("delegatenodeid");
            this.getModel().setValue("delegatenodeid", delegateNodeId);
            
            @SuppressWarnings("unchecked")
            Map<String, String> delegateNodeNameMap = (Map<String, String>)delegateNode.get("delegatenodename");
            LocaleString delegateNodeName = LocaleString.fromMap(delegateNodeNameMap);
            this.getModel().setValue("delegatenodename", delegateNodeName);
            this.getModel().setValue(SV_DELEGATENODENAME, delegateNodeName.getLocaleValue());
        }
    }
    
    /**
     * 入口单据
     */
    private void updateEntraBill(Object returnData) {
        // The picker returns name and number. The display gets the name, while entrabillid is
        // looked up in bos_entityobject by number and stored as its dentityid.
        if(returnData instanceof Map){
            @SuppressWarnings("unchecked")
            Map<String, Object> entraBills = (Map<String,Object>)returnData;
            this.getModel().setValue(ENTRABILLNAME, entraBills.get(NAME));
            
            DynamicObject entityObject = QueryServiceHelper.queryOne("bos_entityobject", "number,dentityid",
                new QFilter[] {new QFilter("number","=",entraBills.get("number")) });
            // When no entity object matches, a new DynamicObject stands in for the null result
            // before entrabillid is set from it.
            entityObject=entityObject==null?new DynamicObject():entityObject;
            this.getModel().setValue("entrabillid", entityObject.get("dentityid"));
        }
    }
    
    /**
     * 委托规则
     */
    private void updateDelegateRule(Object returnData) {
        if(returnData instanceof Map){
            @SuppressWarnings("unchecked")
            Map<String, Object> delegateRuleMap = (Map<String,Object>) returnData;
            // An empty map clears the rule; a non-empty one replaces it.
            if (delegateRuleMap.isEmpty()) {
                emptyDelegateRule();
            } else {
                setDelegateRuleValue(delegateRuleMap);
            }
        }
    }

    /**
     * Stores the whole map as JSON in delegaterule and derives text and expression from it. For
     * example, {"zh_CN":"a","en_US":null} under showtext gives a LocaleString with only zh_CN, and
     * the display gets the entry for the current language.
     */
    private void setDelegateRuleValue(Map<String, Object> delegateRuleMap) {
        this.getModel().setValue("delegaterule", SerializationUtils.toJsonString(delegateRuleMap));
        Object delegateRuleShowText = delegateRuleMap.get("showtext");
        if (delegateRuleShowText != null) {
            // The current language's toString is the lookup key; a missing entry puts null in the
            // display field.
            String lang = RequestContext.get().getLang().toString();
            @SuppressWarnings("unchecked")
            Map<String, Object> ruleShowTextMap = (Map<String, Object>)delegateRuleShowText;
            String svDelegateRule = (String)ruleShowTextMap.get(lang);
            this.getModel().setValue(SV_DELEGATERULE, svDelegateRule);
            
            ILocaleString deleRuleShowText = new LocaleString();
            Iterator<Entry<String, Object>> iterator = ruleShowTextMap.entrySet().iterator();
            while(iterator.hasNext()) {
                Entry<String, Object> entry = iterator.next();
                Object value = entry.getValue();
                if (value != null) {
                    deleRuleShowText.setItem(entry.getKey(), value.toString());
                }
            }
            this.getModel().setValue("deleruleshowtext", deleRuleShowText);
        }
        // An empty expression falls back to the plugin entry; with neither present, null is
        // stored.
        String delegateExpression = (String)delegateRuleMap.get("expression");
        if(WfUtils.isEmpty(delegateExpression)) {
            // 委托规则-自定义插件
            delegateExpression = (String)delegateRuleMap.get("plugin");
        }
        this.getModel().setValue("delegateexpression", delegateExpression);
    }


}
