/*
 * Backs the decision-options dialog of a workflow designer node. It loads the node's existing
 * decision items, or a default Consent/Reject set, into the entryentity grid, and lets the user
 * add, delete, mark as default and edit rows. On exit it validates the rows and returns them to
 * the parent view as decisionOptions. afterCreateNewData parses the BPMN model from the context
 * custom param and puts into the page cache the YZJ flags, the business model, the candidate
 * reject nodes and the offered decision scenes, which later steps read back. Choosing a scene in
 * propertyChanged fixes the approval type and fills, clears or locks the selectnode column. The
 * picker opened by showNodes writes its result back through closedCallBack into selectnode and its
 * hidden selectnodedata JSON column.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.property.alias.IPropertyConverter;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.EndEvent;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.NotifyTask;
import kd.bos.workflow.bpmn.model.StartEvent;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.bpmn.model.YunzhijiaTask;
import kd.bos.workflow.design.proctpl.plugin.ProcTemplatePluginUtil;
import kd.bos.workflow.design.property.alias.AliasConverterFactory;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.form.operate.flowchart.ViewFlowchartConstant;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 工作流节点决策选项插件
 */
public class WorkflowDecisionPlugin extends AbstractFormPlugin implements ClickListener {

    /**
     * Key under which the context custom param holds the node's property map; its itemId,
     * entityId, yzjBusinessModel and variableGroup.variables entries are read here.
     */
    private static final String NODE_PROPERTIES = "nodeProperties";
    private static final String DECISIONNAME = "decisionname";
    private static final String AUDIT_TYPE = "auditType";
    private static final String DEFAULT_DECISION = "defaultDecision";
    private static final String ENTITY_ID = "entityId";
    private static final String DOCUMENTATION = "documentation";
    private static final String APPROVE = "approve";
    private static final String COLUMN_WORKFLOWNUM = "workflownum";
    private static final String ITEM_ID = "itemId";
    private static final String NUMBER = "number";
    private static final String PREVIOUS_NODES = "previousNodes";
    private static final String REJECT = "reject";
    private static final String IS_YZJ = "isYzj";
    private static final String DEFAULTOPERATION = "defaultoperation";
    private static final String SELECTNODE = "selectnode";
    private static final String BTNTODEFAULT = "btntodefault";
    private static final String BTNADDROW = "btnaddrow";
    private static final String BTNDELETEROW = "btndeleterow";
    /**
     * Page-cache key for a JSON set of row indexes, held as strings, whose reject targets were
     * picked in the node selector; getDecisonData marks those rows independent when the dialog was
     * opened from a process configuration scheme.
     */
    private static final String CHANGED_INDEXES = "indexes";
    private Log logger = LogFactory.getLog(WorkflowDecisionPlugin.class);
    private static final String ENTRYKEY = "entryentity";
    /**
     * Default selector form; showNodes swaps in wf_yzjselectnodes for YZJ nodes outside
     * one-vote-veto mode.
     */
    private static final String WFSELECTNODES = "wf_selectnodes";
    private static final String APPROVALTYPE = "approvaltype";
    /**
     * Page-cache key set to "true" only for YunzhijiaTask nodes whose yzjBusinessModel is
     * oneVoteVeto; in that mode only one approve row is allowed and new rows start as reject rows.
     */
    private static final String IS_YZJ_ONEVOTEVETO = "isYzjOneVoteVeto";
    /**
     * 决策项编码黑名单
     */
    String[] decisionNumberBlackList = {"start", "end"};
    /**
     * APPROVALSCENE is the grid column, while DECISIONSCENE is the key for the same value in the
     * item maps passed in and returned.
     */
    private static final String APPROVALSCENE = "approvalscene";
    private static final String DECISIONSCENE = "decisionScene";

    @Override
    public void initialize() {
        // Toolbar keys are handled in itemClick, while the exit button, the selectnode field
        // button and defaultoperation are handled in click.
        this.addClickListeners(BTNADDROW, BTNDELETEROW,BTNTODEFAULT);
        this.addItemClickListeners("advcontoolbarap");
        Button btn = (Button)this.getView().getControl("btnexit");
        btn.addClickListener(this);
        TextEdit edit = (TextEdit)this.getView().getControl(SELECTNODE);
        edit.addButtonClickListener(this);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        if (BTNADDROW.equalsIgnoreCase(key)) {
            addDecisionItem();
        } else if (BTNDELETEROW.equals(key)) {
            deleteDecisionItem();
        }else if(BTNTODEFAULT.equalsIgnoreCase(key)){
            toBeDefault();
        }
    }

    @Override
    public void click(EventObject evt) {
        // Lower-casing the key lets the switch match the lower-case constants whatever case the
        // control key uses.
        String key = ((Control)evt.getSource()).getKey().toLowerCase();
        switch (key) {
            case "btnexit":
                getDecisonData();
                break;
            case SELECTNODE:showNodes(WFSELECTNODES, SELECTNODE, evt);break;
            case DEFAULTOPERATION:{
                toBeDefault();
                break;
            }
            default:break;
        }
    }

    /**
     * Opens the reject-target picker for the focused row, and only when that row's approval type
     * is reject or forceReject; other rows get no dialog. The close callback carries the control
     * name as its action id, so closedCallBack can tell the node picker apart from other pickers.
     */
    private void showNodes(String formId, String controlName, EventObject evt) {
        String isYzj = getPageCache().get(IS_YZJ);
        String business_model = (String)getView().getFormShowParameter().getCustomParam("business_model");
        // YZJ nodes use their own picker, unless the caller passed business_model oneVoteVeto.
        if (StringUtils.isNotBlank(isYzj) && "true".equals(isYzj) && !"oneVoteVeto".equals(business_model)){
            formId = "wf_yzjselectnodes";
        }
        EntryGrid grid = (EntryGrid)this.getView().getControl(ENTRYKEY);
        int rowKey = grid.getEntryState().getFocusRow();
        // Type and scene come from the focused row, which is also the row that closedCallBack
        // writes the result into.
        String approvaltype = (String)this.getModel().getValue(APPROVALTYPE,grid.getEntryState().getFocusRow());
        String approvalscene = (String)this.getModel().getValue(APPROVALSCENE,grid.getEntryState().getFocusRow());
        if (REJECT.equals(approvaltype)||"forceReject".equals(approvaltype)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId(formId);
            String previouNodes = getPageCache().get(PREVIOUS_NODES);
            if (previouNodes != null){
                List<Map>nodes = SerializationUtils.fromJsonString(getPageCache().get(PREVIOUS_NODES), List.class);
                // For rejectToEditNode only user tasks fed directly by the start event are
                // offered.
                if ("rejectToEditNode".equals(approvalscene)){
                    nodes = this.filterSubmitNode(nodes);
                }
                parameter.setCustomParam(PREVIOUS_NODES,nodes );
            }
            // controlName + "data" is the hidden JSON column, so the picker receives the current
            // selection.
            parameter.setCustomParam("value", this.getModel().getValue(controlName + "data", rowKey));
            parameter.setCloseCallBack(new CloseCallBack(this, controlName));
            this.getView().showForm(parameter);
        }
    }

