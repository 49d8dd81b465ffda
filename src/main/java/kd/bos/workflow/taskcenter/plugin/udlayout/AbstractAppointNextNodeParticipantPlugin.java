/*
 * Drives the step of an approval page where the approver appoints participants for the following
 * nodes. It decides whether the participant chooser should appear, opens a user list form for
 * picking people, and before submission checks the picks against each node's participant strategy
 * and writes them into the workflow variables. State passes through the page cache and through
 * nextNodeDealPersonList, which holds one map per following node: the node under "nextNode" and
 * its users under "users". isShowAppointNextNodePage must run before showChoosePage, because
 * showChoosePage returns early unless the former has cached the setting.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.bpmn.model.AllowNextPersonSetting;
import kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.ParticipantStrategy;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.bos.workflow.management.plugin.ApprovalPageTpl;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.BeforeSubmitCustomEvent;
import kd.bos.workflow.taskcenter.plugin.util.AssignPersonToNextNodes;
import kd.bos.workflow.util.UserShowFormUtil;

/**
 * 选择下一节点参与人 <br>
 */
public class AbstractAppointNextNodeParticipantPlugin extends ApprovalPageTpl {

    /**
     * Filled from the node's AllowNextPersonSetting in isShowAppointNextNodePage; the value
     * "assign" there opens the chooser without looking at the following nodes' participants.
     */
    protected String scene; // 下一节点参与人场景
    /**
     * Assignment way from the same setting; isShowAppointNextNodePage compares it with "allow",
     * "mul", "empty" and "multiorempty".
     */
    protected String way;

    protected boolean allowSwitch = false; // 是否允许显示切换
    /**
     * 处理提交前的预先处理信息
     */
    protected List<Map<String, Object>> nextNodeDealPersonList = new ArrayList<>();
    /**
     * Action id of the close callback registered in showChoosePage, so the returned selection can
     * be told apart from other popups.
     */
    protected final static String MODIFYPERSON = "returnPersonCallBack";     // 修改指定人员弹框监听事件

    // 下一节点参与人界面缓存属性字段信息
    private final static String ALLOWNEXTPERSONSETTING = "allowNextPersonSetting";
    /**
     * Cache key written as JSON true together with the cached setting whenever the chooser is to
     * be shown.
     */
    private final static String SHOWPAGESWITCH = "switch";

    // 修改下一节点参与人标题相关属性定义
    private final static String NEXTNODE = "nextNode";
    /**
     * Key in the getNextNodeIfo result whose value is passed to the chooser as "personscence"; in
     * the "only" scene it holds the text "nextNode".
     */
    private final static String FORMATPERSONSENCE = "personsecne";
    /**
     * When getNextNodeIfo returns this key, showChoosePage shows its text as a tip and opens no
     * form.
     */
    private final static String ERRORINFO = "errorinfo";
    /**
     * Key whose value is passed to the chooser as "nodeassignvalue".
     */
    private final static String SELECTNODES = "selectnodes";
    /**
     * Key holding the caption of the chooser form.
     */
    private final static String NEXTNODETITLE = "nextnodetitle";
    protected final static String NEXTDEALPERSONVALUESB = "nextDealPersonValueSb";
    protected final static String BOS_USER = "bos_user";
    private final static String ALLINSTANCE = "all";
    /**
     * Form id that replaces the user list form id while keeping the list parameters built for
     * bos_user.
     */
    private final static String WF_TASKNODEHANDLERLISTF7="wf_tasknodehandlerlistf7";
    private final static String USERS = "users";

    private final static String APPROVALPAGEPLUGINNEW_33 = "ApprovalPagePluginNew_33";
    private final static String APPROVALPAGEPLUGINNEW_32 = "ApprovalPagePluginNew_32";
    protected final static String PARTICIPANTVARIABLE = "participantvariable";

    /**
     * Cache key for a JSON list describing each following node (id, name, type, participant ids);
     * written by getNextNodeIfo in the "only" scene and forwarded to the chooser.
     */
    protected final static String NEXTPARTICIPANTINFO = "nextparticipantinfo";
    /**
     * Cache key for a JSON map from node id to a list of user id strings; when present,
     * checkControlStrategy uses it instead of recomputing the following nodes.
     */
    private final static String SELECTROWINFO = "selectRowInfo";
    /**
     * Cache key for a JSON map keyed by decision number, where each value is itself a JSON map
     * from node id to user ids.
     */
    private final static String DECISIONPARTICIPANT = "decisionparticipant";
    protected final static String RADIOGROUPFIELD = "designradiogroupfield";

