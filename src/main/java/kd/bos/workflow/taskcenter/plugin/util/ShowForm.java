/*
 * Builds the FormShowParameter that opens a task's business bill inside a container of the
 * workflow task page, or returns an error message when it cannot. Callers fill the fields through
 * the chaining setters and then call build(). build() first runs getValidateMsg, which derives
 * formId from formIdTemp and, for a new mobile summary, loads the summary config into
 * dynamicObject and formNumber. getFormShowParameter then takes the new or old mobile summary
 * path, or creates a bill or base parameter by model type and adds common settings followed by
 * audit-node or user-node settings. The page cache is read and written along the way, so it must
 * be set before build().
 */
package kd.bos.workflow.taskcenter.plugin.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.base.BaseShowParameter;
import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.utils.MobileFormUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.workflow.bpmn.model.BillSetting;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.management.BillPageAttributeConfigEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.management.plugin.WFBillSummaryUtil;

/**
 * 根据不同的单据模型和不同的操作状态，创建不同的打开单据的参数
 */
public class ShowForm {

    protected Log logger = LogFactory.getLog(this.getClass());
    /**
     * Task handling context; supplies the task, the PC/mobile flag, view and history flags, list
     * type and page parameters read by the builders.
     */
    private TaskHandleContext context;
    private String nodeType;
    /**
     * Raw configured form key whose shape selects the path: ending in '$' on mobile means a new
     * bill summary, ending in '&mfm' or '&dfm' picks the parameter class directly, and containing
     * 'billSummary' means the old summary; getValidateMsg strips the marker into formId.
     */
    private String formIdTemp;
    private IPageCache pageCache;
    private String targetKey;
    /**
     * List type such as 'toHandle', 'handled', 'toApply' or 'applyed'; it is only compared with
     * equals, so a non-String value matches none of them.
     */
    private Object parameterType;
    private String parentPageId;
    private CloseCallBack callBack;
    /**
     * Filled during build(), not by a setter, so validation has to run before anything reads it.
     */
    private String formId;
    /**
     * Mobile bill summary config row; loaded only by validation's '$' branch, which is the same
     * condition under which the new summary builder reads it.
     */
    private DynamicObject dynamicObject;
    /**
     * Taken from the summary config's billtype_id; passed as billtype and used to look up the app
     * id of the summary page.
     */
    private String formNumber;

    public static String NODETYPE_USER = "UserTask";
    public static String NODETYPE_AUDIT = "AuditTask";

    public static String MODELTYPE_MOB_NEWMBILLSUMMARYKEY = "$";// 新版移动单据摘要标志
    public static String MODELTYPE_MOB_BILLSUMMARY = "billSummary";// 旧版移动单据摘要标志
    public static String MODELTYPE_PC_BaseFormModel = "BaseFormModel";// 基础资料标志

    /**
     * On a validation message the result is returned without success or parameter; otherwise it is
     * marked successful and carries the parameter. Validation comes first because it fills formId,
     * dynamicObject and formNumber.
     */
    public ShowFormResult build() {
        ShowFormResult result = new ShowFormResult();
        // 获取异常信息
        String validateMsg = getValidateMsg();
        if (null != validateMsg) {
            result.setErrorMsg(validateMsg);
            return result;
        }

        FormShowParameter parameter = getFormShowParameter();
        result.setSuccess(true);
        result.setParameter(parameter);
        return result;
    }

    /**
     * The new-summary test repeats the one in getValidateMsg, so the config row it loaded is
     * present here; a '$' key on PC is not treated as a summary and goes on to the model-type
     * path.
     */
    private FormShowParameter getFormShowParameter() {
        // 单据摘要
        if (!context.getPcShow() && formIdTemp.endsWith(MODELTYPE_MOB_NEWMBILLSUMMARYKEY)) {
            return this.getFormShowParameterForSummary();
        }

        // 旧版移动的单据摘要
        if (formIdTemp.contains(MODELTYPE_MOB_BILLSUMMARY)) {

            return this.getFormShowParameterForSummaryOld();
        }

        FormShowParameter parameter = this.buildFormShowParameterByModelType();
        // 公共的
        this.setCommonFormShowParameter(parameter);
        // Audit nodes skip the user-node settings, so they get neither the
        // ApprovalBillOperationPlugin, the close callback nor the parentPageId link.
        if (NODETYPE_AUDIT.equals(nodeType)) {
            this.setFormShowParameterForAudit(parameter);
            // 移动单据不用设置单据parameter
            if (parameter instanceof MobileFormShowParameter) {
                return parameter;
            }
            this.setBillShowParameter((BillShowParameter)parameter);
            return parameter;
        }

        this.setFormShowParameterForUser(parameter);
        if (parameter instanceof MobileFormShowParameter) {
            return parameter;
        }
        this.setBillShowParameter((BillShowParameter)parameter);
        return parameter;
    }