    /**
     * 过滤节点，只保留是开始后第一个节点的用户任务
     * @param nodes
     * @return
     */
    private List<Map> filterSubmitNode(List<Map> nodes){
        // Keeps a node when its type is "UserTask" and any incoming flow's sourceRef contains
        // "StartSignalEvent"; the break adds each node at most once. Example: A (UserTask, from
        // StartSignalEvent_1) and B (UserTask, from A) yield [A]. Null or empty input gives an
        // empty list, and any exception returns the input unfiltered.
        List<Map>submitNodeList = new ArrayList<>(1);
        try {
            if(nodes == null || nodes.size() == 0){
                return submitNodeList;
            }
            for (Map node : nodes) {
                if (node == null || !"UserTask".equals(node.get("type"))) {
                    continue;
                }
                Object incomingFlows = node.get("incomingFlows");
                if (!(incomingFlows instanceof List) || ((List)incomingFlows).size() == 0) {
                    continue;
                }
                for (Map incomingFlow : (List<Map>)incomingFlows) {
                    if (incomingFlow != null && incomingFlow.get("sourceRef") != null && incomingFlow.get("sourceRef").toString().contains("StartSignalEvent")) {
                        submitNodeList.add(node);
                        break;
                    }
                }
            }
            return submitNodeList;
        }catch (Exception e){
            return nodes;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // A picker closed without a choice returns null, and the row is left unchanged.
        if(evt.getReturnData()==null)return;
        String actionId = evt.getActionId();
        AbstractGrid grid = (AbstractGrid)this.getView().getControl(ENTRYKEY);
        int rowKey = grid.getEntryState().getFocusRow();
        // Other pickers return one map; the visible column shows its name, or its number when the
        // name is empty, and the hidden "data" column keeps the number.
        if (!SELECTNODE.equalsIgnoreCase(actionId)) {
            Map<String, Object> iData = (Map<String, Object>)evt.getReturnData();
            this.getModel().setValue(actionId, (WfUtils.isNotEmptyString(iData.get("name")) ? iData.get("name") : iData.get(NUMBER)), rowKey);
            this.getModel().setValue(actionId + "data", iData.get(NUMBER), rowKey);
        } else {
            List<Map<String, String>> nodes = (List<Map<String, String>>)evt.getReturnData();
            // Names A and B become "{A,B}" once the last comma is cut. With no nodes, sb is "{",
            // so substring(0,0) plus "}" gives "}", which the next line turns into an empty
            // string.
            StringBuilder sb = new StringBuilder("{");
            for (Map<String, String> map : nodes) {
                sb.append(map.get("name")).append(',');
            }

            String resultNodes = sb.substring(0, sb.length() - 1) + "}";
            resultNodes = "}".equals(resultNodes) ? "" : resultNodes;
            this.getModel().setValue(actionId, resultNodes, rowKey);
            this.getModel().setValue(actionId + "data", SerializationUtils.toJsonString(nodes), rowKey);
            this.getModel().getValue(actionId + "data", rowKey);
            // Records this row as edited through the picker; the set is kept in the page cache
            // across requests.
            Set<String> indexes = getIndex();
            indexes.add(String.valueOf(rowKey));
            getPageCache().put(CHANGED_INDEXES, SerializationUtils.toJsonString(indexes));
        }
    }

    /**
     * Runs on btnexit. It validates all rows, converts them into decision-option maps, returns
     * them to the parent and closes. Any failing check shows a message and returns, leaving the
     * dialog open. The checks run in this order: YZJ type counts, reserved numbers, then for each
     * row the format, duplicates, scene and child-scheme clashes, so the first failing row in grid
     * order is reported.
     */
    private void getDecisonData() {
        List<DynamicObject> entityList = this.getModel().getEntryEntity(ENTRYKEY);
        if (checkYZJDecisionOption(entityList)) {
            return;
        }

        // 判断是否有关键字
        boolean checkKeywordResult = checkKeywordResult(entityList);
        if (checkKeywordResult) {
            return;
        }

        // Holds the lower-cased numbers already accepted, so indexOf finds the earlier row of a
        // duplicate.
        List<String> workflownumList = new ArrayList(entityList.size());
        List<String> showMessageList = new ArrayList();
        String isDefaultScheme = (String) getView().getFormShowParameter().getCustomParam("isDefaultScheme");
        String schemeId = (String) getView().getFormShowParameter().getCustomParam("schemeId");
        String itemId = (String) getView().getFormShowParameter().getCustomParam("itemId");
        Map<String, List<String>> childNumbersMap = new HashMap(16);
        // Only a default scheme has child schemes whose decision numbers must not be reused;
        // schemeId must then parse as a long.
        if ("true".equals(isDefaultScheme)) {
            WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
            childNumbersMap = wfService.getRepositoryService().getChildrenSchemesDecisions(Long.valueOf(schemeId), itemId);
        }
        // Scene values offered by the combo, cached in afterCreateNewData; a row whose scene is
        // not among them, null included, fails the scene check below.
        List<Map<String, Object>> comboItems = (List) JSON.parse(getPageCache().get("approvalScenefilter"));
        List<String> approveScenes = new ArrayList<>();
        if (comboItems!=null && comboItems.size() > 0) {
            comboItems.stream().forEach(comboItem -> approveScenes.add(comboItem.get("value").toString()));
        }
        // 校验数据
        for (int i = 0; i < entityList.size(); i++) {
            // Numbers are compared lower-cased, so "Consent" and "consent" count as duplicates,
            // while the returned number keeps its own case. Example: rows Consent, Reject, consent
            // stop at row 3, citing rows 1 and 3.
            String workflownum = entityList.get(i).getString(COLUMN_WORKFLOWNUM).toLowerCase();
            if (!workflownum.matches("^[A-Za-z0-9_]+$")) {
                getView().showTipNotification(
                    String.format(ResManager.loadKDString("第%s行“编码”格式错误，请使用字母、数字、下划线的组合方式。", "WorkflowDecisionPlugin_2", "bos-wf-formplugin"), i + 1));
                return;
            }
            if (workflownumList.contains(workflownum)) {
                getView().showTipNotification(String.format(
                    ResManager.loadKDString("第“%1s”行和第“%2s”行的“编码”重复。", "WorkflowDecisionPlugin_3", "bos-wf-formplugin"),
                    workflownumList.indexOf(workflownum) + 1, i + 1));
                return;
            }
            // Rows whose scene was cleared because it is no longer offered are caught here.
            if (! approveScenes.contains(entityList.get(i).getString(APPROVALSCENE))){
                getView().showTipNotification(
                    String.format(ResManager.loadKDString("第%s行决策场景不能为空。", "WorkflowDecisionPlugin_18", "bos-wf-formplugin"), i + 1));
                return;
            }
            if (!childNumbersMap.isEmpty()) {
                for (Map.Entry<String, List<String>> set : childNumbersMap.entrySet()) {
                    if (set.getValue().contains(workflownum)) {
                        String showMessage = String
                            .format(ResManager.loadKDString("第%1s行编码和子方案%2s中的编码重复，请修改。", "WorkflowDecisionPlugin_10", "bos-wf-formplugin"),
                                i + 1, set.getKey());
                        showMessageList.add(showMessage);
                    }
                }
            }
            // Clashes with child schemes are gathered for the current row, and the first row with
            // any clash ends validation with a result dialog.
            if (!showMessageList.isEmpty()) {
                DesignerModelUtil.showValidateResult(this, showMessageList,
                    ResManager.loadKDString("子方案决策项编码校验结果", "WorkflowDecisionPlugin_11", "bos-wf-formplugin"),
                    ResManager.loadKDString("错误信息", "WorkflowDecisionPlugin_12", "bos-wf-formplugin"), null);
                return;
            }
            workflownumList.add(workflownum);
        }

        IDataModel model = this.getModel();
        DynamicObjectCollection rowKeyobjs = model.getEntryEntity(ENTRYKEY);
        int rowIndex = 0;
        List<Map<String, Object>> decData = new ArrayList();
        Map<String, Object> defaultValMap = new HashMap();
        // 转换数据存入流程模型
        Set<String> indexes = getIndex();
        // Becomes true only when an ancestor view is the process configuration scheme form.
        boolean openedByScheme = false;
        // 判断是否由流程配置方案页面打开
        IFormView grandParentView = this.getView().getParentView();
        // The walk starts at the grandparent, moves up one view per test, and stops at the home
        // page or at the top, so the immediate parent is never tested.
        while (grandParentView != null && (grandParentView = grandParentView.getParentView()) != null && !ViewFlowchartConstant.HOMEPAGE_FORMID.equals(grandParentView.getFormShowParameter().getFormId())) {
            if ("wf_processconfig_scheme".equals(grandParentView.getFormShowParameter().getFormId())) {
                openedByScheme = true;
                break;
            }
        }
        // Values are read through the model by rowIndex, which advances with each rowKeyObj, so
        // rowKeyObj itself is not read.
        for (DynamicObject rowKeyObj : rowKeyobjs) {
            Map<String, Object> itemsData = new HashMap<>();
            Map<String, Object> data = new HashMap<>();
            String id = (String)model.getValue("id", rowIndex);
            // Rows without an id get a new list element id from BpmnDiffUtil.
            data.put("id", WfUtils.isNotEmpty(id) ? id : BpmnDiffUtil.getListElementId("decisionOptions"));
            data.put(NUMBER, model.getValue(COLUMN_WORKFLOWNUM, rowIndex));
            data.put("name", model.getValue(DECISIONNAME, rowIndex));
            data.put(DECISIONSCENE, model.getValue(APPROVALSCENE, rowIndex));
            data.put(AUDIT_TYPE, model.getValue(APPROVALTYPE, rowIndex));
            // selectnodedata holds the picker's JSON list of {id, name, documentation}. It is
            // reshaped into rejectOptions of {itemId, name}, the form complexSetValue reads back
            // on the next open.
            String sdata = (String)model.getValue(SELECTNODE+"data", rowIndex);
            if (!WfUtils.isEmpty(sdata)) {
                List<Map<String, Object>> nodes = SerializationUtils.fromJsonString(sdata, List.class);
                List<Map<String, Object>> result = new ArrayList(nodes.size());
                Map<String, Object> snm = null;
                for (Map<String, Object> map : nodes) {
                    snm = new HashMap<>();
                    snm.put(ITEM_ID, (String)map.get("id"));
                    snm.put("name", (String) map.get("name"));
                    result.add(snm);
                }
                data.put("rejectOptions", result);
            }
            data.put(DEFAULT_DECISION, model.getValue(DEFAULTOPERATION, rowIndex));
            itemsData.put("id", model.getValue(COLUMN_WORKFLOWNUM, rowIndex));
            itemsData.put("name", model.getValue(DECISIONNAME, rowIndex));
            // The last checked row becomes the default. toBeDefault unchecks the first checked row
            // before checking another one. When no row is checked, defaultValMap stays empty and
            // autoDecision is null.
            if ((Boolean)model.getValue(DEFAULTOPERATION, rowIndex)) {
                defaultValMap = data;
            }

            // Only rows whose targets were picked in this session, and only when the dialog was
            // opened from a scheme, are marked independent.
            if (indexes.contains(String.valueOf(rowIndex)) && openedByScheme) {
                BpmnDiffUtil.markAsIndependent(data);
            }

            rowIndex++;
            decData.add(data);
            itemsData = null;
            data = null;
        }
        Map<String, Object> returnData = new HashMap<>();
        returnData.put("decisionOptions", decData);
        // autoDecision and autoDecisionWhenMatch both take the number of the default row.
        returnData.put("autoDecision", defaultValMap.get(NUMBER));
        returnData.put("autoDecisionWhenMatch", defaultValMap.get(NUMBER));
        // "true" once propertyChanged has fired, otherwise null.
        returnData.put("dataChanged", getPageCache().get("dataChanged"));
        FormShowParameter params = this.getView().getFormShowParameter();
        Map<String, Object> extendData = (Map)params.getCustomParam("context");
        if (extendData != null) {
            Map<String, Object> properties = (Map)extendData.get(NODE_PROPERTIES);
            if (properties != null) {
                // Writes the default decision's number into the auditNumber variable's default
                // value.
                List<Map<String, Object>> variableVal = getUpdatedVariables(defaultValMap.get(NUMBER), properties.get("variableGroup.variables"));
                returnData.put("variables", variableVal);
            }
        }

        this.getView().returnDataToParent(returnData);
        // These cache entries are removed after returning; afterCreateNewData writes them again on
        // the next open.
        getPageCache().remove(PREVIOUS_NODES);
        getPageCache().remove("extendData");
        this.getView().close();
    }

    /**
     * Returns true, after showing a tip, when the rows of a YZJ node break its approval-type
     * limits; non-YZJ nodes always pass. One-vote-veto mode allows one approve row, so rows
     * approve, reject, approve fail at row 3. Otherwise, unless the cached business model is
     * custom, approve, reject, forceReject and terminate may each appear at most once.
     */
    private boolean checkYZJDecisionOption(List<DynamicObject> entityList) {
        if (Boolean.parseBoolean(getPageCache().get(IS_YZJ))) {
            boolean isYzjOneVoteVeto = Boolean.parseBoolean(getPageCache().get(IS_YZJ_ONEVOTEVETO));
            if (isYzjOneVoteVeto){
                int approvalTypeNum = 0;
                for(int i = 0; i < entityList.size(); i++) {
                    if (APPROVE.equalsIgnoreCase(entityList.get(i).getString(APPROVALTYPE))){
                        approvalTypeNum ++;
                    }
                    if (approvalTypeNum > 1){
                        getView().showTipNotification(
                                String.format(ResManager.loadKDString("请修改第%s行决策类型，会审模式下不允许设置多个同意类型的决策项。", "WorkflowDecisionPlugin_14", "bos-wf-formplugin"), i + 1));
                        return true;
                    }
                }
            }else {
                int approveNum = 0;
                int rejectNum = 0;
                int forceReject = 0;
                int terminateNum = 0;
                for(int i = 0; i < entityList.size(); i++) {
                    String approvalType = entityList.get(i).getString(APPROVALTYPE);
                    if (APPROVE.equals(approvalType)){
                        approveNum ++;
                    }else if (REJECT.equals(approvalType)){
                        rejectNum++;
                    }else if ("forceReject".equals(approvalType)){
                        forceReject++;
                    }else if ("terminate".equals(approvalType)){
                        terminateNum++;
                    }
                }
                // A custom business model lifts the per-type limit and only logs.
                if ("custom".equalsIgnoreCase(getPageCache().get("businessmodel"))) {
                    logger.debug("会审的业务模式是自定义模式，不限制决策项，可新增多个");
                } else {
                    if (approveNum >= 2 || rejectNum >= 2 || forceReject >= 2 || terminateNum >= 2){
                        getView().showTipNotification(ResManager.loadKDString("当前业务模式下，“同意”、“驳回至xx节点”、“终止xxx”、“强制驳回”这四种决策场景，仅允许各增加一种。", "WorkflowDecisionPlugin_17", "bos-wf-formplugin"));
                        return true;
                    }

                }

            }
        }
        return false;
    }

    /**
     * Returns true to stop saving when the grid is empty or null, with no message, or when a row's
     * number is exactly "start" or "end"; only the first offending row is reported.
     */
    private boolean checkKeywordResult(List<DynamicObject> entityList) {
        boolean result = false;
        if (entityList == null || entityList.isEmpty()) {
            return true;
        }
        for (int i = 0; i < entityList.size(); i++) {
            DynamicObject rowDynamicObject = entityList.get(i);
            String number = rowDynamicObject.getString(COLUMN_WORKFLOWNUM);
            if (Arrays.asList(decisionNumberBlackList).contains(number)) {
                getView().showErrorNotification(String.format(
                    ResManager.loadKDString("请修改第%s行的决策项编码。“start”、“end”为关键字，不能设置为决策项编码。", "WorkflowDecisionPlugin_15",
                        "bos-wf-formplugin"),
                    i + 1));
                return true;
            }
        }
        return result;
    }

    /**
     * Reads the changed-row set from the page cache; without a stored value it returns a new empty
     * set, so callers can add to it and write it back.
     */
    protected Set<String> getIndex() {
        String value = getPageCache().get(CHANGED_INDEXES);
        Set<String> indexes = new HashSet<>();
        if (WfUtils.isNotEmpty(value)) {
            indexes = (Set<String>)SerializationUtils.fromJsonString(value, Set.class);
        }
        return indexes;
    }

    /**
     * Sets defaultValue to the default decision number on the first variable named auditNumber
     * whose isDefault is 1; appending "" lets both a number 1 and a string "1" match. The list is
     * changed in place and returned, and a non-list yields null.
     */
    private List<Map<String, Object>> getUpdatedVariables(Object defDecision, Object variables) {
        if (variables instanceof List) {
            List<Map<String, Object>> vars = (List<Map<String, Object>>)variables;
            for (Map<String, Object> variable : vars) {
                if ("auditNumber".equals(variable.get("name")) && "1".equals(variable.get("isDefault") + "")) {
                    variable.put("defaultValue", defDecision);
                    break;
                }
            }
            return vars;
        } else {
            return null;
        }
    }

    /**
     * Moves the default flag to the focused row: it unchecks the first checked row, then checks
     * the focused one, so clicking the current default leaves it checked. An empty grid shows a
     * no-data message, and a grid with no focused row shows the standard not-selected tip.
     */
    private void toBeDefault(){
        AbstractGrid grid = (AbstractGrid)this.getView().getControl(ENTRYKEY);
        int rowCount = this.getModel().getEntryRowCount(ENTRYKEY);
        if(rowCount>0) {
            int rowIndex = grid.getEntryState().getFocusRow();
            if (rowIndex > -1) {
                int count = this.getModel().getEntryRowCount(ENTRYKEY);
                for (int j = 0; j < count; j++) {
                    if ((Boolean) this.getModel().getValue(DEFAULTOPERATION, j)) {
                        this.getModel().setValue(DEFAULTOPERATION, false, j);
                        break;
                    }
                }
                this.getModel().setValue(DEFAULTOPERATION, true, rowIndex);
            } else {
                StandardTips.view(this.getView()).notSelectRow();
            }
        }else{
            this.getView().showMessage(ResManager.loadKDString("当前无数据。", "WorkflowDecisionPlugin_5","bos-wf-formplugin"));
        }
    }

    /**
     * Deletes the focused row unless it is the default decision, so the row that autoDecision will
     * point to is not removed here.
     */
    private void deleteDecisionItem() {
        AbstractGrid grid = (AbstractGrid)this.getView().getControl(ENTRYKEY);
        int rowCount = this.getModel().getEntryRowCount(ENTRYKEY);
        if (rowCount > 0) {
            int rowIndex = grid.getEntryState().getFocusRow();
            if (rowIndex < 0) {
                StandardTips.view(this.getView()).notSelectRow();
                return;
            }

            Object isDefault = this.getModel().getValue(DEFAULTOPERATION, rowIndex);

            if (Boolean.TRUE.equals(isDefault)) {
                this.getView().showMessage(
                        ResManager.loadKDString("无法删除“默认决策”，请更改默认决策后再进行删除操作。", "WorkflowDecisionPlugin_6", "bos-wf-formplugin"));
                return;
            }
            this.getModel().deleteEntryRow(ENTRYKEY, rowIndex);
        } else {
            this.getView().showMessage(
                    ResManager.loadKDString("当前无数据。", "WorkflowDecisionPlugin_5","bos-wf-formplugin"));
        }
    }

    /**
     * Returns a tip forbidding deletion when one of the first two rows has the number Consent or
     * Reject, the rows getDefaultVal creates; otherwise it returns null.
     */
    private String getYzjValidationTip(AbstractGrid grid, int rowIndex){
        Object number = this.getModel().getValue(COLUMN_WORKFLOWNUM, rowIndex);
        if (("Consent".equals(number) || "Reject".equals(number)) && rowIndex < 2) {
            return ResManager.loadKDString("该决策项不可删除。", "WorkflowDecisionPlugin_13","bos-wf-formplugin");
        }
        return null;
    }

    /**
     * Appends a row and selects it; clearEntryState drops the current selection first. In YZJ
     * one-vote-veto mode a new row starts as reject with scene rejectToAllAuditNode. A new row
     * that is not of reject type gets an empty, disabled selectnode.
     */
    private void addDecisionItem() {
        AbstractGrid grid = (AbstractGrid)this.getView().getControl( WorkflowDecisionPlugin.ENTRYKEY);
        grid.clearEntryState();
        int index = 0;
        IDataModel model = this.getModel();
        index = model.createNewEntryRow(WorkflowDecisionPlugin.ENTRYKEY);
        String isYzjOneVoteVeto = getPageCache().get(IS_YZJ_ONEVOTEVETO);
        if ("true".equals(isYzjOneVoteVeto)){
            model.setValue(APPROVALTYPE, "reject", index);
            model.setValue(APPROVALSCENE, "rejectToAllAuditNode", index);
        }
        if (!WorkflowDecisionPlugin.REJECT.equalsIgnoreCase((String) this.getModel().getValue(WorkflowDecisionPlugin.APPROVALTYPE, index))) {
            this.getModel().setValue(WorkflowDecisionPlugin.SELECTNODE, null, index);
            FieldEdit fieldEdit = (FieldEdit) this.getControl(WorkflowDecisionPlugin.SELECTNODE);
            fieldEdit.setEnable(WorkflowDecisionPlugin.SELECTNODE, false, index);
        }

        // 指定了可选审批类型且不含同意时，新增行的审批类型默认取其中第一个
        Collection<String> optionalNumbers = (Collection)this.getView().getFormShowParameter()
            .getCustomParam("optionalActions");
        if (optionalNumbers != null && optionalNumbers.isEmpty() == false && !optionalNumbers.contains(APPROVE)) {
            String approvalType = optionalNumbers.iterator().next();
            model.setValue(APPROVALTYPE, approvalType, index);
        }
        grid.selectRows(index);
    }

    /**
     * Loads the dialog: it parses the model, caches the node flags and candidate reject nodes,
     * builds the scene combo, then fills one grid row per item. Errors while parsing or finding
     * the node are logged and shown, and loading goes on with what was set before the failure, so
     * bpmnModel, stencilType and nodes may stay null.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter params = this.getView().getFormShowParameter();
        List<FlowElement> nodes = null;
        BpmnModel bpmnModel = null;
        boolean yzjTask = false;
        Map<String, Object> extendData = (Map)params.getCustomParam("context");
        String modelStr = extendData.get("model").toString();
        Map<String, Object> nodeProperties = (Map)extendData.get(NODE_PROPERTIES);
        Object yzjBusinessModel = nodeProperties.get("yzjBusinessModel");
        String stencilType = null;
        try {
            bpmnModel = DesignerModelUtil.getBpmnModel(modelStr);
            String itemId = (String)nodeProperties.get(ITEM_ID);
            String entityId = (String)nodeProperties.get(ENTITY_ID);
            // Cached for the alias converter used in complexSetValue.
            getPageCache().put(ENTITY_ID, entityId);
            FlowElement flowElement = bpmnModel.getFlowElement(itemId);
            if (flowElement != null) {
                stencilType = flowElement.getType();
            }
            if (flowElement instanceof YunzhijiaTask) {
                getPageCache().put(IS_YZJ, "true");
                getPageCache().put("businessmodel", ((YunzhijiaTask)flowElement).getBusinessModel());
                yzjTask = true;
                // The one-vote-veto flag comes from the node properties passed in, not from the
                // parsed task.
                if("oneVoteVeto".equals(yzjBusinessModel)){
                    getPageCache().put(IS_YZJ_ONEVOTEVETO,"true");
                }
            }
            Map<String, Object> operatMap = new HashMap<>();
            operatMap.put(NODE_PROPERTIES, nodeProperties);
            getPageCache().put("extendData", SerializationUtils.toJsonString(operatMap));
            // Candidate reject targets are computed only when the dialog is not opened from
            // wf_nodeconfigview; there nodes stays null and the selector column is disabled below.
            if (!"wf_nodeconfigview".equals(params.getCustomParam("designer_formId"))){
                nodes = DesignerModelUtil.getRejectNodes(bpmnModel, itemId);
                nodes = this.filterOptionalNodes(nodes);
            }
            getPageCache().put(PREVIOUS_NODES, SerializationUtils.toJsonString(nodes));
        } catch (Exception ex) {
            this.logger.error(WfUtils.getExceptionStacktrace(ex));
            this.getView().showMessage(ex.getMessage());
        }

        // 获取缓存值 如果没有则为默认值
        Object value = getView().getFormShowParameter().getCustomParams().get("value");
        // A non-list value, null or an empty list falls back to the default items and sets
        // isDefaultVal.
        List<Map<String, Object>> items = (value instanceof List ? (List)value : new ArrayList<>());
        boolean isDefaultVal = false;
        if (items == null  || items.size()<1){
            items = getDefaultVal(yzjTask);
            isDefaultVal = true;
        }

        // Opened from wf_nodeconfigview, the selector column is disabled on every row about to be
        // loaded.
        if ("wf_nodeconfigview".equals(params.getCustomParam("designer_formId"))) {
            FieldEdit fieldEdit = (FieldEdit)this.getControl(SELECTNODE);
            fieldEdit.setEntryKey(ENTRYKEY);
            for (int i = 0; i < items.size(); i++) {
                fieldEdit.setEnable(SELECTNODE, Boolean.FALSE, i);
            }
        }

        // 在这里设置下拉框建模字段的combo属性
        Collection<String> optionalNumbers = (Collection)params.getCustomParam("optionalActions");
        ProcTemplatePluginUtil.filterOptionalDatas(items, optionalNumbers);
        ComboEdit approvalScene = (ComboEdit)getControl(APPROVALSCENE);
        // 一些需要区分是否是子流程的决策场景需要根据 isSubProcess 进行隐藏
        Map<String, Object> variables = new HashMap<>(1);
        if (bpmnModel != null && bpmnModel.getMainProcess() != null) {
            variables.put("isSubProcess", bpmnModel.getMainProcess().isSubProcess());
        }
        List<ComboItem> comboItems =
            ProcTemplatePluginUtil.getDecisionScene(optionalNumbers, stencilType, (String)yzjBusinessModel, nodes, variables);
        // Cached so that getDecisonData can check each row's scene against the offered values.
        getPageCache().put("approvalScenefilter", SerializationUtils.toJsonString(comboItems));
        approvalScene.setComboItems(comboItems);

        if (items == null || items.isEmpty()) {
            return;
        }

        IDataModel model = this.getModel();
        // The returned row indexes are matched to items by position through i.
        int[] rowIndexs = model.batchCreateNewEntryRow(ENTRYKEY, items.size());
        int i = 0;
        // 读取对应的值 简单类型直接显示 复杂则用内部逻辑转化下

        FieldEdit fieldEdit = (FieldEdit)this.getControl(SELECTNODE);
        fieldEdit.setEntryKey(ENTRYKEY);
        // Offered scene values, used to clear stale scenes row by row.
        List<String> sceneValue = comboItems.stream().map(ComboItem::getValue).collect(Collectors.toList());
        for (Map<String, Object> item : items) {
            model.setValue("id", item.get("id"), rowIndexs[i]);
            model.setValue(COLUMN_WORKFLOWNUM, item.get(NUMBER), rowIndexs[i]);
            model.setValue(WorkflowDecisionPlugin.DECISIONNAME, item.get("name"),
                rowIndexs[i]);
            model.setValue(WorkflowDecisionPlugin.APPROVALTYPE, item.get(WorkflowDecisionPlugin.AUDIT_TYPE),
                rowIndexs[i]);
            // A stored scene that is no longer offered is cleared, which the exit check then
            // reports as an empty scene.
            if (!sceneValue.contains(item.get(DECISIONSCENE))){
                model.setValue(APPROVALSCENE, null, rowIndexs[i]);
            }else {
                model.setValue(APPROVALSCENE, item.get(DECISIONSCENE), rowIndexs[i]);
            }
            // The picker stays disabled for scenes with a fixed target and for types other than
            // reject and forceReject; a rejectToEditNode row without saved options is unlocked
            // again below.
            if ("rejectToEditNode".equals(item.get(DECISIONSCENE)) ||
                    "rejectToPreAuditNode".equals(item.get(DECISIONSCENE)) ||
                    "rejectToParentProcEditNode".equals(item.get(DECISIONSCENE)) ||
                    "rejectToParentProcPreNode".equals(item.get(DECISIONSCENE)) ||
                    !REJECT.equals(item.get(AUDIT_TYPE)) && !"forceReject".equals(item.get(AUDIT_TYPE))) {
                fieldEdit.setEnable(SELECTNODE, false, rowIndexs[i]);
            }
            // Saved rejectOptions get their names refreshed from the current model before display.
            complexSetValue(SELECTNODE,getRejectOptions(item.get("rejectOptions"), bpmnModel), rowIndexs[i]);

            if("rejectToEditNode".equals(item.get(DECISIONSCENE)) && item.get("rejectOptions") == null){
                fieldEdit.setEnable(SELECTNODE, true, rowIndexs[i]);
            }
            model.setValue(WorkflowDecisionPlugin.DEFAULTOPERATION, item.get(WorkflowDecisionPlugin.DEFAULT_DECISION),
                rowIndexs[i]);
            i++;
        }
        // 如果默认值没有则取第一个节点填充
        if(isDefaultVal && nodes!=null && nodes.size()>1){
            fieldEdit.setEnable(SELECTNODE, true, 0);
            FlowElement elem = nodes.get(0);
            StringBuilder sb = new StringBuilder("{");
            sb.append(elem.getName()).append('}');
            this.getModel().setValue(SELECTNODE,sb.toString(),1);
            Map<String,String> saveMap = new HashMap<>();
            saveMap.put("id",elem.getId());
            saveMap.put("name", elem.getName());
            saveMap.put(DOCUMENTATION, elem.getDocumentation());
            List<Map> result = new ArrayList<>();
            result.add(saveMap);
            this.getModel().setValue(SELECTNODE+"data", SerializationUtils.toJsonString(result),1);
        }
        // For YZJ tasks the number column is locked on rows 0 and 1, Consent and Reject by
        // default. The approval type is locked on both rows, or only on row 0 in one-vote-veto
        // mode.
        if (yzjTask) {
            FieldEdit fe = (FieldEdit)getControl(COLUMN_WORKFLOWNUM);
            // 同意 和驳回不可编辑
            fe.setEnable("", false, 0);
            fe.setEnable("", false, 1);
            // 和决策类型也不可编辑
            fe = (FieldEdit)getControl(APPROVALTYPE);
            int controlCount = 2;
            if("oneVoteVeto".equals(yzjBusinessModel)){
                controlCount = 1;
            }
            for (int index = 0; index< controlCount; index++){
                fe.setEnable("", false, index);
            }
        }
    }

    /**
     * Overwrites each option's name with the current name of the element whose id equals its
     * itemId, changing the list in place; options whose element is not found keep their name.
     * Without a model, or for a non-list value, the value is returned as is.
     */
    private Object getRejectOptions(Object rejectOptions, BpmnModel bpmnModel){
        if (bpmnModel == null){
            this.logger.debug("bpmnModel is null, maybe the previous code is wrong!");
            return rejectOptions;
        }
        if (rejectOptions instanceof List){
            List<Map<String, Object>> options = (List<Map<String, Object>>) rejectOptions;
            for (Map<String, Object> option : options) {
                String itemId = String.valueOf(option.get(ITEM_ID));
                FlowElement element = bpmnModel.getFlowElement(itemId);
                if (element != null){
                    option.put("name", element.getName());
                }
            }
        }
        return rejectOptions;
    }

    /**
     * Builds the default items: Consent (approve, marked as default decision) and Reject (reject,
     * rejectToAllAuditNode). YZJ tasks get a different Reject label and a third ForceReject item.
     * afterCreateNewData relies on this order when it fills row 1 and locks the first rows.
     */
    public List<Map<String, Object>> getDefaultVal(boolean yzjTask) {
        String rejectOption = ResManager.loadKDString("驳回至已选节点", "WorkflowDecisionPlugin_7","bos-wf-formplugin");
        if (yzjTask){
            rejectOption = ResManager.loadKDString("不同意", "WorkflowDecisionPlugin_8","bos-wf-formplugin");
        }
        List<Map<String, Object>> list = new ArrayList();
        Map<String, Object> subMap = new HashMap<>();
        subMap.put(NUMBER,"Consent");
        subMap.put("name",ResManager.loadKDString("同意", "WorkflowDecisionPlugin_9","bos-wf-formplugin"));
        subMap.put(AUDIT_TYPE,APPROVE);
        subMap.put(DECISIONSCENE,APPROVE);
        subMap.put(DEFAULT_DECISION,Boolean.TRUE);
        list.add(subMap);
        Map<String, Object> rejMap = new HashMap<>();
        rejMap.put(NUMBER,"Reject");
        rejMap.put("name",rejectOption);
        rejMap.put(AUDIT_TYPE,REJECT);
        rejMap.put(DECISIONSCENE,"rejectToAllAuditNode");
        list.add(rejMap);
        // 云之家任务添加强制驳回选项
        if (yzjTask){
            Map<String, Object> forceRejectMap = new HashMap<>();
            forceRejectMap.put(NUMBER,"ForceReject");
            forceRejectMap.put("name", WFMultiLangConstants.getForceRejectName());
            forceRejectMap.put(AUDIT_TYPE,"forceReject");
            forceRejectMap.put(DECISIONSCENE,"forceReject");
            list.add(forceRejectMap);
        }
        return list;
    }

    /**
     * Parses the model again from the context param; returns null when the context is missing or
     * parsing fails, and shows the error in the latter case.
     */
    private BpmnModel getBpmnModel() {
        try {
            FormShowParameter params = this.getView().getFormShowParameter();
            Map<String, Object> extendData = (Map)params.getCustomParam("context");
            if (extendData == null) {
                return null;
            }
            String modelStr = extendData.get("model").toString();
            return DesignerModelUtil.getBpmnModel(modelStr);
        } catch (Exception ex) {
            this.logger.error(WfUtils.getExceptionStacktrace(ex));
            this.getView().showMessage(ex.getMessage());
            return null;
        }
    }

    /**
     * Pre-fills a row's reject target when a scene is chosen, but only when cached candidate nodes
     * exist. rejectToEditNode uses the main process's first user task, and rejectToAllAuditNode
     * uses the first cached candidate. The display text is "{name}", and selectnodedata becomes a
     * one-element JSON list of id, name and documentation.
     */
    private void setSelectNode(String approvalScene,int rowKey) {
        List<Map> nodes = SerializationUtils.fromJsonString(getPageCache().get("previousNodes"), List.class);
        if(nodes!=null && nodes.size()>0){
            Map<String,String> dataMap = new HashMap<>();
            Map<String,String> saveMap = new HashMap<>();
            StringBuilder sb = new StringBuilder();
            if(approvalScene.equals("rejectToEditNode")){
                BpmnModel bpmnModel = getBpmnModel();
                if(bpmnModel != null){
                    UserTask userTask = BpmnModelUtil.getFirstUserTask(bpmnModel.getMainProcess());
                    dataMap.put("id",userTask.getId());
                    dataMap.put("name",userTask.getName());
                }
            }else if(approvalScene.equals("rejectToAllAuditNode")){
                dataMap = nodes.get(0);
            }
            sb.append("{");
            sb.append(dataMap.get("name")).append('}');
            this.getModel().setValue("selectnode",sb.toString(),rowKey);
            saveMap.put("id",dataMap.get("id"));
            saveMap.put("name", dataMap.get("name"));
            saveMap.put(DOCUMENTATION, dataMap.get(DOCUMENTATION));
            List<Map> result = new ArrayList<>();
            result.add(saveMap);
            this.getModel().setValue("selectnode",sb.toString(),rowKey);
            this.getModel().setValue("selectnodedata", SerializationUtils.toJsonString(result),rowKey);
        }
    }

    /**
     * 目前主要设置的是简单表单没有的复杂类型
     * @param cloumnName 字段 name
     * @param obj 数据
     * @param index 索引
     */
    private void complexSetValue(String cloumnName,Object obj,int index){
        // For selectnode, obj is a rejectOptions list of {itemId, name, documentation}. It becomes
        // display text such as "{A,B}" and a JSON list keyed id instead of itemId, the shape that
        // showNodes and getDecisonData read. Other columns go through the wf_formoperation alias
        // converter for display, and the raw value is kept in the data column. Blank input leaves
        // the row untouched.
        IDataModel model = this.getModel();
        if(StringUtils.isBlank(obj)){
            return;
        }
        if(SELECTNODE.equals(cloumnName)){
            List<Map<String,Object>> list = (List<Map<String,Object>>)obj;
            List<Map<String,Object>> result = new ArrayList<>(list.size());
            Map<String, Object> item = null;
            StringBuilder sb = new StringBuilder("{");
            for(Map<String,Object> snm:list){
                item = new HashMap<>();
                item.put("id", snm.get(ITEM_ID));
                item.put("name", snm.get("name"));
                item.put(DOCUMENTATION, snm.get(DOCUMENTATION));
                result.add(item);
                sb.append(snm.get("name")).append(',');
            }
            // For an empty list, "{" cut by one character plus "}" is "}", so the column is set to
            // null.
            String nodeNames = sb.substring(0, sb.length() - 1) + "}";
            nodeNames = "{".equals(nodeNames) ? null : nodeNames;
            if("}".equalsIgnoreCase(nodeNames)){
                model.setValue(cloumnName, null, index);
            }else{
                model.setValue(cloumnName, nodeNames, index);
            }
            // 保存原始值，用于校验其节点选项有效性及上下文数据保存
            model.setValue(cloumnName+"data", SerializationUtils.toJsonString(result), index);
        }else {
            IPropertyConverter converter = AliasConverterFactory.create("wf_formoperation");
            Map<String, Object> context = new HashMap<>();
            context.put(ENTITY_ID, getPageCache().get(ENTITY_ID));
            converter.setContext(context, null);
            model.setValue(cloumnName, converter.convert(obj), index);
            model.setValue(cloumnName+"data", obj, index);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Any property change marks the data as changed for the parent.
        getPageCache().put("dataChanged", "true");
        // 清除编码中的空格字符
        int focusRow = getEntryEntityFocusRow(ENTRYKEY);
        if (focusRow > -1) {
            String number = (String) getModel().getValue(COLUMN_WORKFLOWNUM, focusRow);
            String workflownum = WfUtils.isNotEmpty(number) ? number.trim() : "";
            if (number != null && !number.equals(workflownum)) {
                getModel().setValue(COLUMN_WORKFLOWNUM, workflownum, focusRow);
            }
        }
        AbstractGrid grid = (AbstractGrid)this.getView().getControl(ENTRYKEY);
        int rowKey = grid.getEntryState().getFocusRow();
        FieldEdit fieldEdit = (FieldEdit)this.getControl(SELECTNODE);
        fieldEdit.setEntryKey(ENTRYKEY);
        String propertyName = e.getProperty().getName();
        // A scene choice fixes the approval type. rejectToEditNode and rejectToAllAuditNode
        // pre-fill the target, and only the latter stays editable. forceReject unlocks the target.
        // Pre-audit, parent-process, terminate and any other scene clear and lock it, and scenes
        // not listed become approve.
        if (APPROVALSCENE.equalsIgnoreCase(propertyName)) {
            String approvalScene = (String)getModel().getValue(APPROVALSCENE);
            if ("rejectToEditNode".equals(approvalScene)) {
                setSelectNode("rejectToEditNode", rowKey);
                getModel().setValue(APPROVALTYPE, REJECT, focusRow);
                fieldEdit.setEnable(SELECTNODE, false, rowKey);
            } else if ("rejectToAllAuditNode".equals(approvalScene)) {
                setSelectNode("rejectToAllAuditNode", rowKey);
                getModel().setValue(APPROVALTYPE, REJECT, focusRow);
                fieldEdit.setEnable(SELECTNODE, true, rowKey);
            } else if ("rejectToPreAuditNode".equals(approvalScene)) {
                getModel().setValue(APPROVALTYPE, REJECT, focusRow);
                fieldEdit.setEnable(SELECTNODE, false, rowKey);
                this.getModel().setValue(SELECTNODE, null, rowKey);
                this.getModel().setValue(SELECTNODE + "data", null, rowKey);
            } else if ("forceReject".equals(approvalScene)){
                fieldEdit.setEnable(SELECTNODE, true, rowKey);
                getModel().setValue(APPROVALTYPE, "forceReject", focusRow);
            } else if ("rejectToParentProcEditNode".equals(approvalScene) || "rejectToParentProcPreNode".equals(approvalScene)){
                //驳回至主流程的编辑节点/预审节点
                getModel().setValue(APPROVALTYPE, REJECT, focusRow);
                fieldEdit.setEnable(SELECTNODE, false, rowKey);
                this.getModel().setValue(SELECTNODE, null, rowKey);
                this.getModel().setValue(SELECTNODE + "data", null, rowKey);
            } else if ("terminate".equals(approvalScene) || "terminateMainProcess".equals(approvalScene)){
                //终止当前流程，终止主流程
                getModel().setValue(APPROVALTYPE, "terminate", focusRow);
                fieldEdit.setEnable(SELECTNODE, false, rowKey);
                this.getModel().setValue(SELECTNODE, null, rowKey);
                this.getModel().setValue(SELECTNODE + "data", null, rowKey);
            } else {
                // 其他场景按同意处理，清空驳回节点
                getModel().setValue(APPROVALTYPE, APPROVE, focusRow);
                fieldEdit.setEnable(SELECTNODE, false, rowKey);
                this.getModel().setValue(SELECTNODE, null, rowKey);
                this.getModel().setValue(SELECTNODE + "data", null, rowKey);
            }
        }
    }

    private int getEntryEntityFocusRow(String entryEntityName) {
        EntryGrid grid = (EntryGrid)this.getControl(entryEntityName);
        return grid.getEntryState().getFocusRow();
    }

    /**
     * Drops start, end and notify nodes from the reject candidates and keeps the order; the input
     * must not be null.
     */
    public List<FlowElement> filterOptionalNodes(List<FlowElement> nodesWithoutFilter) {
        List<FlowElement> filterNodes = new ArrayList<>(nodesWithoutFilter.size());
        for (FlowElement node : nodesWithoutFilter) {
            if (node instanceof StartEvent || node instanceof EndEvent || node instanceof NotifyTask) {
                continue;
            }
            filterNodes.add(node);
        }
        return filterNodes;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);

        // 清理缓存值，避免下次打开时沿用上次的会审模式
        getPageCache().remove(IS_YZJ_ONEVOTEVETO);
        // Changed-row indexes are dropped too, so they do not mark rows as independent in a later
        // session.
        getPageCache().remove(CHANGED_INDEXES);
    }
}
