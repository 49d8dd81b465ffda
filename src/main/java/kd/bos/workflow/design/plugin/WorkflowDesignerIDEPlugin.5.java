package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.aimodeling.FlowContextExtractor;
import kd.bos.workflow.aimodeling.agent.AgentRequest;
import kd.bos.workflow.aimodeling.agent.AgentResponse;
import kd.bos.workflow.aimodeling.agent.BpmnAgent;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.design.plugin.validate.IValidateResult;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.model.generate.DiffElem;
import kd.bos.workflow.engine.impl.persistence.entity.design.DesignerEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntity;
import kd.bos.workflow.validation.ValidationError;

/**
 * 工作流设计器 IDE 插件。
 */
public class WorkflowDesignerIDEPlugin extends AbstractWorkflowDesignerPlugin implements IValidateResult {

    /**
     * AI — closedCallBack Handler interface.
     */
    private interface AiCallbackHandler {
        String getActionId();
        void handle(ClosedCallBackEvent evt);
        /** 是否需要自动发送聊天响应（默认 true），返回 false 表示由 handler 内部自行控制 */
        default boolean shouldSendChatResponse() {
            return true;
        }
        /** 成功时发送的消息内容（为 null 表示无需自动发送） */
        default String getSuccessMessage() {
            return null;
        }
    }

    /**
     * AI — closedCallBack handler 注册表，按 actionId 索引
     */
    private final Map<String, AiCallbackHandler> aiCallbackRegistry = new LinkedHashMap<>();

    /**
     * AI — customEvent 页面打开器注册表，按 eventName 索引
     */
    private final Map<String, AiPageOpener> aiPageOpenerRegistry = new LinkedHashMap<>();

    @FunctionalInterface
    private interface AiPageOpener {
        void open(JSONObject eventData);
    }

