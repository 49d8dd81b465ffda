package kd.bos.workflow.taskcenter.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.form.SignCallbackLisenter;
import kd.bos.workflow.bpmn.model.AllowNextPersonSetting;
import kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.AutoTask;
import kd.bos.workflow.bpmn.model.CallActivity;
import kd.bos.workflow.bpmn.model.EndEvent;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.NotifyTask;
import kd.bos.workflow.bpmn.model.ParticipantStrategy;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.bpmn.model.YunzhijiaTask;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.util.PictureResourceEnum;

public class ApprovalPluginNew extends AbstractWorkflowPlugin implements SignCallbackLisenter {

    /**
     * Replaced only when next nodes are found. Otherwise the list from the previous call stays in
     * place.
     */
    protected List<Boolean> isOpenAfterParticipantList = null;

    /**
     * 获取下一节点及其处理人信息，并写入页面缓存
     */
    protected Map<String, Object> getNextUserTaskNode(String auditType, String auditNumber, AuditTask elements,
                                                      String businesskey, Long taskid, TaskInfo taskInfo) {
        Map<String, String> cacheMap = new HashMap<String, String>();
        Map<String, Object> mapParam = new HashMap<String, Object>();
        // 是否经过下一节点处理人设置
        boolean isYunzhijiaTask = false;
        boolean isOpenAfterParticipant = false;
        String personScene = "";
        String presonWay = "";
        if (null != elements) {
            AllowNextPersonSettingModel allowNextPersonSettingModel = elements.getAllowNextPersonSettingModel();
            if(null != allowNextPersonSettingModel) {
                isOpenAfterParticipant = allowNextPersonSettingModel.isAllowNextPersonWhenMatch();
                if (isOpenAfterParticipant) {
                    // 是否满足下一节点处理人的方式
                    AllowNextPersonSetting allownextpersonsetting = allowNextPersonSettingModel.getAllowNextPersonSetting();
                    presonWay = allownextpersonsetting.getAllowNextPersonWayAssign();
                    personScene = allownextpersonsetting.getAllowNextPersonScene();
                    // These keys are written only when assignment on match is enabled. Otherwise
                    // values from an earlier call stay in the cache.
                    this.getPageCache().put("allowNextPersonWayAssign", presonWay);
                    this.getPageCache().put("allowNextPersonScene", personScene);
                    this.getPageCache().put("sceneNextNodeAssignValue", allownextpersonsetting.getSceneNextNodeAssignValue());
                }
            }
        }
        List<Map<String, Object>> dataItems = new ArrayList<Map<String, Object>>();

        String nextNodeValue = null;
        String nextNodeText = null;
        String nextNodeType = null;
        String nextDealPersonValue = null;
        String nextDealPersonText = null;
        StringBuilder nextDealPersonValueSb = null;
        StringBuilder nextDealPersonValueMsg = null;
        StringBuilder nextDealPersonTextMsg = null;
        String avatar = null;
        Map<String, Object> nextUserTaskNode = null;
        List currentNodeForNextDealPersonItems = null;
        List isChangePersonByNodeList = new ArrayList();
        // The list is restored from the page cache so that entries from earlier calls are kept.
        if (null == this.getPageCache().get("currentNodeForNextDealPersonItems")) {
            currentNodeForNextDealPersonItems = new ArrayList();
        } else {
            currentNodeForNextDealPersonItems = (List) SerializationUtils.fromJsonString(this.getPageCache().get("currentNodeForNextDealPersonItems"), List.class);
        }
        mapParam = new HashMap<String, Object>();
        mapParam.put("auditType", auditType);
        mapParam.put("auditNumber", auditNumber);
        // Marks the lookup as a pre-assignment query for the next nodes.
        mapParam.put("isPreAssign", true);
        TaskService taskService = super.getTaskService();
        List<Map<String, Object>> nextUserTaskNodeList = new ArrayList<>();
        // nextUserTaskNode 重复自动去除
        Set<Map<String, Object>> nextUserTaskNodeFilter = new HashSet<>();

        try {
            if (taskInfo != null)
                //下一个节点用户节点的收集，包括explicit节点。通过taskInfo获取下一节点
                nextUserTaskNodeList = taskService.getNextUserTaskNode(elements, taskInfo, mapParam);
            else
                //下一个节点用户节点的收集，包括explicit节点。
                nextUserTaskNodeList = taskService.getNextUserTaskNode(elements, businesskey, taskid, mapParam);

            if(nextUserTaskNodeList != null && nextUserTaskNodeList.size() > 0) {
                for(Map<String, Object> nextUserTask : nextUserTaskNodeList) {
                    nextUserTaskNodeFilter.add(nextUserTask);
                }
            }
        } catch (Exception e) {
            logger.error("ApprovalPluginNew getNextUserTaskNode Exception:" + e.getMessage());
            if (e instanceof KDException && WFErrorCode.getNextNodeErrorProcessDesigenEr().equals(((KDException) e).getErrorCode())) {
                this.getView().showErrorNotification(((KDException) e).getMessage());
            }
        }

        boolean matchNextParticipantWay = false;
        boolean editParticipant = false;
        // A first entry of type "notFindNode" means no usable next node. In that case no items are
        // built and choosing the next participant is turned off.
        if (nextUserTaskNodeList != null && !nextUserTaskNodeList.isEmpty()
                && !(null != nextUserTaskNodeList.get(0).get("type") && "notFindNode".equals(nextUserTaskNodeList.get(0).get("type")))) {
            // 驳回时不允许指定下一节点处理人
            if("reject".equals(auditType) || "forceReject".equals(auditType)) {
                isOpenAfterParticipant = false;
            }
            List<Map<String, Object>> nextNodeParticipantInfo = new ArrayList<>(nextUserTaskNodeFilter.size());
            FlowNode node = null;
            isOpenAfterParticipantList = new ArrayList<>(nextUserTaskNodeFilter.size());
            for (int i = 0; i < nextUserTaskNodeFilter.size(); i++) {
                Boolean isEndEvent = Boolean.FALSE;
                Map<String, Object> nextNodeInfo = new LinkedHashMap<>();
                nextNodeValue = null;
                nextNodeText = null;
                nextNodeType = null;
                nextDealPersonValue = null;
                nextDealPersonText = null;
                List avatarList = new ArrayList();
                isYunzhijiaTask = false;
                nextDealPersonValueSb = new StringBuilder();
                nextDealPersonValueMsg = new StringBuilder();
                nextDealPersonTextMsg = new StringBuilder();
                nextUserTaskNode = nextUserTaskNodeList.get(i);
                // Without a node object, the entry's "reason" is shown as the node text and
                // "nextNodeId" is used as its value.
                Object nextNode = nextUserTaskNode.get("nextNode");
                //多处理人任务是否是单个人指派
                Boolean isSinglePersonAssign = Boolean.FALSE;
                //是否设置了，禁用当前处理人
                Boolean isEmptyparticipant = Boolean.FALSE;
                if (null != nextNode) {
                    if (UserTask.class.isAssignableFrom(nextNode.getClass())) {
                        UserTask userTask = ((UserTask) nextNode);
                        nextNodeValue = userTask.getId();
                        nextNodeText = userTask.getName();
                        nextNodeType = userTask.getType();
                    }
                    // Nodes of audit type, or the "assign" scene, make the participant editable. A
                    // later end event can still reset this.
                    if (WfUtils.isAuditTypeNode(nextNodeType) || "assign".equals(personScene)) {
                        editParticipant = true;
                    }
                    if (AuditTask.class.isAssignableFrom(nextNode.getClass())) {
                        if (isOpenAfterParticipant) {
                            // 任务指定单个参与者
                            AuditTask auditTask = (AuditTask) nextNode;
                            ParticipantStrategy participantStrategy = auditTask.getParticipantStrategy();
                            if (participantStrategy != null) {
                                isSinglePersonAssign = participantStrategy.isSingleParticipant();
                                isEmptyparticipant = participantStrategy.isEmptyParticipant();
                            }
                        }
                    }
                    if (YunzhijiaTask.class.isAssignableFrom(nextNode.getClass())) {
                        YunzhijiaTask yunzhijiaTask = ((YunzhijiaTask) nextNode);
                        if ("voteOnProportion".equals(yunzhijiaTask.getBusinessModel())) {
                            isYunzhijiaTask = true;
                        }
                        ParticipantStrategy participantStrategy = yunzhijiaTask.getParticipantStrategy();
                        if (participantStrategy != null) {
                            if (isOpenAfterParticipant) {
                                isEmptyparticipant = participantStrategy.isEmptyParticipant();
                            }
                        }

                    }
                    if (CallActivity.class.isAssignableFrom(nextNode.getClass())) {
                        CallActivity callActivity = ((CallActivity) nextNode);
                        nextNodeValue = callActivity.getId();
                        nextNodeText = callActivity.getName();
                        nextNodeType = callActivity.getType();
                        // Only call activities add an entry here, always false. The list is
                        // combined with the overall flag in getIsOpenAfterParticipant.
                        isOpenAfterParticipantList.add(Boolean.valueOf(false));
                        isEndEvent = Boolean.TRUE;
                    }
                    // editParticipant is shared by all next nodes. This branch overwrites whatever
                    // earlier nodes set, in either direction, so an end event decides the flag for
                    // the nodes before it. Here editing is allowed only in the "assign" scene with
                    // a non-empty assign value.
                    if (EndEvent.class.isAssignableFrom(nextNode.getClass())) {
                        EndEvent event = (EndEvent) nextNode;
                        nextNodeValue = event.getId();
                        nextNodeText = event.getName();
                        nextNodeType = event.getType();
                        isEndEvent = Boolean.TRUE;
                        // 流程归档的情况下，也请选择下一节点人员(包括节点指派规则)
                        AllowNextPersonSettingModel allowNextPersonSettingModel = elements.getAllowNextPersonSettingModel();
                        if (allowNextPersonSettingModel != null && allowNextPersonSettingModel.isAllowNextPersonWhenMatch()
                                && allowNextPersonSettingModel.getAllowNextPersonSetting() != null
                                && "assign".equals(allowNextPersonSettingModel.getAllowNextPersonSetting().getAllowNextPersonScene())
                                && WfUtils.isNotEmpty(allowNextPersonSettingModel.getAllowNextPersonSetting().getSceneNextNodeAssignValue())) {
                            editParticipant = true;
                        } else {
                            editParticipant = false;
                        }
                    } else if (AutoTask.class.isAssignableFrom(nextNode.getClass()) || NotifyTask.class.isAssignableFrom(nextNode.getClass())) {
                        nextNodeText = ((FlowNode) nextNode).getName();
                        nextNodeType = ((FlowNode) nextNode).getType();
                        nextNodeValue = ((FlowNode) nextNode).getId();
                    }
                    node = (FlowNode) nextNode;
                    // 下一节点为合流节点时，显示合并节点
                    if (node.getJoin() != null && node.getJoin() && "enterwhenallarrive".equals(node.getInSet())) {
                        nextNodeText = node.getName();
                        nextNodeType = node.getType();
                    }
                } else {
                    nextNodeText = (String) nextUserTaskNode.get("reason");
                    nextNodeValue = (String) nextUserTaskNode.get("nextNodeId");
                }

                // The key is "_and_" + node id + "_and_" + voting flag. For node "A1" with no
                // proportional vote it is "_and_A1_and_false". The same string is listed in
                // isChangePersonByNodeList and is appended to nextDealPersonValue, so all three
                // must keep this exact format.
                cacheMap.put("_and_" + nextNodeValue + "_and_" + isYunzhijiaTask, "false");
                isChangePersonByNodeList.add("_and_" + nextNodeValue + "_and_" + isYunzhijiaTask);

                DynamicObjectCollection collection = (DynamicObjectCollection) nextUserTaskNode.get("users");
                // 判断处理人个数是否满足允许指定下一节点处理人的方式
                if (null != collection && isOpenAfterParticipant && "only".equals(personScene)) {
                    if ("empty".equals(presonWay) && collection.size() == 0) {
                        matchNextParticipantWay = true;
                    } else if ("mul".equals(presonWay) && collection.size() > 1) {
                        matchNextParticipantWay = true;
                    } else if ("multiorempty".equals(presonWay) && (collection.size() == 0 || collection.size() > 1)) {
                        matchNextParticipantWay = true;
                    } else if ("allow".equals(presonWay)) {
                        matchNextParticipantWay = true;
                    }
                }
                StringBuilder nextDealPersonTextBySetting = new StringBuilder();
                List<Long> participantInfo = new ArrayList<Long>();
                String avatarNoBody = PictureResourceEnum.NOBODY.getValue();
                if (null != collection && !collection.isEmpty()) {
                    for (DynamicObject obj : collection) {
                        nextDealPersonValue = obj.getString("id");
                        // Each user id must be numeric; Long.valueOf throws NumberFormatException
                        // otherwise.
                        participantInfo.add(Long.valueOf(nextDealPersonValue));
                        nextDealPersonText = obj.getString("name");
                        String avatarpic = obj.getString("picturefield");
                        // Every id and name keeps a trailing '、'. Users 1001 and 1002 on node A1
                        // give "1001、1002、" and "1001、1002、_and_A1_and_false".
                        nextDealPersonValueSb.append(nextDealPersonValue).append('、');
                        nextDealPersonValueMsg.append(nextDealPersonValue).append('、');
                        nextDealPersonTextMsg.append(nextDealPersonText).append('、');
                        // A display name configured per user is stored in the node map under that
                        // user's id. If any such name exists, the joined configured names replace
                        // the plain user names in nextDealPersonText.
                        if (WfUtils.isNotEmpty((ILocaleString) nextUserTaskNode.get(nextDealPersonValue))) {
                            String settingDisplayName = ((ILocaleString) nextUserTaskNode.get(nextDealPersonValue)).getLocaleValue();
                            if (WfUtils.isNotEmpty(settingDisplayName)) {
                                // 此处配置名称
                                nextDealPersonTextBySetting.append(settingDisplayName).append('、');
                            }
                        }
                        // Avatar lookup order: the user's picturefield, then the avatar from the
                        // user info service, then the NOBODY placeholder.
                        if (WfUtils.isEmpty(avatarpic)) {
                            Map<String, Object> userInfo = taskService.getUserInfosByUserId(Long.valueOf(nextDealPersonValue));
                            if (WfUtils.isNotEmptyForMap(userInfo)) {
                                Object avatarObj = userInfo.get("avatar");
                                if (WfUtils.isNotEmptyString(avatarObj)) {
                                    avatarpic = avatarObj.toString();
                                }
                            }
                        }
                        if (WfUtils.isEmpty(avatarpic)) {
                            avatarpic = avatarNoBody;
                        }
                        avatarList.add(avatarpic);
                    }
                    if (avatarList.size() == 0) {
                        avatarList.add(avatarNoBody);
                    }
                }
                // Nodes with no users still show the placeholder avatar. End events, and entries
                // without a node object, show none.
                if (avatarList.isEmpty() && null != nextNode
                        // 结束节点去掉显示默认头像 
                        && !EndEvent.class.isAssignableFrom(nextNode.getClass())) {
                    avatarList.add(avatarNoBody);
                }
                Object isRejectToParentProcess = nextUserTaskNode.get("isRejectToParentProcess");
                Object parentProcessInstanceId = nextUserTaskNode.get("parentProcessInstanceId");
                if ("approve".equals(auditType)) {
                    nextNodeInfo.put("nextnodeid", nextNodeValue);
                    nextNodeInfo.put("nextnodetext", nextNodeText);
                    nextNodeInfo.put("nextnodetype", nextNodeType);
                    nextNodeInfo.put("nextparticipant", participantInfo);
                    nextNodeParticipantInfo.add(nextNodeInfo);
                    // Rewritten on every approve iteration with the growing list, so the cache
                    // always holds all nodes handled so far for this audit number.
                    this.getPageCache().put("nextparticipantinfo" + auditNumber, SerializationUtils.toJsonString(nextNodeParticipantInfo));
                }
                nextDealPersonValueMsg.append("_and_").append(nextNodeValue).append("_and_").append(isYunzhijiaTask);
                mapParam = new HashMap<String, Object>();
                mapParam.put("nextNodeValue", nextNodeValue);
                mapParam.put("nextNodeText", nextNodeText);
                mapParam.put("nextNodeType", nextNodeType);
                mapParam.put("nextDealPersonValueSb", nextDealPersonValueSb.toString());
                mapParam.put("nextDealPersonValue", nextDealPersonValueMsg.toString());
                mapParam.put("nextDealPersonText", nextDealPersonTextMsg.toString());
                if (WfUtils.isNotEmpty(nextDealPersonTextBySetting.toString())) {

                    mapParam.put("nextDealPersonText", nextDealPersonTextBySetting.toString());
                }
                // 增加退回父子设置
                if (isRejectToParentProcess != null) {
                    mapParam.put("isRejectToParentProcess", isRejectToParentProcess);
                }
                if (parentProcessInstanceId != null) {
                    mapParam.put("parentProcessInstanceId", parentProcessInstanceId);
                }
                //头像
                mapParam.put("avatar", avatarList);
                mapParam.put("isEndEvent", isEndEvent);
                mapParam.put("issinglepersonassign", isSinglePersonAssign);
                mapParam.put("isemptyparticipant", isEmptyparticipant);
                // Both keys hold the same JSON. The "recall" copy is kept under its own key beside
                // the working entry.
                cacheMap.put(auditNumber + nextNodeValue, SerializationUtils.toJsonString(mapParam));
                cacheMap.put(auditNumber + nextNodeValue + "recall", SerializationUtils.toJsonString(mapParam));

                // This list was restored from the page cache, so keys from earlier calls stay and
                // repeated calls append them again.
                currentNodeForNextDealPersonItems.add(auditNumber + nextNodeValue);
                dataItems.add(mapParam);
            }
        } else {
            isOpenAfterParticipant = false;
        }

        // Node-level entries were collected in cacheMap and are written to the page cache in one
        // put at the end.
        cacheMap.put("currentNodeForNextDealPersonItems", SerializationUtils.toJsonString(currentNodeForNextDealPersonItems));
        cacheMap.put("isChangePersonByNodeList", SerializationUtils.toJsonString(isChangePersonByNodeList));
        mapParam = new HashMap<String, Object>();
        mapParam.put("dataItems", dataItems);
        isOpenAfterParticipant = this.getIsOpenAfterParticipant(nextUserTaskNodeFilter, isOpenAfterParticipantList, isOpenAfterParticipant);
        Boolean isShowOrHidePariticipant = this.calcShowOrHideParticipant(elements, taskInfo, isOpenAfterParticipant, editParticipant, personScene, matchNextParticipantWay);

        this.getView().setVisible(isShowOrHidePariticipant, new String[]{"imageap_showchoosepage"});
        if ("approve".equals(auditType)) {
            this.getPageCache().put("isshoworhidepariticipant", String.valueOf(isShowOrHidePariticipant));
            // Read by the card entry as the string "true" or "false".
            cacheMap.put("cardEntryClick", null == isShowOrHidePariticipant ? "false" : isShowOrHidePariticipant.toString());
        }
        mapParam.put("isShowHref", isShowOrHidePariticipant);
        cacheMap.put(auditNumber + "pcMode", SerializationUtils.toJsonString(mapParam));
        if (WfUtils.isNotEmptyForMap(cacheMap)) {
            this.getPageCache().put(cacheMap);
        }
        return mapParam;
    }

