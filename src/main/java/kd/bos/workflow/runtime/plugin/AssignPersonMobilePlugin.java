/*
 * Lets an approver on a mobile page review the workflow nodes that follow the current step and
 * assign participants to them, then runs the parent form's operation with those choices. On
 * creation it reads the parent's custom params. It filters the predicted next nodes against the
 * configured node list, binds them to the card entry "entryentity_nextnode" and keeps the bound
 * list as JSON in the page cache under "dataItems". Two panels switch between predicted nodes and
 * all follow nodes, each switch caching the list it replaces so the other view can be restored.
 * Confirming is checked twice: beforeClick applies the node strategies and asks before submitting
 * empty nodes, then confirmChoosePerson checks the participant rules. confirmChoosePerson then
 * builds an OperateOption from the parent's cached variables plus the chosen participants, invokes
 * the parent's cached operation key and closes the page.
 */
package kd.bos.workflow.runtime.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.ParticipantStrategy;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.VariableScope;
import kd.bos.workflow.engine.impl.cmd.startup.BusinessModelVariableScope;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.AssignPersonMobUtil;
import kd.bos.workflow.taskcenter.plugin.util.PictureResourceEnum;
import kd.bos.workflow.util.WfFeatureOpDataColEnum;
import kd.bos.workflow.util.WfFeatureOpDataColUtil;

/**
 * Registers itself as the row-click listener of the next-node card entry in registerListener;
 * per-row participant editing opens a separate picker page.
 */
public class AssignPersonMobilePlugin extends AbstractWorkflowPlugin implements RowClickEventListener, ICloseCallBack {

    /**
     * 是否打开了指定下一步参与人
     */
    private static final String WFASSIGNNEXTALLOWPERSON = "wfAssignNextAllowPerson";

    /**
     * Option variables are string-valued, so the flags carry the literal text rather than a
     * Boolean.
     */
    private static final String TRUE_STRING = "true";

    /**
     * 指定节点的场景
     */
    private static final String PARTICIPANTSCENE = "participantscene";
    /**
     * 指定方式
     */
    private static final String PARTICIPANTWAY = "participantway";
    /**
     * 下一个指定节点的id
     */
    private static final String NEXTNODEID = "nextnodeid";
    /**
     * 下一个指定节点的名称
     */
    private static final String NEXTNODENAME = "nextnodename";

    /**
     * 当前节点的id
     */
    private static final String NODEID = "nodeid";

    /**
     * 指定的参与人
     */
    private static final String ASSIGNPARTICIPANT = "assignparticipant";
    /**
     * 操作key
     */
    private static final String OPERATEKEY =  "operateKey";
    /**
     * 可选变量
     */
    private static final String OPTIONVARIABLES =  "optionVariables";

    /**
     * 标识参与人是否弹框回调了
     */
    private static final String WFASSIGNCALLBACKFLAG = "wfAssignCallbackFlag";

    private static final String BTN_CANCEL = "btn_cancel";

    /**
     * 流程结束后的后续节点
     */
    private static final String AFTERASSIGNNODE = "afterAssignNode";

    /**
     * Key under which each node map carries its list of avatar values; setNextNodeAvatar and
     * setNextNodesValue write it and setNodeValue copies it between lists.
     */
    private static final String AVATAR = "avatar";

    /**
     * Page-cache key holding the JSON of the node list currently bound to the entry; every
     * setNextNodesValue call rewrites it, and both panel switches read it.
     */
    private static final String DATAITEMS = "dataItems";

    /**
     * Custom-param key for the bill's form number, used with the form id to reload the bill.
     */
    private static final String FORMNUM = "formnum";

    /**
     * Custom-param key for the form id; getDynamicObject treats an empty value or "0" as absent.
     */
    private static final String FORMID = "formid";

