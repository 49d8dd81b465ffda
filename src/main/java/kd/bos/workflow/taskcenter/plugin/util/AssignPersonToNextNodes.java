/*
 * Helpers for letting an approver name participants for following nodes. nextStepPersonConfCheck
 * reads the selected-node JSON from the node configuration map, loads the process model and
 * returns a message listing nodes that would run with no participant.
 * getNextNodeIfoWithVerticalLayout builds the scene, selected-node JSON and button title for the
 * vertical layout. Both use the SELECTNODES key with a JSON object of node id to node name. The
 * two confirm helpers show the same OK/Cancel dialog with the CALLBACK_NEXT_STEP_PERSON_CONF
 * callback id and differ only in wording.
 */
package kd.bos.workflow.taskcenter.plugin.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.ParticipantStrategy;
import kd.bos.workflow.bpmn.model.ParticipatantModel;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;

/**
 * 指定下一节点参与人工具类
 */
public class AssignPersonToNextNodes {
    public static final String BOS_WF_FORMPLUGIN = "bos-wf-formplugin";
    private static final String SELECTNODES = "selectnodes";
    public static final String WF_NEXT_STEP_NODES_PERSON_SELECT = "WF_NEXT_STEP_NODES_PERSON_SELECT";
    public static final String CALLBACK_NEXT_STEP_PERSON_CONF = "CALLBACK_NEXT_STEP_PERSON_CONF";
    private static final String FORMATPERSONSENCE = "personsecne";
    private static final String ERRORINFO = "errorinfo";
    private static final String APPROVALPAGEPLUGINNEW_32 = "ApprovalPagePluginNew_32";
    private static final String NEXTNODETITLE = "nextnodetitle";

    /**
     * 获取下一步节点能否有参与人检查的异常消息提示，如果下一步节点有未指定参与人的节点，返回提示
     * <p>
     * 提示消息规则 eg: [下一节点1]，[下一节点2]，[下一节点3...]
     *
     * @param assignFlag             是否已指定参与人 true or false
     * @param nextNodeConfDataMap    下一节点参与人配置
     * @param processInstanceId      流程实例ID
     * @param processDefinitionId    流程定义ID
     * @return 错误消息提示
     */
    public static String nextStepPersonConfCheck(String assignFlag, Map<String, String> nextNodeConfDataMap, Long processInstanceId, Long processDefinitionId) {
        // Only the exact string "true" skips the check with a null result; null or any other value
        // runs it.
        if (WfUtils.isNotEmpty(assignFlag) && "true".equals(assignFlag)) {
            return null;
        }
        Map<String, String> warnNodeMapAll = getNextStepNodesWithWranNodeMap(nextNodeConfDataMap, processInstanceId, processDefinitionId);
        // Null also means no node was flagged, so callers get null for "nothing to warn" and a
        // non-empty string otherwise.
        if (WfUtils.isEmptyForMap(warnNodeMapAll)) {
            return null;
        }
        StringBuilder msgSB = new StringBuilder();
        // Example: flagged nodes {n1: "Review", n2: "Sign"} build "[Review]，[Sign]，", and the
        // trailing comma is then removed. Order follows HashMap iteration, not the order of
        // selection.
        warnNodeMapAll.forEach((key, value) -> msgSB.append("[").append(value).append("]").append("，"));
        String msg = msgSB.toString();
        // Drops the final full-width comma added after the last name.
        if (msg.length() > 1) {
            return msg.substring(0, msg.length() - 1);
        }
        return "";
    }

    /**
     * 获取指定参与人检查后的警告或报错节点集合
     *
     * @param nextNodeConfDataMap 指定参与人配置
     * @param processInstanceId   流程实例ID
     * @param processDefinitionId 流程定义ID
     * @return 指定参与人检查后的警告或报错节点集合
     */
    private static Map<String, String> getNextStepNodesWithWranNodeMap(Map<String, String> nextNodeConfDataMap,
                                                                       Long processInstanceId,
                                                                       Long processDefinitionId) {
        // Every early return yields an empty map, which the caller treats as nothing to warn
        // about.
        Map<String, String> warnNodeMap = new HashMap<>();
        if (WfUtils.isEmptyForMap(nextNodeConfDataMap)) {
            return warnNodeMap;
        }
        String nextStepPersonNodeStr = nextNodeConfDataMap.get(SELECTNODES);
        if (WfUtils.isEmpty(nextStepPersonNodeStr)) {
            return warnNodeMap;
        }
        // The JSON is read as an object mapping node id to display name.
        Map<String, String> nextStepPersonNodeMap = (Map<String, String>) SerializationUtils.fromJsonString(nextStepPersonNodeStr, Map.class);
        if (WfUtils.isEmptyForMap(nextStepPersonNodeMap)) {
            return warnNodeMap;
        }

        RepositoryService repositoryService = WfUtils.getWfService().getRepositoryService();
        // The model is looked up by definition and instance id; without one no node can be
        // checked.
        BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefinitionId, processInstanceId);
        if (null == bpmnModel) {
            return warnNodeMap;
        }

