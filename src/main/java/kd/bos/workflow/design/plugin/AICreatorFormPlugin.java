/*
 * Backs a form whose custom front-end control, keyed "aicreator", fires custom events that
 * handleAICreatorEvent routes by eventName. Each handler answers by pushing a JSON object,
 * carrying its own result eventName, back into the same control with setData. startCreate hands a
 * free-text description to a BPMN creator agent and returns its basicInfo, nodes and edges.
 * validateBasicInfo checks the entered fields, and generateFlow turns the basic info and node list
 * into ordered feature configs, saves a new audit-flow model and opens it in the designer. The
 * bill, org and category pickers and the manual wizard open child forms whose results come back
 * through closedCallBack.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.aimodeling.agent.BpmnAgentFactory;
import kd.bos.workflow.aimodeling.agent.BpmnCreatorAgent;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.SelectNodesModel;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WFEngineVersion;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.impl.db.EntityQueryBuilder;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * Holds no per-instance state of its own: every handler reads what it needs from the event payload
 * and talks back to the page only through the "aicreator" custom control or by opening child
 * forms.
 */
public class AICreatorFormPlugin extends AbstractFormPlugin {

    private static final Log logger = LogFactory.getLog(AICreatorFormPlugin.class);
    /**
     * Used twice: to accept only events raised by this control in customEvent, and to look the
     * control up again whenever a result is pushed back.
     */
    private static final String WF_AI_CREATOR = "aicreator";
    /**
     * 创建向导表单标识
     */
    private static final String WF_MODEL_WIZARD = "wf_modelwizard";

    /**
     * callback 标识
     */
    private static final String WIZARD_CLOSE_CALLBACK = "wizardCloseCallback";
    /**
     * Action ids passed to CloseCallBack when a picker is opened; closedCallBack matches on
     * exactly these strings, so renaming one here without the other leaves that picker's result
     * unhandled.
     */
    private static final String SELECT_BILL_CALLBACK = "selectBillCallback";
    private static final String SELECT_ORG_CALLBACK = "selectOrgCallback";
    private static final String SELECT_CATEGORY_CALLBACK = "selectCategoryCallback";

    @Override
    public void customEvent(CustomEventArgs e) {
        // Only the "fireCustomEvent" event of the aicreator control is handled here; anything else
        // is left to the base class.
        super.customEvent(e);
        if (WF_AI_CREATOR.equals(e.getKey()) && "fireCustomEvent".equals(e.getEventName())) {
            handleAICreatorEvent(e);
        }
    }

