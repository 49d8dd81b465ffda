package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.design.plugin.validate.IValidateResult;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.BaseTaskListener;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;

/**
 * IDE平台下使用的流程设计器插件
 */
public class WorkflowDesignerIDEPlugin extends AbstractWorkflowDesignerPlugin implements IValidateResult {

    /**
     * AI接口回调处理器接口
     */
    private interface AiCallbackHandler {
        /**
         * 获取回调处理的action标识
         * @return action标识
         */
        String getActionId();

        /**
         * 处理回调事件
         * @param closedCallBackEvent 事件参数
         */
        void handle(ClosedCallBackEvent closedCallBackEvent);

        /**
         * 处理完成后是否发送会话响应
         * @return true表示发送，false表示不发送，默认为true
         */
        default boolean shouldSendChatResponse() {
            // None of the handlers in this class override this, so each of them sends a chat
            // response after handling.
            return true;
        }

        /**
         * 处理成功时的消息内容
         * <p>在 handle 方法执行后调用，返回处理成功后的消息内容</p>
         * @return 成功消息内容，如果返回 null 则表示没有成功消息
         */
        default String getSuccessMessage() {
            // Returning null means the handler has no success message to show.
            return null;
        }
    }

    /**
     * 节点执行监听回调处理器
     * <p>监听器存储在executionListeners字段中</p>
     */
    private class ExecutionListenerCallbackHandler implements AiCallbackHandler {

        /** 成功处理时的节点名称 */
        private String resolvedNodeName;

        @Override
        public String getActionId() {
            return "aiSetExecutionListenerCallBack";
        }

        @Override
        public String getSuccessMessage() {
            // With the node name cached during handle, the message names the node; otherwise the
            // generic message is used.
            if (WfUtils.isNotEmpty(resolvedNodeName)) {
                return String.format(
                        ResManager.loadKDString("已成功设置%1$s节点的节点执行插件", "WorkflowDesignerIDEPlugin_67",
                                "bos-wf-formplugin"), resolvedNodeName);
            }
            return ResManager.loadKDString("已成功设置节点执行插件", "WorkflowDesignerIDEPlugin_74", "bos-wf-formplugin");
        }

