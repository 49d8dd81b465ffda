/*
 * Drives a reject-settings dialog that is opened from an approval page. On creation it copies
 * launch parameters into the page cache, fills the decision combo with options of the current
 * audit type, and fills the reject-node combo from the next user-task nodes that the task service
 * computes. Changing the decision reloads the options from the parent view's page cache and
 * rebuilds the node list. Confirm checks both combos, writes the reject-back-to-node value into
 * the parent's cache, and returns the decision number and node to the parent. The cached ids must
 * be stored before initRejectNode and showRejectBackToNode run, because both methods read them
 * back from the cache.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.YunzhijiaTask;
import kd.bos.workflow.domain.model.NodeForkJoinModel;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.management.plugin.ApprovalPageTpl;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.RejectNodesUtil;

public class WorkflowRejectSettingPlugin extends ApprovalPageTpl {

    private static final long serialVersionUID = 3094735952032901681L;

    /**
     * Keys of the form's controls and fields, shared by the model, the visibility calls and the
     * click handler.
     */
    protected final static String REJECTDECISIONCOMBOFIELD = "rejectdecisioncombofield";
    protected final static String REJECTNODECOMBOFIELD = "rejectnodecombofield";
    protected final static String FLEXPANEL_BACKTONODE = "backtonodepanel";
    protected final static String CONFIRM = "confirm";
    protected final static String REJECTBACKTONODE = "rejectbacktonode";

    @Override
    public void initialize() {
        // Without this registration click() is never called for the confirm button, and the dialog
        // could not return a result.
        this.addClickListeners(new String[] {CONFIRM});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String decisionOptionListStr = (String) parameter.getCustomParam("decisionOptionList");
        List<DecisionOption> decisionOptionList = SerializationUtils.fromJsonStringToList(decisionOptionListStr, DecisionOption.class);
        String auditNumber = (String) parameter.getCustomParam("auditNumber");
        // The cache holds only strings; initRejectNode later parses these ids with Long.valueOf,
        // so a missing or non-numeric id there throws NumberFormatException.
        this.getPageCache().put("processInstanceId", (String) parameter.getCustomParam("processInstanceId"));
        this.getPageCache().put("processDefinitionId", (String) parameter.getCustomParam("processDefinitionId"));
        this.getPageCache().put("taskDefinitionKey", (String) parameter.getCustomParam("taskDefinitionKey"));
        this.getPageCache().put("businesskey", (String) parameter.getCustomParam("businesskey"));
        this.getPageCache().put("taskId", (String) parameter.getCustomParam("taskId"));

        // Boolean.valueOf yields true only for "true" in any case, so an absent or other value
        // counts as a non-dynamic reject and locks both combos.
        Boolean isDynamicReject = Boolean.valueOf((String) parameter.getCustomParam("isDynamicReject"));

        String auditType = (String) parameter.getCustomParam("auditType");

        // 驳回回退到or驳回至 显示隐藏
        showRejectBackToNode(auditType);

        // 初始化驳回决策项
        initRejectDecision(decisionOptionList, auditNumber, auditType);

        // 初始化驳回节点
        initRejectNode((String) parameter.getCustomParam("rejectOptions"));

        // This second call rebuilds the node combo and its default selection, replacing what the
        // rejectOptions call produced, so the dialog shows the nodes for auditNumber.
        initRejectNode(auditNumber);

        // Without dynamic reject the user can only confirm the preselected decision and node.
        if (!isDynamicReject) {
            this.getView().setEnable(Boolean.FALSE, new String[] {REJECTDECISIONCOMBOFIELD, REJECTNODECOMBOFIELD});
        }
    }

    // 初始化驳回决策项
    private void initRejectDecision(List<DecisionOption> decisionOptionList, String auditNumber, String auditType) {
        // 驳回至上级流程时，隐藏驳回回退到
        boolean rejectToParent = false;

        // Only options whose audit type equals auditType become items, so a null auditType leaves
        // the combo empty; e.g. options of types reject, reject and consent with auditType
        // "reject" give two items.
        List<ComboItem> comboItems = new ArrayList<ComboItem>();
        for (DecisionOption decisionOption : decisionOptionList) {
            if (auditType != null && auditType.equals(decisionOption.getAuditType())) {
                String name = decisionOption.getName();
                String id = decisionOption.getNumber();
                ComboItem comboItem = new ComboItem();
                comboItem.setCaption(new LocaleString(name));
                comboItem.setValue(id);
                comboItems.add(comboItem);
                // 当前决策项
                if (auditNumber != null && auditNumber.equals(decisionOption.getNumber())) {
                    // 驳回至上级流程
                    if ("rejectToParentProcEditNode".equals(decisionOption.getDecisionScene())
                            || "rejectToParentProcPreNode".equals(decisionOption.getDecisionScene())) {
                        rejectToParent = true;
                    }
                }
            }
        }
        ComboEdit operation = this.getControl(REJECTDECISIONCOMBOFIELD);
        operation.setComboItems(comboItems);
        // The model is set to auditNumber even when no item carries that value.
        this.getView().getModel().setValue(REJECTDECISIONCOMBOFIELD, auditNumber);
        // This runs after showRejectBackToNode in afterCreateNewData, so a reject-to-parent
        // decision hides the field whatever that method decided.
        if (rejectToParent) {
            this.getView().setVisible(Boolean.FALSE, new String[] {REJECTBACKTONODE});
        }
    }

    // 初始化驳回节点
    private void initRejectNode(String auditNumber) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String auditType = (String) parameter.getCustomParam("auditType");

        // 计算下一审批节点
        TaskService taskService = getTaskService();
        // isPreAssign asks getNextUserTaskNode to work out the nodes before the decision is
        // actually submitted.
        Map<String, Object> mapParam = new HashMap<String, Object>();
        mapParam.put("auditType", auditType);
        mapParam.put("auditNumber", auditNumber);
        mapParam.put("isPreAssign", Boolean.TRUE);
        Long processdefinitionid = Long.valueOf(this.getPageCache().get("processDefinitionId"));
        Long processinstanceid = Long.valueOf(this.getPageCache().get("processInstanceId"));
        Long taskid = Long.valueOf(this.getPageCache().get("taskId"));
        // The model is loaded for the definition and the instance together, and the element is
        // looked up by the cached task definition key.
        BpmnModel bpmnModel = getRepositoryService().getBpmnModel(processdefinitionid, processinstanceid);
        FlowElement element = bpmnModel.getFlowElement(this.getPageCache().get("taskDefinitionKey"));
        // The current element is cast to AuditTask, so a node of another kind throws
        // ClassCastException here and again below.
        List<Map<String, Object>> nextUserTaskNodeList = taskService.getNextUserTaskNode((AuditTask) element,
                this.getPageCache().get("businesskey"), taskid, mapParam);

        // With dynamic reject only nodes this instance has already passed through remain; an empty
        // result leads to the placeholder below.
        if (((AuditTask) element).isDynamicReject()) {
            // 动态驳回时，过滤掉本流程实例中未流转的节点
            nextUserTaskNodeList = ApprovalPluginUtil.filterUnFlowThrough(nextUserTaskNodeList,
                    Long.valueOf(this.getPageCache().get("processInstanceId")), this.getHistoryService());
        }

        List<ComboItem> comboItems = new ArrayList<ComboItem>();

        // An empty list gives one placeholder item with value "reason", so the node check in
        // click() passes and "reason" is returned as the node.
        if (nextUserTaskNodeList.isEmpty()) {
            String nextNodeText = ResManager.loadKDString("待定（无下一步节点）", "AbstractApprovalPageUDPlugin_4",
                    "bos-wf-formplugin", new Object[0]);
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(nextNodeText));
            comboItem.setValue("reason");
            comboItems.add(comboItem);
        }else {
            // Its result is not assigned, so the loop reads nextUserTaskNodeList as it stands
            // after this call.
            RejectNodesUtil.orderedRejectNodesForUdLayoutFast(processinstanceid, nextUserTaskNodeList);
            for (Map<String, Object> nextNodeMap : nextUserTaskNodeList) {
                FlowElement nextNodeFlowelement = (FlowElement) nextNodeMap.get("nextNode");
                // A real flow element supplies both caption and id; otherwise nextNodeId with the
                // reason as caption is used, which can leave the caption null. Entries with
                // neither are skipped, so the combo can end up empty.
                if (nextNodeFlowelement != null) {
                    // 下一节点流程元素
                    ComboItem comboItem = new ComboItem();
                    comboItem.setCaption(new LocaleString(nextNodeFlowelement.getName()));
                    comboItem.setValue(nextNodeFlowelement.getId());
                    comboItems.add(comboItem);
                } else if (nextNodeMap.get("nextNodeId") != null) {
                    // 无流程元素时，按节点标识和原因生成选项
                    ComboItem comboItem = new ComboItem();
                    comboItem.setValue((String) nextNodeMap.get("nextNodeId"));
                    comboItem.setCaption(
                            nextNodeMap.get("reason") == null ? null : new LocaleString((String) nextNodeMap.get("reason")));
                    comboItems.add(comboItem);
                }
            }

        }

        ComboEdit operation = this.getControl(REJECTNODECOMBOFIELD);
        operation.setComboItems(comboItems);

        // The first item becomes the default; with no items the previous model value stays, and
        // confirm then depends on it.
        if (!comboItems.isEmpty()) {
            this.getView().getModel().setValue(REJECTNODECOMBOFIELD, comboItems.get(0).getValue());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String propName = property.getName();
        // Only changes to the decision combo are handled; other fields pass through untouched.
        if (REJECTDECISIONCOMBOFIELD.equals(propName)) {
            ChangeData[] changeData = e.getChangeSet();
            // Only the first change row is read, as the combo holds a single value.
            Object newValue = changeData[0].getNewValue();
            // The options come from the parent view's cache, not the launch parameter; if the
            // parent has none, the node list and visibility from before the change stay as they
            // were.
            String decisionOptions = this.getView().getParentView().getPageCache().get("decisionOptionList");

            if (WfUtils.isEmpty(decisionOptions)) {
                return;
            }

            // 驳回至上级流程时，隐藏驳回回退到
            boolean rejectToParent = false;
            // 控制驳回的动作项
            String auditType = "";
            List<DecisionOption> decisionOptionList =
                    SerializationUtils.fromJsonStringToList(decisionOptions, DecisionOption.class);
            for (DecisionOption decisionOptionOne : decisionOptionList) {
                // String.valueOf turns null into "null", which matches no option; the break means
                // the first option with this number wins.
                if (String.valueOf(newValue).equals(decisionOptionOne.getNumber())) {
                    auditType = decisionOptionOne.getAuditType();
                    initRejectNode(decisionOptionOne.getNumber());
                    // 当前决策项
                    // 驳回至上级流程
                    if ("rejectToParentProcEditNode".equals(decisionOptionOne.getDecisionScene())
                            || "rejectToParentProcPreNode".equals(decisionOptionOne.getDecisionScene())) {
                        rejectToParent = true;
                    }
                    break;
                }
            }
            // Hiding ends the handler so the visibility check below cannot show the field again.
            if (rejectToParent) {
                this.getView().setVisible(Boolean.FALSE, new String[] {REJECTBACKTONODE});
                return;
            }
            // When no option matched, auditType stays empty and the field is shown without further
            // checks.
            if (WfUtils.isNotEmpty(auditType)) {
                showRejectBackToNode(auditType);
            }else {
                this.getView().setVisible(Boolean.TRUE, new String[] {REJECTBACKTONODE});
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();

        if (CONFIRM.equals(key)) {
            // The decision is validated before the node, so a missing decision is reported first
            // and the node is not checked.
            String rejectDecisionValue = (String) this.getView().getModel().getValue(REJECTDECISIONCOMBOFIELD);
            if (WfUtils.isEmpty(rejectDecisionValue)) {
                this.getView().showTipNotification(ResManager.loadResFormat("请选择决策项。", "WorkflowRejectSettingPlugin_1", "bos-wf-formplugin", new Object[0]));
                return;
            }
            String rejectNodeValue = (String) this.getView().getModel().getValue(REJECTNODECOMBOFIELD);
            if (WfUtils.isEmpty(rejectNodeValue)) {
                this.getView().showTipNotification(ResManager.loadResFormat("请选择驳回节点。", "WorkflowRejectSettingPlugin_2", "bos-wf-formplugin", new Object[0]));
                return;
            }
            Map<String, String> returnMap = new HashMap<String, String>();
            returnMap.put("auditNumber", rejectDecisionValue);
            returnMap.put("rejectNode", rejectNodeValue);
            // 将驳回回退到数据缓存到父页面中
            Object rejectBackToNode = this.getModel().getValue(REJECTBACKTONODE);
            // The parent cache is written only when a parent view exists and the value is a
            // non-empty string, so an earlier value stays in the parent otherwise.
            if (null != this.getView().getParentViewNoPlugin() && WfUtils.isNotEmptyString(rejectBackToNode)) {
                this.getView().getParentViewNoPlugin().getPageCache().put("showRejectBackToNode",
                        String.valueOf(rejectBackToNode));
            }
            // The data goes back before close so the parent receives it with the closing callback.
            this.getView().returnDataToParent(returnMap);
            this.getView().close();
        }
    }

    protected void showRejectBackToNode(String auditType) {
        // 默认驳回回退到or驳回至不显示
        Boolean showRejectBackToNode = Boolean.FALSE;
        // 能否展示驳回回退到or驳回至节点
        Long processDefinitionId = WfUtils.normalizeId(this.getPageCache().get("processDefinitionId"));
        Long processInstanceId = WfUtils.normalizeId(this.getPageCache().get("processInstanceId"));
        String srcNodeId = this.getPageCache().get("taskDefinitionKey");
        RepositoryService repositoryService = WfUtils.getWfService().getRepositoryService();
        BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefinitionId, processInstanceId);
        // 判断驳回的动作项
        // 驳回拒绝到驳回节点的开关
        // 驳回节点是否是聚合节点、分支节点
        Map<String, NodeForkJoinModel> models = bpmnModel.getMainProcess().getForkJoinModels();
        AuditTask auditTask = getAuditTaskElements();
        // && binds tighter than ||, so the type test means reject for a non-Yunzhijia task or
        // forceReject for a Yunzhijia task. The field is also shown only when the task allows
        // reject-and-go-back and the source node has a fork-join model with no latest join, no
        // latest fork, and is not itself a join.
        if (null != auditTask && auditTask.isAllowRejectAndGoBack()
                && (!(auditTask instanceof YunzhijiaTask) && "reject".equals(auditType)
                        || ((auditTask instanceof YunzhijiaTask) && "forceReject".equals(auditType)))
                && models != null && models.get(srcNodeId) != null && models.get(srcNodeId).getLatestJoinNode() == null
                && models.get(srcNodeId).getLatestForkNode() == null && !models.get(srcNodeId).isJoinNode()) {
            showRejectBackToNode = Boolean.TRUE;
        }

        // The field is hidden by default, so any failed condition or a null model or task hides
        // it.
        this.getView().setVisible(showRejectBackToNode, new String[] {REJECTBACKTONODE});
    }

    @Override
    public String getApprovalPageId() {
        // The dialog's own page id serves as the approval page id.
        return this.getView().getPageId();
    }

    @Override
    public String getBillPageId() {
        // This class never stores billPageId itself, so the value is whatever other code put in
        // the cache under that key.
        return this.getPageCache().get("billPageId");
    }

    @Override
    public boolean isPCShow() {
        // The dialog is always treated as a PC layout.
        return true;
    }

}