    /**
     * Bill status is EDIT only for a user-task node opened from the to-handle list; any other pair
     * opens in VIEW. Example: nodeType 'AuditTask' with parameterType 'toHandle' gives VIEW.
     */
    private void setBillShowParameter(BillShowParameter parameter) {
        // 用户任务的待办的状态为编辑
        if (NODETYPE_USER.equals(nodeType) && "toHandle".equals(parameterType)) {
            parameter.setBillStatus(BillOperationStatus.EDIT);
        } else {
            parameter.setBillStatus(BillOperationStatus.VIEW);
        }

        String businesskey = context.getTask().getBusinessKey();
        // With no business key the bill opens without a primary key and the disableBillType flag
        // stays unset.
        if (null == businesskey || 0 == businesskey.length()) {
            return;
        }
        // The business key is converted according to the task's entity number before becoming the
        // pk id.
        parameter.setPkId(WfUtils.getBusinessKeyFromEntityType(businesskey, context.getTask().getEntityNumber()));
        boolean jumpEmbeddedPageByBillType = WfConfigurationUtil.isJumpEmbeddedPageByBillType();
        // 单据跳转方式：true -- 跳转至内嵌页面；false -- 跳转至普通页面
        parameter.setCustomParam("disableBillType", !jumpEmbeddedPageByBillType);
    }

    /**
     * Status is written in two steps: 'toHandle' sets EDIT, but the later view check overrides it
     * when onlyView is on, so a to-handle task in only-view mode ends up VIEW. Types matched by
     * neither check keep the parameter's existing status.
     */
    private void setFormShowParameterForUser(FormShowParameter parameter) {
        if (context.getOnlyView()) {
            parameter.getCustomParams().put("VIEWBILL", Boolean.TRUE);
        }
        if ("toHandle".equals(parameterType)) {
            parameter.setStatus(OperationStatus.EDIT);
            parameter.setCustomParam("istohandle", Boolean.TRUE);
        }

        // Both the apply list types and their 'New' variants count as apply-side lists.
        boolean isToApplyOrApplyed = "toApply".equals(parameterType) || "applyed".equals(parameterType)
            || "toApplyNew".equals(parameterType) || "applyedNew".equals(parameterType);
        if (context.getOnlyView() || "handled".equals(parameterType) || isToApplyOrApplyed) {
            parameter.setStatus(OperationStatus.VIEW);
            // Stores the computed flag, so an only-view or 'handled' entry gets false here.
            parameter.setCustomParam("istoapplyorapplyed", isToApplyOrApplyed);
            parameter.setCustomParam("showBillBtnsWhenToApplyOrApplyed",
                getShowBillBtnsWhenToApplyOrApplyedValue(context.getPcShow()));
        }

        parameter.addCustPlugin("kd.bos.workflow.taskcenter.plugin.ApprovalBillOperationPlugin");
        parameter.setCustomParam("type", parameterType);
        parameter.setCustomParam("parentPageId", parentPageId);
        parameter.setCloseCallBack(callBack);
    }

    private void setFormShowParameterForAudit(FormShowParameter parameter) {

        // onlyView is true when the context asks for bill view, the task comes from history, or
        // the cached SUSPENSIONSTATE differs from the active state code, which includes the key
        // being absent.
        parameter.setCustomParam("onlyView", context.getBillView() || context.isFromHistory()
            || (!ManagementConstants.ACTIVE.getStateCode().equals(pageCache.get("SUSPENSIONSTATE"))));
        parameter.setCustomParam("taskid", context.getTaskId());
        // 获取PC端和移动端发起时的单据显示处理
        parameter.setCustomParam("showBillBtnsWhenToApplyOrApplyed",
            getShowBillBtnsWhenToApplyOrApplyedValue(context.getPcShow()));
        // Reads the context's own type rather than parameterType; the apply flag is skipped for
        // 'dynnApply' even on 'applyed' or 'toApply' lists.
        String type = context.getType();
        if ("applyed".equals(type) || "toApply".equals(type)) {
            if (!"dynnApply".equals(parameterType)) {
                parameter.setCustomParam("istoapplyorapplyed", Boolean.TRUE);
            }
        }
        // Audit nodes open the form in view mode whatever the list type.
        parameter.setStatus(OperationStatus.VIEW);
    }