        @Override
        public void handle(ClosedCallBackEvent closedCallBackEvent) {
            Object returnData = closedCallBackEvent.getReturnData();
            // Any non-Map result, including null, only clears the three cache keys; the graph is
            // left untouched.
            if (!(returnData instanceof Map)) {
                cleanupPageCache("aiExecutionListenerNodeId", "aiExecutionListenerNodeName",
                        "aiExecutionListenerEvent");
                return;
            }

            // Unchecked cast: extItf and operation must be String values, or the assignments below
            // throw ClassCastException.
            Map<String, String> data = (Map<String, String>) returnData;
            String extItf = data.get("extItf");
            String operation = data.get("operation");

            if (WfUtils.isEmpty(extItf)) {
                cleanupPageCache("aiExecutionListenerNodeId", "aiExecutionListenerNodeName",
                        "aiExecutionListenerEvent");
                return;
            }

            String nodeId = getPageCache().get("aiExecutionListenerNodeId");
            // The event is read from the cache as it is and may be null; it is not checked like
            // the node id.
            String event = getPageCache().get("aiExecutionListenerEvent");
            if (WfUtils.isEmpty(nodeId)) {
                cleanupPageCache("aiExecutionListenerNodeId", "aiExecutionListenerNodeName",
                        "aiExecutionListenerEvent");
                return;
            }

            // 获取节点名称并缓存（用于成功消息）
            resolvedNodeName = getPageCache().get("aiExecutionListenerNodeName");

            // 使用原子化更新方式添加到executionListeners
            Map<String, Object> newListener = new LinkedHashMap<>(8);
            // The id is the current time in milliseconds as a decimal string.
            newListener.put("id", String.valueOf(System.currentTimeMillis()));
            newListener.put("event", event);
            newListener.put("implementation", extItf);
            newListener.put("implementationType", ExternalInterfaceUtil.getExtItfType(extItf));
            // Only null becomes "normal"; an empty string is stored as it is.
            newListener.put("operation", operation != null ? operation : "normal");
            newListener.put("userDefinied", false);

            executeGraphModelUpdate(nodeId, "aiExecutionListenerNodeId",
                    "aiExecutionListenerNodeName", graphModel -> {
                        // 获取cell和stencilType
                        GraphCell cell = graphModel.getGraphCell(nodeId);
                        // The node is expected to exist in the graph; properties are read and
                        // written under its own stencil id.
                        String stencilType = cell.getStencil().getId();

                        // 获取现有的executionListeners列表，如果不存在则创建新列表
                        Object existingObj = graphModel.getProperty(nodeId, stencilType, "executionListeners");
                        List<Object> executionListeners;
                        if (existingObj instanceof List) {
                            // Copying the existing list means the list object returned by
                            // getProperty is never changed in place; setProperty always gets a new
                            // list. A missing or non-list value starts an empty list, so the new
                            // listener becomes the first entry.
                            executionListeners = new ArrayList<>((List<Object>) existingObj);
                        } else {
                            executionListeners = new ArrayList<>(10);
                        }

                        executionListeners.add(newListener);
                        graphModel.setProperty(nodeId, stencilType, "executionListeners", executionListeners);
                    });

            // All three keys are removed here, including the event key, which the task listener
            // handler does not use.
            cleanupPageCache("aiExecutionListenerNodeId", "aiExecutionListenerNodeName",
                    "aiExecutionListenerEvent");
        }
    }

    /**
     * 节点任务监听回调处理器
     */
    private class TaskListenerCallbackHandler implements AiCallbackHandler {

        /** 成功处理时的节点名称 */
        private String resolvedNodeName;

        @Override
        public String getActionId() {
            return "aiSetTaskListenerCallBack";
        }

        @Override
        public String getSuccessMessage() {
            if (WfUtils.isNotEmpty(resolvedNodeName)) {
                return String.format(
                        ResManager.loadKDString("已成功设置%1$s节点的任务处理插件", "WorkflowDesignerIDEPlugin_68",
                                "bos-wf-formplugin"), resolvedNodeName);
            }
            return ResManager.loadKDString("已成功设置任务处理插件", "WorkflowDesignerIDEPlugin_75", "bos-wf-formplugin");
        }