    /**
     * Delegates to initAppointNextNodeParticipant, which only logs the event key.
     */
    @Override
    public void afterCreatNewDataForApprovalCustomEvent(AfterCreatNewDataForApprovalCustomEvent e) {
        // 初始化下一节点参与人相关信息
        initAppointNextNodeParticipant(e);
    }

    /**
     * checkControlStrategy may cancel the event with a tip; beforeSumitForAppointNextNode is still
     * called afterwards, since the shown code does not test the cancel flag between the two calls.
     */
    @Override
    public void beforeSubmitCustomEvent(BeforeSubmitCustomEvent e) {
        // 检查控制策略
        checkControlStrategy(e);
        // 下一节点参与人模块提交前的预先处理
        beforeSumitForAppointNextNode(e);
    }

    /**
     * Validates the participant count of each following node, but only when an earlier
     * isShowAppointNextNodePage call stored isControlStrategy and the decision is an approval.
     * Participants come from the selectRowInfo cache if the user picked any, otherwise from the
     * process model via getNextUserTaskNode.
     */
    protected void checkControlStrategy(BeforeSubmitCustomEvent e) {
        //存在流程变量控制人员策略
        Boolean isControlStrategy = Boolean.valueOf(this.getPageCache().get("isControlStrategy"));
        if (!isControlStrategy) {
            return;
        }
        //只检查审批情况的指定下一步人员情况
        if ((e.getDecisionOption() == null) || !"approve".equals(e.getDecisionOption().getAuditType())) {
            return;
        }
        IPageCache pageCache = this.getPageCache();
        // These cache entries must hold numeric strings; Long.valueOf throws on a missing or
        // non-numeric value.
        Long processDefinitionId = Long.valueOf(pageCache.get("processDefinitionId"));
        Long processInstanceId = Long.valueOf(pageCache.get("processInstanceId"));
        String taskDefinitionKey = this.getPageCache().get("taskDefinitionKey");
        DecisionOption decisionOption = e.getDecisionOption();
        String auditType = decisionOption.getAuditType();
        String auditNumber = decisionOption.getNumber();
        FlowElement element = this.getFlowElement(processDefinitionId, processInstanceId, taskDefinitionKey);
        String businesskey = pageCache.get("businesskey");
        Long taskid = Long.valueOf(pageCache.get("taskId"));
        String selectRowInfoStr =  this.getPageCache().get(SELECTROWINFO);
        boolean singleParticipant = false;
        boolean emptyParticipant = false;
        // With no picks cached, the field is overwritten with the model's following nodes; null or
        // empty means there is nothing to check.
        if (WfUtils.isEmpty(selectRowInfoStr)) {
            nextNodeDealPersonList = this.getNextUserTaskNode(auditType, auditNumber, element, businesskey, taskid);
            if ((nextNodeDealPersonList == null) || (nextNodeDealPersonList.isEmpty())) {
                return;
            }
        } else {
            // Cleared first so entries computed earlier are not mixed with the user's picks.
            nextNodeDealPersonList.clear();
            Map<String, List<String>> selectRowInfo = SerializationUtils.fromJsonString(selectRowInfoStr, Map.class);
            Set<Map.Entry<String, List<String>>> entrySet = selectRowInfo.entrySet();
            for (Map.Entry<String, List<String>> entry : entrySet) {
                Map<String, Object> nextMap = new HashMap<>(2);
                String key = entry.getKey();
                FlowElement auditElement = this.getFlowElement(processDefinitionId, processInstanceId, key);
                List<Long> userList = new LinkedList<>();
                // Null lists and blank ids are skipped, e.g. ["101", "", "102"] gives [101, 102].
                if (entry.getValue()!=null){
                    for (String userId : entry.getValue()) {
                        if (WfUtils.isNotEmpty(userId)) {
                            userList.add(Long.valueOf(userId));
                        }
                    }
                }
                QFilter[] filters = {new QFilter("id", "in", userList)};
                // Only ids found in bos_user come back, so unknown ids drop out of the count.
                DynamicObjectCollection nextNodedealpersonCollection = QueryServiceHelper.query(BOS_USER, "id", filters);
                // Only audit-type nodes get a node and users; other entries remain empty maps,
                // which checkParticipantsNum passes without a tip.
                if (WfUtils.isAuditTypeNode(auditElement.getType())) {
                    nextMap.put(NEXTNODE, (UserTask)auditElement);
                    nextMap.put(USERS, nextNodedealpersonCollection);
                }
                nextNodeDealPersonList.add(nextMap);
            }
        }
        // Stops at the first node that cancels, so at most one tip is shown.
        for (Map<String, Object> nextNodeDealPerson : nextNodeDealPersonList) {
            this.checkParticipantsNum(e, singleParticipant, emptyParticipant, nextNodeDealPerson);
            if (e.isCancel()) {
                return;
            }
        }
    }
    /**
     * The flags only become true when the node is an AuditTask with a participant strategy. The
     * empty rule fires when users are null or empty, and the single rule fires when there are more
     * than one. For example, a single-participant node with 3 users cancels the submit with the
     * second tip.
     */
    private void checkParticipantsNum(BeforeSubmitCustomEvent e, boolean singleParticipant, boolean emptyParticipant,
        Map<String, Object> nextNodeDealPerson) {
        Object nextNode = nextNodeDealPerson.get(NEXTNODE);
        if (nextNode instanceof AuditTask) {
            AuditTask auditTask = (AuditTask)nextNode;
            ParticipantStrategy participantStrategy = auditTask.getParticipantStrategy();
            if (participantStrategy != null) {
                singleParticipant = participantStrategy.isSingleParticipant();
                emptyParticipant = participantStrategy.isEmptyParticipant();
            }
        }
        if (!singleParticipant && !emptyParticipant) {
            return;
        }
        // The "users" value must be a DynamicObjectCollection or be absent.
        DynamicObjectCollection nextNodedealperson = (DynamicObjectCollection)nextNodeDealPerson.get(USERS);
        boolean isEmptyParticipant = nextNodedealperson == null || nextNodedealperson.isEmpty();
        boolean isMultipleParticipant = nextNodedealperson != null && nextNodedealperson.size() > 1;
        StringBuilder name = new StringBuilder();
        // The node name is used in both tips; non-FlowElement values leave it empty.
        if (nextNode instanceof FlowElement) {
            FlowElement element = (FlowElement)nextNode;
            name.append(element.getName());
        }
        if (emptyParticipant && isEmptyParticipant) {
            String tips = String.format(
                ResManager.loadKDString("请为“%s”节点指定参与人。", "ApprovalParticipantChoosePlugin_5", "bos-wf-formplugin"),
                StringUtils.strip(name.toString(), "[]"));
            // The tip stays for 5000 ms, and cancelling stops the submission.
            this.getView().showTipNotification(tips, 5000);
            e.setCancel(true);
        }
        if (singleParticipant && isMultipleParticipant) {
            String tips = ResManager.loadKDString(
                "“%s”节点的指定参与人控制策略为“参与人只能选择一个人”，请为该节点指定一位参与人。",
                "AbstractAppointNextNodeParticipantPlugin_2", "bos-wf-formplugin");
            // Leading and trailing double quote characters are stripped from the name here.
            String format = String.format(tips, StringUtils.strip(name.toString(), "\"\""));
            this.getView().showTipNotification(format, 5000);
            e.setCancel(true);
        }
    }