    private void clearShowTextDeeply(Object node) {
        if (node instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) node;

            for (Map.Entry<String, Object> entry : map.entrySet()) {

                // 命中 showtext（忽略大小写）
                if ("showtext".equalsIgnoreCase(entry.getKey())) {
                    entry.setValue(clearShowTextValue(entry.getValue()));
                } else {
                    // 继续深度遍历
                    clearShowTextDeeply(entry.getValue());
                }
            }
        } else if (node instanceof List) {
            for (Object item : (List<?>) node) {
                clearShowTextDeeply(item);
            }
        }
    }

    private Object clearShowTextValue(Object value) {

        // 多语言 Map
        if (value instanceof Map) {
            Map<String, Object> langMap = (Map<String, Object>) value;

            for (Map.Entry<String, Object> entry : langMap.entrySet()) {
                entry.setValue(removeBackslash(entry.getValue()));
            }
            return langMap;
        }

        // 普通 String
        return removeBackslash(value);
    }

    private String removeBackslash(Object value) {

        if (value == null) {
            return "";
        }
        return value.toString().replace("\\\\", "");
    }


    private Object transferAnimationFormat(List<DiffElem> diffElements) {
        if (diffElements == null || diffElements.isEmpty()) {
            return false;
        }
        Map<Integer, List<String>> t = new HashMap<>();
        for (DiffElem diffElem : diffElements) {
            t.putIfAbsent(diffElem.getLevel(), new ArrayList<>());
            t.get(diffElem.getLevel()).add(diffElem.getKey());
        }

        List<Integer> seq = new ArrayList<>(t.keySet());
        Collections.sort(seq);
        List<List<String>> ret = new ArrayList<>(seq.size());
        for (Integer s : seq) {
            ret.add(t.get(s));
        }
        return ret;
    }

    private void initEntityNumber(String entityNumber) {
        if (WfUtils.isEmpty(entityNumber)) {
            return;
        }
        String t = getPageCache().get("entityNumber");
        if (WfUtils.isEmpty(t)) {
            getPageCache().put("entityNumber", entityNumber);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
         super.confirmCallBack(evt);
    }

    /**
     * 保存流程模型
     */
    @SuppressWarnings("unchecked")
    private ModelEntity saveModel(boolean isPublish) {
        FormShowParameter showParameter = getView().getFormShowParameter();
        String modelId = (String)showParameter.getCustomParam("id");
        if (modelId == null) {
            getView().showTipNotification(ResManager.loadKDString(
                "请先保存页面。", "WorkflowDesignerIDEPlugin_5", "bos-wf-formplugin", new Object[0]));
            return null;
        }

        boolean canSave = fireBeforeSaveDigram();
        if (!canSave) {
            return null;
        }
        
        RepositoryService service = getRepositoryService();
        ModelEntity model = (ModelEntity)service.getModel(Long.valueOf(modelId));
        if (model == null) {
            getView().showErrorNotification(ResManager.loadKDString(
                "操作失败，流程已被删除。", "WorkflowDesignerIDEPlugin_6", "bos-wf-formplugin", new Object[0]));
            return null;
        }
        Map<String, Object> content = new HashMap<>();
        GraphModel graphModel = getGraphModel();

        String result = validatePoolAndLane(graphModel);
        if (result != null) {
            getView().showTipNotification(result);
            return null;
        }

        updateGeometry(graphModel);
        // 模型关联了模板时，更新节点排序并缓存模型 JSON
        if (WfUtils.isNotEmpty(model.getTemplateId())) {
            updateNodeSequence(graphModel);
            cacheModelJson();
        } 

        graphModel.getRootCell().setModifyTimeStamp(System.currentTimeMillis());
        content.put("graph_json", graphModel.getBpmnModelJson());
        
        Map<String, Object> properties = graphModel.getCellProperties("node_1");
        
        Object orgUnitId = properties.get("orgUnitId");      
        
        if (!canDoOperation(Long.valueOf(orgUnitId.toString()), model.getBizApp(), "wf_model")) {
            getView().showErrorNotification(WFMultiLangConstants.getNotAdminForOperationNew());
            return null;
        }

        updateProcessProperties(model,properties);

        service.saveModel(model, content);
        clearDataChanged();
        
        return model;
    }

    private String validatePoolAndLane(GraphModel graphModel) {
        GraphCell root = graphModel.getRootCell();
        List<GraphCell> cells = root.getChildShapes();
        String poolId = null;
        boolean hasPool = false;
        boolean hasLaneNotInPool = false;
        boolean hasNodesNotInPool = false;
        for (GraphCell cell : cells) {
            if ("Pool".equals(cell.getStencil().getId())) {
                hasPool = true;
                poolId = cell.getResourceId();
                continue;
            }
            if ("Lane".equals(cell.getStencil().getId())) {
                hasLaneNotInPool = true;
                continue;
            }
            hasNodesNotInPool = true;
        }
        if (hasPool) {
            if (hasLaneNotInPool) {
                return ResManager.loadKDString("泳道需要添加到池中。",
                    "WorkflowDesignerIDEPlugin_16", "bos-wf-formplugin", new Object[0]);
            }
            if (hasNodesNotInPool) {
                return ResManager.loadKDString("当前流程中有“池”，节点需要添加到池的“泳道”中。",
                    "WorkflowDesignerIDEPlugin_17", "bos-wf-formplugin", new Object[0]);
            }
            GraphCell pool = graphModel.getGraphCell(poolId);
            if (pool.getChildShapes().isEmpty()) {
                return ResManager.loadKDString("池中至少需要添加一个泳道。",
                    "WorkflowDesignerIDEPlugin_18", "bos-wf-formplugin", new Object[0]);
            }
        } else if (hasLaneNotInPool) {
            return ResManager.loadKDString("泳道需要添加到池中。",
                "WorkflowDesignerIDEPlugin_16", "bos-wf-formplugin", new Object[0]);
        }
        return null;
    }

    private void updateProcessProperties(ModelEntity model,Map<String, Object> properties) {
        Object name = properties.get("name");
        Object businessId = properties.get("businessId");
        Object description = properties.get("documentation");
        Object entraBill = properties.get("entraBill");
        Object entraBillId = properties.get("entraBillId");
        Object orgUnitId = properties.get("orgUnitId");

        String applicationId ="";
        
        if (name != null) {
            model.setName(name.toString());
        }
        if (businessId != null) {
            model.setBusinessId(businessId.toString());
        }
        if (description != null) {
            model.setDescription(description.toString());
        }
        if (entraBill != null) {
            model.setEntraBill(entraBill.toString());
        }
        if (entraBillId != null){
            model.setEntraBillId(entraBillId.toString());
            applicationId=WfUtils.getApplicationIdByBillId(entraBillId.toString());
        }        
        if (orgUnitId!=null){        
            model.setOrgUnitId(Long.valueOf(orgUnitId.toString()));
        }
        if(!WfUtils.isEmpty(applicationId)){
            model.setApplicationId(applicationId);
            model.setBizApp(applicationId); 
        }
    }
    
    /**
     * 更新前端保存的画布和节点的结构和位置关系到Graph Model中
     */
    public void updateGeometry(GraphModel graphModel) {
        Map<String, Object> data = getDesigner().getContent();
        if (data == null) {
            return;
        }

        String graphJson = (String)data.get("graph_json");
        if (StringUtils.isEmpty(graphJson)) {
            return;
        }
        
        GraphCell graphRoot = (GraphCell)SerializationUtils.fromJsonString(graphJson, GraphCell.class);
        graphModel.updateGraphGeometry(graphRoot);
    }

    /**
     * 检查模型
     */
    private List<ValidationError> validateBpmnModel(Map<String, Object> content) {
        String graphJson = (String)content.get("graph_json");
        BpmnModel bpmnModel = null;
        try {
            bpmnModel = DesignerModelUtil.getBpmnModel(graphJson);
        } catch (Exception e) {
            log.error(WfUtils.getExceptionStacktrace(e));
        }
        List<ValidationError> result = getRepositoryService().validateProcesses(bpmnModel, null);
        return result;
    }

    private boolean hasPermission(String permItem) {
        String appId = "a479ec06000000ac";
        if ("bpm".equalsIgnoreCase(getView().getFormShowParameter().getAppId())) {
            appId = "194JD185SVFC";
        }
        return PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(),
            appId, "wf_model", permItem);
    }

    protected void exportImage() {

        // 判断当前是否有导出图片的权限，没有则提示。
        if (!hasPermission("2V75SNJBBCG9")) {
            getView().showTipNotification(ResManager.loadKDString("您没有导出图片的权限。",
                "WorkflowDesignerIDEPlugin_36", "bos-wf-formplugin", new Object[0]));
            return;
        }
        DesignerEntity designerEntity = getDesignerEntity();
        getDesigner().exportImage(getView(), designerEntity.getNumber());
    }

    /**
     * 删除节点或线后的提示
     */
    @Override
    public void afterDeleteCells(List<GraphCell> cells, List<GraphCell> selectedCells) {
        //检查是否所有选中的cell都已经被删除了，没删除成功的，弹出提示语
        if (selectedCells.size() != cells.size()) {
            if (cells.isEmpty()) {
                getView().showTipNotification(ResManager.loadKDString("必选节点或线不能删除。",
                    "WorkflowDesignerIDEPlugin_33", "bos-wf-formplugin", new Object[0]));
            } else {
                getView().showTipNotification(ResManager.loadKDString("必选节点或线不能删除，部分删除失败。",
                    "WorkflowDesignerIDEPlugin_34", "bos-wf-formplugin", new Object[0]));
            }
        }
    }

    @Override
    protected String getDesignerFormId() {
        return "ide_workflowdesigner";
    }

    /**
     * 处理关闭回调：AI 回调，以及执行发布流程后后台返回的结果数据。
     */
    @SuppressWarnings("unchecked")
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        
        final String actionId = evt.getActionId();
        final Object returnData = evt.getReturnData();

        initAiRegistries();
        AiCallbackHandler handler = aiCallbackRegistry.get(actionId);
        if (handler != null) {
            handler.handle(evt);
            if (handler.shouldSendChatResponse()) {
                String msg = handler.getSuccessMessage();
                if (msg != null) {
                    sendChatResponse(msg);
                }
            }
            return;
        }

        if (null != returnData && "modelPublishCallBack".equals(actionId)) {
            Map<String, Object> param = (Map<String, Object>)returnData;
            List<ValidationError> validateResults;
            Object strResults = param.get("validateResults");
            if (WfUtils.isNotEmptyString(strResults)) {
                validateResults = (List<ValidationError>)SerializationUtils.fromJsonStringToList(strResults.toString(), ValidationError.class);
                DesignerModelUtil.showProcessValidateInfoByFrontend(this, validateResults, getDesigner().getKey());
                if (validateResults != null && !validateResults.isEmpty()) {
                    getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap1","hiddenvector"});
                    getView().setVisible(Boolean.TRUE, new String[] {"showvector"});
                }
            }else {
                validateResults = null;
                DesignerModelUtil.showProcessValidateInfoByFrontend(this, Collections.EMPTY_LIST, getDesigner().getKey());
            }

            String status = (String)param.get("status");
            if ("S".equals(status)) {
                Long deploymentId = (Long)param.get("deploymentId");
                if(WfUtils.isNotEmpty(deploymentId))
                {
                    QFilter[] filters = new QFilter[] {new QFilter("deploymentid", "=", deploymentId)};
                    Long count = getRepositoryService().getEntityCountByFilter("wf_processdefinition", filters);
                    if(count<1L){
                        getView().showErrorNotification(ResManager.loadKDString("发布失败，未生成流程定义，请联系管理员。",
                            "WorkflowDesignerIDEPlugin_19", "bos-wf-formplugin", new Object[0]));
                        return;
                    }
                }

                getView().showSuccessNotification(
                    ResManager.loadKDString("发布成功。", "WorkflowDesignerIDEPlugin_7", "bos-wf-formplugin", new Object[0]), 3000);
                fireAfterPublishDigram(param, "wfdesigner");
            } else if ("E+".equals(status)) {
                getView().showErrorNotification(spliceErrorNotification(validateResults));
            } else if ("E".equals(status)) {
                getView().showErrorNotification(ResManager.loadKDString("发布失败。",
                    "WorkflowDesignerIDEPlugin_9", "bos-wf-formplugin", new Object[0]));
            }
        }
    }

    private String spliceErrorNotification(List<ValidationError> validateResults) {
        StringBuilder sBuilder = new StringBuilder();
        if (validateResults != null && WfUtils.isNotEmptyForCollection(validateResults)) {
            for (int i = 0; i < validateResults.size(); i++) {
                ValidationError error = validateResults.get(i);
                if(error.isBizFlowEntityValidError()) {
                    sBuilder.append(String.format(ResManager.loadKDString(
                            "“%1$s”节点无“%2$s”实体，不能发布。",
                            "WorkflowDesignerIDEPlugin_29", "bos-wf-formplugin", new Object[0]),
                            error.getActivityId(),error.getEntityNumber()));
                    if(i<validateResults.size()-1) {
                        sBuilder.append("\n");
                    }
                }
            }
        }
        return sBuilder.toString();
    }

    /**
     * 处理WorkflowDesigner组件的事件。
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        if ("wfdesign_chat".equals(e.getKey()) &&  "sendMessage".equals(e.getEventName())) {
            String eventArgs = e.getEventArgs();

            List<String> args = (List<String>) SerializationUtils.fromJsonString(eventArgs, List.class);
            CustomControl control = (CustomControl) getView().getControl("wfdesign_chat");
            BpmnModel bpmnModel = this.getGraphModel().getBpmnModel();
            BpmnAgent agent = BpmnAgent.getInstance();
            AgentRequest agentRequest = AgentRequest.builder()
                    .setSessionId(getView().getPageId())
                    .setUserMessage(args.get(0))
                    .setModelProvider("glm")
                    .setFlowContext(FlowContextExtractor.extract(getGraphModel()))
                    .setBpmnModel(bpmnModel)
                    .build();
            AgentResponse response = agent.handleUserRequest(agentRequest);
            if (response.isRefreshCtr()) {
                afterModeing(bpmnModel);
                aiModingUpdateControl(bpmnModel);
            }
            Map<String, Object> data = new HashMap<>();
            data.put("status", true);
            data.put("message", response.getMessage());
            control.setData(data);
        }else if ("wfdesign_chat".equals(e.getKey()) &&  "refreshControl".equals(e.getEventName())) {
            BpmnModel bpmnModel = this.getGraphModel().getBpmnModel();
            aiModingUpdateControl(bpmnModel);
        }else if ("wfdesign_chat".equals(e.getKey()) && "fireCustomEvent".equals(e.getEventName())) {
            handleChatFireCustomEvent(e);
        } else if ("refreshDesigner".equalsIgnoreCase(e.getKey()) || "refreshControl".equalsIgnoreCase(e.getKey())) {
            BpmnModel bpmnModel = this.getGraphModel().getBpmnModel();
            aiModingUpdateControl(bpmnModel);
        } else if ("savemodel".equalsIgnoreCase(e.getKey())) {
            save(true);
        }
    }

    /**
     * 处理来自 wfdesign_chat 控件的 fireCustomEvent 事件，
     * 按 eventName 分派到 registry 中的页面打开器或对应的处理方法。
     */
    private void handleChatFireCustomEvent(CustomEventArgs e) {
        String eventArgs = e.getEventArgs();
        List<String> args = (List<String>) SerializationUtils.fromJsonString(eventArgs, List.class);
        if (args == null || args.isEmpty()) {
            return;
        }

        JSONObject eventObj = JSONObject.parseObject(args.get(0));
        String eventName = eventObj.getString("eventName");

        initAiRegistries();
        AiPageOpener opener = aiPageOpenerRegistry.get(eventName);
        if (opener != null) {
            opener.open(eventObj.getJSONObject("eventData"));
            return;
        }

        // 设置消息接收人（从 eventData 提取节点与目标消息信息）
        if ("setMessageReceiver".equals(eventName)) {
            JSONObject eventData = eventObj.getJSONObject("eventData");
            String nodeId = eventData.getString("nodeId");
            String nodeName = eventData.getString("nodeName");
            String targetScope = eventData.getString("targetScope");
            String targetMessageId = eventData.getString("targetMessageId");
            openMessageReceiverPage(nodeId, nodeName, targetScope, targetMessageId);
        } else if ("confirmSetParticipant".equals(eventName)) {
            // 确认设置参与人
            JSONObject eventData = eventObj.getJSONObject("eventData");
            handleConfirmSetParticipant(eventData);
        } else if ("confirmSetCirculate".equals(eventName)) {
            // 确认设置传阅
            JSONObject eventData = eventObj.getJSONObject("eventData");
            handleConfirmSetCirculate(eventData);
        } else if ("confirmSetMessageReceiver".equals(eventName)) {
            // 确认设置消息接收人
            JSONObject eventData = eventObj.getJSONObject("eventData");
            handleConfirmSetMessageReceiver(eventData);
        } else if ("confirmSetAutoCoordinate".equals(eventName)) {
            JSONObject eventData = eventObj.getJSONObject("eventData");
            handleConfirmSetAutoCoordinate(eventData);
        } else if ("openOrgFilterDimensions".equals(eventName)) {
            JSONObject eventData = eventObj.getJSONObject("eventData");
            openOrgFilterDimensions(eventData);
        } else if ("confirmSetDecisionOptions".equals(eventName)) {
            // 确认设置决策选项
            JSONObject eventData = eventObj.getJSONObject("eventData");
            handleConfirmSetDecisionOptions(eventData);
        } else if ("compressContext".equals(eventName)) {
            // 压缩对话上下文
            handleCompressContext();
        } else if ("getAccessToken".equals(eventName)) {
            // 返回 kapi accessToken
            handleGetAccessToken();
        }
    }

    /**
     * 返回 kapi accessToken 给前端 chat 控件
     */
    private void handleGetAccessToken() {
        CustomControl control = (CustomControl) getView().getControl("wfdesign_chat");
        Object tokenObj = WfConfigurationUtil.getConfigCenterVal("aimodeling.kapi.access.token");
        String token = tokenObj != null ? tokenObj.toString() : "";

        Map<String, Object> data = new HashMap<>();
        data.put("type", "accessToken");
        data.put("token", token);
        control.setData(data);
    }

}