        @Override
        public void handle(ClosedCallBackEvent closedCallBackEvent) {

            Object returnData = closedCallBackEvent.getReturnData();
            if (!(returnData instanceof Map)) {
                cleanupPageCache("aiTaskListenerNodeId", "aiTaskListenerNodeName");
                return;
            }

            Map<String, String> data = (Map<String, String>) returnData;
            String extItf = data.get("extItf");
            String operation = data.get("operation");

            if (WfUtils.isEmpty(extItf)) {
                cleanupPageCache("aiTaskListenerNodeId", "aiTaskListenerNodeName");
                return;
            }

            String nodeId = getPageCache().get("aiTaskListenerNodeId");
            if (WfUtils.isEmpty(nodeId)) {
                cleanupPageCache("aiTaskListenerNodeId", "aiTaskListenerNodeName");
                return;
            }

            // 获取节点名称并缓存（用于成功消息）
            resolvedNodeName = getPageCache().get("aiTaskListenerNodeName");

            // 确定事件类型
            String event = "complete";
            // The event stays "complete" unless operation is a known task event or
            // "approverModify". An unknown operation is still stored under "operation" below,
            // while the event stays "complete".
            if (WfUtils.isNotEmpty(operation) && (BaseTaskListener.getAllTaskEvts().contains(operation)
                    || "approverModify".equals(operation))) {
                event = operation;
            }

            // 使用原子化更新方式添加到taskListeners
            final String finalEvent = event;

            Map<String, Object> newListener = new LinkedHashMap<>(8);
            newListener.put("id", String.valueOf(System.currentTimeMillis()));
            newListener.put("event", finalEvent);
            newListener.put("implementation", extItf);
            newListener.put("implementationType", ExternalInterfaceUtil.getExtItfType(extItf));
            // With no operation, the operation field repeats the event, e.g. "complete".
            newListener.put("operation", operation != null ? operation : finalEvent);
            newListener.put("userDefinied", false);

            executeGraphModelUpdate(nodeId, "aiTaskListenerNodeId", "aiTaskListenerNodeName",
                    graphModel -> {
                        // 获取cell和stencilType
                        GraphCell cell = graphModel.getGraphCell(nodeId);
                        String stencilType = cell.getStencil().getId();

                        // 获取现有的taskListeners列表，如果不存在则创建新列表
                        Object existingObj = graphModel.getProperty(nodeId, stencilType, "taskListeners");
                        List<Object> taskListeners;
                        if (existingObj instanceof List) {
                            taskListeners = new ArrayList<>((List<Object>) existingObj);
                        } else {
                            taskListeners = new ArrayList<>(10);
                        }

                        taskListeners.add(newListener);
                        graphModel.setProperty(nodeId, stencilType, "taskListeners", taskListeners);
                    });

            cleanupPageCache("aiTaskListenerNodeId", "aiTaskListenerNodeName");
        }
    }

    /**
     * 节点流转记录格式化回调处理器
     */
    private class FlowRecordFormatterCallbackHandler implements AiCallbackHandler {

        /** 成功处理时的节点名称 */
        private String resolvedNodeName;

        @Override
        public String getActionId() {
            return "aiSetFlowRecordFormatterCallBack";
        }

        @Override
        public String getSuccessMessage() {
            if (WfUtils.isNotEmpty(resolvedNodeName)) {
                return String.format(
                        ResManager.loadKDString("已成功设置%1$s节点的流转记录格式化插件", "WorkflowDesignerIDEPlugin_69",
                                "bos-wf-formplugin"), resolvedNodeName);
            }
            return ResManager.loadKDString("已成功设置流转记录格式化插件", "WorkflowDesignerIDEPlugin_76", "bos-wf-formplugin");
        }

        @Override
        public void handle(ClosedCallBackEvent closedCallBackEvent) {
            Object returnData = closedCallBackEvent.getReturnData();
            // The result must be a non-empty String; it is stored as the formatter without further
            // checks.
            if (!(returnData instanceof String) || WfUtils.isEmpty((String) returnData)) {
                cleanupPageCache("aiFlowRecordFormatterNodeId",
                        "aiFlowRecordFormatterNodeName");
                return;
            }

            String nodeId = getPageCache().get("aiFlowRecordFormatterNodeId");
            if (WfUtils.isEmpty(nodeId)) {
                cleanupPageCache("aiFlowRecordFormatterNodeId",
                        "aiFlowRecordFormatterNodeName");
                return;
            }

            // 获取节点名称并缓存（用于成功消息）
            resolvedNodeName = getPageCache().get("aiFlowRecordFormatterNodeName");

            final String flowRecordFormatter = (String) returnData;

            executeGraphModelUpdate(nodeId, "aiFlowRecordFormatterNodeId",
                    "aiFlowRecordFormatterNodeName", graphModel -> {
                        // 获取cell和stencilType
                        GraphCell cell = graphModel.getGraphCell(nodeId);
                        String stencilType = cell.getStencil().getId();

                        graphModel.setProperty(nodeId, stencilType, "flowRecordFormatter", flowRecordFormatter);
                    });

            cleanupPageCache("aiFlowRecordFormatterNodeId", "aiFlowRecordFormatterNodeName");
        }
    }