    /**
     * Label above the node list whose text afterCreateNewData sets according to the participant
     * scene.
     */
    private static final String NEXTNODE_LAB = "labelap21";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("image_changeperson", "btn_confirm", "btn_cancel","flexpanelap171","flexpanelap17");
        CardEntry ce = (CardEntry)this.getControl("entryentity_nextnode");
        ce.addRowClickListener(this);
    }

    @Override
    public void click(EventObject e) {
        // Keys are matched case-insensitively. Confirm reaches here only after beforeClick has let
        // it through.
        Control ctrl = (Control)e.getSource();
        String clickKey = ctrl.getKey();

        if("image_changeperson".equalsIgnoreCase(clickKey)) {
            showMobileBosUserF7();

        } else if("btn_confirm".equalsIgnoreCase(clickKey)) {
            confirmChoosePerson();
        }else if("flexpanelap171".equalsIgnoreCase(clickKey)) {
            // Switches the entry from all follow nodes back to the predicted nodes.
            showPreComputerNode();
        }else if("flexpanelap17".equalsIgnoreCase(clickKey)) {
            // Switches the entry from the predicted nodes to all follow nodes.
            showAllNextNode();
        }
    }

    public void beforeClick(BeforeClickEvent evt) {
        // Gate for the confirm button, run in two stages. A strategy violation shows a tip and
        // cancels the click. Otherwise, rows without participants trigger an OK/Cancel confirm
        // whose Yes is handled in confirmCallBack.
        super.beforeClick(evt);
        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey();
        if ("btn_confirm".equalsIgnoreCase(key)) {
            DynamicObjectCollection dynamicObjectCollection = this.getView().getModel().getEntryEntity("entryentity_nextnode");
            if (dynamicObjectCollection != null) {
                //校验节点参与人分配策略
                String singlePersonCheck = checkSinglePersonStrategy(dynamicObjectCollection);
                // A non-empty message means some node breaks its single-person or not-empty rule,
                // so the click is cancelled and nothing is submitted.
                if (WfUtils.isNotEmpty(singlePersonCheck)){
                    this.getView().showTipNotification(singlePersonCheck, 10000);
                    evt.setCancel(true);
                    return;
                }
                // Collects the names of rows whose participant id string is empty. Example: rows A
                // with "101、102" and B with "" give ["B"], so the prompt names only B.
                List<String> nextnodename = new ArrayList<>(dynamicObjectCollection.size());
                for (DynamicObject item : dynamicObjectCollection) {
                    String approvalIdStr = item.getString("approval_userids");
                    if (StringUtils.isEmpty(approvalIdStr)) {
                        nextnodename.add(item.getString("nextnodename"));
                    }
                }
                // Names are joined with commas. The click is cancelled and confirmChoosePerson
                // runs later from confirmCallBack with callback id "btn_confirm".
                if (!nextnodename.isEmpty()) {
                    //参与人为空的节点，确认后再提交
                    this.getView().showConfirm(String.format(ResManager.loadKDString("“%s”参与人为空，是否确定提交？", "ApprovalParticipantChoosePlugin_8", "bos-wf-formplugin", new Object[0]), nextnodename.stream().collect(Collectors.joining(","))),
                            MessageBoxOptions.OKCancel, new ConfirmCallBackListener("btn_confirm"));
                    evt.setCancel(true);
                    return;
                }
            }
        }
    }

    public void afterCreateNewData(EventObject e) {

        //上报功能使用场景
        WfFeatureOpDataColUtil.reportSence(WfFeatureOpDataColEnum.ASSIGNPERSON_MOB.getNumber(),
                WfFeatureOpDataColEnum.ASSIGNPERSON_MOB.getName());

        // Cancel is hidden by default and shown only when nothing was predicted for a node that is
        // not the submit node.
        this.getView().setVisible(Boolean.FALSE, new String[]{"btn_cancel"});

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> params = formShowParameter.getCustomParams();

        if (params!= null){
            IDataModel dataModel = this.getModel();

            //激活预测算法
            Object nextNodesObj = params.get("nextNodes");
            // Prediction data is processed only when "nextNodes" is a String. Otherwise the entry
            // stays empty and only the label logic below runs.
            if (nextNodesObj instanceof String) {
                String nextNodes = (String) nextNodesObj;
                if (WfUtils.isNotEmpty(nextNodes)) {
                    //解析预测算法计算的下一步节点
                    List<Map<String, Object>> preComputorRecordItemList = SerializationUtils.fromJsonStringToList(nextNodes, Map.class);
                    if (preComputorRecordItemList.size() > 0){
                        // Keeps only the predicted nodes whose nodeId is a key of the
                        // "nodeassignvalue" JSON map.
                        String nodeAssignValues = (String) params.get("nodeassignvalue");
                        preComputorRecordItemList = getRealAssignNodeList(preComputorRecordItemList,nodeAssignValues);

                        // Example: predicted N1, N2, N3 with configured keys N1 and N3 leaves N1
                        // and N3. If none survive, the else branch treats it as having no
                        // follow-up node.
                        if (preComputorRecordItemList.size() > 0){
                            //设置头像
                            setNextNodeAvatar(preComputorRecordItemList);

                            //绑定到模型
                            setNextNodesValue(dataModel, preComputorRecordItemList);

                            //修改了需显示的控件，其余全部隐藏
                            getView().setVisible(false,"flexpanelap171","flexpanelap16");
                        }else {
                            //真实流程配置无需手工激活节点，如果是提交节点，直接提交了流程
                            if (isSubmitNode()){
                                // At the submit node nothing needs manual assignment, so the
                                // parent's operation runs at once and this page closes.
                                confirmChoosePerson();
                            }
                            //后续无节点流转
                            getView().setVisible(true,"flexpanelap16");
                            // Shows the "no follow-up node" panel and hides the toggle back to
                            // predicted nodes.
                            getView().setVisible(false,"flexpanelap171");
                        }
                    } else {
                        //预测算法未拿到节点：提交节点直接提交，否则显示取消按钮
                        if (isSubmitNode()){
                            // An empty prediction at the submit node also submits straight away.
                            confirmChoosePerson();
                        }else {
                            // Elsewhere the user is told that confirm will submit anyway, and
                            // cancel is made visible so they can back out.
                            this.getView().showTipNotification(ResManager.loadKDString("未预测出可指定参与人的节点，您可以直接点击“确定”提交流程，也可以“取消”以咨询流程运维人员。", "AssignPersonMobilePlugin_4", "bos-wf-formplugin", new Object[0]));
                            getView().setVisible(true,"btn_cancel");
                        }
                    }
                }
            }

            //设置下一步节点面板显示名称，是否需要展示“预计下一节点”，“下所有可能的审批节点”
            Object personSceneObj = params.get("personscence");
            // A missing scene is handled like any scene other than "afterAssignNode": the toggle
            // and no-node panels are hidden.
            if (null != personSceneObj){
                String personScene = String.valueOf(personSceneObj);
                Label label = (Label) this.getControl(NEXTNODE_LAB);
                // Only the "afterAssignNode" scene keeps the panel toggles and labels the list as
                // follow-up nodes.
                if ("afterAssignNode".equals(personScene)){
                    String text = ResManager.loadKDString("后续节点", "ApprovalDealPageMobilePluginNew_29", "bos-wf-formplugin", new Object[]{});
                    label.setText(text);
                } else {
                    // Other scenes label the list as next-step nodes and hide both toggles and the
                    // no-node panel.
                    String text = ResManager.loadKDString("下一步节点", "ApprovalDealPageMobilePluginNew_30", "bos-wf-formplugin", new Object[]{});
                    label.setText(text);
                    //设置，加载所有节点面板和加载预测出的节点面板均隐藏
                    getView().setVisible(Boolean.FALSE, "flexpanelap171","flexpanelap17","flexpanelap16");
                }
            }else {
                //设置，加载所有节点面板和加载预测出的节点面板均隐藏
                getView().setVisible(Boolean.FALSE, "flexpanelap171","flexpanelap17","flexpanelap16");
            }
        }
    }

    /**
     * 绑定头像到BOS移动面板中
     * @param preComputorRecordItemList 预计节点信息
     */
    private void setNextNodeAvatar(List<Map<String, Object>> preComputorRecordItemList) {
        // Adds an avatar list to each node map in place. End events are skipped, so they carry no
        // avatar key; setNextNodesValue never reads the key for end nodes.
        for (Map<String, Object> item : preComputorRecordItemList) {
            //结束节点不设置头像
            if ("EndNoneEvent".equals(item.get("nodeType"))) {
                continue;
            }
            // A missing assignee list gives an empty avatar list rather than a lookup with null.
            List assignees = (List) item.get("assignee");
            List avatarList = assignees != null ? AssignPersonMobUtil.getAvatar(assignees) : new ArrayList<>();
            // An empty list gets the single NOBODY placeholder picture, so every non-end card has
            // an image to show.
            if (avatarList.isEmpty()) {
                avatarList.add(PictureResourceEnum.NOBODY.getValue());
            }
            // Stored under AVATAR, where setNextNodesValue reads it when binding each row.
            item.put(AVATAR, avatarList);
        }
    }


    public void confirmCallBack(MessageBoxClosedEvent evt) {
        // Resumes confirm after the empty-participant prompt, and only on Yes for callback id
        // "btn_confirm". beforeClick is not re-run here, but confirmChoosePerson still applies
        // checkParticipantRule.
        super.confirmCallBack(evt);
        if ("btn_confirm".equals(evt.getCallBackId()) && MessageBoxResult.Yes.equals(evt.getResult())) {
            confirmChoosePerson();
        }
    }

    /**
     * 显示mobileBos指定参与人
     */
    private void showMobileBosUserF7() {
        //F7页面指定当前用户
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Writes the focused row index, the row's cached user ids and its node id into the custom
        // params, then passes them to the picker page.
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        if (customParams != null) {

            //解析出当前节点的相关信息
            String currentNodeId = null;

            // When the util returns no row data, currentNodeId stays null and the picker receives
            // a null nextNodeId.
            int focusRowIndex = AssignPersonMobUtil.getEntryRowIndex(this.getView());
            DynamicObject nodeMap = AssignPersonMobUtil.getEntryRowDataByIndex(this.getView(), focusRowIndex);
            if (nodeMap != null) {
                customParams.put("focusRowIndex", focusRowIndex);
                currentNodeId = nodeMap.getString("nextnodevalue");
                customParams.put("pageCacheUserId", nodeMap.getString("approval_userids"));
            }

            //获取当前单据动态对象
            DynamicObject dataEntity = getBillDynamicObject(customParams);
            // The picker needs the bill, so a missing one shows an error and no page is opened.
            if (null == dataEntity) {
                this.getView().showErrMessage(ResManager.loadKDString("获取单据失败，单据可能已经被删除。", "AssignPersonMobilePlugin_5", "bos-wf-formplugin", new Object[]{}), null);
                return;
            }
            customParams.put("nextNodeId", currentNodeId);
            // The picker's close is routed by class name to WfMobAssignPersonCloseCallBack with
            // action id "wfMobAssignPerson".
            CloseCallBack closeCallBack = new CloseCallBack(WfMobAssignPersonCloseCallBack.class.getName(), "wfMobAssignPerson");
            // "invokeFromStartAssign" is the same marker passed to showCalculatePerson when rows
            // are bound.
            FormShowParameter mobSowParameter = AssignPersonMobUtil.getAssignPersonFromShowParameter(this.getView(), "invokeFromStartAssign", customParams,
                    dataEntity, closeCallBack);
            this.getView().showForm(mobSowParameter);
        }
    }

    /**
     * 确定选择当前用户
     */
    private void confirmChoosePerson() {

        // Maps each row's node id to the list of its participant ids, read from the entry as the
        // user left it.
        Map<String,List<String>> participantInfo = getNodeEntryData();

        // A non-empty rule message stops here with a tip, and the page stays open so the user can
        // correct the rows.
        String checkResult = checkParticipantRule(participantInfo);
        if (WfUtils.isNotEmpty(checkResult)){
            this.getView().showTipNotification(checkResult, 10000);
            return;
        }

        OperateOption option = OperateOption.create();
        // Both flags are set whatever the parent cache holds.
        option.setVariableValue(WFASSIGNCALLBACKFLAG, TRUE_STRING);
        option.setVariableValue(WFASSIGNNEXTALLOWPERSON, TRUE_STRING);
        IFormView parentView = this.getView().getParentView();
        // The parent caches its option variables as JSON under "optionVariables". Nothing beyond
        // the two flags is added when the entry is absent or the map is empty.
        if(parentView.getPageCache().get(OPTIONVARIABLES)!=null){
            Map<String, String> removeMap = SerializationUtils.fromJsonString(parentView.getPageCache().get(OPTIONVARIABLES), Map.class);
            if(null!=removeMap && !removeMap.isEmpty()){
                // The scene, way, next node id and next node name are dropped; every other entry
                // is copied onto the option unchanged.
                removeMap.remove(PARTICIPANTSCENE);
                removeMap.remove(PARTICIPANTWAY);
                removeMap.remove(NEXTNODEID);
                removeMap.remove(NEXTNODENAME);
                for (Map.Entry<String,String> entry:removeMap.entrySet()){
                    option.setVariableValue(entry.getKey(), entry.getValue());
                }
                // 流程下一步节点指定参与人
                final String NEXTPEOPLE = ASSIGNPARTICIPANT;
                // The participant variable is keyed by the current node id taken from the parent's
                // variables.
                Map<String, Map<String,List<String>>> dynParticipant = new HashMap<>();
                String assignParticipantNodeId = removeMap.get(NODEID);
                // Skipped when the entry has no rows or the parent variables give no node id.
                if(participantInfo.size()>0 && WfUtils.isNotEmpty(assignParticipantNodeId)){
                    dynParticipant.put(assignParticipantNodeId,participantInfo);
                    // Example: nodeid "T1" and rows {"N2": ["101","102"]} set variable
                    // "T1assignparticipant" to {"T1":{"N2":["101","102"]}}.
                    option.setVariableValue(assignParticipantNodeId+NEXTPEOPLE, SerializationUtils.toJsonString(dynParticipant));
                }
            }
        }

        // The operation to run is the one the parent cached under "operateKey".
        String opKey = parentView.getPageCache().get(OPERATEKEY);
        try {
            // Success and failure are only logged, and an exception is caught and logged too, so
            // the page closes in every case.
            OperationResult operationResult = parentView.invokeOperation(opKey,option);// 操作单据
            if(operationResult!=null && operationResult.isSuccess()){
                logger.debug("opKey"+opKey+"--操作调用成功");
            }else{
                logger.debug("opKey"+opKey+"--操作调用失败");
            }
        } catch (Exception e) {
            logger.error("confirmChoosePerson--操作调用失败："+e.getMessage());
        }
        this.getView().close();
    }

    /**
     * 取到当前审批人指定的参与人信息
     */
    private Map<String,List<String>> getNodeEntryData(){
        // Initial capacity 8 is only a sizing hint. If two rows share a node id, the later row's
        // list overwrites the earlier one.
        Map<String,List<String>> ret = new HashMap<>(8);
        DynamicObjectCollection dynamicObjectCollection = this.getView().getModel().getEntryEntity("entryentity_nextnode");
        if (dynamicObjectCollection!=null){
            for (DynamicObject item : dynamicObjectCollection) {
                String approvalIdStr = (String)item.get("approval_userids");
                String nextNodeValue = (String)item.get("nextnodevalue");
                // An empty id string yields an empty list, which checkParticipantRule treats as no
                // participant.
                List<String> approvalIds = getApprovalIds(approvalIdStr);
                ret.put(nextNodeValue, approvalIds);
            }
        }
        return ret;
    }

    /**
     * 显示预测出来的节点
     */
    private void showPreComputerNode() {
        // Caches the list now shown, the all-nodes list, as "allNextNode" so showAllNextNode can
        // restore it without recomputing. A missing list becomes "[]".
        String dataitems = this.getView().getPageCache().get(DATAITEMS);
        if (StringUtils.isEmpty(dataitems)){
            dataitems = "[]";
        }
        this.getView().getPageCache().put("allNextNode",dataitems);

        String preComputerNode = this.getView().getPageCache().get("preComputerNode");
        // Without cached predictions the entry keeps its current rows, but the panels still
        // switch.
        if (StringUtils.isNotEmpty(preComputerNode)) {
            List preComputerNodeList = SerializationUtils.fromJsonString(preComputerNode, List.class);
            // Copies assignee, name, avatar and assignee-name values from the currently cached
            // list onto matching predicted nodes before rebinding.
            setNodeValue(dataitems,preComputerNodeList);
            setNextNodesValue(this.getModel(), preComputerNodeList);
        }
        // Hides the toggle to predicted nodes and shows the toggle to all nodes.
        this.getView().setVisible(Boolean.FALSE, "flexpanelap171");
        this.getView().setVisible(Boolean.TRUE, "flexpanelap17");

    }

    /**
     * 显示所有节点
     */
    public void showAllNextNode(){
        // Mirror of showPreComputerNode: the list now shown, the predicted one, is cached as
        // "preComputerNode" before switching.
        String dataitems = this.getView().getPageCache().get(DATAITEMS);
        if (StringUtils.isEmpty(dataitems)) {
            dataitems = "[]";
        }
        this.getView().getPageCache().put("preComputerNode",dataitems);

        //获取所有节点
        String allNextNode = this.getView().getPageCache().get("allNextNode");
        List<Map<String, Object>> allNodeList = new ArrayList<>();
        // The all-nodes list is computed from the process model only the first time; later
        // switches reuse the cached JSON.
        if (StringUtils.isEmpty(allNextNode)) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Map<String, Object> params = formShowParameter.getCustomParams();

            //取得基本信息，准备查询所有节点需要用的参数
            Long processDefinitionId = null;
            Long processInstanceId = null;
            String taskDefinitionKey = "";
            // Ids arrive as strings or numbers and are parsed from their string form. Missing ids
            // become null and a missing task key becomes "".
            processInstanceId = params.get("processinstanceid") != null ? Long.parseLong(params.get("processinstanceid").toString()) : null;
            processDefinitionId = params.get("processdefinitionid") != null ? Long.parseLong(params.get("processdefinitionid").toString()) : null;
            taskDefinitionKey = params.get("taskdefinitionkey") != null ? params.get("taskdefinitionkey").toString() : "";
            allNodeList = getAfterAllNodes(processDefinitionId,processInstanceId,taskDefinitionKey);
        } else {
            allNodeList = SerializationUtils.fromJsonString(allNextNode, List.class);
        }

        // As in showPreComputerNode, values from the current list are laid over matching nodes
        // before binding.
        setNodeValue(dataitems, allNodeList);
        setNextNodesValue(this.getModel(), allNodeList);
        this.getView().setVisible(Boolean.FALSE, "flexpanelap17");
        this.getView().setVisible(Boolean.TRUE, "flexpanelap171");
    }

    private void setNodeValue(String dataitems, List<Map<String, Object>> allNodeList) {
        //设置预测流程节点参与人和节点。
        Map<String, Object> nextNode = new HashMap<>();
        // Indexes the source items by nodeId; for a duplicate nodeId the last item wins.
        if (StringUtils.isNotEmpty(dataitems)) {
            List<Map<String, Object>> dataitemList = SerializationUtils.fromJsonString(dataitems, List.class);
            for (Map<String, Object> dataitem : dataitemList) {
                nextNode.put((String) dataitem.get("nodeId"), dataitem);
            }
        }

        // Only target items whose nodeId appears in the source are touched, and only these four
        // fields are overwritten. Example: source N1 with assignee [7] and target N1 with assignee
        // [3] leaves N1 with [7]; a target N2 stays unchanged.
        for (Map<String, Object> dataitem : allNodeList) {
            String nodeId = (String) dataitem.get("nodeId");
            if (nextNode.containsKey(nodeId)) {
                Map<String, Object> nextnodeItem = (Map) nextNode.get(nodeId);
                dataitem.put("assignee", nextnodeItem.get("assignee"));
                dataitem.put("nodeName", nextnodeItem.get("nodeName"));
                dataitem.put("avatar", nextnodeItem.get("avatar"));
                dataitem.put("assigneeName", nextnodeItem.get("assigneeName"));
            }
        }
    }

    /**
     * 取得审批节点后续所有流程节点信息
     */
    private List<Map<String, Object>> getAfterAllNodes(Long processDefinitionId, Long processInstanceId, String taskDefinitionKey) {

        // Builds one row per entry of the "nodeassignvalue" JSON in that map's order, with
        // participants computed for each node. A blank value yields an empty list, so the no-node
        // panel is shown.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> params = formShowParameter.getCustomParams();

        String nodeAssignValues = (String) params.get("nodeassignvalue");
        BpmnModel bpmnModel = getBpmnModel(processDefinitionId,processInstanceId);
        // Follow nodes of the current task, taken from the instance model or from the scheme model
        // as chosen by getBpmnModel.
        List<FlowElement> afterAllNodes =  BpmnModelUtil.getFollowNodes(bpmnModel, taskDefinitionKey);

        //entry 实体添加数据
        Map<String, FlowElement> afterAllNodeMap = new LinkedHashMap<>(afterAllNodes.size());
        for (FlowElement flowElement : afterAllNodes) {
            String elementId = flowElement.getId();
            afterAllNodeMap.put(elementId, flowElement);
        }

        List<Map<String, Object>> entryData = new ArrayList<>();
        if (StringUtils.isNotBlank(nodeAssignValues)) {
            Map<String, String> afterNodeInfo = SerializationUtils.fromJsonString(nodeAssignValues, Map.class);
            // The map value is used as the node name; the map key is the node id.
            for (Map.Entry<String, String> nodeInfo : afterNodeInfo.entrySet()) {
                String nodeId = nodeInfo.getKey();
                FlowElement flowElement = afterAllNodeMap.get(nodeId);
                String formId = String.valueOf(params.get(FORMID));
                String taskId = (String) params.get("taskid");
                String taskDefinitionKey1 = nodeId;
                String formNum = (String) params.get(FORMNUM);
                // Each node's participants are computed separately through the runtime service for
                // that node id.
                List<Long> nodeUserList = getCurrentNodeUserList(taskDefinitionKey1,
                        processDefinitionId, processInstanceId, formId, taskId, formNum);
                Map<String, Object> item = new HashMap<>(8);
                item.put("nodeId", nodeId);
                item.put("nodeName", nodeInfo.getValue());
                item.put("assignee", nodeUserList);
                item.put(AVATAR, AssignPersonMobUtil.getAvatar(nodeUserList));
                DynamicObjectCollection userCollection = AssignPersonMobUtil.getUserCollection(nodeUserList);
                // Names are joined with "、" to match how ids are joined in the entry.
                item.put("assigneeName", getAssignName(userCollection));
                entryData.add(item);
            }
        }
        return entryData;
    }

    /**
     * 拼接参与人姓名（以“、”分隔）
     * 主要给推算下一环节集合对象赋值指定参与人姓名
     */
    private String getAssignName(DynamicObjectCollection userCollection) {
        // Joins user names with "、". Example: users "A" and "B" build "A、B、", and the trailing
        // separator is cut to give "A、B".
        StringBuilder nextDealPersonTextMsg = new StringBuilder();
        if(WfUtils.isNotEmptyForCollection(userCollection)){
            for(DynamicObject user : userCollection){
                String name = "";
                // Multilingual names use the current-locale value and fall back to the default
                // item when that is empty. A name of any other type adds an empty name followed by
                // a separator.
                if(user.get("name") instanceof OrmLocaleValue){
                    name = ((OrmLocaleValue)user.get("name")).getLocaleValue();
                    if(StringUtils.isEmpty(name)){
                        name = ((OrmLocaleValue)user.get("name")).getDefaultItem();
                    }
                }else if(user.get("name") instanceof String){
                    name = (String)user.get("name");
                }
                nextDealPersonTextMsg.append(name).append('、');
            }
            return nextDealPersonTextMsg.substring(0, nextDealPersonTextMsg.length() - 1);
        }else {
            // A null or empty collection returns "".
            return nextDealPersonTextMsg.toString();
        }
    }

    /**
     * Asks the runtime service for a node's participants as if the instance were being created for
     * the first time, passing the bill as JSON for the calculation.
     */
    private List<Long> getCurrentNodeUserList(String currentNodeId, Long processDefinitionId, Long processInstanceId, String formId, String taskId, String formNum) {

        /**获取单据信息，让预测算法利用*/
        String dataEntity = null;
        DynamicObject dynamicObject = this.getDynamicObject(processInstanceId);
        if (null != dynamicObject) {
            // Non-database properties and default values are included, so the calculation sees the
            // whole form state. If no bill is found, null is passed instead.
            DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(dynamicObject.getDynamicObjectType());
            binder.setOnlyDbProperty(false);
            binder.setSerializeDefaultValue(true);
            DcJsonSerializer jser = new DcJsonSerializer(binder);
            dataEntity = jser.serializeToString(dynamicObject, null);
        }
        /**使用RuntimeService的流程实例第一次创建调用其任务指定参与人方法*/
        RuntimeService runtimeService = WfUtils.getWfService().getRuntimeService();
        // The result is copied into a new list of the same size.
        List<Long> defaultParticipant = runtimeService.getParticipantByInstanceFirst(taskId, currentNodeId, formId, formNum, processDefinitionId, processInstanceId, dataEntity);
        List<Long> userList = new ArrayList<>(defaultParticipant.size());
        for (Long userId : defaultParticipant) {
            userList.add(userId);
        }
        return userList;
    }

    /**
     * With an instance id, loads the model of the running instance. Without one, builds the model
     * from the definition's scheme, using variables taken from the current bill.
     */
    private BpmnModel getBpmnModel(Long processDefinitionId, Long processInstanceId){
        RepositoryService repositoryService = WfUtils.getWfService().getRepositoryService();
        BpmnModel bpmnModel = null;
        if(processInstanceId!=null){
            bpmnModel = repositoryService.getBpmnModel(processDefinitionId, processInstanceId);
        }else{
            VariableScope variableScope = new BusinessModelVariableScope(getDynamicObject(processInstanceId));
            bpmnModel = repositoryService.getBpmnModelForScheme(processDefinitionId, variableScope);
        }
        return bpmnModel;
    }

    /**
     * Prefers the data entity of the parent page named by "parentPageId". Any failure there is
     * logged at info level and the lookup falls back to form id and form number.
     */
    private DynamicObject getDynamicObject(Long procinstId) {
        DynamicObject dynamicObject = null;
        try {
            String parentPageId = (String) this.getView().getFormShowParameter().getCustomParam("parentPageId");
            if (WfUtils.isNotEmpty(parentPageId)) {
                dynamicObject = this.getView().getViewNoPlugin(parentPageId).getModel().getDataEntity(true);
            }
        } catch (Exception e) {
            logger.info(WfUtils.getExceptionStacktrace(e));
        }
        if(null != dynamicObject) {
            return dynamicObject;
        }
        String formId = (String)this.getView().getFormShowParameter().getCustomParam(FORMID);
        // Returns null when the form id is empty or "0".
        if(WfUtils.isNotEmpty(formId) && !"0".equals(formId)){
            String formNum = (String)this.getView().getFormShowParameter().getCustomParam(FORMNUM);
            dynamicObject = WfUtils.findBusinessObject(formId,formNum);
            return dynamicObject;
        }
        return null;
    }

    /**
     * 将参与人id解析出来
     */
    private List<String> getApprovalIds(String approvalIds){
        // Splits on "、", the separator setNextNodesValue uses when joining ids. Example: "101、102"
        // gives ["101","102"]; empty or null input gives an empty list.
        List<String> list=new ArrayList<>(16);

        if (WfUtils.isNotEmpty(approvalIds)){
            String [] array=approvalIds.split("、");
            for (int i=0;i<array.length;i++){
                list.add(array[i]);
            }
        }
        return list;
    }

    /**
     * 获取当前处理的单据动态对象
     */
    private DynamicObject getBillDynamicObject(Map<String, Object> customParams) {
        // Loads the bill for the picker: first the parent page's data entity, then a lookup by
        // business key and "entityId". Lookup failures are logged at warn level and give null.
        DynamicObject dynamicObject = null;
        String formId = (String) customParams.get("entityId");
        Object tempBusinessKey = customParams.get("businesskey");
        String businessKey = "";
        // A business key that is neither Long nor String is treated as "", as is a missing one.
        if (tempBusinessKey != null) {
            if (tempBusinessKey instanceof Long) {
                //兼容单据编号为数字的场景
                businessKey = String.valueOf(tempBusinessKey);
            } else if (tempBusinessKey instanceof String) {
                businessKey = (String) tempBusinessKey;
            }
        }

        try {
            String parentPageId = (String) this.getView().getFormShowParameter().getCustomParam("parentPageId");
            if (WfUtils.isNotEmpty(parentPageId)) {
                dynamicObject = this.getView().getViewNoPlugin(parentPageId).getModel().getDataEntity(true);
            }
        } catch (Exception e) {
            logger.warn(WfUtils.getExceptionStacktrace(e));
        }

        if (dynamicObject != null) {
            return dynamicObject;
        } else {
            try {
                dynamicObject = WfUtils.findBusinessObject(businessKey, formId);
            } catch (Exception ex) {
                logger.warn("get bill DynamicObject " + " occurred exception :" + WfUtils.getExceptionStacktrace(ex));
            }
        }
        return dynamicObject;
    }

    /**
     * 绑定下一环节接盘人信息
     */
    private void setNextNodesValue(IDataModel dataModel, List<Map<String, Object>> preComputorRecordItemList) {
        CardEntry cardEntry = (CardEntry) getView().getControl("entryentity_nextnode");
        // Clears the entry, creates one row per item and fills them by index, so row order matches
        // list order.
        ApprovalPluginUtil.clearEntryEntity(this.getView(), "entryentity_nextnode");
        int index = 0;
        if (preComputorRecordItemList.size() > 0) {
            dataModel.batchCreateNewEntryRow("entryentity_nextnode", preComputorRecordItemList.size());
            for (Map item : preComputorRecordItemList) {
                dataModel.setValue("nextnodevalue", item.get("nodeId"), index);
                dataModel.setValue("nextnodename", getNextNodeName(item), index);
                List assignees = (List) item.get("assignee");
                // With no assignees, approval_userids is left unset. beforeClick and
                // checkSinglePersonStrategy then treat the row as having no participant.
                if (assignees != null && assignees.size() > 0) {
                    // Joined with "、" so getApprovalIds and the strategy check can split it back.
                    String assigneeIds = WfUtils.listToString(assignees, "、");
                    dataModel.setValue("approval_userids", assigneeIds, index);
                }
                StringBuffer nameSb = new StringBuffer();
                combineAssignName(nameSb, item);
                dataModel.setValue("approval_usernames", nameSb.toString(), index);
                // End events hide the selection field, three card panels and the change-person
                // image, so no participant can be chosen for them.
                boolean isEndNode = "EndNoneEvent".equals(item.get("nodeType"));
                if (!isEndNode) {
                    // Non-end rows always have an avatar list, because setNextNodeAvatar adds one
                    // or setNodeValue copies one.
                    List avatarList = (List) item.get(AVATAR);
                    AssignPersonMobUtil.setAvatarView(avatarList, dataModel, index, cardEntry);
                    AssignPersonMobUtil.showCalculatePerson(dataModel, assignees, index, cardEntry, "invokeFromStartAssign");

                    cardEntry.setChildVisible(true, index, new String[] {"image_changeperson"});
                } else {
                    //结束节点隐藏此列
                    dataModel.setValue("selnextnode", null, index);
                    cardEntry.setChildVisible(false, index, new String[] {"selnextnode"});
                    cardEntry.setChildVisible(false, index, new String[] {"cardentryflexpanelap20"});
                    cardEntry.setChildVisible(false, index, new String[] {"cardentryflexpanelap22"});
                    cardEntry.setChildVisible(false, index, new String[] {"cardentryflexpanelap19"});
                    cardEntry.setChildVisible(false, index, new String[] {"image_changeperson"});
                }

                // Incremented once per item, so each value lands on the row created for it.
                ++index;
            }

            //有预算出的审批中节点，在BOS移动界面隐藏“暂无后续审批节点”面板
            getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap16"});
        } else {
            //无出流程环节，展现“暂无后续审批节点”面板
            getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap16"});
        }
        // The bound list is cached even when empty; both panel switches and setNodeValue read it
        // back later.
        this.getView().getPageCache().put(DATAITEMS, SerializationUtils.toJsonString(preComputorRecordItemList));
    }

    /**
     * 获取节点名(适配多语言)
     */
    private String getNextNodeName(Map<String, Object> item) {
        // The node name may be a multilingual map keyed by the name of the current request
        // language. A missing key gives null, and other types give "".
        String lang = RequestContext.get().getLang().name();
        String nodeName = "";
        Object tempNodeName = item.get("nodeName");
        if(tempNodeName instanceof LinkedHashMap) {
            nodeName = (String)((LinkedHashMap) tempNodeName).get(lang);
        }
        else if(tempNodeName instanceof String) {
            nodeName = (String)tempNodeName;
        }
        return nodeName;
    }

    /**
     * 组合人员显示信息
     */
    private void combineAssignName(StringBuffer nameSb, Map<String, Object> item) {
        // Only a multilingual map or a String adds text; any other value leaves the builder
        // unchanged.
        String lang = RequestContext.get().getLang().name();
        Object tempAssignName = item.get("assigneeName");
        String assignName;
        if (tempAssignName instanceof LinkedHashMap) {//首先处理多语言指定参与人显示名称为null的情况
            assignName = (String) ((LinkedHashMap) tempAssignName).get(lang);
            if (WfUtils.isNotEmpty(assignName)) {
                // Commas in the localized name become "、" to match the separator used elsewhere.
                if (assignName.contains(",")) {
                    assignName = assignName.replace(",", "、");
                }
                nameSb.append(assignName);
            }
        } else if (tempAssignName instanceof String) {
            nameSb.append(tempAssignName);
        }
    }

    /**
     * 获取节点信息上实际流程配置指定的节点信息
     */
    private List<Map<String, Object>> getRealAssignNodeList(List<Map<String, Object>> preComputorRecordItemList,String nodeAssignValues) {
        // A blank or empty configured node map returns the predicted list unfiltered; otherwise
        // only predicted nodes whose nodeId is a configured key survive.
        Map<String, String> afterNodeInfo = new LinkedHashMap<>();
        if (StringUtils.isNotBlank(nodeAssignValues)) {
            afterNodeInfo = SerializationUtils.fromJsonString(nodeAssignValues, Map.class);
        }
        //以实际的流程配置指定的节点控制，激活预测算法出有，但是实际流程没有的节点需要排除掉
        if (afterNodeInfo.size() > 0 ) {
            Map<String, String> finalAfterNodeInfo = afterNodeInfo;
            preComputorRecordItemList = preComputorRecordItemList.stream()
                    .filter(item -> finalAfterNodeInfo.containsKey(item.get("nodeId")))
                    .collect(Collectors.toList());
        }
        return preComputorRecordItemList;
    }

    /**
     * 校验参与人规则
     */
    private String checkParticipantRule(Map<String, List<String>> participantRuleInfo){
        // Checks each chosen row against its node's single-person and not-empty settings and
        // returns one combined message, or "" when nothing fails. Missing ids default to 0.
        StringBuilder tipNotification = new StringBuilder();
        List<String> singlePerson = new ArrayList<>();
        List<String> emptyPerson = new ArrayList<>();

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long processDefinitionId = 0L;
        Long processInstanceId = 0L;
        String personScene = "";
        if(formShowParameter!=null){
            Map<String, Object> customs = formShowParameter.getCustomParams();
            if(customs!=null){
                processInstanceId  = customs.get("processinstanceid") != null ? Long.parseLong(customs.get("processinstanceid").toString()) : 0L;
                processDefinitionId  = customs.get("processdefinitionid") != null ? Long.parseLong(customs.get("processdefinitionid").toString()) : 0L;
                personScene = customs.get("personscence") != null ? customs.get("personscence").toString() : personScene;
            }
        }

        // Elements of the current model keyed by node id; a null map skips every check.
        Map<String,FlowElement> elementModelMap =  AssignPersonMobUtil.getCurrentElementModel(processDefinitionId,processInstanceId);
        if(elementModelMap!=null){
            for(Map.Entry<String,List<String>> node : participantRuleInfo.entrySet()){
                String taskdefinitionkey = node.getKey();
                List<String> participants = node.getValue();
                FlowElement currentElement = elementModelMap.get(taskdefinitionkey);
                if(currentElement!=null){
                    String taskNodeName = currentElement.getName();
                    Map<String, Object> map =  AssignPersonMobUtil.getAssignPersonSetting(currentElement);
                    // Each flag may be stored as a Boolean or as a String, and a missing value
                    // counts as false.
                    if(map!=null && map.size() > 0){
                        Object isemptyparticipantObj = map.get("isemptyparticipant");
                        Object issinglepersonassignObj = map.get("issinglepersonassign");

                        boolean isSinglePersonAssign = false;
                        boolean isEmptyparticipant = false;
                        if (isemptyparticipantObj instanceof Boolean){
                            isEmptyparticipant = (Boolean) isemptyparticipantObj;
                        }
                        else if (isemptyparticipantObj instanceof String){
                            isEmptyparticipant = Boolean.parseBoolean(isemptyparticipantObj.toString());
                        }

                        if (issinglepersonassignObj instanceof Boolean){
                            isSinglePersonAssign = (Boolean) issinglepersonassignObj;
                        }
                        else if (issinglepersonassignObj instanceof String){
                            isSinglePersonAssign = Boolean.parseBoolean(issinglepersonassignObj.toString());
                        }

                        if(isSinglePersonAssign || isEmptyparticipant){
                            // Lists from getNodeEntryData are never null, so the null branch only
                            // adds a node when a flag is set. A single-person node fails with two
                            // or more ids; a not-empty node fails with zero.
                            if(participants!=null){
                                if(isSinglePersonAssign){
                                    if(participants.size()>1){
                                        singlePerson.add(taskNodeName);
                                    }
                                }
                                if(isEmptyparticipant){
                                    if(participants.isEmpty()){
                                        emptyPerson.add(taskNodeName);
                                    }
                                }
                            }else{
                                // A null participant list counts as empty whichever of the two
                                // flags is set.
                                emptyPerson.add(taskNodeName);
                            }
                        }
                    }
                }
            }
        }


        // In the "afterAssignNode" scene both messages are skipped, so the check always passes
        // there. Names are listed by stripping the list's brackets, so [A, B] becomes "A, B".
        if(singlePerson.size()>0 && !AFTERASSIGNNODE.equals(personScene)){
            tipNotification.append(
                    ResManager.loadKDString("“{0}”节点的指定参与人控制策略为“参与人只能选择一个人”，请为该节点指定一位参与人。", "ApprovalParticipantChoosePlugin_2", "bos-wf-formplugin", new Object[]{StringUtils.strip(singlePerson.toString(), "[]")})
            );
        }
        if(emptyPerson.size()>0 && !AFTERASSIGNNODE.equals(personScene)){
            // A line break separates the two messages only when both are present.
            if (singlePerson.size()>0){
                tipNotification.append('\r').append('\n');
            }
            tipNotification.append(
                    String.format(ResManager.loadKDString("“%s”节点的指定参与人控制策略为“参与人不能为空”，请为该节点指定一位参与人。", "ApprovalParticipantChoosePlugin_3", "bos-wf-formplugin", new Object[]{})
                            , StringUtils.strip(emptyPerson.toString(), "[]"))
            );
        }
        return tipNotification.toString();
    }

    private boolean isSubmitNode(){
        try {
            // Reports whether the current task is the process's first node, the submit node. Any
            // exception is logged and treated as not the submit node.
            Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
            if (params == null) {
                return false;
            }
            Long processDefinitionId = params.get("processdefinitionid") != null ? Long.parseLong(params.get("processdefinitionid").toString()) : null;
            Long processInstanceId = params.get("processinstanceid") != null ? Long.parseLong(params.get("processinstanceid").toString()) : null;
            String taskDefinitionKey = params.get("taskdefinitionkey") != null ? params.get("taskdefinitionkey").toString() : null;

            // With a definition id and task key, the answer is whether the element is a FlowNode
            // that BpmnModelUtil reports as first.
            if (processDefinitionId != null && !WfUtils.isEmpty(taskDefinitionKey)) {
                BpmnModel bpmnModel = WfUtils.getWfService().getRepositoryService()
                        .getBpmnModel(processDefinitionId, processInstanceId);
                if (bpmnModel == null) {
                    return false;
                }
                FlowElement flowElement = bpmnModel.getFlowElement(taskDefinitionKey);
                if (!(flowElement instanceof FlowNode)) {
                    return false;
                }
                return BpmnModelUtil.isFirstNodeByModel((FlowNode) flowElement);
            }
            // Without a definition id or task key, the answer is true only when there is no
            // instance id yet.
            return processInstanceId == null;
        } catch (Exception e) {
            logger.error("isSubmitNode check error", e);
            return false;
        }
    }

    /**
     * 校验节点参与人分配策略
     */
    private String checkSinglePersonStrategy(DynamicObjectCollection dynamicObjectCollection) {

        //获取流程信息
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> params = formShowParameter.getCustomParams();
        // Checks strategies read straight from the process model and returns null when there is
        // nothing to report. Missing params, a missing definition id or a missing model also
        // return null, which lets confirm proceed.
        if (params == null) {
            return null;
        }

        Long processDefinitionId = params.get("processdefinitionid") != null ? Long.parseLong(params.get("processdefinitionid").toString()) : null;
        Long processInstanceId = params.get("processinstanceid") != null ? Long.parseLong(params.get("processinstanceid").toString()) : null;

        if (processDefinitionId == null) {
            return null;
        }

        BpmnModel bpmnModel = getBpmnModel(processDefinitionId, processInstanceId);
        if (bpmnModel == null) {
            return null;
        }

        List<String> singlePersonNodes = new ArrayList<>();
        List<String> emptyPersonNodes = new ArrayList<>();

        StringBuilder configCenterTip = new StringBuilder();

        //校验策略
        for (DynamicObject item : dynamicObjectCollection) {
            String approvalIdStr = item.getString("approval_userids");
            String nodeId = item.getString("nextnodevalue");

            // 获取节点配置的策略
            FlowElement flowElement = bpmnModel.getFlowElement(nodeId);
            // Only user tasks whose type is AuditTask or YunzhijiaTask are checked, and they are
            // read as AuditTask.
            if (!(flowElement instanceof UserTask)) {
                continue;
            }

            UserTask userTask = (UserTask) flowElement;
            String taskType = userTask.getType();

            if (!"AuditTask".equalsIgnoreCase(taskType) && !"YunzhijiaTask".equalsIgnoreCase(taskType)) {
                continue;
            }

            AuditTask auditTask = (AuditTask) userTask;
            ParticipantStrategy participantStrategy = auditTask.getParticipantStrategy();

            //仅当参与人有多个且参与人只能选择一个人时，报错，其余场景在用户选择时没有限制
            if (StringUtils.isNotEmpty(approvalIdStr)) {
                // A row with participants only fails if it holds more than one id and its strategy
                // allows a single participant. Example: "101、102" on a single-participant node is
                // listed.
                String[] approvalIds = approvalIdStr.split("、");
                if (approvalIds.length > 1 && participantStrategy != null) {
                    Boolean isSinglePersonAssign = participantStrategy.isSingleParticipant();
                    if (isSinglePersonAssign != null && isSinglePersonAssign) {
                        singlePersonNodes.add(item.getString("nextnodename"));
                    }
                }
                // Rows with participants never reach the empty checks below.
                continue;
            }

            /**参与人为空时，按配置中心设置判断是否阻止进入流程*/
            boolean configCenterFlag = true;
            // For an empty row, before an instance exists or when the node type is "UserTask", the
            // setting for the form number can block submission. Each blocked row appends its own
            // message with no separator.
            String nodeType = params.get("nodetype") != null ? params.get("nodetype").toString() : null;
            if (processInstanceId == null || "UserTask".equals(nodeType)) {
                String formNum = params.get("formnum") != null ? params.get("formnum").toString() : null;
                if (formNum != null && WfConfigurationUtil.isStopSubmitWhenNextPersonEmpty(formNum)) {
                    configCenterTip.append(String.format(ResManager.loadKDString("下一步节点参与人为空，不能进入流程，请联系流程管理员。详细信息：流程编码“%1$s”，节点名称“%2$s”。",
                            "ApprovalParticipantChoosePlugin_11", "bos-wf-formplugin", new Object[]{}), auditTask.getNumber(), auditTask.getName()));
                    // Once the form setting blocks a row, that row's own not-empty strategy is not
                    // also reported.
                    configCenterFlag = false;
                }
            }
            //节点策略要求参与人不能为空
            if (participantStrategy != null && configCenterFlag) {
                // A not-empty strategy flag that is null counts as false.
                Boolean isEmptyParticipant = participantStrategy.isEmptyParticipant();
                if (isEmptyParticipant != null && isEmptyParticipant) {
                    emptyPersonNodes.add(item.getString("nextnodename"));
                }
            }
        }

        //组装提示信息
        StringBuilder tipNotification = new StringBuilder();
        // Messages go in fixed order, form setting, single-person, then not-empty, with line
        // breaks only between parts that are present.
        if (configCenterTip.length() > 0) {
            tipNotification.append(configCenterTip);
        }
        if (!singlePersonNodes.isEmpty()) {
            if (tipNotification.length() > 0) {
                tipNotification.append("\r\n");
            }
            tipNotification.append(ResManager.loadKDString("“{0}”节点的指定参与人控制策略为“参与人只能选择一个人”，请为该节点指定一位参与人。",
                    "BosMobileUserListDynPlugIn_1", "bos-wf-formplugin",
                    new Object[]{StringUtils.strip(singlePersonNodes.toString(), "[]")}));
        }
        if (!emptyPersonNodes.isEmpty()) {
            if (tipNotification.length() > 0) {
                tipNotification.append("\r\n");
            }
            tipNotification.append(String.format(ResManager.loadKDString("“%s”节点的指定参与人控制策略为“参与人不能为空”，请为该节点指定一位参与人。",
                    "ApprovalPluginNew_58", "bos-wf-formplugin", new Object[]{}), StringUtils.strip(emptyPersonNodes.toString(), "[]")));
        }

        // Returns null rather than "" when nothing failed.
        return tipNotification.length() > 0 ? tipNotification.toString() : null;
    }
}