        nextStepPersonNodeMap.forEach((key, value) -> {
            // Node ids that the model does not contain are skipped.
            UserTask userTask = (UserTask) bpmnModel.getFlowElement(key);
            if (userTask == null) {
                return;
            }
            String taskType = userTask.getType();
            // Only audit and Yunzhijia task types are checked; nodes of other types are never
            // flagged.
            if (!"AuditTask".equalsIgnoreCase(taskType) && !"YunzhijiaTask".equalsIgnoreCase(taskType)) {
                return;
            }
            AuditTask auditTask = (AuditTask) userTask;
            ParticipatantModel participant = auditTask.getParticipant();
            // A node with a non-empty configured participant list is never flagged.
            if (null != participant && null != participant.getParticipant() && !participant.getParticipant().isEmpty()) {
                return;
            } else {
                ParticipantStrategy participantStrategy = auditTask.getParticipantStrategy();
                // A null participant model counts as not skipping nodes without participants.
                boolean isSkipNodeWithoutPart = null != participant && participant.isSkipNodeWithoutPart();
                if (isSkipNodeWithoutPart) {
                    return;
                }
                // A node reaches the warn map only when participantStrategy.isEmptyParticipant()
                // returns true.
                Boolean isEmptyparticipant = participantStrategy.isEmptyParticipant();
                if (!isEmptyparticipant) {
                    return;
                }
            }
            // The display name stored here is what appears between brackets in the message.
            warnNodeMap.put(key, value);
        });
        return warnNodeMap;
    }

    /**
     * 获取指定下一节点参与人相关信息(前台垂直布局使用)
     *
     * @param personScence 指定下一节点参与人场景
     * @param nodeAssignValue  下一节点指定参与人节点， 跟 personScence 配合展示相关的下一节点信息
     * @return 指定下一步节点参与人的配置信息
     */
    public static Map<String, String> getNextNodeIfoWithVerticalLayout(String personScence, String nodeAssignValue) {
        // Only the "assign" scene fills the scene, the nodes and the title. Any other scene
        // returns a map holding only the title key mapped to null.
        Map<String, String> nextNodeInfo = new HashMap<>();
        String nextNodeText = null;

        if ("assign".equals(personScence)) {// 指定后续参与人节点
            String keyListValue = null;
            nextNodeInfo.put(FORMATPERSONSENCE, "afterAssignNode");
            // With no configured node value, the result carries a localized error under errorinfo,
            // and the title stays null.
            if (WfUtils.isEmpty(nodeAssignValue)) {
                nextNodeInfo.put(ERRORINFO,
                        ResManager.loadKDString("当前节点未配置“允许指定后续参与人”的“后续节点“，请联系流程管理员。",
                                "ApprovalPagePluginNew_34", BOS_WF_FORMPLUGIN));
            } else {
                // The parsed entries are copied into a LinkedHashMap so they keep the parse order
                // when serialized back under SELECTNODES.
                Map<String, String> nextNodeObject = (Map<String, String>) SerializationUtils.fromJsonString(nodeAssignValue, Map.class);

                String nodeTitle = null;
                Map<String, String> selectNodeInfo = new LinkedHashMap<>(nextNodeObject.size());
                for (Map.Entry<String, String> entry : nextNodeObject.entrySet()) {
                    String nodeId = entry.getKey();
                    String nodeName = entry.getValue();
                    // Ends up holding the last node's name; it is used only when exactly one node
                    // was configured.
                    nodeTitle = nodeName;
                    selectNodeInfo.put(nodeId, nodeName);
                }
                keyListValue = SerializationUtils.toJsonString(selectNodeInfo);
                nextNodeInfo.put(SELECTNODES, keyListValue);

                // Example: {"n1":"Review"} gives the one-node title with "Review" filled in. Two
                // nodes, or an empty JSON object, give the generic title.
                if (selectNodeInfo.size() == 1) {
                    nextNodeText = String.format(ResManager.loadKDString("指定[%s]参与人",
                            APPROVALPAGEPLUGINNEW_32, BOS_WF_FORMPLUGIN), nodeTitle);
                } else {
                    nextNodeText = ResManager.loadKDString("指定后续节点参与人",
                            "ApprovalPagePluginNew_36", BOS_WF_FORMPLUGIN);
                }
            }

        }

        // Put in every case, so the key is present even when its value is null.
        nextNodeInfo.put(NEXTNODETITLE, nextNodeText);// 指定后续节点，前台展示按钮标题
        return nextNodeInfo;
    }

    /**
     * 指定下节点参与人确认弹框提示(前台水平布局使用) 弹框提示
     *
     * @param view 视图
     * @param context 上下文
     */
    public static void showNextStepPersonConfConfimWithHorizontalLayout(IFormView view, String context) {
        String approvalPagePluginNew44 = ResManager.loadKDString("如需指定审批参与人，请点击“取消“，在右侧【指定参与人】处设置后再提交。 无需指定，点击“确定“继续。",
                "ApprovalPagePluginNew_44", BOS_WF_FORMPLUGIN);
        // The callback id lets the form's confirm handler recognise the user's answer to this
        // dialog; this text points to the right-hand panel.
        view.showConfirm(approvalPagePluginNew44, MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CALLBACK_NEXT_STEP_PERSON_CONF));
    }

    /**
     * 指定下节点参与人确认弹框提示(前台垂直布局使用) 弹框提示
     *
     * @param view 视图
     * @param context 上下文
     */
    public static void showNextStepPersonConfConfimWithVerticalLayout(IFormView view, String context) {
        String approvalPagePluginNew45 = ResManager.loadKDString("如需指定审批参与人，请点击“取消“，在【指定参与人】处设置后再提交。 无需指定，点击“确定“继续。",
                "ApprovalPagePluginNew_45", BOS_WF_FORMPLUGIN);
        // Same dialog and callback id as the horizontal version; only the wording differs, since
        // it does not point to a right-hand panel.
        view.showConfirm(approvalPagePluginNew45, MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CALLBACK_NEXT_STEP_PERSON_CONF));
    }


}