    /**
     * 节点审批要点回调处理器
     */
    private class AuditPointCallbackHandler implements AiCallbackHandler {

        /** 成功处理时的节点名称 */
        private String resolvedNodeName;

        @Override
        public String getActionId() {
            return "aiSetAuditPointCallBack";
        }

        @Override
        public String getSuccessMessage() {
            if (WfUtils.isNotEmpty(resolvedNodeName)) {
                return String.format(ResManager.loadKDString("已成功设置%1$s节点的审批要点", "WorkflowDesignerIDEPlugin_71",
                        "bos-wf-formplugin"), resolvedNodeName);
            }
            return ResManager.loadKDString("已成功设置审批要点", "WorkflowDesignerIDEPlugin_77", "bos-wf-formplugin");
        }

        @Override
        public void handle(ClosedCallBackEvent closedCallBackEvent) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (!(returnData instanceof Map)) {
                cleanupPageCache("aiAuditPointNodeId", "aiAuditPointNodeName");
                return;
            }

            // Values are not converted: the boolean flags below count as true only for
            // Boolean.TRUE, so the string "true" gives false.
            Map<String, Object> data = (Map<String, Object>) returnData;
            String nodeId = getPageCache().get("aiAuditPointNodeId");
            if (WfUtils.isEmpty(nodeId)) {
                cleanupPageCache("aiAuditPointNodeId", "aiAuditPointNodeName");
                return;
            }

            // 获取节点名称并缓存（用于成功消息）
            resolvedNodeName = getPageCache().get("aiAuditPointNodeName");

            // 获取当前的bpmnModel
            String modelJson = getGraphModel().getBpmnModelJson();
            // This handler edits the BPMN JSON directly instead of using executeGraphModelUpdate,
            // then rebuilds the graph model from the changed JSON.
            JSONObject model = JSONObject.parseObject(modelJson);

            JSONObject node = BpmnModelUtil.getNodeJSON(model, nodeId);
            // An unknown node id clears the cache and makes no change.
            if (node == null) {
                cleanupPageCache("aiAuditPointNodeId", "aiAuditPointNodeName");
                return;
            }

            JSONObject properties = node.getJSONObject("properties");
            if (properties == null) {
                properties = new JSONObject();
                node.put("properties", properties);
            }

            // 获取现有的auditPointModel，如果没有则创建
            JSONObject auditPointModel = properties.getJSONObject("auditPointModel");
            // auditPointWhenMatch is set to true only when the model is first created; an existing
            // model keeps its flag.
            if (auditPointModel == null) {
                auditPointModel = new JSONObject();
                properties.put("auditPointModel", auditPointModel);
                auditPointModel.put("auditPointWhenMatch", true);
            }

            // 获取现有的auditPoints数组，如果没有则创建
            JSONArray auditPoints = auditPointModel.getJSONArray("auditPoints");
            if (auditPoints == null) {
                auditPoints = new JSONArray();
                auditPointModel.put("auditPoints", auditPoints);
            }

            // 构建审批要点对象 - 直接使用模型MAP中的字段名
            JSONObject auditPoint = new JSONObject();
            auditPoint.put("id", String.valueOf(System.currentTimeMillis()));
            // Keys are mapped from the camelCase input to the lowercase model names, e.g.
            // displayName to displayname and errorMessage to errormessage. A missing type defaults
            // to "textreminder".
            auditPoint.put("type", data.getOrDefault("type", "textreminder"));
            auditPoint.put("displayname", data.get("displayName"));