    /**
     * 初始化下一节点参与人信息
     *
     * @param afterCreatNewDataCustomEventArgs
     */
    private void initAppointNextNodeParticipant(AfterCreatNewDataForApprovalCustomEvent afterCreatNewDataCustomEventArgs) {
        logger.debug(afterCreatNewDataCustomEventArgs.getKey());
    }

    /**
     * 是否需要显示下一节点参与人界面，如果显示，则缓存下一节点参与人信息，不显示则结束
     *
     * @return flag true:显示，false : 不显示
     */
    protected boolean isShowAppointNextNodePage(FlowElement flowElement, DecisionOption currDecisionOption) {
        if (WfUtils.isAuditTypeNode(flowElement.getType())
            && !"false".equals(this.getPageCache().get("showappointnextparticipant"))) {
            UserTask auditTask = (UserTask)flowElement;
            AllowNextPersonSettingModel allowNextPersonSettingModel = auditTask.getAllowNextPersonSettingModel();
            if (allowNextPersonSettingModel == null) {
                return false;
            }
            boolean allowNextPersonWhenMatch = allowNextPersonSettingModel.isAllowNextPersonWhenMatch();
            AllowNextPersonSetting allowNextPersonSetting = allowNextPersonSettingModel.getAllowNextPersonSetting();
            // With a null setting, scene and way keep whatever values they held before.
            if (allowNextPersonSetting != null) {
                scene = allowNextPersonSetting.getAllowNextPersonScene();
                way = allowNextPersonSetting.getAllowNextPersonWayAssign();
            }

            if (allowNextPersonWhenMatch) {
                // Stored before any later return, so submission-time checks apply even when the
                // chooser is not shown.
                this.getPageCache().put("isControlStrategy", "true");
                if (allowNextPersonSetting != null
                    && allowNextPersonSetting.getReAssignPerson() != null
                    && allowNextPersonSetting.getReAssignPerson() == true) {
                    // Looks for a finished history activity of this node for this business key; if
                    // one exists, re-appointing is not offered again.
                    QFilter q1 = new QFilter("businessKey", "=", this.getPageCache().get("businesskey"));
                    QFilter q2 = new QFilter("activityId", "=", this.getPageCache().get("nodeId"));
                    QFilter q3 = new QFilter("endTime", "is not null", null);
                    boolean exists = QueryServiceHelper.exists("wf_hiactinst", new QFilter[] {q1, q2, q3});
                    if (exists) {
                        return false;
                    }
                }

                // The "assign" scene shows the chooser without examining the following nodes'
                // participants.
                if ("assign".equals(scene)) {
                    Map<String, String> resultMap = new HashMap<>(2);
                    // The setting is cached as JSON so showChoosePage can rebuild it.
                    resultMap.put(ALLOWNEXTPERSONSETTING, SerializationUtils.toJsonString(allowNextPersonSetting));
                    resultMap.put(SHOWPAGESWITCH, SerializationUtils.toJsonString(Boolean.valueOf(true)));
                    this.getPageCache().put(resultMap);

                    return true;
                }

                IPageCache pageCache = this.getPageCache();
                // Without a decision option, non-"assign" scenes fall through to false.
                if (currDecisionOption != null) {
                    // 指定审批节点，检查现有下一步处理人是否为空（多级），部分为空
                    String businesskey = pageCache.get("businesskey");
                    Long taskid = Long.valueOf(pageCache.get("taskId"));
                    String auditType = currDecisionOption.getAuditType();
                    String auditNumber = currDecisionOption.getNumber();
                    nextNodeDealPersonList = this.getNextUserTaskNode(auditType, auditNumber, flowElement, businesskey,
                        taskid);
                    for (Map<String, Object> nextNodeDealPerson : nextNodeDealPersonList) {
                        FlowElement nextNode = (FlowElement)nextNodeDealPerson.get(NEXTNODE);
                        // Non-audit nodes and entries without a node are ignored.
                        if (nextNode == null || !WfUtils.isAuditTypeNode(nextNode.getType())) {
                            continue;
                        }
                        DynamicObjectCollection assigneeCol = (DynamicObjectCollection)nextNodeDealPerson.get(USERS);
                        // "multiorempty" turns on both the multiple and the empty checks.
                        boolean wayBooolMul = "mul".equals(way) || "multiorempty".equals(way);
                        boolean wayBooolEmpty = "empty".equals(way) || "multiorempty".equals(way);

                        // "allow" always qualifies; otherwise a node needs no users under an empty
                        // way, or more than one user under a multiple way. For example, way
                        // "empty" with 2 users gives false, and way "mul" with 2 users gives true.
                        boolean isAllowNextPerson = "allow".equals(way) || ((assigneeCol == null || assigneeCol.isEmpty())
                            && wayBooolEmpty) || ((assigneeCol != null && assigneeCol.size() > 1) && wayBooolMul);

                        if (isAllowNextPerson) {
                            Map<String, String> resultMap = new HashMap<>(2);
                            resultMap.put(ALLOWNEXTPERSONSETTING, SerializationUtils.toJsonString(allowNextPersonSetting));
                            resultMap.put(SHOWPAGESWITCH, SerializationUtils.toJsonString(Boolean.valueOf(true)));
                            this.getPageCache().put(resultMap);

                            // The first qualifying node decides; later nodes are not examined.
                            return true;
                        }
                    }

                }

            }
        }
        return false;
    }