    private void handleAICreatorEvent(CustomEventArgs e) {
        // The event args arrive as a JSON array whose first element is itself a JSON string of the
        // form {eventName, eventData}; any further elements are ignored.
        String eventArgs = e.getEventArgs();
        List<String> args = SerializationUtils.fromJsonString(eventArgs, List.class);
        if (args == null || args.isEmpty()) {
            return;
        }
        // Unknown event names fall through every branch and are silently ignored, and "aiCreate"
        // only writes a log line without pushing anything back.
        JSONObject eventObj = JSONObject.parseObject(args.get(0));
        String eventName = eventObj.getString("eventName");
        if ("manualCreate".equals(eventName)) {
            openModelWizard();
        } else if ("aiCreate".equals(eventName)) {
            logger.info("AI辅助创建事件触发");
        } else if ("startCreate".equals(eventName)) {
            JSONObject eventData = eventObj.getJSONObject("eventData");
            handleStartCreate(eventData);
        } else if ("generateFlow".equals(eventName)) {
            JSONObject eventData = eventObj.getJSONObject("eventData");
            handleGenerateFlow(eventData);
        } else if ("validateBasicInfo".equals(eventName)) {
            JSONObject eventData = eventObj.getJSONObject("eventData");
            handleValidateBasicInfo(eventData);
        } else if ("selectBill".equals(eventName)) {
            handleSelectBill();
        } else if ("selectOrg".equals(eventName)) {
            JSONObject eventData = eventObj.getJSONObject("eventData");
            handleSelectOrg(eventData);
        } else if ("selectCategory".equals(eventName)) {
            handleSelectCategory();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // The wizard callback closes this view whether or not the wizard returned data, so
        // finishing or cancelling the manual wizard always ends this page too; the picker
        // callbacks act only when a selection was returned.
        super.closedCallBack(e);
        String actionId = e.getActionId();
        if (WIZARD_CLOSE_CALLBACK.equals(actionId)) {
            getView().close();
        } else if (SELECT_BILL_CALLBACK.equals(actionId) && e.getReturnData() != null) {
            handleSelectBillResult(e);
        } else if (SELECT_ORG_CALLBACK.equals(actionId) && e.getReturnData() != null) {
            handleSelectOrgResult(e);
        } else if (SELECT_CATEGORY_CALLBACK.equals(actionId) && e.getReturnData() != null) {
            handleSelectCategoryResult(e);
        }
    }

    /**
     * Empty or whitespace-only descriptions return without pushing anything, so the front end gets
     * no aiParseResult in that case and must not wait for one.
     */
    private void handleStartCreate(JSONObject eventData) {
        if (eventData == null) {
            logger.warn("startCreate: eventData is null");
            return;
        }

        String description = eventData.getString("description");
        if (description == null || description.trim().isEmpty()) {
            logger.warn("startCreate: description is empty");
            return;
        }

        logger.info("startCreate: 开始解析用户描述: {}", description);

        try {
            BpmnCreatorAgent agent = BpmnAgentFactory.getInstance().createCreatorAgent();
            // The agent's result is forwarded as is: basicInfo, nodes and edges are copied under
            // the same keys, and a null result becomes success=false with a localized retry
            // message.
            JSONObject creatorResult = agent.parseDescription(description, null, null);

            // Passing true makes fastjson keep insertion order, so eventName is serialized first
            // in every pushed object.
            JSONObject pushData = new JSONObject(true);
            pushData.put("eventName", "aiParseResult");

            if (creatorResult != null) {
                pushData.put("success", true);
                pushData.put("basicInfo", creatorResult.getJSONObject("basicInfo"));
                pushData.put("nodes", creatorResult.getJSONArray("nodes"));
                pushData.put("edges", creatorResult.getJSONArray("edges"));
                logger.info("startCreate: AI 解析成功");
            } else {
                pushData.put("success", false);
                pushData.put("message", ResManager.loadKDString("抱歉，AI 解析失败，请重新描述您的需求。",
                        "AICreatorFormPlugin_1", "bos-wf-formplugin"));
                logger.warn("startCreate: AI 解析返回空结果");
            }

            CustomControl cc = (CustomControl) getView().getControl(WF_AI_CREATOR);
            if (cc != null) {
                cc.setData(pushData);
            } else {
                logger.warn("startCreate: 未找到自定义控件 {}", WF_AI_CREATOR);
            }
        } catch (Exception e) {
            logger.error("startCreate: AI 解析异常", e);
            try {
                JSONObject pushData = new JSONObject(true);
                pushData.put("eventName", "aiParseResult");
                pushData.put("success", false);
                pushData.put("message", ResManager.loadKDString("解析过程中发生异常，请重试。",
                        "AICreatorFormPlugin_2", "bos-wf-formplugin"));

                CustomControl cc = (CustomControl) getView().getControl(WF_AI_CREATOR);
                if (cc != null) {
                    cc.setData(pushData);
                }
            } catch (Exception ex) {
                logger.error("startCreate: 推送错误信息失败", ex);
            }
        }
    }

    /**
     * Control flow is: reject null payload, require the five basic-info fields, check edit rights,
     * build and save the model, then open the designer and close this view. Every early exit and
     * every exception is reported through pushErrorResult, so the page stays open only when
     * creation failed.
     */
    private void handleGenerateFlow(JSONObject eventData) {
        if (eventData == null) {
            logger.warn("generateFlow: eventData is null");
            pushErrorResult(ResManager.loadKDString("参数为空", "AICreatorFormPlugin_3", "bos-wf-formplugin"));
            return;
        }

        // 1. 解析前端传递的数据
        JSONObject basicInfo = eventData.getJSONObject("basicInfo");
        JSONObject nodeConfig = eventData.getJSONObject("nodeConfig");
        JSONArray edges = eventData.getJSONArray("edges");

        // 2. 校验必填项
        if (basicInfo == null) {
            pushErrorResult(ResManager.loadKDString("基本信息为空", "AICreatorFormPlugin_4", "bos-wf-formplugin"));
            return;
        }

        String processName = basicInfo.getString("processName");
        String processCode = basicInfo.getString("processCode");
        String entraBill = basicInfo.getString("entraBill");
        String entraBillId = basicInfo.getString("entraBillId");
        String orgUnitId = basicInfo.getString("orgUnitId");

        // businessId, description and categoryId are not required here; they are copied into the
        // model when present. A non-numeric orgUnitId makes Long.valueOf throw inside the try
        // below, which is reported as a creation failure.
        if (isBlank(processName) || isBlank(processCode) || isBlank(entraBill) || isBlank(entraBillId) || isBlank(orgUnitId)) {
            pushErrorResult(ResManager.loadKDString("基本信息不完整，请检查流程名称、编码、单据和组织",
                    "AICreatorFormPlugin_5", "bos-wf-formplugin"));
            return;
        }

        logger.info("generateFlow: processName={}, processCode={}, entraBill={}, orgUnitId={}",
                processName, processCode, entraBill, orgUnitId);

        try {
            // The edit-right check runs before any model object is built, so a user without rights
            // for this org and application never reaches saveModel.
            if (!canEditModel(orgUnitId, entraBillId)) {
                pushErrorResult(WFMultiLangConstants.getNotAdminForOperationNew());
                return;
            }

            // 3. 构建 ModelEntity
            ModelEntityImpl model = buildModelEntity(basicInfo);

            // 4. 构建流程设计配置
            List<Map<String, Object>> configs = buildFlowConfigs(basicInfo, nodeConfig, edges);

            // 5. 保存流程
            Map<String, Object> resources = new HashMap<>();
            // The whole generated flow travels to saveModel as one list under the "featuresConfig"
            // key, in the order built by buildFlowConfigs.
            resources.put("featuresConfig", configs);

            WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
            wfService.getRepositoryService().saveModel(model, resources);

            logger.info("generateFlow: 流程创建成功, modelId={}", model.getId());

            // 6. 跳转到设计器页面
            DesignerModelUtil.openAuditFlowDesigner(model.getId(), getView());
            // Closing happens only after saveModel and the designer call both returned; if either
            // throws, the catch below keeps the page open and shows the exception message.
            getView().close();

        } catch (Exception e) {
            logger.error("generateFlow: 流程创建异常", e);
            pushErrorResult(String.format(
                    ResManager.loadKDString("流程创建失败: %s", "AICreatorFormPlugin_6", "bos-wf-formplugin"),
                    e.getMessage()));
        }
    }

    /**
     * Runs in three stages that each stop at the first stage with errors: required fields, then
     * format rules for the code and business id, then the database uniqueness check and the org
     * permission check. Within a stage all messages are concatenated, so the user sees every
     * problem of that stage at once.
     */
    private void handleValidateBasicInfo(JSONObject eventData) {
        if (eventData == null) {
            pushValidationResult(false,
                    ResManager.loadKDString("参数为空", "AICreatorFormPlugin_3", "bos-wf-formplugin"));
            return;
        }

        StringBuilder errorMsg = new StringBuilder();

        String processName = eventData.getString("processName");
        String processCode = eventData.getString("processCode");
        String businessId = eventData.getString("businessId");
        String entraBill = eventData.getString("entraBill");
        String entraBillId = eventData.getString("entraBillId");
        String orgUnitId = eventData.getString("orgUnitId");

        // Unlike generateFlow, this stage requires businessId but does not check entraBillId for
        // blank.
        if (isBlank(processCode)) {
            errorMsg.append(ResManager.loadKDString("“流程编码”不能为空。",
                    "AICreatorFormPlugin_7", "bos-wf-formplugin"));
        }
        if (isBlank(entraBill)) {
            errorMsg.append(ResManager.loadKDString("“单据”不能为空。",
                    "AICreatorFormPlugin_8", "bos-wf-formplugin"));
        }
        if (isBlank(processName)) {
            errorMsg.append(ResManager.loadKDString("“流程名称”不能为空。",
                    "AICreatorFormPlugin_9", "bos-wf-formplugin"));
        }
        if (isBlank(businessId)) {
            errorMsg.append(ResManager.loadKDString("“流程标识”不能为空。",
                    "AICreatorFormPlugin_10", "bos-wf-formplugin"));
        }
        if (isBlank(orgUnitId)) {
            errorMsg.append(ResManager.loadKDString("“所属组织”不能为空。",
                    "AICreatorFormPlugin_11", "bos-wf-formplugin"));
        }

        if (errorMsg.length() > 0) {
            pushValidationResult(false, errorMsg.toString());
            return;
        }

        int maxKeyLength = WfConfigurationUtil.getWorkflowProcessKeyMaxLength();
        // processCode is known to be non-blank here, so the pattern and length checks can
        // dereference it; these three checks are exclusive, so only the first failing rule is
        // reported.
        if (!PluginUtil.matchPattern("^[A-Za-z][A-Za-z0-9_]*$", processCode)) {
            errorMsg.append(ResManager.loadKDString("“流程编码”请使用字母、数字、下划线的组合方式，且必须以字母开头。",
                    "AICreatorFormPlugin_12", "bos-wf-formplugin"));
        } else if (processCode.length() > maxKeyLength) {
            errorMsg.append(String.format(
                    ResManager.loadKDString("“流程编码”长度不能超过%s个字符。", "AICreatorFormPlugin_13", "bos-wf-formplugin"),
                    maxKeyLength));
        } else if (processCode
                .matches(
                        "([A-Za-z0-9_])*[A-Za-z](Task|Activity|SubProcess|Node|Element|Gateway|Flow|Event)([A-Za-z0-9_])*")) {
            errorMsg.append(ResManager.loadKDString("“流程编码”不能包含流程关键字。",
                    "AICreatorFormPlugin_14", "bos-wf-formplugin"));
        }

        String businessIdError = WfUtils.validateBusinessId(businessId);
        if (businessIdError != null && !businessIdError.isEmpty()) {
            errorMsg.append(businessIdError);
        }

        if (errorMsg.length() > 0) {
            pushValidationResult(false, errorMsg.toString());
            return;
        }

        // A failure while counting models with this key is logged and adds no message, so the code
        // is then treated as unique.
        try {
            WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
            EntityQueryBuilder eb = wfService.getRepositoryService().createModelQuery();
            eb.addFilter("key", processCode);
            Long count = wfService.getRepositoryService().getModelCountByQuery(eb);
            if (count != null && count > 0) {
                errorMsg.append(String.format(
                        ResManager.loadKDString("编码 %s 已存在。", "AICreatorFormPlugin_15", "bos-wf-formplugin"),
                        processCode));
            }
        } catch (Exception e) {
            logger.error("validateBasicInfo: 编码唯一性校验异常", e);
        }

        // Same rule as in generateFlow; if the lookup throws (for example on a non-numeric
        // orgUnitId) the error is only logged and this stage passes.
        try {
            if (!canEditModel(orgUnitId, entraBillId)) {
                errorMsg.append(WFMultiLangConstants.getNotAdminForOperationNew());
            }
        } catch (Exception e) {
            logger.error("validateBasicInfo: 组织权限校验异常", e);
        }

        if (errorMsg.length() > 0) {
            pushValidationResult(false, errorMsg.toString());
            return;
        }

        pushValidationResult(true, null);
    }

    /**
     * Resolves the application from the bill id and asks the admin level control manager whether
     * the current user may perform the EDIT scene on "wf_model" for that org and application.
     * orgUnitId must be a decimal long string or Long.valueOf throws.
     */
    private boolean canEditModel(String orgUnitId, String entraBillId) {
        Long orgId = Long.valueOf(orgUnitId);
        String appId = WfUtils.getApplicationIdByBillId(entraBillId);
        return AdminLevelControlManager.get().canDoOperationNew(orgId, appId, "wf_model",
                WfAdminJurisdictionalLimitScene.EDIT.getValue());
    }

    private void handleSelectBill() {
        // The result comes back through closedCallBack as SELECT_BILL_CALLBACK and is read as a
        // map by handleSelectBillResult.
        DesignerModelUtil.openSelectEntitiesPage(getView(), this, SELECT_BILL_CALLBACK);
    }

    private void handleSelectOrg(JSONObject eventData) {
        // The chosen bill is only used as a guard: without a bill the org picker is not opened and
        // the front end gets no reply.
        String entraBill = eventData != null ? eventData.getString("entraBill") : null;
        if (WfUtils.isEmpty(entraBill)) {
            logger.warn("selectOrg: 单据编码为空，请先选择单据");
            return;
        }
        // Opens the "bos_adminorg" list; createShowListForm may return null, in which case nothing
        // is shown.
        ListShowParameter listParam = ShowFormHelper.createShowListForm("bos_adminorg", false);
        if (listParam != null) {
            listParam.setCloseCallBack(new CloseCallBack(this, SELECT_ORG_CALLBACK));
            getView().showForm(listParam);
        }
    }

    private void handleSelectCategory() {
        ListShowParameter listParam = ShowFormHelper.createShowListForm("wf_processcagetory", false);
        if (listParam != null) {
            listParam.setCloseCallBack(new CloseCallBack(this, SELECT_CATEGORY_CALLBACK));
            getView().showForm(listParam);
        }
    }

    /**
     * Return data is cast to a map with id, number and name; each missing value becomes an empty
     * string so the front end always receives all three keys.
     */
    private void handleSelectBillResult(ClosedCallBackEvent evt) {
        @SuppressWarnings("unchecked")
        Map<String, Object> ret = (Map<String, Object>) evt.getReturnData();
        JSONObject pushData = new JSONObject(true);
        pushData.put("eventName", "selectBillResult");
        pushData.put("id", ret.get("id") != null ? ret.get("id").toString() : "");
        pushData.put("number", ret.get("number") != null ? ret.get("number").toString() : "");
        pushData.put("name", ret.get("name") != null ? ret.get("name").toString() : "");
        pushControlData(pushData);
    }

    /**
     * Only a ListSelectedRowCollection is handled and only its first row is used; any other return
     * type pushes nothing.
     */
    private void handleSelectOrgResult(ClosedCallBackEvent evt) {
        Object returnData = evt.getReturnData();
        if (returnData instanceof ListSelectedRowCollection) {
            ListSelectedRow rowData = ((ListSelectedRowCollection) returnData).get(0);
            JSONObject pushData = new JSONObject(true);
            pushData.put("eventName", "selectOrgResult");
            pushData.put("id", rowData.getPrimaryKeyValue() != null ? rowData.getPrimaryKeyValue().toString() : "");
            pushData.put("number", rowData.getNumber() != null ? rowData.getNumber() : "");
            pushData.put("name", rowData.getName() != null ? rowData.getName() : "");
            pushControlData(pushData);
        }
    }

    /**
     * Accepts either a map or a row collection; for any other type the push still happens but
     * carries only eventName, without id or name.
     */
    private void handleSelectCategoryResult(ClosedCallBackEvent evt) {
        Object returnData = evt.getReturnData();
        JSONObject pushData = new JSONObject(true);
        pushData.put("eventName", "selectCategoryResult");
        if (returnData instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> ret = (Map<String, Object>) returnData;
            pushData.put("id", ret.get("id") != null ? ret.get("id").toString() : "");
            pushData.put("name", ret.get("name") != null ? ret.get("name").toString() : "");
        } else if (returnData instanceof ListSelectedRowCollection) {
            ListSelectedRow rowData = ((ListSelectedRowCollection) returnData).get(0);
            pushData.put("id", rowData.getPrimaryKeyValue() != null ? rowData.getPrimaryKeyValue().toString() : "");
            pushData.put("name", rowData.getName() != null ? rowData.getName() : "");
        }
        pushControlData(pushData);
    }

    /**
     * Shared by the picker results; exceptions while finding or filling the control are logged and
     * never reach the caller.
     */
    private void pushControlData(JSONObject pushData) {
        try {
            CustomControl cc = (CustomControl) getView().getControl(WF_AI_CREATOR);
            if (cc != null) {
                cc.setData(pushData);
            }
        } catch (Exception ex) {
            logger.error("pushControlData 失败", ex);
        }
    }

    /**
     * Fills the model from basicInfo plus the current request user as creator and modifier. The
     * application id derived from entraBillId is stored both as applicationId and bizApp; a
     * categoryId that is not a number is logged and left unset rather than failing the save.
     */
    private ModelEntityImpl buildModelEntity(JSONObject basicInfo) {
        ModelEntityImpl model = new ModelEntityImpl();
        model.setName(basicInfo.getString("processName"));
        model.setKey(basicInfo.getString("processCode"));
        model.setDescription(basicInfo.getString("description"));
        model.setBusinessId(basicInfo.getString("businessId"));
        // Every model created here is an audit flow, matching the designer that handleGenerateFlow
        // opens afterwards.
        model.setType(ModelType.AuditFlow.name());

        Long userId = Long.valueOf(RequestContext.get().getUserId());
        model.setCreatorId(userId);
        model.setModifierId(userId);
        model.setOrgUnitId(Long.valueOf(basicInfo.getString("orgUnitId")));

        String entraBillId = basicInfo.getString("entraBillId");
        model.setEntraBillId(entraBillId);
        model.setEntraBill(basicInfo.getString("entraBill"));
        String appId = WfUtils.getApplicationIdByBillId(entraBillId);
        model.setApplicationId(appId);
        model.setBizApp(appId);

        String categoryId = basicInfo.getString("categoryId");
        if (categoryId != null && !categoryId.isEmpty()) {
            try {
                model.setCategory(Long.valueOf(categoryId));
            } catch (NumberFormatException e) {
                logger.warn("generateFlow: categoryId 无法转为 Long: {}", categoryId);
            }
        }

        model.setCreateDate(WfUtils.now());
        model.setPrimarySubprocess("main");
        return model;
    }

    /**
     * Builds a single linear chain: Process, start event, flow, submit UserTask, flow, then for
     * each node the node and a flow after it, then the end event. counter gives every item a
     * distinct numeric suffix. With two nodes the suffixes run Process, StartSignalEvent1,
     * SequenceFlow2, UserTask3, SequenceFlow4, AuditTask5, SequenceFlow6, AuditTask7,
     * SequenceFlow8, EndNoneEvent9; with no nodes, SequenceFlow4 is followed directly by
     * EndNoneEvent5.
     */
    private List<Map<String, Object>> buildFlowConfigs(JSONObject basicInfo, JSONObject nodeConfig, JSONArray edges) {
        List<Map<String, Object>> configs = new ArrayList<>();
        String processCode = basicInfo.getString("processCode");
        int counter = 0;

        // 1. 流程骨架（整个流程只出现一次）
        configs.add(buildProcessConfig(basicInfo));
        counter++;

        // 2. 开始节点
        String startType = "StartSignalEvent";
        Map<String, Object> startConfig = new HashMap<>();
        startConfig.put("type", startType);
        startConfig.put("number", startType + counter);
        startConfig.put("itemId", processCode + "_" + startType + counter);
        startConfig.put("name", ResManager.loadKDString("开始", "AICreatorFormPlugin_16", "bos-wf-formplugin"));
        configs.add(startConfig);
        counter++;

        // 3. 开始 → 用户提交
        configs.add(buildSequenceFlow(processCode, counter));
        counter++;

        // 4. 用户提交节点
        String userTaskNodeType = "UserTask";
        // Must equal the itemId that buildUserTaskConfig produces with the same counter, because
        // every reject option points back to this id; moving the counter increment between the two
        // lines would make the reject target name a node that does not exist.
        String userTaskItemId = processCode + "_" + userTaskNodeType + counter;
        String userTaskName = String.format(
                ResManager.loadKDString("%s提交", "AICreatorFormPlugin_17", "bos-wf-formplugin"),
                basicInfo.getString("entraBillName"));
        // The sequence flows carry no source or target keys here; each one is placed in the list
        // between the two items it stands between.
        configs.add(buildUserTaskConfig(basicInfo, processCode, counter));
        counter++;

        // 5. 用户提交 → 第一个审批节点
        configs.add(buildSequenceFlow(processCode, counter));

        // 6. 预计算终点节点（出度为0的节点）
        JSONArray nodes = nodeConfig != null ? nodeConfig.getJSONArray("nodes") : null;
        // Final nodes are taken from the edges, not from list position, so with edges A→B and A→C
        // both B and C are marked final even though C is placed last.
        Set<String> finalNodeIds = findFinalNodeIds(nodes, edges);

        if (nodes != null && !nodes.isEmpty()) {
            // 按 edges 线性顺序排列节点
            List<JSONObject> orderedNodes = orderNodesByEdges(nodes, edges);

            for (int i = 0; i < orderedNodes.size(); i++) {
                JSONObject node = orderedNodes.get(i);
                // Incremented both before the node and before its outgoing flow, because the flow
                // before the first node already used the current value.
                counter++;
                boolean isFinal = finalNodeIds.contains(node.getString("id"));
                configs.add(buildNodeConfig(node, basicInfo, processCode, counter, isFinal, userTaskItemId, userTaskName));
                counter++;

                // 始终创建下一条连接（最后一个节点后出现结束节点）
                configs.add(buildSequenceFlow(processCode, counter));
            }
        }
        // Moves past the suffix of the last flow so the end event gets a number of its own.
        counter++;

        // 7. 结束节点
        String endType = "EndNoneEvent";
        Map<String, Object> endConfig = new HashMap<>();
        endConfig.put("type", endType);
        endConfig.put("number", endType + counter);
        endConfig.put("itemId", processCode + "_" + endType + counter);
        endConfig.put("name", ResManager.loadKDString("结束", "AICreatorFormPlugin_18", "bos-wf-formplugin"));
        configs.add(endConfig);

        return configs;
    }

    /**
     * 构建 Process 骨架节点
     */
    private Map<String, Object> buildProcessConfig(JSONObject basicInfo) {
        // Uses the lower-case key "businessid" while the model entity uses setBusinessId; the
        // documentation entry takes the optional description, which may be null.
        Map<String, Object> config = new HashMap<>();
        String entraBillId = basicInfo.getString("entraBillId");
        String appId = WfUtils.getApplicationIdByBillId(entraBillId);

        config.put("bosVersion", WFEngineVersion.getVersion());
        config.put("type", "Process");
        config.put("number", basicInfo.getString("processCode"));
        config.put("name", basicInfo.getString("processName"));
        config.put("documentation", basicInfo.getString("description"));
        config.put("orgUnitId", Long.valueOf(basicInfo.getString("orgUnitId")));
        config.put("entraBill", basicInfo.getString("entraBill"));
        config.put("entraBillId", entraBillId);
        config.put("entraBillName", basicInfo.getString("entraBillName"));
        config.put("businessid", basicInfo.getString("businessId"));
        config.put("applicationId", appId);
        return config;
    }

    /**
     * 构建审批节点配置，审批类节点带默认的同意/驳回决策项
     *
     * @param isFinal 该节点是否为终点（出度为0），终点需设 finalAudit=true
     */
    private Map<String, Object> buildNodeConfig(JSONObject node, JSONObject basicInfo,
                                                 String processCode, int counter, boolean isFinal,
                                                 String userTaskItemId, String userTaskName) {
        // Nodes without a type become AuditTask; the item number and itemId combine that type with
        // the counter, for example "AuditTask5" and "<code>_AuditTask5".
        Map<String, Object> config = new HashMap<>();
        String nodeType = node.getString("type");
        if (nodeType == null || nodeType.isEmpty()) {
            nodeType = "AuditTask";
        }

        config.put("type", nodeType);
        config.put("number", nodeType + counter);
        config.put("itemId", processCode + "_" + nodeType + counter);
        config.put("name", node.getString("name"));
        config.put("entityNumber", basicInfo.getString("entraBill"));
        config.put("entityName", basicInfo.getString("entraBillName"));
        config.put("entityId", basicInfo.getString("entraBillId"));

        // Only AuditTask and YunzhijiaTask nodes get the consent/reject options and a possible
        // finalAudit flag; every other node type gets just the entity fields and name.
        if ("AuditTask".equals(nodeType) || "YunzhijiaTask".equals(nodeType)) {
            config.put("decisionOptions", buildDefaultDecisionOptions(userTaskItemId, userTaskName));
            // 只有终点才标记 finalAudit=true
            if (isFinal) {
                config.put("finalAudit", Boolean.TRUE);
            }
        }

        return config;
    }

    /**
     * 构建顺序流配置
     */
    private Map<String, Object> buildSequenceFlow(String processCode, int counter) {
        Map<String, Object> config = new HashMap<>();
        String flowType = "SequenceFlow";
        config.put("type", flowType);
        config.put("number", flowType + counter);
        config.put("itemId", processCode + "_" + flowType + counter);
        return config;
    }

    private Map<String, Object> buildUserTaskConfig(JSONObject basicInfo,
                                                    String processCode, int counter) {
        // The submit node does not route back to the rejected activity and offers a single
        // "submit" decision option.
        Map<String, Object> config = new HashMap<>();
        String nodeType = "UserTask";
        config.put("type", nodeType);
        config.put("number", nodeType + counter);
        config.put("itemId", processCode + "_" + nodeType + counter);
        config.put("name",
                String.format(
                        ResManager.loadKDString("%s提交", "AICreatorFormPlugin_17", "bos-wf-formplugin"),
                        basicInfo.getString("entraBillName")));
        config.put("entityNumber", basicInfo.getString("entraBill"));
        config.put("entityName", basicInfo.getString("entraBillName"));
        config.put("entityId", basicInfo.getString("entraBillId"));
        config.put("backRejectedActivity", Boolean.FALSE);

        List<DecisionOption> options = new ArrayList<>();
        DecisionOption submitOption = new DecisionOption();
        submitOption.setId(BpmnDiffUtil.getListElementId("decisionOptions"));
        submitOption.setName(ResManager.loadKDString("提交", "AICreatorFormPlugin_19", "bos-wf-formplugin"));
        submitOption.setNumber("submit");
        options.add(submitOption);
        config.put("decisionOptions", options);

        return config;
    }

    /**
     * 找出终点节点（出度为0的节点）
     */
    private Set<String> findFinalNodeIds(JSONArray nodes, JSONArray edges) {
        // Returns the node ids that never appear as "from" in any edge. With no edges every node
        // counts as final; an edge whose source is not in the node list has no effect.
        Set<String> allNodeIds = new HashSet<>();
        if (nodes != null) {
            for (int i = 0; i < nodes.size(); i++) {
                allNodeIds.add(nodes.getJSONObject(i).getString("id"));
            }
        }
        Set<String> hasOutgoing = new HashSet<>();
        if (edges != null) {
            for (int i = 0; i < edges.size(); i++) {
                hasOutgoing.add(edges.getJSONObject(i).getString("from"));
            }
        }
        Set<String> finalIds = new HashSet<>(allNodeIds);
        finalIds.removeAll(hasOutgoing);
        return finalIds;
    }

    /**
     * Each call makes two new options, each with its own element id from BpmnDiffUtil: a default
     * "Consent" approve option and a "Reject" option whose only reject target is the submit
     * UserTask, so rejection always returns the bill to its submitter.
     */
    private List<DecisionOption> buildDefaultDecisionOptions(String userTaskItemId, String userTaskName) {
        List<DecisionOption> options = new ArrayList<>();

        DecisionOption consent = new DecisionOption();
        consent.setId(BpmnDiffUtil.getListElementId("decisionOptions"));
        consent.setName(ResManager.loadKDString("同意", "AICreatorFormPlugin_20", "bos-wf-formplugin"));
        consent.setNumber("Consent");
        consent.setDefaultDecision(true);
        consent.setDecisionScene("approve");
        consent.setAuditType("approve");
        options.add(consent);

        DecisionOption reject = new DecisionOption();
        reject.setId(BpmnDiffUtil.getListElementId("decisionOptions"));
        reject.setName(ResManager.loadKDString("驳回", "AICreatorFormPlugin_21", "bos-wf-formplugin"));
        reject.setNumber("Reject");
        reject.setDecisionScene("rejectToEditNode");
        reject.setAuditType("reject");

        SelectNodesModel rejectNode = new SelectNodesModel();
        rejectNode.setItemId(userTaskItemId);
        rejectNode.setName(userTaskName);
        List<SelectNodesModel> rejectOptions = new ArrayList<>();
        rejectOptions.add(rejectNode);
        reject.setRejectOptions(rejectOptions);
        options.add(reject);

        return options;
    }

    /**
     * 沿 edges 把节点排成一条线性链，链外节点按原始顺序追加
     * edges 为空时 fallback 到原始 nodes 顺序
     */
    private List<JSONObject> orderNodesByEdges(JSONArray nodes, JSONArray edges) {
        // The LinkedHashMap keeps the input order of ids, which decides both the choice of start
        // node and the order of nodes appended after the chain; a repeated id keeps its first
        // position but the later node object.
        Map<String, JSONObject> nodeMap = new LinkedHashMap<>(nodes.size());
        for (int i = 0; i < nodes.size(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            nodeMap.put(node.getString("id"), node);
        }
        if (edges == null || edges.isEmpty()) {
            return new ArrayList<>(nodeMap.values());
        }
        Set<String> hasIncoming = new HashSet<>(edges.size());
        Map<String, String> nextMap = new HashMap<>(edges.size());
        for (int i = 0; i < edges.size(); i++) {
            JSONObject edge = edges.getJSONObject(i);
            String from = edge.getString("from");
            String to = edge.getString("to");
            hasIncoming.add(to);
            // putIfAbsent keeps only the first outgoing edge of a node: with A→B and A→C the chain
            // is A, B and C is appended after it.
            nextMap.putIfAbsent(from, to);
        }
        // 找起点（入度为 0）
        String startId = null;
        for (String nodeId : nodeMap.keySet()) {
            if (!hasIncoming.contains(nodeId)) {
                startId = nodeId;
                break;
            }
        }
        List<JSONObject> ordered = new ArrayList<>(nodeMap.size());
        if (startId != null) {
            Set<String> visited = new HashSet<>(nodeMap.size());
            String currentId = startId;
            // The walk stops at an unknown id, at a node without a next edge, or on reaching a
            // node a second time, so a cycle after the start cannot loop forever.
            while (currentId != null && nodeMap.containsKey(currentId) && visited.add(currentId)) {
                ordered.add(nodeMap.get(currentId));
                currentId = nextMap.get(currentId);
            }
        }
        // 补充未在链上的节点
        for (JSONObject node : nodeMap.values()) {
            // Uses list membership by equality, so nodes already placed by the walk are not added
            // twice.
            if (!ordered.contains(node)) {
                ordered.add(node);
            }
        }
        return ordered;
    }

    /**
     * Always reports under "generateFlowResult" with success=false; exceptions while pushing are
     * logged and swallowed so an error report never throws.
     */
    private void pushErrorResult(String message) {
        try {
            JSONObject pushData = new JSONObject(true);
            pushData.put("eventName", "generateFlowResult");
            pushData.put("success", false);
            pushData.put("message", message);

            CustomControl cc = (CustomControl) getView().getControl(WF_AI_CREATOR);
            if (cc != null) {
                cc.setData(pushData);
            }
        } catch (Exception ex) {
            logger.error("generateFlow: 推送错误信息失败", ex);
        }
    }

    private void pushValidationResult(boolean success, String message) {
        try {
            JSONObject pushData = new JSONObject(true);
            // message is omitted rather than sent as null, so a successful validation carries only
            // eventName and success.
            pushData.put("eventName", "validateBasicInfoResult");
            pushData.put("success", success);
            if (message != null) {
                pushData.put("message", message);
            }
            CustomControl cc = (CustomControl) getView().getControl(WF_AI_CREATOR);
            if (cc != null) {
                cc.setData(pushData);
            }
        } catch (Exception ex) {
            logger.error("validateBasicInfo: 推送校验结果失败", ex);
        }
    }

    private static boolean isBlank(String str) {
        // Whitespace-only strings count as blank, so "  " fails every required-field check.
        return str == null || str.trim().isEmpty();
    }

    /**
     * Opens the wizard modally; its close callback makes closedCallBack close this view as well.
     */
    private void openModelWizard() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(WF_MODEL_WIZARD);

        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(ResManager.loadKDString("新增审批流", "WorkflowModelManagePlugin_8",
                "bos-wf-formplugin"));

        parameter.setCloseCallBack(new CloseCallBack(this, WIZARD_CLOSE_CALLBACK));

        getView().showForm(parameter);
    }
}