    /**
     * Shown only when choosing participants is enabled and the next node is editable. In the
     * "only" scene a node must also match the count rule. The "assign" scene always shows it, and
     * any other scene hides it.
     */
    private Boolean calcShowOrHideParticipant(AuditTask elements, TaskInfo taskInfo, boolean isOpenAfterParticipant, boolean editParticipant, String personScene, boolean matchNextParticipantWay) {
        Boolean isShowOrHidePariticipant = Boolean.FALSE;
        //防止任务丢失，从缓存拿一下
        if (taskInfo == null) {
            String taskId = this.getPageCache().get("taskid");
            if (WfUtils.isNotEmpty(taskId)) {
                WorkflowService workflowService = (WorkflowService) ServiceFactory.getService(WorkflowService.class);
                TaskService taskService = workflowService.getTaskService();
                taskInfo = taskService.findTaskByIdAndType(Long.valueOf(taskId), "toHandle");
            }
        }
        if (isOpenAfterParticipant && editParticipant) {
            if ("only".equals(personScene)) {
                if (matchNextParticipantWay) {
                    isShowOrHidePariticipant = Boolean.TRUE;
                } else {
                    isShowOrHidePariticipant = Boolean.FALSE;
                }
            } else if ("assign".equals(personScene)) {
                isShowOrHidePariticipant = Boolean.TRUE;
            } else {
                isShowOrHidePariticipant = Boolean.FALSE;
            }
        } else {
            isShowOrHidePariticipant = Boolean.FALSE;
        }
        return isShowOrHidePariticipant;
    }