    /**
     * 显示下一节点参与人指定界面
     */
    protected void showChoosePage(DecisionOption currDecisionOption) {
        // Opens the user chooser using the setting cached by isShowAppointNextNodePage. It takes
        // its title and scene values from getNextNodeIfo, restricts the users by the current
        // user's type, and registers a close callback on the plugin from getPlugin.
        IPageCache pageCache = this.getPageCache();
        String allowNextPersonSettingStr = pageCache.get(ALLOWNEXTPERSONSETTING);
        // Nothing is cached when isShowAppointNextNodePage returned false, so no form is opened.
        if (WfUtils.isEmpty(allowNextPersonSettingStr)) {
            return;
        }

        // 获取选择人
        Long processDefinitionId = WfUtils.normalizeId(this.getPageCache().get("processDefinitionId"));
        Long processInstanceId = WfUtils.normalizeId(this.getPageCache().get("processInstanceId"));
        String businessKey = this.getPageCache().get("businesskey");
        String businessNum = this.getPageCache().get("entityNumber");
        String taskDefinitionKey = this.getPageCache().get("taskDefinitionKey");
        AllowNextPersonSetting allowNextPersonSetting =
            SerializationUtils.fromJsonString(allowNextPersonSettingStr, AllowNextPersonSetting.class);

        String personScence = allowNextPersonSetting.getAllowNextPersonScene();
        String presonWay = allowNextPersonSetting.getAllowNextPersonWayAssign();
        String nodeAssignValue = allowNextPersonSetting.getSceneNextNodeAssignValue();
        /* 台前修改人员弹框头，判断需要指定人员的对应的下一节点参与人场景 begin */
        Map<String, String> nextNodeInfo = this.getNextNodeIfo(personScence, nodeAssignValue, currDecisionOption);
        // Stops before any form is built when the node information carries an error.
        if (nextNodeInfo.get(ERRORINFO) != null) {
            this.getView().showTipNotification(nextNodeInfo.get(ERRORINFO));
            return;
        }
        /* 台前修改人员弹框头，判断需要指定人员的对应的下一节点参与人场景 end */
        ListShowParameter para = ShowFormHelper.createShowListForm(BOS_USER, true);

        QFilter qfilter = UserShowFormUtil.getUserFilterByCurUserType();
        // A null filter means the user type cannot be resolved; a tip is shown instead of an
        // unfiltered list.
        if (qfilter == null) {
            this.getView()
                .showTipNotification(
                    ResManager.loadKDString("无法确定您的人员类型，请及时联系管理员处理。", "UserShowFormUtil_1", "bos-wf-formplugin"));
            return;
        }
        ListFilterParameter parameter = new ListFilterParameter();
        List<QFilter> qFilters = new ArrayList<>(1);
        qFilters.add(qfilter);
        parameter.setQFilters(qFilters);
        para.setListFilterParameter(parameter);
        para.setShowFrequent(true);
        para.setCaption(nextNodeInfo.get(NEXTNODETITLE));
        para.setShowTitle(false);
        // Passes "all" as externalUserType to the chooser.
        para.setCustomParam("externalUserType", ALLINSTANCE);
        // 任务ID
        para.setCustomParam("taskid", this.getPageCache().get("taskId"));
        // 流程定义ID processdefinitionid
        para.setCustomParam("processdefinitionid", processDefinitionId);
        // 流程实例ID processinstanceid
        para.setCustomParam("processinstanceid", processInstanceId);
        // 节点编码 taskdefinitionkey
        para.setCustomParam("taskdefinitionkey", taskDefinitionKey);
        // 下一节点参与人场景 personscence: nextNode
        para.setCustomParam("personscence", nextNodeInfo.get(FORMATPERSONSENCE));
        // 指定方式 personWay
        para.setCustomParam("personway", presonWay);
        // 节点ID nodeassignvalue: nextNodeId
        para.setCustomParam("nodeassignvalue", nextNodeInfo.get(SELECTNODES));
        // form number
        para.setCustomParam("formnum", businessNum);
        // form id
        para.setCustomParam("formid", businessKey);
        // The bill page id lets the chooser refer back to the bill page.
        para.setCustomParam("parentPageId", this.getPageCache().get("billPageId"));
        // Only the "only" scene forwards the participant info, which getNextNodeIfo has just
        // cached for that scene.
        if ("only".equals(personScence)) {
            String nextParticipantInfo = this.getPageCache().get(NEXTPARTICIPANTINFO);
            para.setCustomParam(NEXTPARTICIPANTINFO, nextParticipantInfo);
        }
        // Hook for adding further custom parameters before the form opens; empty here.
        this.setParticipantVariable(para);
        para.setMultiSelect(true);
        // Replaces the list form id with the handler list form while keeping the bos_user list
        // settings built above.
        para.setFormId(WF_TASKNODEHANDLERLISTF7);
        IFormPlugin plugin = this.getPlugin();
        // The callback action MODIFYPERSON routes the chooser's result to the plugin returned by
        // getPlugin.
        CloseCallBack callBack = new CloseCallBack(plugin, MODIFYPERSON);
        para.setCloseCallBack(callBack);
        this.getView().showForm(para);
        para.setMultiSelect(true);

    }