    /**
     * A value cached under showBillBtnsWhenToApplyOrApplyed wins; when it is empty the PC flag is
     * used as text, so PC gives 'true' and mobile 'false'. With both missing the empty cached
     * value is returned unchanged.
     */
    private Object getShowBillBtnsWhenToApplyOrApplyedValue(Boolean isPCShow) {
        String showBillBtnsWhenToApplyOrApplyed = this.getPageCache().get("showBillBtnsWhenToApplyOrApplyed");
        if (WfUtils.isEmpty(showBillBtnsWhenToApplyOrApplyed) && (null != isPCShow)) {
            showBillBtnsWhenToApplyOrApplyed = isPCShow.toString();
        }
        return showBillBtnsWhenToApplyOrApplyed;
    }

    /**
     * One generated page id is cached under both the PC and the mobile key and assigned to the
     * parameter, so later code can locate the embedded bill page by either key.
     */
    protected void setCommonFormShowParameter(FormShowParameter showParameter) {
        String billPageId = ApprovalPluginUtil.getBillPageId();// 单据pageid
        // PC端单据缓存标识
        pageCache.put("billPageId", billPageId);
        // 移动端单据缓存标识
        pageCache.put("approvalBillInnerPageId", billPageId);
        showParameter.setFormId(formId);
        Map<String, Object> customParams = showParameter.getCustomParams();
        // A fresh map stands in when the parameter has none; it is written back with
        // setCustomParams below, so the puts are kept either way.
        if (WfUtils.isEmptyForMap(customParams)) {
            customParams = new HashMap<>();
        }
        TaskInfo task = context.getTask();
        String entityNumber = task.getEntityNumber();
        customParams.put("entitynumber", entityNumber);
        customParams.put("businesskey", task.getBusinessKey());
        customParams.put("SOURCE", "WF");
        customParams.put("SCENE", "AUDITFLOW");
        customParams.put("CURNODE", pageCache.get("CURNODE"));
        customParams.put("bizIdentifyKey", pageCache.get("bizIdentifyKey"));
        customParams.put("processDefinitionId", task.getProcessDefinitionId());
        customParams.put("processInstanceId", task.getProcessInstanceId());
        customParams.put("taskDefinitionKey", task.getTaskDefinitionKey());// 当前操作用户所在的用户活动任务定义节点的唯一标识
        customParams.put("businessKey", task.getBusinessKey());

        String pageParameter = context.getPageParameter();// 传入参数解析
        if (WfUtils.isNotEmpty(pageParameter)) {
            try {
                // The JSON page parameters are merged after the fixed keys, so an entry with the
                // same name overrides them, while pcShow, formkey and the app keys are written
                // afterwards and cannot be overridden; malformed JSON is logged and ignored.
                customParams.putAll(SerializationUtils.fromJsonString(pageParameter, Map.class));
            } catch (Exception e) {
                logger.info(WfUtils.getExceptionStacktrace(e));
            }
        }

        customParams.put("pcShow", context.getPcShow());

        customParams.put("formkey", formId);
        // appId starts as the entity's app and is sent as ServiceAppId; when the cache holds a
        // process instance id and the process variable appnumber is set, that value replaces it
        // for the right check only. An app id equal to 'bos' in any case is not sent as
        // checkRightAppId.
        String appId = WfUtils.getAppIdForEntity(entityNumber);
        if (WfUtils.isNotEmptyString(appId)) {
            customParams.put("ServiceAppId", appId);
        }
        String processinstanceId = pageCache.get("processInstanceId");
        if (WfUtils.isNotEmpty(processinstanceId)) {
            // 校验所属应用的业务权限
            String appNumberValue = (String)context.getVaraibleValue("appnumber");
            if (WfUtils.isNotEmpty(appNumberValue)) {
                appId = appNumberValue;
            }
        }
        if (!"bos".equalsIgnoreCase(appId)) {
            customParams.put("checkRightAppId", appId);
        }
        showParameter.setCustomParams(customParams);

        // 添加控制form插件
        showParameter.addCustPlugin("kd.bos.workflow.runtime.plugin.ApprovalBillControlPlugIn");
        // Opens in the container named by targetKey, so the caller must set it before build().
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);