    /**
     * 预览页面获取附言记录
     */
    public List<Map<String, Object>> getFeedbackInfo() {
        String processInstanceId = this.getPageCache().get("processInstanceId");
        TaskService taskService = super.getTaskService();
        List<Map<String, Object>> feedbackInfos = taskService.getFeedbackInfosByProcessInstanceId(processInstanceId);
        return feedbackInfos;
    }

    /**
     * 预览界面保存附言
     */
    public void saveFeedbackInfo(ILocaleString feedbackMsg) {
        HashMap<String, Object> customParam = new HashMap<>();
        customParam.put("businesskey", this.getPageCache().get("businesskey"));
        // The cached processInstanceId must be a numeric string. Long.parseLong throws
        // NumberFormatException on a missing or non-numeric value.
        customParam.put("processInstanceId", Long.parseLong(this.getPageCache().get("processInstanceId")));
        customParam.put("feedbackMsg", feedbackMsg);
        this.getTaskService().saveFeedbackInfo(customParam);
    }

    /**
     * 删除对应附言
     */
    public void deleteFeedbackInfoById(String feedbackId) {
        this.getTaskService().deleteFeedbackInfoById(feedbackId);
    }

    /**
     * 判断map中是否有值,若有获取
     */
    protected String getValueFromMap(Map<String, Object> map, String key) {
        // Returns null for an empty map, a missing key or a null value. Any other value is
        // converted with toString.
        if (WfUtils.isNotEmptyForMap(map)) {
            Object value = map.get(key);
            if (null != value) {
                return value.toString();
            }
        }
        return null;
    }

    protected String getPageId(String taskId) {
        // Each call creates a new random id and overwrites the one stored for this task under
        // "hasCurrentPageTab" + taskId.
        String tabItemPageid = UUID.randomUUID().toString();
        this.getPageCache().put("hasCurrentPageTab" + taskId, tabItemPageid);
        return tabItemPageid;
    }
}