    /**
     * 流程变量设置
     *
     * @param para
     */
    protected void setParticipantVariable(ListShowParameter para) {
    }

    /**
     * 获取修改弹框头内容
     *
     * @param personScence
     *            下一节点参与人场景
     * @param nodeAssignValue
     *            下一节点参与人，流程图上定义的下一节点
     * @param currDecisionOption
     *            当前决策项
     * @return 弹框头信息
     */
    private Map<String, String> getNextNodeIfo(String personScence, String nodeAssignValue,
        DecisionOption currDecisionOption) {
        // The "assign" scene returns the helper's map unchanged. The "only" scene builds the title
        // from the following nodes and caches their participant info. Any other scene returns a
        // map holding only a null title.
        Map<String, String> nextNodeInfo = new HashMap<>();
        String nextNodeText = null;

        if ("assign".equals(personScence)) {
            // The helper's map is used as is, so its keys must match what showChoosePage reads.
            return AssignPersonToNextNodes.getNextNodeIfoWithVerticalLayout(personScence, nodeAssignValue);
        }

        if ("only".equals(personScence)) {
            nextNodeInfo.put(FORMATPERSONSENCE, NEXTNODE);

            // In this scene the decision option must be non-null, since its audit type and number
            // are read directly.
            String auditType = currDecisionOption.getAuditType();
            String auditNumber = currDecisionOption.getNumber();
            IPageCache pageCache = this.getPageCache();
            Long processDefinitionId = Long.valueOf(pageCache.get("processDefinitionId"));
            Long processInstanceId = Long.valueOf(pageCache.get("processInstanceId"));
            String taskDefinitionKey = this.getPageCache().get("taskDefinitionKey");
            FlowElement element = this.getFlowElement(processDefinitionId, processInstanceId, taskDefinitionKey);
            String businessKey = pageCache.get("businesskey");
            Long taskId = Long.valueOf(pageCache.get("taskId"));
            List<Map<String, Object>> nextTaskNodeList =
                this.getNextUserTaskNode(auditType, auditNumber, element, businessKey, taskId);
            List<Map<String, Object>> nextNodeParticipantInfo =
                new ArrayList<>(nextTaskNodeList == null ? 0 : nextTaskNodeList.size());
            if (nextTaskNodeList != null) {
                List<String> nextNode = new ArrayList<>(nextTaskNodeList.size());
                for (Map<String, Object> nextTaskNodeMap : nextTaskNodeList) {
                    // Every following node is recorded, whatever its type; its users are stored as
                    // id strings.
                    FlowElement userTask = (FlowElement)nextTaskNodeMap.get(NEXTNODE);
                    Map<String, Object> nextNodeMap = new HashMap<>();
                    String nextNodeValue = userTask.getId();
                    String nodeName = userTask.getName();
                    String nextNodeType = userTask.getType();
                    nextNodeMap.put("nextnodeid", nextNodeValue);
                    nextNodeMap.put("nextnodetext", nodeName);
                    nextNodeMap.put("nextnodetype", nextNodeType);
                    DynamicObjectCollection userCollection = (DynamicObjectCollection)nextTaskNodeMap.get(USERS);
                    List<String> personIdList = new ArrayList<>();
                    if (userCollection != null && !userCollection.isEmpty()) {
                        for (DynamicObject dynamicObject : userCollection) {
                            personIdList.add(String.valueOf(dynamicObject.get("id")));
                        }
                    }
                    nextNodeMap.put("nextparticipant", personIdList);
                    nextNodeParticipantInfo.add(nextNodeMap);
                    // Only audit-type nodes count toward the title, while all nodes go into the
                    // cached participant info.
                    if (WfUtils.isAuditTypeNode(userTask.getType())) {
                        nextNode.add(nodeName);
                    }
                }
                // Cached so showChoosePage can forward it as a custom parameter.
                this.getPageCache().put(NEXTPARTICIPANTINFO, SerializationUtils.toJsonString(nextNodeParticipantInfo));
                // For example, a single audit node named "Manager" yields "指定[Manager]参与人"; zero
                // or several audit nodes yield the generic title.
                if (nextNode.size() == 1) {
                    nextNodeText =
                            String.format(ResManager.loadKDString("指定[%s]参与人", APPROVALPAGEPLUGINNEW_32, "bos-wf-formplugin"),
                                    nextNode.get(0));
                } else {
                    nextNodeText =
                            ResManager.loadKDString("指定下一步节点参与人", "ApprovalPagePluginNew_35", "bos-wf-formplugin");
                }
            }
        }
        nextNodeInfo.put(NEXTNODETITLE, nextNodeText);
        return nextNodeInfo;
    }