        showParameter.setPageId(billPageId);
    }

    /**
     * 获取单据摘要
     */
    private FormShowParameter getFormShowParameterForSummaryOld() {
        // Hides extra buttons through the page cache, then resolves the summary number: the text
        // after 'billSummary_@_' in formIdTemp, else the first key the iterator returns from the
        // entity's summary map; with an empty map formId keeps the value set by validation.
        pageCache.put("showExtbtns", "false");
        List<String> disVisbleNumber = getDisVisbleNumbersForBill(context.getFlowElement(), context.getPcShow());
        String billSummaryKey = "billSummary_@_";
        if (formIdTemp.contains(billSummaryKey)) {
            formId = formIdTemp.split(billSummaryKey)[1];
        } else {
            Map<String, String> billSummarys = MobileFormUtils.getBillSummarys(context.getTask().getEntityNumber());
            if (null != billSummarys && 0 != billSummarys.size()) {
                Set<String> billSummaryKeys = billSummarys.keySet();
                Iterator<String> billSummaryIte = billSummaryKeys.iterator();
                formId = billSummaryIte.next();
            }

        }

        // The summary page is the fixed form wf_billsummary_mob; configNumber is the literal text
        // 'null' and preview is set as a client parameter.
        HashMap para = new HashMap();
        para.put("formId", "wf_billsummary_mob");
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);

        Map<String, Object> customParam = new HashMap<>();
        customParam.put("number", "bos_mobileform");
        customParam.put("businessPkId", context.getTask().getBusinessKey());
        customParam.put("businessNumber", context.getTask().getEntityNumber());
        customParam.put("billSummaryNumber", formId);
        customParam.put("configNumber", "null");
        customParam.put("disVisbleNumber", disVisbleNumber);
        customParam.put("bizApplier", pageCache.get("bizApplier"));
        customParam.put("bizApplierName", pageCache.get("bizApplierName"));
        showParameter.setCustomParams(customParam);
        showParameter.setClientParam("preview", "true");
        return showParameter;
    }

    /**
     * 获取单据摘要
     */
    protected FormShowParameter getFormShowParameterForSummary() {
        // Reads the config row loaded by validation's '$' branch, so this builder requires that
        // branch to have run in the same build().
        UserTask flowElement = context.getFlowElement();
        String type = context.getType();

        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setCustomParam("billid", context.getTask().getBusinessKey());// 业务单据id
        showParameter.setCustomParam("billtype", formNumber);
        showParameter.setCustomParam("configfields",dynamicObject.get("entryentity"));
        showParameter.setCustomParam("defaultrows",dynamicObject.get("defaultrows"));
        showParameter.setCustomParam("defaultdatarows",dynamicObject.get("defaultdatarows"));
        showParameter.setCustomParam("applier", context.getTask().getStarterId());
        showParameter.setCustomParam("billsummaryid", dynamicObject.get("id"));
        showParameter.setCustomParam("billsummarynumber",formId);
        showParameter.setCustomParam("disvisblenumber", getDisVisbleNumbersForBill(flowElement, context.getPcShow()));
        showParameter.setCustomParam("appliername", context.getTask().getStartName().getLocaleValue());// 申请人名称
        showParameter.setCustomParam("type", type);
        showParameter.setCustomParam("SOURCE", "WF");
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);

        showParameter.setAppId(BizAppServiceHelp.getAppIdByFormNum(formNumber));

        // Edit mode needs a to-handle list and an editable summary config. With task coordination
        // on, edit is kept only when the node's auto-coordinate model allows field modification;
        // otherwise type becomes 'handled' and status VIEW.
        if ("toHandle".equals(type) && WFBillSummaryUtil.editable(dynamicObject)) {
            showParameter.setStatus(OperationStatus.EDIT);
            if (context.getTaskCoordinate()) {
                if (flowElement.getAutoCoordinateModel() == null
                    || !flowElement.getAutoCoordinateModel().isAutoCoordianteFieldModify()) {
                    showParameter.setStatus(OperationStatus.VIEW);
                    showParameter.setCustomParam("type", "handled");
                }
            }
        } else {
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setCustomParam("type", "handled");
        }
        // 流程实例被挂起，设置为查看状态
        if (!ManagementConstants.ACTIVE.getStateCode().equals(this.getPageCache().get("SUSPENSIONSTATE"))) {
            showParameter.setCustomParam("type", "handled");
            showParameter.setStatus(OperationStatus.VIEW);
        }

        // A fresh random page id is cached under 'pageid'; unlike the bill path, the summary page
        // does not reuse ApprovalPluginUtil's bill page id.
        String pageId = UUID.randomUUID().toString();
        pageCache.put("pageid", pageId);
        showParameter.setPageId(pageId);
        return showParameter;
    }

    /**
     * 获取配置中，非显示的字段名
     *
     * @param currentNode 当前节点
     */
    private List<String> getDisVisbleNumbersForBill(UserTask currentNode, Boolean pcShow) {
        // Collects field numbers marked hidden in the PC or the mobile page attribute config of
        // the node's bill setting; no setting or an empty config gives an empty list. pcShow is
        // unboxed, so it must not be null.
        List<String> disVisbleNumber = new ArrayList<>();
        BillSetting billSetting = currentNode.getBillSetting();
        if (billSetting == null) {
            return disVisbleNumber;
        }
        if (pcShow) {
            List<BillPageAttributeConfigEntity> pcConfigs = billSetting.getPageAttrConfig();
            if (null != pcConfigs && !pcConfigs.isEmpty()) {
                for (BillPageAttributeConfigEntity cfg : pcConfigs) {
                    if (cfg.isHide()) {
                        disVisbleNumber.add(cfg.getFieldnumber());
                    }
                }
            }
        } else {
            List<BillPageAttributeConfigEntity> mobileConfigs = billSetting.getMobilePageAttrConfig();
            if (null != mobileConfigs && !mobileConfigs.isEmpty()) {
                for (BillPageAttributeConfigEntity cfg : mobileConfigs) {
                    if (cfg.isHide()) {
                        disVisbleNumber.add(cfg.getFieldnumber());
                    }
                }
            }
        }
        return disVisbleNumber;
    }

    /**
     * 根据单据模型建立FormShowParameter
     */
    private FormShowParameter buildFormShowParameterByModelType() {

        // '&mfm' and '&dfm' choose the class without a metadata lookup; otherwise the entity's
        // model type from bos_formmeta decides: BaseFormModel gives a base-data parameter and any
        // other type a bill parameter, each in a PC or mobile variant.
        if (formIdTemp.endsWith("&mfm")) {
            return new MobileFormShowParameter();

        } else if (formIdTemp.endsWith("&dfm")) {
            return new FormShowParameter();
        }

        QFilter q = new QFilter("number", "=", context.getTask().getEntityNumber());
        QFilter[] filters = {q};
        // Loaded from cache by the task's entity number; this local variable shadows the
        // dynamicObject field, which stays untouched.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "modeltype", filters);
        String modelType = dynamicObject.getString("modeltype");
        if (context.getPcShow()) {
            // PC端
            if (MODELTYPE_PC_BaseFormModel.equals(modelType)) {
                return new BaseShowParameter();
            }
            return new BillShowParameter();
        } else {
            // 移动端
            if (MODELTYPE_PC_BaseFormModel.equals(modelType)) {
                return new MobileBaseShowParameter();
            }
            return new MobileBillShowParameter();
        }
    }

    /**
     * 获取异常信息
     */
    private String getValidateMsg() {
        // 判断单据是否存在
        if (!context.getBillExist()) {
            return new ResManager().loadKDString("单据已经不存在。", "ShowBill_0", "bos-wf-formplugin");
        }
        // 判断是否配置内嵌表单
        if (WfUtils.isEmpty(formIdTemp)) {
            return new ResManager().loadKDString("没有配置内嵌表单。", "ShowBill_1", "bos-wf-formplugin");
        }

        // Besides validating, this fills formId: a mobile '$' key loses its last character and its
        // summary config is loaded, '&mfm' or '&dfm' keys keep the text before the marker, and any
        // other key is used as is. Example: 'abc$' on mobile gives formId 'abc'.
        if (!context.getPcShow() && formIdTemp.endsWith(MODELTYPE_MOB_NEWMBILLSUMMARYKEY)) {
            formId = formIdTemp.substring(0, formIdTemp.length() - 1);
            QFilter qfilter = new QFilter("number", "=", formId);
            dynamicObject = null;
            try {
                // A load failure is logged and leaves dynamicObject null, which becomes the
                // not-exist message below.
                dynamicObject = BusinessDataServiceHelper.loadSingle("wf_mbillsummary_cfg",
                    "defaultrows,defaultdatarows,billtype,entryentity.fieldid,entryentity.fieldkey,entryentity.fieldname,entryentity.fieldtype,entryentity.isheadfield,"
                        + "entryentity.isdefaultshow,entryentity.entrylocation,entryentity.entrylocationid,entryentity.entrylocationname,"
                        + "entryentity.editable,entryentity.fieldpercent,entryentity.fontcolor,entryentity.fontsize",
                    new QFilter[] {qfilter});
            } catch (Exception e) {
                logger.info(String.format("billsummery %s is not exist", formId));
            }
            if (dynamicObject == null) {
                return String.format(
                    ResManager.loadKDString("单据摘要“%s”不存在，请联系管理员。", "ApprovalPluginNew_158", "bos-wf-formplugin"), formId);
            }
            formNumber = dynamicObject.getString("billtype_id");
        } else if (formIdTemp.endsWith("&mfm")) {
            formId = formIdTemp.split("&mfm")[0];
        } else if (formIdTemp.endsWith("&dfm")) {
            formId = formIdTemp.split("&dfm")[0];
        } else {
            formId = formIdTemp;
        }

        // A form passes if its id contains 'billSummary' or ApprovalPluginUtil finds it. Otherwise
        // apply lists and user-node to-handle or handled lists get the message pointing to the PC
        // message center, and every other case, such as audit to-handle or a null context, gets
        // the summary configuration hint.
        if (formId.contains(MODELTYPE_MOB_BILLSUMMARY) || ApprovalPluginUtil.isExistForFormId(formId)) {
            return null;
        } else if (null != getContext()) {
            String handleType = getContext().getType();
            if ("toApply".equals(handleType) || "applyed".equals(handleType)) {
                return ResManager.loadKDString("不存在移动表单，请前往PC端>“消息中心”处理或者开发移动表单。", "ShowBill_4", "bos-wf-formplugin");
            } else if ("toHandle".equals(handleType)) {
                if (NODETYPE_USER.equals(getNodeType())) {
                    return ResManager.loadKDString("不存在移动表单，请前往PC端>“消息中心”处理或者开发移动表单。", "ShowBill_4", "bos-wf-formplugin");
                }

            } else if ("handled".equals(handleType) && NODETYPE_USER.equals(getNodeType())) {
                return ResManager.loadKDString("不存在移动表单，请前往PC端>“消息中心”处理或者开发移动表单。", "ShowBill_4", "bos-wf-formplugin");
            }
        }
        return ResManager.loadKDString("不存在移动表单，可前往“工作流服务”>“基础资料”>“单据摘要”配置。", "ShowBill_3", "bos-wf-formplugin");

    }

    /**
     * Leaves pageCache, targetKey and the other inputs to the chaining setters; formId,
     * dynamicObject and formNumber have no setters and are filled during build().
     */
    public ShowForm(TaskHandleContext context, String nodeType, String formIdTemp) {
        this.context = context;
        this.nodeType = nodeType;
        this.formIdTemp = formIdTemp;
    }

    /**
     * For setter-only configuration; context, formIdTemp and pageCache must be set before build().
     */
    public ShowForm() {

    }

    public TaskHandleContext getContext() {
        return context;
    }

    /**
     * Each setter returns this so configuration calls can be chained.
     */
    public ShowForm setContext(TaskHandleContext context) {
        this.context = context;
        return this;
    }

    public String getNodeType() {
        return nodeType;
    }

    public ShowForm setNodeType(String nodeType) {
        this.nodeType = nodeType;
        return this;
    }

    public String getFormIdTemp() {
        return formIdTemp;
    }

    public ShowForm setFormIdTemp(String formIdTemp) {
        this.formIdTemp = formIdTemp;
        return this;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public ShowForm setPageCache(IPageCache pageCache) {
        this.pageCache = pageCache;
        return this;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public ShowForm setTargetKey(String targetKey) {
        this.targetKey = targetKey;
        return this;
    }

    public Object getParameterType() {
        return parameterType;
    }

    public ShowForm setParameterType(Object parameterType) {
        this.parameterType = parameterType;
        return this;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public ShowForm setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
        return this;
    }

    public CloseCallBack getCallBack() {
        return callBack;
    }

    public ShowForm setCallBack(CloseCallBack callBack) {
        this.callBack = callBack;
        return this;
    }
}