            // 可选字段 - 直接透传
            if (data.containsKey("instruction") && data.get("instruction") != null) {
                auditPoint.put("instruction", data.get("instruction"));
            }
            if (data.containsKey("errorMessage") && data.get("errorMessage") != null) {
                auditPoint.put("errormessage", data.get("errorMessage"));
            }
            if (data.containsKey("needReason")) {
                // The key only has to be present: a present key whose value is null or not
                // Boolean.TRUE is stored as false.
                auditPoint.put("needreason", Boolean.TRUE.equals(data.get("needReason")));
            }
            if (data.containsKey("needMark")) {
                auditPoint.put("needmark", Boolean.TRUE.equals(data.get("needMark")));
            }
            if (data.containsKey("immediately")) {
                auditPoint.put("immediately", Boolean.TRUE.equals(data.get("immediately")));
            }
            // 规则字段 - 需要将JSON字符串转换为JSON对象，并修复key名称
            if (data.containsKey("rule") && data.get("rule") != null) {
                // The cast sits outside the try, so a non-String rule throws. Only a parse failure
                // is caught; it is logged and the audit point is still added without a rule.
                String ruleStr = (String)data.get("rule");
                if (WfUtils.isNotEmpty(ruleStr)) {
                    try {
                        auditPoint.put("rule", JSONObject.parseObject(ruleStr));
                    } catch (Exception e) {
                        log.warn("Failed to parse audit point rule JSON: " + ruleStr, e);
                    }
                }
            }
            if (data.containsKey("bizRule") && data.get("bizRule") != null) {
                // Same handling as rule: cast outside the try, parse failure logged, point added
                // without bizrule.
                String bizRuleStr = (String)data.get("bizRule");
                if (WfUtils.isNotEmpty(bizRuleStr)) {
                    try {
                        auditPoint.put("bizrule", JSONObject.parseObject(bizRuleStr));
                    } catch (Exception e) {
                        log.warn("Failed to parse audit point bizRule JSON: " + bizRuleStr, e);
                    }
                }
            }