    /**
     * 下一节点参与人 设置选择参与人流程变量值
     *
     * @param beforeSubmitCustomEventArgs
     */
    protected void beforeSumitForAppointNextNode(BeforeSubmitCustomEvent beforeSubmitCustomEventArgs) {
        // Writes the appointed participants into the submit variables. A reject decision adds
        // "<node id lowercased>rejectParticipant" from nextNodeDealPersonList. Then, for the nodes
        // in defaultUserInfo, it adds "dynParticipant" and "<current node id
        // lowercased>assignparticipant" using the user ids recorded for the current decision
        // number.
        Map<String, Object> variables = beforeSubmitCustomEventArgs.getVariables();
        // The decision number selects which inner map of the decisionparticipant cache applies.
        String auditNumber = (String)variables.get("auditNumber");
        String selectRowInfoStr = this.getPageCache().get("defaultUserInfo");
        String decisionParticipantCache = this.getPageCache().get(DECISIONPARTICIPANT);
        Map<String, List<String>> nodeParticipantMap = new HashMap<>();
        // The outer map's values are JSON strings, so each inner map is parsed separately.
        if (WfUtils.isNotEmpty(decisionParticipantCache)) {
            Map<String, String> returnParticipantMap =
                (Map<String, String>)SerializationUtils.fromJsonString(decisionParticipantCache, Map.class);
            String nodeParticipantMapStr = returnParticipantMap.get(auditNumber);
            if (WfUtils.isNotEmpty(nodeParticipantMapStr)) {
                nodeParticipantMap = SerializationUtils.fromJsonString(nodeParticipantMapStr, Map.class);
            }

        }
        // 驳回指定参与人
        if ("reject".equals(variables.get("auditType")) && CollectionUtil.isNotEmpty(nextNodeDealPersonList)) {
            String nextNodeId = (String)variables.get("nextNodeId");
            if (WfUtils.isNotEmpty(nextNodeId)) {
                List<Map<String, String>> dynParticipantList = new ArrayList<>(1);
                for (Map<String, Object> nextNodeDealPerson : nextNodeDealPersonList) {
                    Object nextNode = nextNodeDealPerson.get(NEXTNODE);
                    // Only entries whose node id matches the reject target contribute.
                    if (nextNode != null && nextNodeId.equals(((FlowElement)nextNode).getId())) {
                        Map<String, String> dynParticipant = new HashMap<>();
                        dynParticipant.put("nodeId", nextNodeId);
                        DynamicObjectCollection users = (DynamicObjectCollection)nextNodeDealPerson.get(USERS);
                        if (users != null && !users.isEmpty()) {
                            StringBuilder sb = new StringBuilder();
                            for (DynamicObject user : users) {
                                sb.append(user.get("id")).append(',');
                            }
                            // Drops the trailing comma, e.g. "1412,1414," becomes "1412,1414".
                            dynParticipant.put("userIds", sb.toString().substring(0, sb.toString().length() - 1));
                        } else {
                            dynParticipant.put("userIds", "");
                        }
                        dynParticipantList.add(dynParticipant);
                    }
                }
                // dynParticipant : [{nodeId:'nodeId', userIds:'1412,1414'},{}]
                variables.put(nextNodeId.toLowerCase() + "rejectParticipant",
                    SerializationUtils.toJsonString(dynParticipantList));
            }
        }
        // Without default user info, only the reject variable can have been written.
        if (WfUtils.isEmpty(selectRowInfoStr)) {
            return;
        }
        Map<String, List<String>> selectRowInfo = SerializationUtils.fromJsonString(selectRowInfoStr, Map.class);
        List<Map<String, String>> dynParticipantList = new ArrayList<>(); // 流程变量使用
        Set<String> dynamicParticipantNodeId = new HashSet<>();
        if (selectRowInfo != null && !selectRowInfo.isEmpty()) {
            Set<Map.Entry<String, List<String>>> entrySet = selectRowInfo.entrySet();
            for (Map.Entry<String, List<String>> entry : entrySet) {
                Map<String, String> participantInfo = new HashMap<>();
                StringBuilder userIdBuilder = new StringBuilder();
                String nodeId = entry.getKey();
                // Node keys come from defaultUserInfo, but user ids come from the decision
                // participant map; nodes missing from that map are skipped.
                List<String> participantUserIds = nodeParticipantMap.get(nodeId);
                if (participantUserIds == null) {
                    continue;
                }
                for (String participantUserId : participantUserIds) {
                    userIdBuilder.append(participantUserId);
                    userIdBuilder.append(',');
                }
                participantInfo.put("nodeId", nodeId);
                if (userIdBuilder.length() > 0) {
                    participantInfo.put("userIds", userIdBuilder.substring(0, userIdBuilder.length() - 1));
                } else {
                    participantInfo.put("userIds", "");
                }
                // Each node id enters the list at most once.
                if (!dynamicParticipantNodeId.contains(nodeId)) {
                    dynParticipantList.add(participantInfo);
                }
                dynamicParticipantNodeId.add(nodeId);
            }
        }

        // "dynParticipant" is set only when at least one node produced an entry.
        if (dynParticipantList != null && !dynParticipantList.isEmpty()) {
            // dynParticipant : [{nodeId:'nodeId', userIds:'1412,1414'},{}]
            variables.put("dynParticipant", SerializationUtils.toJsonString(dynParticipantList));
        }
        // The current node id becomes the outer key of the nested variable.
        String taskDefinitionKey = this.getPageCache().get("nodeId");
        if (WfUtils.isNotEmpty(taskDefinitionKey) && !dynParticipantList.isEmpty()) {
            Map<String, Map<String, List<String>>> dynParticipant = new HashMap<>(dynParticipantList.size());
            Map<String, List<String>> map = new HashMap<>(dynParticipantList.size());
            for (Map<String, String> participant : dynParticipantList) {
                String userIds = participant.get("userIds");
                String nodeId = participant.get("nodeId");
                // "1412,1414" becomes [1412, 1414]; "1412" and "" each become a single-element
                // list.
                if (WfUtils.isNotEmpty(userIds) && userIds.contains(",")) {
                    map.put(nodeId, Arrays.asList(userIds.split(",")));
                } else {
                    map.put(nodeId, Collections.singletonList(userIds));
                }
            }
            // Result shape: {currentNode: {nextNode: [userIds]}}, stored under the lowercased
            // current node id plus "assignparticipant".
            dynParticipant.put(taskDefinitionKey, map);
            variables.put(taskDefinitionKey.toLowerCase() + "assignparticipant",
                SerializationUtils.toJsonString(dynParticipant));
        }
    }

    /**
     * Target of the close callback in showChoosePage; this implementation returns null.
     */
    protected IFormPlugin getPlugin() {
        return null;
    }

    @Override
    public String getApprovalPageId() {
        return this.getView().getPageId();
    }

    @Override
    public String getBillPageId() {
        // The same cached id is passed to the chooser as parentPageId.
        return this.getPageCache().get("billPageId");
    }

    @Override
    public boolean isPCShow() {
        // This implementation always reports a PC page.
        return true;
    }

}