            // New points are always appended; existing audit points are never replaced or
            // deduplicated.
            auditPoints.add(auditPoint);
            // 保存更新后的bpmnModel
            String updatedModelJson = model.toJSONString();
            // initGraphModel must run first so that getGraphModel() below returns the model built
            // from the updated JSON, not the previous one.
            initGraphModel(updatedModelJson);
            cacheModelJson(updatedModelJson);
            setDataChanged();
            BpmnModel bpmnModel = getGraphModel().getBpmnModel();
            // Runs after caching and marking the data changed, with the model rebuilt from the new
            // JSON.
            aiModingUpdateControl(bpmnModel);
            cleanupPageCache("aiAuditPointNodeId", "aiAuditPointNodeName");
        }
    }

    /**
     * 图形对象包装器
     * @ClassName: GraphCellWraper
     */
    private static class GraphCellWraper {
        private int index;
        private GraphCell cell;

        /**
         * Pairs a graph cell with an integer index so both can be passed together.
         */
        public GraphCellWraper(int index, GraphCell cell) {
            this.index = index;
            this.cell = cell;
        }

        public int getIndex() {
            return index;
        }

        public GraphCell getCell() {
            return cell;
        }

    }

    /**
     * 打开连线条件设置页面
     * @param flowId 连线ID
     * @param flowName 连线名称（用于成功消息）
     */
    private void openSequenceConditionPage(String flowId, String flowName) {
        GraphModel graphModel = getGraphModel();

        // 检查是否是连线类型
        GraphCell cell = graphModel.getGraphCell(flowId);
        // Only SequenceFlow cells open the page; for any other or unknown id nothing is shown and
        // nothing is cached.
        if (cell == null || !"SequenceFlow".equals(cell.getStencil().getId())) {
            return;
        }

        // 打开连线条件设置页面
        JSONObject properties = (JSONObject) JSON.toJSON(graphModel.getCellProperties(flowId));
        String modelJson = graphModel.getBpmnModelJson();

        // 获取当前条件规则
        JSONObject conditionRule = (JSONObject) DesignerModelUtil.getProperty(properties, "conditionalrule");
        // With no current rule, null is passed, so the page opens without a preset condition.
        String conditionValue = conditionRule != null ? conditionRule.toJSONString() : null;

        // The action id matches SequenceConditionCallbackHandler.getActionId, so closing the page
        // is handled there. The property key "conditionalrule" must match the one the handler
        // writes.
        FormShowParameter fsp = DesignerPluginUtil.getConditionalRuleParameter(ConditionalRuleType.sequenceFlow,
                getView(), this, conditionValue, modelJson, flowId, "conditionalrule",
                "aiSetSequenceConditionCallBack");

        // 显示条件规则设置页面
        getView().showForm(fsp);

        // 保存连线ID、名称到缓存
        getPageCache().put("aiSequenceConditionFlowId", flowId);
        getPageCache().put("aiSequenceConditionFlowName", flowName);
    }

    /**
     * 连线条件规则设置回调处理器
     */
    private class SequenceConditionCallbackHandler implements AiCallbackHandler {

        /** 成功处理时的连线名称 */
        private String resolvedFlowName;

        @Override
        public String getActionId() {
            return "aiSetSequenceConditionCallBack";
        }

        @Override
        public String getSuccessMessage() {
            if (WfUtils.isNotEmpty(resolvedFlowName)) {
                return String.format(ResManager.loadKDString("已成功设置%1$s连线的条件规则", "WorkflowDesignerIDEPlugin_72",
                        "bos-wf-formplugin"), resolvedFlowName);
            }
            return ResManager.loadKDString("已成功设置连线条件规则", "WorkflowDesignerIDEPlugin_78", "bos-wf-formplugin");
        }

        @Override
        public void handle(ClosedCallBackEvent closedCallBackEvent) {

            Object returnData = closedCallBackEvent.getReturnData();
            if (!(returnData instanceof Map)) {
                cleanupPageCache("aiSequenceConditionFlowId", "aiSequenceConditionFlowName");
                return;
            }

            Map<String, Object> data = (Map<String, Object>) returnData;
            String flowId = getPageCache().get("aiSequenceConditionFlowId");
            if (WfUtils.isEmpty(flowId)) {
                cleanupPageCache("aiSequenceConditionFlowId", "aiSequenceConditionFlowName");
                return;
            }

            // 获取连线名称并缓存（用于成功消息）
            resolvedFlowName = getPageCache().get("aiSequenceConditionFlowName");

            executeGraphModelUpdate(flowId, "aiSequenceConditionFlowId",
                    "aiSequenceConditionFlowName", graphModel -> {
                        // 获取cell和stencilType
                        GraphCell cell = graphModel.getGraphCell(flowId);
                        String stencilType = cell.getStencil().getId();

                        // 更新conditionalrule属性（JSON格式）
                        if (data.isEmpty()) {
                            graphModel.setProperty(flowId, stencilType, "conditionalrule", null);
                        } else {
                            graphModel.setProperty(flowId, stencilType, "conditionalrule", data);
                            // 连线未命名时，以条件的showtext作为连线名称
                            BpmnModel bpmnModel = graphModel.getBpmnModel();
                            // The BPMN model is read after conditionalrule has been set, in the
                            // same update.
                            FlowElement element = bpmnModel.getFlowElement(flowId);
                            if (element instanceof SequenceFlow) {
                                SequenceFlow flow = (SequenceFlow)element;
                                // Only an unnamed flow takes the condition's showtext as its name;
                                // a name that is already set is kept, and an empty showtext
                                // changes nothing.
                                if (WfUtils.isEmptyString(flow.getName())) {
                                    Object value = data.get("showtext");
                                    String showText = DesignerPluginUtil.getLocaleValue(value);
                                    if (WfUtils.isNotEmpty(showText)) {
                                        graphModel.setProperty(flowId, stencilType, "name", showText);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    @FunctionalInterface
    private interface AiPageOpener {
        /**
         * Opens an AI page from a JSON parameter object; the method returns nothing.
         */
        void open(JSONObject params);
    }
}
