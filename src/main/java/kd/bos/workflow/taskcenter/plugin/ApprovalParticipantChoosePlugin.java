/*
 * Lets a user choose participants for the workflow nodes that follow the current one, then hands
 * the choice back to the form that opened this list. initializeTree fills a tree of audit-type
 * follow nodes from a precomputed forecast and seeds page-cache maps keyed by node id: the working
 * selection, the forecast defaults and any participants the parent passed back in. Clicking a node
 * runs treeNodeClick, which rebuilds the grid and selected-items panel from that cache. setFilter
 * narrows the user grid by the node's participant scope. Row clicks, panel removals and the
 * add-other dialog rewrite the working selection. Every handler reads its state as JSON from the
 * page cache and writes it back, so nothing is kept in fields between requests.
 * confirmChoosePerson applies the size, must-select, empty-node and strategy checks in that order
 * before returning data, directly or after a confirm dialog.
 */
package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueTextItem;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.SuffixIcon;
import kd.bos.entity.tree.SuffixIconProps;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.tree.TreeNodePartialVariables;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.F7SelectedList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.F7SelectedListRemoveEvent;
import kd.bos.list.events.F7SelectedListRemoveListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.ParticipantStrategy;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.VariableScope;
import kd.bos.workflow.engine.impl.calculator.ParticipantRangeUtil;
import kd.bos.workflow.engine.impl.cmd.precomputation.PreComputorRecordItem;
import kd.bos.workflow.engine.impl.cmd.startup.BusinessModelVariableScope;
import kd.bos.workflow.engine.impl.cmd.task.ParticipantScope;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.bos.workflow.engine.precomputor.IPreComputorRecordItem;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.util.WfFeatureOpDataColEnum;
import kd.bos.workflow.util.WfFeatureOpDataColUtil;

/**
 * Registers itself as the grid hyperlink listener and the listbox listener in registerListener;
 * tree node clicks come through treeNodeClick, whether triggered by the client or called directly
 * from initializeTree.
 */
public class ApprovalParticipantChoosePlugin extends AbstractTreeListPlugin implements TreeNodeClickListener, HyperLinkClickListener, ListboxClickListener {

    private Log logger = LogFactory.getLog(this.getClass());

    /**
     * Id of the synthetic root tree node. When the tree's current node is the root, handlers
     * resolve the real node from the cached CURRENTNODEID instead.
     */
    private static final String ROOT = "root";
    private static final String BTN_ADDOTHER = "btn_addother";
    private static final String PROCESSINSTANCEID = "processinstanceid";
    private static final String PROCESSDEFINITIONID = "processdefinitionid";
    private static final String SCHEMDID = "schemeid";
    private static final String TASKDEFINITIONKEY = "taskdefinitionkey";
    private static final String PERSONSCENCE = "personscence";
    private static final String NODEASSIGNVALUE = "nodeassignvalue";
    private static final String FORMNUM = "formnum";
    private static final String FORMID = "formid";
    /**
     * Value of the personscence custom parameter for the assign-after scene, where only follow
     * nodes named in nodeassignvalue are listed; the other value handled is NEXTNODE, which lists
     * every forecast audit node.
     */
    private static final String AFTERASSIGNNODE = "afterAssignNode";
    private static final String NEXTNODE = "nextNode";
    /**
     * Page-cache key of the working selection: a JSON map from node id to a list of user ids kept
     * as strings. Almost every handler reads and rewrites it.
     */
    private static final String ALLNODEINFO = "allNodeInfo";
    private static final String NODEINFOMAP = "nodeinfomap";
    private static final String ENABLESCHEME = "enablescheme";
    private static final String CHECKBOX_ISSHOWALLNODE = "checkbox_isshowallnode";
    /**
     * Used three ways: as a custom parameter holding ids of nodes the parent already saw as
     * modified, as the page-cache key for the current modified list, and as a key inside the data
     * returned to the parent.
     */
    private static final String MODIFYNODEIDS = "modifynodeids";
    /**
     * Cache key of the node last shown by treeNodeClick. It is written at the end of that method,
     * so setModifyNode still sees the previous node while the new one loads.
     */
    private static final String CURSELECTEDNODEID = "curSelectednodeid";
    private static final String FLEXPANELAP8 = "flexpanelap8";
    /**
     * Cache key of the ids excluded from the add-other dialog, built by setFilter from the node's
     * forecast, returned, white, must and black lists.
     */
    private static final String ADDPERSONSCOPE = "addPersonScope";
    private static final String TREEVIEW = "treeview";
    private static final String BILLLISTAP = "billlistap";
    /**
     * Cache key of the forecast defaults per node. Selections are compared against it to find
     * modified nodes and to decide what is returned.
     */
    private static final String DEFAULTPARTICIPANT = "defaultparticipant";
    private static final String SINGLEASSIGN = "singleassign";
    private static final String EMPTYASSIGN = "emptyassign";
    private static final String COMBOFIELD = "combofield";
    private static final String F7SELECTEDLISTAP = "f7selectedlistap";
    private static final String IDVARIABLE = "id";
    /**
     * Action id of the add-other dialog's close callback, matched in closedCallBack.
     */
    private static final String CHOOSINGPERSON = "choosingPerson";
    /**
     * Cache key of the last non-root node seen by the filter search, used as the fallback node id
     * whenever the tree reports the root as current.
     */
    private static final String CURRENTNODEID = "currentnodeid";
    private static final String BTNOK = "btnok";
    private static final String NAMEVARIABLE = "name";
    /**
     * Cache flag set to "true" by initializeTree when the assign-after scene has no forecast
     * nodes. Combined with an unchecked show-all box, it switches most handlers into the
     * empty-tree mode.
     */
    private static final String NOPRE = "nopre";
    private static final String SPLITCONTAINERAP = "splitcontainerap";
    private static final String FILTERCONTAINERAP = "filtercontainerap";
    private static final String TIPS = "tips";
    private static final String RETURNPARTICIPANTVARIABLE = "participantvariable";
    private static final String ISIGNORELICENSE = "isIgnoreLicense";
    private static final String ENABLE = "enable";
    private static final String ISFORBIDDEN = "isforbidden";
    private static final String RETURNINFO = "returninfo";
    private static final String EDITCONFIRM = "editConfirm";
    private static final String ERRORINFO = "error";
    private static final String BLACKLIST = "blacklist";
    private static final String TRUEVARIABLE = "true";

    /**
     * Cache key of the per-node must-select lists taken from the participant scope. Those users
     * are added to the selection and checked again on confirm.
     */
    private static final String MUSTLIST = "mustlist";
    /**
     * Suffix appended to a node id to form a per-node cache key. Its value PARTICIPANTSCOPEEXIST
     * marks that the node's scope has already been loaded and cached.
     */
    private static final String PARTICIPANTSCOPE = "participantscope";
    /**
     * Cache key of a per-node flag saying whether the node's participant scope is switched on.
     * setFilter applies the white, must and black lists only when it is true.
     */
    private static final String ISPERSONRANGE = "ispersonrange";
    private static final String ISALLOWADDPERSON = "isallowaddperson";
    private static final String WHITELIST = "whitelist";
    private static final String NEXTPARTICIPANTINFO = "nextparticipantinfo";
    private static final String NEXTNODEID = "nextnodeid";
    private static final String NEXTNODETEXT = "nextnodetext";
    private static final String NEXTNODETYPE = "nextnodetype";
    private static final String NEXTPARTICIPANT = "nextparticipant";
    private static final String PARTICIPANTSCOPEEXIST = "participantscopeexist";
    /**
     * Cache key of the node ids whose computed participants have already been merged into the
     * defaults, so the merge in getParticipantList runs at most once per node.
     */
    private static final String OPERATEDEFAULTPARTICIPANT = "operatedefaultparticipant";
    /**
     * Cache key of the node ids the user has opened. getParticipantRuleInfo recomputes
     * participants for nodes missing from it.
     */
    private static final String SELECTEDNODEIDS = "selectednodeids";
    private static final String ADDNODEINFO = "addnodeinfo";
    private static final String SELECTEDUSER = "selecteduser";
    private static final String DEFAULTUSER = "defaultuser";
    private static final String GRIDVIEW = "gridview";
    private static final String FLEXPANELAP2 = "flexpanelap2";
    /**
     * Cache key of a per-node flag from the participant scope. When it is set, setFilter limits
     * the grid to the computed user list even without a whitelist.
     */
    private static final String PERSONSCOPEHASDATA = "personScopeHasData";

    public static final String DECISIONOPTION = "decisionoption";

    private static final String TIPINFO = "tipinfo";

    /**
     * Confirm callback id. A Yes answer reruns confirmation with callBack set to true, which skips
     * the per-node size limit check.
     */
    private static final String OVERLIMITSIZE = "overlimitsize";
    private static final String BTN_NEXTSTEP = "btnnextstep";
    /**
     * Custom parameter; the string "true" swaps the OK button for the next-step button. Results
     * are then wrapped with RETURN_NEXT_STEP_FOR_REMARK by returnDataToParentWithRemarkCheck.
     */
    public static final String PARAM_NEED_SUBMIT_REMARK = "needSubmitRemark";
    public static final String PARAM_REMARK_REQUIRED = "remarkRequired";
    public static final String RETURN_NEXT_STEP_FOR_REMARK = "nextStepForRemark";

    /**
     * Wires the three buttons to click(), the grid's hyperlinks to this plugin, the selected-items
     * panel's single and remove-all actions to the cache updates, and the listbox to listboxClick.
     */
    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(new String[] { BTN_ADDOTHER, BTNOK, BTN_NEXTSTEP});
        AbstractGrid grid = (AbstractGrid) this.getControl(BILLLISTAP);
        grid.addHyperClickListener(this);

        F7SelectedList f7SelectedList = (F7SelectedList) this.getControl(F7SELECTEDLISTAP);
        // The removal event's parameter is taken as the removed user id and dropped from the
        // current node's working selection.
        f7SelectedList.addF7SelectedListRemoveListener(f7SelectedListRemoveEvent -> {
            clearSelection(f7SelectedListRemoveEvent.getParam().toString());
        });

        f7SelectedList.addF7SelectedListRemoveAllListener(new F7SelectedListRemoveListener() {
            @Override
            public void RemoveClick(F7SelectedListRemoveEvent f7SelectedListRemoveEvent) {
                clearAllSelection();
            }
        });

        Listbox listbox = (Listbox) this.getView().getControl("listboxap");
        listbox.addListboxClickListener(this);
    }

    /**
     * Records the real current node before the filter search runs, so setFilter and the row
     * handlers can still find the node if the tree later reports the root.
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        String currNodeId = getTreeModel().getCurrentNodeId().toString();
        if (!ROOT.equals(currNodeId)) {
            getPageCache().put(CURRENTNODEID, currNodeId);
        }
    }

    /**
     * Sets up the buttons and tips after the form data is created. It then either auto-confirms in
     * the no-forecast case, restores the show-all tree, or focuses the first node and adapts the
     * layout.
     */
    @Override
    public void afterCreateNewData(final EventObject e) {

        WfFeatureOpDataColUtil.reportSence(WfFeatureOpDataColEnum.ASSIGNPERSON_PC.getNumber(),
                WfFeatureOpDataColEnum.ASSIGNPERSON_PC.getName());

        // Only the exact string "true" enables next-step mode; any other value, including null,
        // shows the normal OK button.
        String needSubmitRemark = (String) this.getView().getFormShowParameter().getCustomParam(PARAM_NEED_SUBMIT_REMARK);
        if ("true".equals(needSubmitRemark)) {
            this.getView().setVisible(false, BTNOK);
            this.getView().setVisible(true, BTN_NEXTSTEP);
        } else {
            this.getView().setVisible(true, BTNOK);
            this.getView().setVisible(false, BTN_NEXTSTEP);
        }
        // Clears the filter container's tips and turns off its scheme feature through the client
        // proxy, before any node is shown.
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.setFieldProperty(FILTERCONTAINERAP, TIPS, null);
        proxy.setFieldProperty(FILTERCONTAINERAP, ENABLESCHEME, false);
        List<TreeNode> treeNodeList = this.getTreeModel().getRoot().getChildren();

        String personScence = (String) this.getView().getFormShowParameter().getCustomParam(PERSONSCENCE);
        String noPre = this.getPageCache().get(NOPRE);
        logger.info("personScence:" + personScence + ",noPre:" + noPre);
        String isShowAllNodeParam = (String) this.getView().getFormShowParameter().getCustomParam(CHECKBOX_ISSHOWALLNODE);
        boolean restoreShowAllNode = Boolean.TRUE.toString().equals(isShowAllNodeParam);
        // Assign-after scene with nothing forecast and the parent not asking to restore show-all.
        // If the current task is the process's first node, confirmation runs straight away without
        // user input. Either way the tip panel is shown, add-other is hidden, and the layout steps
        // below are skipped.
        if (AFTERASSIGNNODE.equals(personScence) && Boolean.parseBoolean(noPre) && !restoreShowAllNode) {
            if (isSubmitNode()) {
                confirmChoosePerson(false);
            }
            this.setTipsValue(Boolean.TRUE);
            this.getView().setVisible(Boolean.FALSE, BTN_ADDOTHER);
            return;
        } else {
            this.setTipsValue(Boolean.FALSE);
        }

        // The parent asked to restore the show-all state, so the checkbox is set and the tree is
        // rebuilt from all assignable follow nodes instead of the forecast.
        if (restoreShowAllNode) {
            this.getModel().setValue(CHECKBOX_ISSHOWALLNODE, Boolean.TRUE);
            this.refreshTreeByShowAllNode(Boolean.TRUE);
            return;
        }
        // Focuses the first child node. Its selection was already loaded by initializeTree through
        // its direct treeNodeClick call.
        if (treeNodeList != null && treeNodeList.size() > 0) {
            TreeNode node = this.getTreeModel().getRoot().getChildren().get(0);
            TreeView newtreeView = treeListView.getTreeView();
            newtreeView.focusNode(node);

            // In the next-node scene with exactly one node, the left tree panel is collapsed and
            // the show-all checkbox hidden. With several nodes the checkbox is unchecked and
            // hidden too, so only forecast nodes can be shown in that scene.
            if (treeNodeList.size() == 1 && NEXTNODE.equals(personScence)) {
                SplitContainer splitc = (SplitContainer) this.getControl(SPLITCONTAINERAP);
                splitc.changeFlexStatus(SplitDirection.left, true);
                this.getView().setVisible(Boolean.FALSE, CHECKBOX_ISSHOWALLNODE);
            } else if (NEXTNODE.equals(personScence) && treeNodeList.size() > 1) {
                this.getModel().setValue(CHECKBOX_ISSHOWALLNODE, Boolean.FALSE);
                this.getView().setVisible(Boolean.FALSE, CHECKBOX_ISSHOWALLNODE);
            }
        }
    }

    /**
     * Shows or hides the tip panel and its text field together. The text comes from the resource
     * key ApprovalParticipantChoosePlugin_12 and is only set when showing.
     */
    private void setTipsValue(Boolean isshow) {

        if (isshow) {
            this.getView().setVisible(Boolean.TRUE, FLEXPANELAP8);
            this.getView().setVisible(Boolean.TRUE, TIPINFO);
            this.getView().getModel().setValue(TIPINFO,
                    ResManager.loadKDString("预测可指定节点为空，您可以直接点击“确定”无需指定，或者勾选“全部可指定节点”指定后续节点参与人",
                            "ApprovalParticipantChoosePlugin_12", "bos-wf-formplugin", new Object[0]));
        } else {
            this.getView().setVisible(Boolean.FALSE, TIPINFO);
            this.getView().setVisible(Boolean.FALSE, FLEXPANELAP8);
        }
    }

    /**
     * Removes one user id from the working selection of the current node, resolving the root to
     * the cached node id. For example, removing "5" from node A's ["5","7"] leaves ["7"]. If the
     * node has no entry the cache is rewritten unchanged.
     */
    private void clearSelection(String userId) {
        String currentNodeId = getTreeModel().getCurrentNodeId().toString();
        String taskdefinitionkey = null;
        if (!ROOT.equals(currentNodeId)) {
            taskdefinitionkey = currentNodeId;
        } else {
            taskdefinitionkey = this.getPageCache().get(CURRENTNODEID);
        }
        String allNodeInfoCache = this.getPageCache().get(ALLNODEINFO);

        Map<String, List<String>> allNodeInfo = SerializationUtils.fromJsonString(allNodeInfoCache, Map.class);
        if (allNodeInfo.get(taskdefinitionkey) != null) {
            List<String> rowPkLis = allNodeInfo.get(taskdefinitionkey);
            rowPkLis.remove(userId);
        }
        this.getPageCache().put(ALLNODEINFO, SerializationUtils.toJsonString(allNodeInfo));
    }

    /**
     * Empties the current node's selection list but keeps its key. An empty list, unlike a missing
     * entry, still counts as a visited node in clickRow and confirmChoosePerson.
     */
    private void clearAllSelection() {
        String currentNodeId = getTreeModel().getCurrentNodeId().toString();
        String taskdefinitionkey = null;
        if (!ROOT.equals(currentNodeId)) {
            taskdefinitionkey = currentNodeId;
        } else {
            taskdefinitionkey = this.getPageCache().get(CURRENTNODEID);
        }
        String allNodeInfoCache = this.getPageCache().get(ALLNODEINFO);

        Map<String, List<String>> allNodeInfo = SerializationUtils.fromJsonString(allNodeInfoCache, Map.class);
        if (allNodeInfo.get(taskdefinitionkey) != null) {
            List<String> rowPkLis = allNodeInfo.get(taskdefinitionkey);
            rowPkLis.clear();
        }
        this.getPageCache().put(ALLNODEINFO, SerializationUtils.toJsonString(allNodeInfo));

    }

    /**
     * Builds the tree and the three node-keyed caches from the forecast, then loads the first
     * node's selection. Runs before afterCreateNewData, which relies on the NOPRE flag and the
     * tree written here.
     */
    @Override
    public void initializeTree(EventObject e) {
        // Sets the ismergerows custom parameter on the form's show parameter before the tree and
        // list are built.
        this.getView().getFormShowParameter().setCustomParam("ismergerows", Boolean.TRUE);

        Map<String, String> treeNodeInfo = new LinkedHashMap<String, String>();
        List<String> participantNodeIds = new ArrayList<String>();
        Map<String, List<String>> returnParticipantInfo = new HashMap<String, List<String>>();

        // 已有的指定参与人数据
        String returnParticipantVariable = (String) this.getView().getFormShowParameter().getCustomParam(RETURNPARTICIPANTVARIABLE);

        // Node ids the parent already marked as modified arrive as a JSON list, so their tree
        // nodes are drawn with the modified icon again.
        String modifyNodeIdCache = (String) this.getView().getFormShowParameter().getCustomParam(MODIFYNODEIDS);
        List<String> modifyNodeIdList = new ArrayList<String>();
        if (modifyNodeIdCache != null) {
            modifyNodeIdList = SerializationUtils.fromJsonString(modifyNodeIdCache, List.class);
        }
        if (StringUtils.isNotBlank(returnParticipantVariable)) {
            returnParticipantInfo = SerializationUtils.fromJsonString(returnParticipantVariable, Map.class);
        }
        Map<String, List<String>> allNodeInfo = new LinkedHashMap<String, List<String>>();
        /** 为了区分数据是否被修改过 */
        Map<String, List<String>> defaultNodeInfo = new LinkedHashMap<String, List<String>>();

        Map<String, List<String>> addNodeInfo = new LinkedHashMap<String, List<String>>();

        // 通过前端自由指定的节点信息
        String afterNodes = (String) this.getView().getFormShowParameter().getCustomParam(NODEASSIGNVALUE);
        Map<String, String> afterNodeInfo = new LinkedHashMap<String, String>();
        if (StringUtils.isNotBlank(afterNodes)) {
            afterNodeInfo = SerializationUtils.fromJsonString(afterNodes, Map.class);
        }

        String personScence = (String) this.getView().getFormShowParameter().getCustomParam(PERSONSCENCE);
        Long processInstanceId = (Long) this.getView().getFormShowParameter().getCustomParam(PROCESSINSTANCEID);
        Long processDefinitionId = (Long) this.getView().getFormShowParameter().getCustomParam(PROCESSDEFINITIONID);

        // The forecast may come from the parent's next-participant data, a nextNodes parameter, or
        // the task service. That method also caches the scheme id that later scope lookups read.
        List<IPreComputorRecordItem> afterNodeList = getFollowPrecomputation(processDefinitionId, processInstanceId, personScence);

        logger.info("List<IPreComputorRecordItem>:{}", WfUtils.listToString(afterNodeList, ","));
        for (IPreComputorRecordItem iPreComputorRecordItem : afterNodeList) {
            String nodeType = iPreComputorRecordItem.getNodeType();
            // Only audit-type forecast items become tree nodes. Other node types are ignored here
            // and in getTaskInfo.
            if (WfUtils.isAuditTypeNode(nodeType)) {
                String nodeId = iPreComputorRecordItem.getNodeId();
                String nodeName = iPreComputorRecordItem.getNodeName().getLocaleValue();
                List<String> selectRowList = new ArrayList<String>();
                // list表格默认选中的数据
                List<String> defaultAssigneeList = new ArrayList<String>();
                List<String> addAssigneeList = new ArrayList<String>();
                List<Long> preAssigneeList = iPreComputorRecordItem.getAssignee();
                // Forecast assignees are converted to strings to match the cache format. Values
                // rejected by StringUtils.isNotBlank are skipped.
                for (Long assignee : preAssigneeList) {
                    if (StringUtils.isNotBlank(assignee)) {
                        String assigneeId = String.valueOf(assignee);
                        defaultAssigneeList.add(assigneeId);
                    }
                }
                // Participants the parent returned earlier win over the forecast for that node and
                // are also recorded as added participants. For example, forecast [1,2] and
                // returned {A:[3]} give node A a selection of [3] and added [3], while node B
                // without an entry keeps [1,2].
                if (returnParticipantInfo.size() > 0) {
                    List<String> participantList = returnParticipantInfo.get(nodeId);
                    if (participantList != null) {
                        for (String participantId : participantList) {
                            selectRowList.add(participantId);
                            addAssigneeList.add(participantId);
                        }
                    } else {
                        selectRowList = defaultAssigneeList;
                    }
                } else {
                    selectRowList = defaultAssigneeList;
                }

                logger.info("selectRowList:{}", WfUtils.listToString(selectRowList, ","));
                logger.info("defaultAssigneeList:{}", WfUtils.listToString(defaultAssigneeList, ","));

                // A forecast node is listed in the next-node scene always, and in the assign-after
                // scene only if the nodeassignvalue map contains its id.
                if ((AFTERASSIGNNODE.equals(personScence) && afterNodeInfo.containsKey(nodeId)) || NEXTNODE.equals(personScence)) {
                    // 按配置决定是否默认选中预测出的人员
                    if (WfConfigurationUtil.getChoosePerson()) {
                        allNodeInfo.put(nodeId, selectRowList);
                    } else {
                        allNodeInfo.put(nodeId, new ArrayList<String>());
                    }

                    defaultNodeInfo.put(nodeId, defaultAssigneeList);
                    addNodeInfo.put(nodeId, addAssigneeList);

                    treeNodeInfo.put(nodeId, nodeName);
                    participantNodeIds.add(nodeId);
                }
            }
        }
        // An empty result in the assign-after scene sets NOPRE. Every later handler reads it to
        // switch to the empty-tree behaviour until show-all is checked.
        if (AFTERASSIGNNODE.equals(personScence) && allNodeInfo.size() == 0) {
            this.getPageCache().put(NOPRE, "true");
        }

        // The working selection, defaults and added lists are all cached before the tree exists,
        // because the simulated click below reads them.
        this.getPageCache().put(ALLNODEINFO, SerializationUtils.toJsonString(allNodeInfo));
        this.getPageCache().put(DEFAULTPARTICIPANT, SerializationUtils.toJsonString(defaultNodeInfo));
        this.getPageCache().put(ADDNODEINFO, SerializationUtils.toJsonString(addNodeInfo));
        logger.info("allNodeInfo:{}", WfUtils.mapToString(SerializationUtils.toJsonString(allNodeInfo)));

        // A root with a localized caption holds one child per listed node in forecast order, since
        // the LinkedHashMap keeps insertion order.
        TreeNode root = new TreeNode(null, ROOT, ResManager.loadKDString("下级节点", "ApprovalParticipantChoosePlugin_0",
                "bos-wf-formplugin", new Object[0]));
        TreeView treeView = (TreeView) this.getView().getControl(TREEVIEW);
        for (Map.Entry<String, String> entry : treeNodeInfo.entrySet()) {
            String nodeId = entry.getKey();
            String nodeName = entry.getValue();
            TreeNode childNode = new TreeNode(ROOT, nodeId, nodeName);
            if (modifyNodeIdList.contains(nodeId)) {
                childNode.setSuffixIconProps(setSuffixIconProps());
            }
            root.addChild(childNode);
        }
        treeView.addNode(root);
        this.getTreeModel().setRoot(root);
        root.setIsOpened(true);
        // With no listed nodes the current id and the click below use the empty string.
        String firNodeId = "";
        if (participantNodeIds.size() > 0) {
            firNodeId = participantNodeIds.get(0);
        }
        this.getTreeModel().setCurrentNodeId(firNodeId);

        // The first node is clicked directly, not from the client, so its selection and scope are
        // loaded now. If the scope lookup throws, an error with the exception message is shown and
        // the grid panels are hidden, while the tree still stays.
        TreeNodeEvent event = new TreeNodeEvent(treeView, ROOT, firNodeId);
        try {
            treeNodeClick(event);
        } catch (Exception exception){
            this.getView().showErrorNotification(String.format(
                    ResManager.loadKDString("指定参与人的“选择人员范围”异常，异常原因：%s，请联系流程管理员。", "ApprovalParticipantChoosePlugin_10",
                            "bos-wf-formplugin", new Object[0]), exception.getMessage()));
            this.getView().setVisible(false,new String[]{GRIDVIEW,FLEXPANELAP2});
        }
    }

    /**
     * Cancels the tree-list filter build whenever the tree model has a group property; the grid's
     * row filters are then supplied by setFilter.
     */
    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent treeListFilterEvent) {
        GroupProp groupProp = ((TreeListModel) treeListFilterEvent.getSource()).getGroupProp();
        if (groupProp != null) {
            treeListFilterEvent.setCancel(true);
        }
    }

    /**
     * Finds the business record for participant and scope calculations. The parent page's data
     * entity is tried first, and any failure there is only logged. Otherwise the record is looked
     * up by formid and formnum unless formid is empty or "0". The procinstId argument is not read.
     */
    private DynamicObject getDynamicObject(Long procinstId) {
        DynamicObject dynamicObject = null;
        try {
            // 优先从父页面获取单据数据
            String parentPageId = (String) this.getView().getFormShowParameter().getCustomParam("parentPageId");
            if (WfUtils.isNotEmpty(parentPageId)) {
                dynamicObject = this.getView().getViewNoPlugin(parentPageId).getModel().getDataEntity(true);
            }
        } catch (Exception e) {
            logger.info(WfUtils.getExceptionStacktrace(e));
        }
        if (null != dynamicObject) {
            return dynamicObject;
        }
        String formId = (String) this.getView().getFormShowParameter().getCustomParam(FORMID);
        if (WfUtils.isNotEmpty(formId) && !"0".equals(formId)) {
            String formNum = (String) this.getView().getFormShowParameter().getCustomParam(FORMNUM);
            dynamicObject = WfUtils.findBusinessObject(formId, formNum);
            return dynamicObject;
        }
        return null;
    }

    /**
     * Builds the user grid's filters for the current node. Enabled and non-forbidden users are
     * always required. When the node's scope is on, the grid is narrowed further using the cached
     * white, must and black lists and the added persons.
     */
    @Override
    public void setFilter(SetFilterEvent e) {

        String currentNodeId = getTreeModel().getCurrentNodeId().toString();

        String taskdefinitionkey = null;

        String personScence = (String) this.getView().getFormShowParameter().getCustomParam(PERSONSCENCE);
        String noPre = this.getPageCache().get(NOPRE);
        Boolean isShowAllNode = (Boolean) this.getModel().getValue(CHECKBOX_ISSHOWALLNODE);
        // In the empty-tree mode the grid is cleared and no filters are applied. Unboxing the
        // checkbox value requires the model to hold a non-null Boolean there.
        if (AFTERASSIGNNODE.equals(personScence) && Boolean.parseBoolean(noPre) && !isShowAllNode) {
            BillList billList = (BillList) this.getControl(BILLLISTAP);
            billList.clearData();
            return;
        }

        if (!ROOT.equals(currentNodeId)) {
            taskdefinitionkey = currentNodeId;
        } else {
            taskdefinitionkey = this.getPageCache().get(CURRENTNODEID);
        }

        // Collects ids the add-other dialog must exclude. Added and forecast participants are
        // gathered always; the scope lists only when the scope is on. The result is cached only
        // inside the scope branch.
        List<Long> addPersonScope = new ArrayList<Long>();
        List<Long> addParticipantList = new ArrayList<Long>();
        String addNodeInfoCache = getPageCache().get(ADDNODEINFO);
        if (StringUtils.isNotBlank(addNodeInfoCache)) {
            Map<String, List<String>> addNodeInfoMap = SerializationUtils.fromJsonString(addNodeInfoCache, Map.class);
            if (addNodeInfoMap.get(taskdefinitionkey) != null) {
                List<String> addNodeList = addNodeInfoMap.get(taskdefinitionkey);
                for (String userId : addNodeList) {
                    addParticipantList.add(Long.valueOf(userId));
                }
            }
            // 参与人的向上扩展人员范围
            addPersonScope.addAll(addParticipantList);
        }

        List<Long> participantList = new ArrayList<Long>();
        String defaultParticipantCache = getPageCache().get(DEFAULTPARTICIPANT);
        if (StringUtils.isNotBlank(defaultParticipantCache)) {
            Map<String, List<String>> defaultParticipant = SerializationUtils.fromJsonString(defaultParticipantCache, Map.class);
            if (defaultParticipant.get(taskdefinitionkey) != null) {
                List<String> defaultParticipantFormat = defaultParticipant.get(taskdefinitionkey);
                for (String userId : defaultParticipantFormat) {
                    participantList.add(Long.valueOf(userId));
                }
            }
            // 参与人的向上扩展人员范围
            addPersonScope.addAll(participantList);
        }

        // The enable field is compared with the character '1', matching the same filter used in
        // showAddOtherPerson.
        QFilter enableFilter = new QFilter(ENABLE, QCP.equals, '1');
        QFilter enableFilter1 = new QFilter(ISFORBIDDEN, QCP.equals, Boolean.FALSE);
        List<QFilter> filterList = new ArrayList<QFilter>();
        filterList.add(enableFilter);
        filterList.add(enableFilter1);
        Boolean isPersonRange = Boolean.FALSE;
        String isPersonRangeCache = getPageCache().get(ISPERSONRANGE);
        if (isPersonRangeCache != null) {
            Map<String, Boolean> isPersonRangeMap = SerializationUtils.fromJsonString(isPersonRangeCache, Map.class);
            if (isPersonRangeMap.get(taskdefinitionkey) != null) {
                isPersonRange = isPersonRangeMap.get(taskdefinitionkey);
            }
        }

        // The scope flag is read from the cache written by getCurrentNodeQualifiedList. A node
        // that has not had its scope loaded defaults to false, so no scope filters apply and
        // add-other is hidden.
        if (isPersonRange != null && isPersonRange) {
            Boolean allowAddPerson = Boolean.FALSE;
            String isAllowAddPersonCache = getPageCache().get(ISALLOWADDPERSON);
            if (isAllowAddPersonCache != null) {
                Map<String, Boolean> isAllowAddPersonMap = SerializationUtils.fromJsonString(isAllowAddPersonCache, Map.class);
                if (isAllowAddPersonMap.get(taskdefinitionkey) != null) {
                    allowAddPerson = isAllowAddPersonMap.get(taskdefinitionkey);
                }
            }
            // The add-other button follows the node's allow-add flag. It is re-evaluated on every
            // filter pass so it changes as the user moves between nodes.
            if (allowAddPerson) {
                // 允许添加其他人为参与人，显示添加按钮
                this.getView().setVisible(Boolean.TRUE, BTN_ADDOTHER);
            } else {
                this.getView().setVisible(Boolean.FALSE, BTN_ADDOTHER);
            }

            List<Long> whiteList = new ArrayList<Long>();
            String whiteListCache = getPageCache().get(WHITELIST);
            if (whiteListCache != null) {
                Map<String, List<String>> whiteListMap = SerializationUtils.fromJsonString(whiteListCache, Map.class);
                if (whiteListMap.get(taskdefinitionkey) != null) {
                    for (String whiteUserId : whiteListMap.get(taskdefinitionkey)) {
                        whiteList.add(Long.valueOf(whiteUserId));
                    }
                }
            }
            addPersonScope.addAll(whiteList);
            List<Long> mustList = new ArrayList<Long>();
            String mustListCache = getPageCache().get(MUSTLIST);
            if (mustListCache != null) {
                Map<String, List<String>> mustInfo = SerializationUtils.fromJsonString(mustListCache, Map.class);
                if (mustInfo.get(taskdefinitionkey) != null) {
                    for (String mustUserId : mustInfo.get(taskdefinitionkey)) {
                        mustList.add(Long.valueOf(mustUserId));
                    }
                }
            }
            addPersonScope.addAll(mustList);
            List<Long> blackList = new ArrayList<Long>();
            String blackListCache = getPageCache().get(BLACKLIST);
            if (blackListCache != null) {
                Map<String, List<String>> blackListInfo = SerializationUtils.fromJsonString(blackListCache, Map.class);
                if (blackListInfo.get(taskdefinitionkey) != null) {
                    for (String blackId : blackListInfo.get(taskdefinitionkey)) {
                        blackList.add(Long.valueOf(blackId));
                    }
                }
            }
            addPersonScope.addAll(blackList);
            this.getPageCache().put(ADDPERSONSCOPE, SerializationUtils.toJsonString(addPersonScope));
            // 汇总可选人员并移除黑名单
            List<Long> userList = new ArrayList<Long>();
            userList.addAll(participantList);
            if (addParticipantList.size() > 0) {
                userList.addAll(addParticipantList);
            }
            if (whiteList.size() > 0) {
                userList.addAll(whiteList);
            }

            if (mustList.size() > 0) {
                userList.addAll(mustList);
            }
            // Persons added through the dialog are cached under the bare node id as a JSON list of
            // numbers, as written by choosePerson.
            String currentAddPerson = this.getPageCache().get(taskdefinitionkey);
            if (StringUtils.isNotBlank(currentAddPerson)) {
                List<Long> addPersonList = SerializationUtils.fromJsonString(currentAddPerson, List.class);
                userList.addAll(addPersonList);

            }
            if (blackList.size() > 0) {
                userList.removeAll(blackList);
            }

            // With a whitelist the grid shows only the candidate users. For example, white [1,2]
            // and black [2] give an in-filter on [1]. Without a whitelist but with a blacklist,
            // only the blacklisted ids are excluded.
            if (userList.size() > 0 && whiteList.size() > 0) {
                QFilter existFilter = new QFilter(IDVARIABLE, QCP.in, userList);
                filterList.add(existFilter);
            } else if (blackList.size() > 0) {
                QFilter notExistFilter = new QFilter(IDVARIABLE, QCP.not_in, blackList);
                filterList.add(notExistFilter);
            }

            Boolean personScopeHasDataFlag = Boolean.FALSE;
            String personScopeHasDataCache = getPageCache().get(PERSONSCOPEHASDATA);
            if (personScopeHasDataCache != null) {
                Map<String, Boolean> personScopeHasDataMap = SerializationUtils.fromJsonString(personScopeHasDataCache, Map.class);
                if (personScopeHasDataMap.get(taskdefinitionkey) != null) {
                    personScopeHasDataFlag = personScopeHasDataMap.get(taskdefinitionkey);
                }
            }
            // If the scope reports data but no candidate survived, the in-filter gets a
            // one-element list holding -1000. If candidates exist, the scope has data and there is
            // no whitelist, the grid is limited to them; this may add a second in-filter on top of
            // the one above.
            if (userList.isEmpty() && personScopeHasDataFlag) {
                userList.add(-1000L);
                QFilter existFilter = new QFilter(IDVARIABLE, QCP.in, userList);
                filterList.add(existFilter);
            } else if (userList.size() > 0 && personScopeHasDataFlag && whiteList.size() == 0) {
                QFilter existFilter = new QFilter(IDVARIABLE, QCP.in, userList);
                filterList.add(existFilter);
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, BTN_ADDOTHER);

        }
        // Replaces the grid's custom filters with the list built here, so filters from an earlier
        // node do not carry over.
        e.setCustomQFilters(filterList);

        // 将焦点转移到当前节点
        if (ROOT.equals(currentNodeId)) {
            TreeNode root = this.getTreeModel().getRoot();
            TreeNode currNode = root.getTreeNode(taskdefinitionkey, 3);
            TreeView newtreeView = treeListView.getTreeView();
            newtreeView.focusNode(currNode);
        }

    }

    /**
     * Returns the node's stored selection after applying its scope, so must users are added and
     * blacklisted ones removed in that same list. A node with no entry gets a freshly computed
     * participant list instead.
     */
    private List<String> getSelectRow(String currentNodeId, Map<String, List<String>> allNodeInfo) {
        List<String> selectRow = new ArrayList<String>();
        if (allNodeInfo.get(currentNodeId) != null) {
            selectRow = allNodeInfo.get(currentNodeId);
            getCurrentNodeQualifiedList(currentNodeId, selectRow, Boolean.TRUE);
        } else {
            selectRow = getParticipantList(currentNodeId, Boolean.TRUE);
        }
        return selectRow;
    }

    /**
     * Loads a node's selection into the grid and the selected-items panel, and stores it back as
     * the working selection. Recording the node as visited here is what stops
     * getParticipantRuleInfo from recomputing it at confirm time.
     */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        String currentNodeId = (String) evt.getNodeId();
        List<String> selectedNodeIdList = new ArrayList<String>();
        String selectNodeIdCache = getPageCache().get(SELECTEDNODEIDS);
        if (selectNodeIdCache != null) {
            selectedNodeIdList = SerializationUtils.fromJsonString(selectNodeIdCache, List.class);
        }

        if (!selectedNodeIdList.contains(currentNodeId)) {
            selectedNodeIdList.add(currentNodeId);
        }
        this.getPageCache().put(SELECTEDNODEIDS, SerializationUtils.toJsonString(selectedNodeIdList));
        ListSelectedRowCollection listSelectedRowCollection =
                ((ListShowParameter) this.getView().getFormShowParameter()).getListSelectedRowCollection();

        // The shared selected-row collection and the grid selection are cleared before the node's
        // users are added, so rows from the previously shown node do not remain selected.
        listSelectedRowCollection.clear();
        BillList billList = (BillList) this.getControl(BILLLISTAP);
        billList.clearSelection();

        F7SelectedList f7SelectedList = (F7SelectedList) this.getControl(F7SELECTEDLISTAP);
        // An empty item list is passed to the selected-items panel before it is filled again in
        // the loop below.
        f7SelectedList.addItems(new ArrayList<ValueTextItem>());

        String allNodeInfoCache = this.getPageCache().get(ALLNODEINFO);
        if (StringUtils.isNotBlank(allNodeInfoCache)) {
            Map<String, List<String>> allNodeInfo = SerializationUtils.fromJsonString(allNodeInfoCache, Map.class);
            List<String> selectRow = getSelectRow(currentNodeId, allNodeInfo);
            // Compares the previously shown node, still held in CURSELECTEDNODEID, against its
            // defaults and updates its modified icon. This must run before the new node id is
            // cached at the end of this method.
            setModifyNode(allNodeInfo,false);
            // At most the configured maximum of users are shown. For example, 120 selected with a
            // limit of 100 shows the first 100 and a notification. The full list of 120 is still
            // cached at the end, and confirm enforces the limit separately.
            int maxSize= selectRow.size();
            int configPersonMaxSize = WfConfigurationUtil.getConfigChoosePersonSize();
            if (selectRow.size() > configPersonMaxSize){
                maxSize = configPersonMaxSize;
                this.getView().showErrorNotification(String.format(
                        ResManager.loadKDString("初始化“已选中人员”超过最大值，仅显示选中的前%s人，请确认配置是否合理或联系流程管理员调整最大值。",
                                "ApprovalParticipantChoosePlugin_16",
                                "bos-wf-formplugin", new Object[0]),maxSize));
            }

            logger.info("selectRow:{}", WfUtils.listToString(selectRow, ","));
            ArrayList<ValueTextItem> valueTextItems = new ArrayList<>(selectRow.size());
            for (int i = 0; i < maxSize; i++) {
                String userId = selectRow.get(i);
                ListSelectedRow newListSelectedRow = new ListSelectedRow();
                // Blank ids are skipped. Each non-blank id must parse as a long and triggers a
                // user-name lookup for the panel label.
                if (StringUtils.isNotBlank(userId)) {
                    Long formatUserId = Long.valueOf(userId);
                    newListSelectedRow.setPrimaryKeyValue(formatUserId);
                    newListSelectedRow.setSelected(true);
                    listSelectedRowCollection.add(newListSelectedRow);

                    Map<String, Object> userInfo = UserServiceHelper.getUserInfoByID(formatUserId);
                    String userName = (String) userInfo.get(NAMEVARIABLE);
                    valueTextItems.add(new ValueTextItem(newListSelectedRow.toString(), userName));
                    // The panel receives the growing item list on each iteration, so after the
                    // last user it holds every label shown.
                    f7SelectedList.addItems(valueTextItems);
                }
            }
            billList.putSelectedRows(listSelectedRowCollection);
            // The scope-adjusted list replaces the node's working selection, so must users appear
            // selected even if they were removed before.
            allNodeInfo.put(currentNodeId, selectRow);
            logger.info("after allNodeInfo :{}", WfUtils.mapToString(allNodeInfo));
            this.getPageCache().put(ALLNODEINFO, SerializationUtils.toJsonString(allNodeInfo));
        }
        this.getPageCache().put(CURSELECTEDNODEID, currentNodeId);
    }

    /**
     *
     * @param allNodeInfo 预测的结果
     * @param isAll 是否对所有节点重新比较，否则只比较当前选中的节点
     * @return 修改过的节点id
     */

    private List<String> setModifyNode(Map<String, List<String>> allNodeInfo, Boolean isAll) {
        // Reloads the cached modified-node list, re-checks either every node in the map or only
        // the previously shown node, toggles tree icons for the ones that changed state, and
        // caches the result.
        List<String> modifyNodeIdList = new ArrayList<String>();
        String modifyNodeIdCache = this.getPageCache().get(MODIFYNODEIDS);
        if (modifyNodeIdCache != null) {
            modifyNodeIdList = SerializationUtils.fromJsonString(modifyNodeIdCache, List.class);
        }
        String curSelectedNodeId = "";
        List<String> oldNodeUserList = new ArrayList<String>();
        if (isAll) {
            for (Map.Entry<String, List<String>> entry : allNodeInfo.entrySet()) { // 遍历map中的键
                oldNodeUserList = entry.getValue();
                curSelectedNodeId = entry.getKey();
                getmodifyNodeIdList(curSelectedNodeId, oldNodeUserList, modifyNodeIdList);
            }
        } else {
            // With isAll false only the previous node is checked. On the first click nothing is
            // cached yet, so nothing is compared.
            curSelectedNodeId = getPageCache().get(CURSELECTEDNODEID);
            if (StringUtils.isNotEmpty(curSelectedNodeId)) {
                oldNodeUserList = allNodeInfo.get(curSelectedNodeId);
                getmodifyNodeIdList(curSelectedNodeId, oldNodeUserList, modifyNodeIdList);
            }
        }
        this.getPageCache().put(MODIFYNODEIDS, SerializationUtils.toJsonString(modifyNodeIdList));
        return modifyNodeIdList;
    }

    /**
     * Marks a node as modified when its selection differs from the defaults as a set, or when it
     * has a selection but no default entry. For example, defaults [1,2] with selection [2,1,1] is
     * unchanged, while [1] is modified. A null selection never counts as modified.
     */
    private void getmodifyNodeIdList(String curSelectedNodeId, List<String> oldNodeUserList, List<String> modifyNodeIdList) {
        Boolean isModify = false;
        List<String> defaultPersonList = new ArrayList<String>();
        String defaultparticipantCache = this.getPageCache().get(DEFAULTPARTICIPANT);
        if (StringUtils.isNotEmpty(defaultparticipantCache)) {
            Map<String, List<String>> defaultParticipant = SerializationUtils.fromJsonString(defaultparticipantCache, Map.class);
            defaultPersonList = defaultParticipant.get(curSelectedNodeId);
        }
        if ((oldNodeUserList != null) && (defaultPersonList != null && !new HashSet<String>(defaultPersonList).equals(new HashSet<String>(oldNodeUserList))
                || (oldNodeUserList != null && defaultPersonList == null))) {
            isModify = true;
        }
        // The icon and list change only when the state flips, so repeated checks of a node in the
        // same state send no tree updates.
        if (isModify && !modifyNodeIdList.contains(curSelectedNodeId)) {
            this.setModifyNodeIcon(true, curSelectedNodeId);
            modifyNodeIdList.add(curSelectedNodeId);
        } else if (!isModify && modifyNodeIdList.contains(curSelectedNodeId)) {
            this.setModifyNodeIcon(false, curSelectedNodeId);
            modifyNodeIdList.remove(curSelectedNodeId);
        }
    }

    /**
     * Sends a partial update for one tree node. An empty SuffixIconProps replaces the modified
     * icon, so the node shows no suffix.
     */
    private void setModifyNodeIcon(boolean isAddIcon, String curSelectedNodeId) {

        TreeView treeView = (TreeView) this.getView().getControl(TREEVIEW);

        List<TreeNodePartialVariables> nodes = new ArrayList<TreeNodePartialVariables>();
        TreeNodePartialVariables treeNodePartialVariables = new TreeNodePartialVariables();
        treeNodePartialVariables.setId(curSelectedNodeId);
        if (isAddIcon) {
            treeNodePartialVariables.setSuffixIconProps(setSuffixIconProps());
        } else {
            treeNodePartialVariables.setSuffixIconProps(new SuffixIconProps());
        }
        nodes.add(treeNodePartialVariables);
        treeView.updateNodeProps(nodes);
    }

    /**
     * Builds the non-clickable suffix icon named hasmodify, with a fixed colour, the icon id
     * icon-modify and a localized description from key ApprovalParticipantChoosePlugin_19.
     */
    private SuffixIconProps setSuffixIconProps() {
        SuffixIconProps suffixIconProps = new SuffixIconProps();
        suffixIconProps.setSuffixIconCanClick(false);// 设置后缀Icon不可点击

        suffixIconProps.setSuffixIconShowType(1);// 设置后缀Icon显示方式
        List<SuffixIcon> suffixIcons = new ArrayList<>();
        SuffixIcon suffixIcon = new SuffixIcon();
        suffixIcon.setName("hasmodify");// 设置名称
        suffixIcon.setDesc(ResManager.loadKDString("已修改", "ApprovalParticipantChoosePlugin_19","bos-wf-formplugin", new Object[]{}));
        suffixIcon.setColor("#26B175");
        suffixIcon.setId("icon-modify");// 设置字体图标id
        suffixIcons.add(suffixIcon);
        suffixIconProps.setSuffixIcons(suffixIcons);
        return suffixIconProps;
    }

    /**
     * Computes a node's participants through the runtime service. The business record is
     * serialized to JSON including non-database properties and default values so the calculation
     * sees the full record. Without a record, null is passed as the data entity. Ids come back as
     * strings.
     */
    private List<String> getCurrentNodeUserList(String currentNodeId) {
        String formId = (String) this.getView().getFormShowParameter().getCustomParam(FORMID);
        Long processInstanceId = (Long) this.getView().getFormShowParameter().getCustomParam(PROCESSINSTANCEID);
        Long processDefinitionId = (Long) this.getView().getFormShowParameter().getCustomParam(PROCESSDEFINITIONID);
        String taskId = (String) this.getView().getFormShowParameter().getCustomParam("taskid");
        String formNum = (String) this.getView().getFormShowParameter().getCustomParam(FORMNUM);
        String dataEntity = null;
        DynamicObject dynamicObject = getDynamicObject(processInstanceId);
        if (null != dynamicObject) {
            DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(dynamicObject.getDynamicObjectType());
            binder.setOnlyDbProperty(false);
            binder.setSerializeDefaultValue(true);
            DcJsonSerializer jser = new DcJsonSerializer(binder);
            dataEntity = jser.serializeToString(dynamicObject, null);
        }
        RuntimeService runtimeService = WfUtils.getWfService().getRuntimeService();
        List<Long> defaultParticipant =
                runtimeService.getParticipantByInstanceFirst(taskId, currentNodeId, formId, formNum, processDefinitionId,
                        processInstanceId, dataEntity);

        List<String> userList = new ArrayList<>(defaultParticipant.size());
        for (Long userId : defaultParticipant) {
            userList.add(String.valueOf(userId));
        }
        return userList;
    }

    /**
     * Works out a node's participants. With show-all off, cached defaults are used if present;
     * otherwise, or with show-all on, they are computed. The result is then adjusted by the node's
     * scope, unless the parent supplied a list for this node, which is returned as is.
     */
    private List<String> getParticipantList(String currentNodeId, Boolean isChangeParticitantCache) {

        // If the checkbox value cannot be read, the method proceeds as if show-all were on and
        // computes participants.
        Boolean isShowAllNode = true;
        try {
            isShowAllNode = (Boolean) this.getModel().getValue(CHECKBOX_ISSHOWALLNODE);
        } catch (Exception exception) {
            logger.info(exception.getMessage());
        }

        List<String> userList = new ArrayList<String>();
        // With show-all off and no defaults cache at all, the list stays empty and no calculation
        // runs.
        if (!isShowAllNode) {
            String defualtParticipantCache = this.getPageCache().get(DEFAULTPARTICIPANT);
            if (defualtParticipantCache != null) {
                Map<String, List<String>> defualtParticipantMap =
                        SerializationUtils.fromJsonString(defualtParticipantCache, Map.class);
                if (defualtParticipantMap.get(currentNodeId) != null) {
                    userList = defualtParticipantMap.get(currentNodeId);
                } else {
                    userList = getCurrentNodeUserList(currentNodeId);
                }
            }
        } else {
            userList = getCurrentNodeUserList(currentNodeId);
        }

        String operateParticipantCache = this.getPageCache().get(OPERATEDEFAULTPARTICIPANT);
        List<String> currentNodeCacheList = new ArrayList<String>();
        if (operateParticipantCache != null) {
            currentNodeCacheList = SerializationUtils.fromJsonString(operateParticipantCache, List.class);
            if (currentNodeCacheList == null) {
                currentNodeCacheList = new ArrayList<String>();
            }
        }

        // 防止重复设置页面缓存
        if ((isChangeParticitantCache != null && isChangeParticitantCache) && !currentNodeCacheList.contains(currentNodeId)
                && isShowAllNode) {
            currentNodeCacheList.add(currentNodeId);
            this.getPageCache().put(OPERATEDEFAULTPARTICIPANT, SerializationUtils.toJsonString(currentNodeCacheList));

            String defualtParticipantCache = this.getPageCache().get(DEFAULTPARTICIPANT);
            Map<String, List<String>> defualtParticipantMap = new HashMap<String, List<String>>();
            if (defualtParticipantCache != null) {
                defualtParticipantMap = SerializationUtils.fromJsonString(defualtParticipantCache, Map.class);
                if (defualtParticipantMap.get(currentNodeId) != null) {
                    List<String> defaultParticipantList = defualtParticipantMap.get(currentNodeId);
                    for (String userId : userList) {
                        if (defaultParticipantList.isEmpty() || !defaultParticipantList.contains(userId)) {
                            defaultParticipantList.add(userId);
                        }
                    }
                    defualtParticipantMap.put(currentNodeId, defaultParticipantList);
                } else {
                    defualtParticipantMap.put(currentNodeId, userList);
                }
            } else if (currentNodeCacheList != null && currentNodeCacheList.size() > 0) {
                defualtParticipantMap.put(currentNodeId, userList);
            }
            this.getPageCache().put(DEFAULTPARTICIPANT, SerializationUtils.toJsonString(defualtParticipantMap));
        }
        // Must users are added to and blacklisted users removed from userList in place, using
        // cached lists or the scope loaded on first use.
        getCurrentNodeQualifiedList(currentNodeId, userList, isChangeParticitantCache);

        // A parent-supplied list for this node is returned untouched, so the scope adjustment
        // above does not apply to it, although its side effects on the cache remain.
        String participantVariable = (String) this.getView().getFormShowParameter().getCustomParam(RETURNPARTICIPANTVARIABLE);
        if (StringUtils.isNotBlank(participantVariable) && participantVariable.length() > 0) {
            Map<String, List<String>> participantInfo =
                    (Map<String, List<String>>) SerializationUtils.fromJsonString(participantVariable, Map.class);
            if (participantInfo.get(currentNodeId) != null) {
                return participantInfo.get(currentNodeId);
            }
        }
        return userList;
    }

    /**
     * 获取当前节点的后续节点中配置为可指定的节点
     * 
     * @param processInstanceId
     *            流程实例ID
     * @param processDefinitionId
     *            流程定义id
     * @param schemeId
     *            方案id
     * @return 节点id与节点名称，未配置指定节点时为null
     */
    private Map<String, String> getAfterNodes(Long processInstanceId, Long processDefinitionId, Long schemeId) {
        // Lists the assignable follow nodes for the show-all view. Follow nodes are taken from the
        // model, filtered to ids in the nodeassignvalue map, and named in the current language.
        BpmnModel bpmnModel = getBpmnModel();
        String taskDefinitionKey = (String) this.getView().getFormShowParameter().getCustomParam(TASKDEFINITIONKEY);

        // Follow nodes are read from the model loaded by getBpmnModel, starting from the
        // taskdefinitionkey custom parameter.
        List<FlowElement> afterAllNodes = BpmnModelUtil.getFollowNodes(bpmnModel, taskDefinitionKey);

        String assignNodeParam = (String) this.getView().getFormShowParameter().getCustomParam(NODEASSIGNVALUE);
        Map<String, String> assignNode = new HashMap<String, String>();
        if (assignNodeParam != null) {
            assignNode = SerializationUtils.fromJsonString(assignNodeParam, Map.class);
            Map<String, String> afterNodeMap = new LinkedHashMap<String, String>(assignNode.size());

            // Localized names come from the process instance when one exists and from the scheme
            // otherwise. With neither id usable, the empty JSON object leaves the model names
            // unchanged.
            JSONObject multiLangDatas = new JSONObject();
            if (processInstanceId != null && processInstanceId != 0) {
                multiLangDatas = BpmnModelUtil.getMultiLangDatas(processInstanceId);
            } else if (schemeId != null && schemeId != 0) {
                multiLangDatas = BpmnModelUtil.getMultiLangDatasBySchemeId(schemeId);
            }

            for (FlowElement flowElement : afterAllNodes) {

                String elementId = flowElement.getId();
                String eleementName = flowElement.getName();
                String multiKey = BpmnModelUtil.getActivityNameMultiKey(elementId);
                ILocaleString elementNameMultil = BpmnModelUtil.getMultiLangFieldValue(multiLangDatas, multiKey, eleementName);
                if (elementNameMultil != null) {
                    eleementName = elementNameMultil.getLocaleValue();
                }
                // Result order follows the model's follow-node order, not the assign map. For
                // example, follow nodes [B,A,C] with assign keys {A,B} give B then A.
                if (assignNode.containsKey(elementId)) {
                    afterNodeMap.put(elementId, eleementName);
                }
            }
            return afterNodeMap;
        } else {
            this.getView().showTipNotification(
                    ResManager.loadKDString("指定节点配置的节点为空。", "ApprovalParticipantChoosePlugin_6", "bos-wf-formplugin", new Object[0]));
            return null;
        }

    }

    /**
     * Reacts only to the show-all checkbox. It writes the new value back to the model, then
     * rebuilds the tree to match.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        if (CHECKBOX_ISSHOWALLNODE.equals(propertyName)) {
            ChangeData[] changeData = e.getChangeSet();
            Boolean isShowAllNode = (Boolean) changeData[0].getNewValue();
            this.getModel().setValue(CHECKBOX_ISSHOWALLNODE, isShowAllNode);
            refreshTreeByShowAllNode(isShowAllNode);
        }
    }

    /**
     * 根据isShowAllNode值更新树节点
     * 
     * @param isShowAllNode
     *            是否显示全部可指定节点
     */

    private void refreshTreeByShowAllNode(Boolean isShowAllNode) {
        // Rebuilds the tree for the show-all state and then asks the client to click the first
        // node, so treeNodeClick reloads the selection for the new tree.
        Long processDefinitionId = (Long)this.getView().getFormShowParameter().getCustomParam(PROCESSDEFINITIONID);
        Long processInstanceId = (Long)this.getView().getFormShowParameter().getCustomParam(PROCESSINSTANCEID);
        Long schemeId = (Long)this.getView().getFormShowParameter().getCustomParam(SCHEMDID);
        TreeView treeView = (TreeView) this.getView().getControl(TREEVIEW);
        String personScence = (String)this.getView().getFormShowParameter().getCustomParam(PERSONSCENCE);

        TreeNode root = new TreeNode(null, ROOT,
                ResManager.loadKDString("下级节点", "ApprovalParticipantChoosePlugin_0", "bos-wf-formplugin", new Object[0]));
        Map<String, String> treeNodeInfo = new LinkedHashMap<String, String>();
        List<String> participantNodeIds = new ArrayList<String>();
        // In the empty-tree mode the tree is replaced by an empty root and the root is clicked
        // with an empty node id. The tip panel is shown and add-other hidden, mirroring
        // afterCreateNewData.
        if (Boolean.parseBoolean(getPageCache().get(NOPRE)) && !isShowAllNode) {
            TreeNode node = null;
            treeView.updateNode(root);
            treeView.focusNode(node);
            treeView.treeNodeClick(ROOT, "");
            this.setTipsValue(Boolean.TRUE);
            this.getView().setVisible(Boolean.FALSE, BTN_ADDOTHER);
            return;
        }

        this.setTipsValue(Boolean.FALSE);
        // Show-all lists the assignable follow nodes from the model; otherwise the forecast is
        // fetched again through getTaskInfo. Either way, node ids are collected in display order.
        if (isShowAllNode) {
            // 显示后续全部可指定节点
            Map<String, String> afterNodeMap = getAfterNodes(processInstanceId, processDefinitionId, schemeId);
            if (afterNodeMap != null && afterNodeMap.size() > 0) {
                for (Map.Entry<String, String> nodeInfo : afterNodeMap.entrySet()) {
                    String taskNum = nodeInfo.getKey();
                    String taskName = nodeInfo.getValue();
                    treeNodeInfo.put(taskNum, taskName);
                    participantNodeIds.add(taskNum);
                }
            }
        } else {
            getTaskInfo(processInstanceId, processDefinitionId, personScence, treeNodeInfo, participantNodeIds);
        }
        // Nodes the cache marks as modified keep their icon in the rebuilt tree, so earlier edits
        // remain visible after toggling.
        List<String> modifyNodeIdList = new ArrayList<String>();
        String modifyNodeIdCache = this.getPageCache().get(MODIFYNODEIDS);
        if (modifyNodeIdCache != null) {
            modifyNodeIdList = SerializationUtils.fromJsonString(modifyNodeIdCache, List.class);
        }
        for (Map.Entry<String, String> entry : treeNodeInfo.entrySet()) {
            String nodeId = entry.getKey();
            String nodeName = entry.getValue();
            TreeNode childNode = new TreeNode(ROOT, nodeId, nodeName);
            if (modifyNodeIdList.contains(nodeId)) {
                childNode.setSuffixIconProps(setSuffixIconProps());
            }
            root.addChild(childNode);
        }
        // The old root is updated and the new one added, then set on the tree model, which later
        // handlers read for the current node and for confirmation.
        treeView.updateNode(root);
        treeView.addNode(root);
        this.getTreeModel().setRoot(root);
        root.setIsOpened(true);
        String firNodeId = "";
        if (participantNodeIds.size() > 0) {
            firNodeId = participantNodeIds.get(0);
        }
        this.getTreeModel().setCurrentNodeId(firNodeId);
        List<TreeNode> childrenNodes = getTreeModel().getRoot().getChildren();

        // With no children a blank node is focused instead. The client click then goes to the
        // first node id, or to the empty string when the tree is empty.
        treeView.focusNode(WfUtils.isEmptyForCollection(childrenNodes) ? new TreeNode() : childrenNodes.get(0));
        treeView.treeNodeClick(ROOT, firNodeId);

    }

    /**
     * 根据预测结果获取下级节点信息
     * 
     * @param processInstanceId
     *            流程ID
     * @param processDefinitionId
     *            流程定义ID
     * @param personScence
     *            选人场景
     * @param treeNodeInfo
     *            下级节点信息
     * @param participantNodeIds
     *            下级节点id
     */
    public void getTaskInfo(Long processInstanceId, Long processDefinitionId, String personScence, Map<String, String> treeNodeInfo,
            List<String> participantNodeIds) {
        // Fills the given map and list with forecast audit nodes. In the assign-after scene a node
        // needs an entry in nodeassignvalue; in the next-node scene every audit node is added.
        // Other scene values add nothing.
        List<IPreComputorRecordItem> afterNodeList = getFollowPrecomputation(processDefinitionId, processInstanceId, personScence);
        for (IPreComputorRecordItem iPreComputorRecordItem : afterNodeList) {
            String nodeType = iPreComputorRecordItem.getNodeType();
            if (WfUtils.isAuditTypeNode(nodeType)) {
                String nodeNum = iPreComputorRecordItem.getNodeId();
                String nodeName = iPreComputorRecordItem.getNodeName().getLocaleValue();
                if (personScence.equals(AFTERASSIGNNODE)) {
                    String nodeAssignValue = (String) this.getView().getFormShowParameter().getCustomParam(NODEASSIGNVALUE);
                    if (StringUtils.isNotBlank(nodeAssignValue)) {
                        Map<String, String> map = SerializationUtils.fromJsonString(nodeAssignValue, Map.class);
                        // 包含则添加到下级节点
                        if (map.containsKey(nodeNum)) {
                            treeNodeInfo.put(nodeNum, nodeName);
                            participantNodeIds.add(nodeNum);
                        }
                    }
                } else if (personScence.equals(NEXTNODE)) {
                    treeNodeInfo.put(nodeNum, nodeName);
                    participantNodeIds.add(nodeNum);
                }
            }
        }
    }

    /**
     * Row clicks replace the current node's selection with the grid's selected rows.
     */
    @Override
    public void listRowClick(ListRowClickEvent evt) {
        clickRow(evt);

    }

    /**
     * Syncs the working selection of the resolved node with the grid's selected rows. An existing
     * list is emptied and refilled without duplicates or blacklisted users. A node without a list
     * gets one with every selected row. Nothing happens when the cache is missing.
     */
    private void clickRow(ListRowClickEvent evt) {
        ListSelectedRowCollection listSelectedRowCollection = evt.getListSelectedRowCollection();
        String currentNodeId = getTreeModel().getCurrentNodeId().toString();
        String taskdefinitionkey = null;
        if (ROOT.equals(currentNodeId)) {
            taskdefinitionkey = this.getPageCache().get(CURRENTNODEID);
        } else {
            taskdefinitionkey = currentNodeId;
        }
        String allNodeInfoCache = this.getPageCache().get(ALLNODEINFO);
        if (allNodeInfoCache != null) {
            Map<String, List<String>> allNodeInfo = SerializationUtils.fromJsonString(allNodeInfoCache, Map.class);
            if (allNodeInfo.get(taskdefinitionkey) != null) {
                String blackListCache = this.getPageCache().get(BLACKLIST);
                Map<String, List<String>> blackParticipantMap = new HashMap<String, List<String>>();
                List<Long> blackList = new ArrayList<Long>();
                if (blackListCache != null) {
                    blackParticipantMap = SerializationUtils.fromJsonString(blackListCache, Map.class);
                    if (blackParticipantMap.get(taskdefinitionkey) != null) {
                        for (String blackUserId : blackParticipantMap.get(taskdefinitionkey)) {
                            blackList.add(Long.valueOf(blackUserId));
                        }
                    }
                }
                List<String> rowPkLis = allNodeInfo.get(taskdefinitionkey);
                // The grid selection is treated as the node's complete new state, so clearing
                // first drops users who were deselected.
                rowPkLis.clear();
                for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
                    String selecPKValue = String.valueOf(listSelectedRow.getPrimaryKeyValue());
                    // The blacklist holds Long values and is matched against the row's primary key
                    // object, while the stored list holds the string form of the same key.
                    if (!rowPkLis.contains(selecPKValue) && !(blackList.contains(listSelectedRow.getPrimaryKeyValue()))) {
                        rowPkLis.add(selecPKValue);
                    }
                }
            } else {
                List<String> rowPkList = new ArrayList<String>();
                for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
                    String selecPKValue = String.valueOf(listSelectedRow.getPrimaryKeyValue());
                    rowPkList.add(selecPKValue);
                }
                allNodeInfo.put(taskdefinitionkey, rowPkList);
            }
            this.getPageCache().put(ALLNODEINFO, SerializationUtils.toJsonString(allNodeInfo));
        }
    }

    /**
     * Cancels every grid hyperlink click, so clicking a user link opens nothing.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        args.setCancel(true);

    }

    /**
     * Dispatches the three registered buttons by control key; any other key is ignored.
     */
    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case BTN_ADDOTHER:
                this.showAddOtherPerson();
                break;
            case BTNOK:
                this.confirmChoosePerson(false);
                break;
            case BTN_NEXTSTEP:
                this.confirmChoosePersonForNextStep(false);
                break;
            default:
                break;
        }
    }

    /**
     * 获取参与人策略
     * 
     * @param bpmnModel
     *            模型Model对象
     * @param treeNodeInfo
     *            下一步节点信息
     * @param allNodeInfo
     *            已选下一步节点的人员
     * @return 参与人策略规则
     */
    private Map<String, Map<String, Boolean>> getParticipantRuleInfo(BpmnModel bpmnModel, Map<String, String> treeNodeInfo,
            Map<String, List<String>> allNodeInfo) {
        // Builds each node's participant strategy flags. When the choose-person setting is on, it
        // first recomputes participants for nodes the user never opened and stores them in the
        // working selection and the cache.
        Map<String, Map<String, Boolean>> participantRuleInfo = new HashMap<String, Map<String, Boolean>>();
        List<String> selectedNodeIdList = new ArrayList<String>();
        String selectedNodeIdsCache = this.getPageCache().get(SELECTEDNODEIDS);
        if (selectedNodeIdsCache != null) {
            selectedNodeIdList = SerializationUtils.fromJsonString(selectedNodeIdsCache, List.class);
        }

        boolean choosePerson = WfConfigurationUtil.getChoosePerson();
        for (Map.Entry<String, String> treeNode : treeNodeInfo.entrySet()) {
            String treeNodeId = treeNode.getKey();
            // 未点击过的节点重新计算参与人
            if (choosePerson && (allNodeInfo.get(treeNodeId) == null || !selectedNodeIdList.contains(treeNodeId))) {
                List<String> queryListInfo = getParticipantList(treeNodeId, Boolean.TRUE);
                allNodeInfo.put(treeNodeId, queryListInfo);
                this.getPageCache().put(ALLNODEINFO, SerializationUtils.toJsonString(allNodeInfo));
            }
            // Each tree node id is expected to resolve to a UserTask in the model, because the
            // element is cast without a type check.
            UserTask userTask = (UserTask) bpmnModel.getFlowElement(treeNodeId);
            Map<String, Boolean> personAssignMap = new HashMap<String, Boolean>();
            String taskType = userTask.getType();
            // Only the two task types compared here get an entry. Other node types have no entry,
            // so checkParticipantRul skips them.
            if ("AuditTask".equalsIgnoreCase(taskType)
                    || "YunzhijiaTask".equalsIgnoreCase(taskType)) {
                AuditTask auditTask = (AuditTask) userTask;
                ParticipantStrategy participantStrategy = auditTask.getParticipantStrategy();

                if (participantStrategy != null) {
                    Boolean isSinglePersonAssign = participantStrategy.isSingleParticipant();
                    personAssignMap.put(SINGLEASSIGN, isSinglePersonAssign);
                    // When the node is skipped for lack of participants, the empty-participant
                    // rule is forced to false, so an empty selection is accepted for it.
                    boolean isSkipNodeWithoutPart = auditTask.getParticipant().isSkipNodeWithoutPart();
                    // 无参与人时跳过节点，则不校验参与人为空
                    if (!isSkipNodeWithoutPart) {
                        Boolean isEmptyparticipant = participantStrategy.isEmptyParticipant();
                        personAssignMap.put(EMPTYASSIGN, isEmptyparticipant);
                    } else {
                        personAssignMap.put(EMPTYASSIGN, Boolean.FALSE);
                    }
                }
                // A node whose strategy is null still gets an empty flag map, which
                // checkParticipantRul treats as having no rules.
                participantRuleInfo.put(treeNodeId, personAssignMap);
            }
        }
        return participantRuleInfo;
    }

    /**
     * 对当前树、参与人、前后端回现数据做对比
     * 
     * @param treeNodeInfo
     *            树信息
     * @param allNodeInfo
     *            已选参与人信息
     * @param finalNodeIfo
     *            最终每个节点上对应的参与人信息
     */
    public void saveDiffInfo(Map<String, String> treeNodeInfo, Map<String, List<String>> allNodeInfo, Map<String, List<String>> finalNodeIfo) {
        // Builds the returned per-node selections. For an existing instance whose current node is
        // not a UserTask, every tree node with a selection is returned. Otherwise only nodes that
        // differ from their defaults, have a selection but no default, or have both lists empty
        // are returned.
        String currentNodeType = (String) this.getView().getFormShowParameter().getCustomParam("nodetype");
        Long processInstanceId = (Long) this.getView().getFormShowParameter().getCustomParam(PROCESSINSTANCEID);
        if (processInstanceId != null && !"UserTask".equals(currentNodeType)) {
            for (Map.Entry<String, String> finalNode : treeNodeInfo.entrySet()) {
                String finalNodekey = finalNode.getKey();
                if (allNodeInfo.get(finalNodekey) != null) {
                    List<String> tempUserList = allNodeInfo.get(finalNodekey);
                    finalNodeIfo.put(finalNodekey, tempUserList);
                }
            }
        } else {
            String defaultPariticipantCache = this.getPageCache().get(DEFAULTPARTICIPANT);
            if (defaultPariticipantCache != null) {
                Map<String, List<String>> defaultPariticipant =
                        SerializationUtils.fromJsonString(defaultPariticipantCache, Map.class);

                for (Map.Entry<String, String> finalNode : treeNodeInfo.entrySet()) {
                    String finalNodekey = finalNode.getKey();
                    if (allNodeInfo.get(finalNodekey) != null) {
                        List<String> tempUserList = allNodeInfo.get(finalNodekey);
                        List<String> defaultUserList = defaultPariticipant.get(finalNodekey);
                        // A node is returned when its selection differs in size, content or order
                        // from the defaults. For example, defaults [1,2] with selection [2,1] is
                        // returned because the lists are not equal, while [1,2] with [1,2] is left
                        // out.
                        if (defaultUserList != null && (defaultUserList.size() != tempUserList.size()
                                || !tempUserList.containsAll(defaultUserList) || !defaultUserList.equals(tempUserList))) {
                            finalNodeIfo.put(finalNodekey, tempUserList);
                        } else if (defaultUserList == null && tempUserList.size() > 0) {
                            finalNodeIfo.put(finalNodekey, tempUserList);
                        } else if (CollectionUtil.isEmpty(tempUserList) && CollectionUtil.isEmpty(defaultUserList)) {
                            finalNodeIfo.put(finalNodekey, new ArrayList<String>());
                        }
                    }
                }
            }
        }
        // Drops selections for nodes not in the current tree, such as nodes left over after
        // toggling show-all. If no entry matches, the map is left as it was.
        if (allNodeInfo != null && allNodeInfo.size() > 0) {
            Map<String, List<String>> tempMap = new LinkedHashMap<String, List<String>>();
            for (Map.Entry<String, List<String>> allNodeElement : allNodeInfo.entrySet()) {
                String allNodeName = allNodeElement.getKey();
                if (treeNodeInfo.containsKey(allNodeName)) {
                    tempMap.put(allNodeName, allNodeElement.getValue());
                }
            }
            if (tempMap.size() > 0) {
                allNodeInfo.clear();
                allNodeInfo.putAll(tempMap);
            }
        }

    }

    /**
     * 校验参与人控制规则
     * 
     * @param treeNodeInfo
     *            树信息
     * @param participantRuleInfo
     *            规则信息
     * @param allNodeInfo
     *            选预测人员信息
     * @param tipNotification
     *            最终提示语
     */
    public void checkParticipantRul(Map<String, String> treeNodeInfo, Map<String, Map<String, Boolean>> participantRuleInfo,
            Map<String, List<String>> allNodeInfo, StringBuilder tipNotification) {
        // Appends a message for nodes whose selection breaks the single-participant or non-empty
        // rule. A node with a rule but no selection entry at all is counted as empty, even if only
        // the single-participant rule is set.
        List<String> violateSinglePerson = new ArrayList<>();
        List<String> violateEmptyPerson = new ArrayList<>();
        String personScence = (String) this.getView().getFormShowParameter().getCustomParam(PERSONSCENCE);
        String noPre = this.getPageCache().get(NOPRE);
        Boolean isShowAllNode = (Boolean) this.getModel().getValue(CHECKBOX_ISSHOWALLNODE);

        for (Map.Entry<String, String> treeNode : treeNodeInfo.entrySet()) {
            String taskId = treeNode.getKey();
            String taskName = treeNode.getValue();
            if (participantRuleInfo.get(taskId) != null) {
                Map<String, Boolean> participanAssignMap = participantRuleInfo.get(taskId);
                Boolean isSinglePersonAssign = participanAssignMap.get(SINGLEASSIGN);
                Boolean isEmptyparticipant = participanAssignMap.get(EMPTYASSIGN);
                if ((isSinglePersonAssign != null && isSinglePersonAssign) || (isEmptyparticipant != null && isEmptyparticipant)) {
                    List<String> selectUsers = allNodeInfo.get(taskId);
                    if (selectUsers != null) {
                        if (isSinglePersonAssign != null && isSinglePersonAssign && selectUsers.size() > 1) {
                            violateSinglePerson.add(taskName);
                        }
                        if (isEmptyparticipant != null && isEmptyparticipant && selectUsers.isEmpty()) {
                            violateEmptyPerson.add(taskName);
                        }
                    } else {
                        violateEmptyPerson.add(taskName);
                    }
                }
            }

        }
        // Both messages are suppressed in the empty-tree mode, the same condition that makes
        // confirm return an empty map.
        if (violateSinglePerson.size() > 0
                && (!AFTERASSIGNNODE.equals(personScence) || !Boolean.parseBoolean(noPre) || isShowAllNode)) {
            tipNotification
                    .append(ResManager.loadKDString(
                            "“{0}”节点的指定参与人控制策略为“参与人只能选择一个人”，请为该节点指定一位参与人。", 
                            "ApprovalParticipantChoosePlugin_2",
                            "bos-wf-formplugin", new Object[] { StringUtils.strip(violateSinglePerson.toString(), "[]") }));
        }
        if (violateEmptyPerson.size() > 0
                && (!AFTERASSIGNNODE.equals(personScence) || !Boolean.parseBoolean(noPre) || isShowAllNode)) {
            // A CR LF pair separates the two messages when both are present.
            if (violateSinglePerson.size() > 0) {
                tipNotification.append('\r');
                tipNotification.append('\n');
            }
            tipNotification.append(String.format(
                    ResManager.loadKDString("“%s”节点的指定参与人控制策略为“参与人不能为空”，请为该节点指定一位参与人。",
                            "ApprovalParticipantChoosePlugin_3", "bos-wf-formplugin",
                            new Object[] {}),
                    StringUtils.strip(violateEmptyPerson.toString(), "[]")));
        }
    }

    /***
     * 根据业务指定的参与人是否可以为空进行校验
     * 
     * @param emptyTreeNode
     *            参与人为空的节点名称
     * @param bpmnModel
     *            模型信息
     * @return 提示信息
     */

    private Map<String, String> checkCenterConfigRule(StringBuilder emptyTreeNode, BpmnModel bpmnModel) {
        // Returns an error message only in the next-node scene, when some node is empty, the
        // form's configuration stops submission for empty next participants, and the current task
        // is of type UserTask. Any other case returns an empty map.
        Map<String, String> messageInfo = new HashMap<String, String>();
        // 检查是否有遗漏的空人员
        String personScence = (String) this.getView().getFormShowParameter().getCustomParam(PERSONSCENCE);
        if (emptyTreeNode.length() > 0 && NEXTNODE.equals(personScence)) {
            String formNum = (String) this.getView().getFormShowParameter().getCustomParam(FORMNUM);

            boolean isStopSubmit = WfConfigurationUtil.isStopSubmitWhenNextPersonEmpty(formNum);
            if (isStopSubmit) {
                // 存在下一节点参与人为空,直接拒绝提交
                String currentTaskId = (String) this.getView().getFormShowParameter().getCustomParam(TASKDEFINITIONKEY);
                if (bpmnModel != null && bpmnModel.getFlowElement(currentTaskId) != null) {
                    UserTask userTask = (UserTask) bpmnModel.getFlowElement(currentTaskId);
                    String taskType = userTask.getType();
                    // 仅对“用户任务”类型节点生效
                    if ("UserTask".equalsIgnoreCase(taskType)) {
                        // The trailing full-width comma added by confirmChoosePerson is cut off,
                        // so node names read as "A，B".
                        String emptyTreeNames = emptyTreeNode.substring(0, emptyTreeNode.length() - 1);
                        String procDefKey = null;
                        if (null != bpmnModel) {
                            kd.bos.workflow.bpmn.model.Process process = bpmnModel.getMainProcess();
                            if (null != process) {
                                procDefKey = process.getNumber();
                            }
                        }
                        messageInfo.put(ERRORINFO,
                                String.format(
                                        ResManager.loadKDString(
                                                "下一步节点参与人为空，不能进入流程，请联系流程管理员。详细信息：流程编码“%1$s”，节点名称“%2$s”。",
                                                "ApprovalParticipantChoosePlugin_11", "bos-wf-formplugin", new Object[] {}),
                                        procDefKey, emptyTreeNames));
                    }
                }
            }
        }
        return messageInfo;

    }

    /***
     * 获取模型
     * 
     * @return 模型信息
     */
    private BpmnModel getBpmnModel() {
        // With a process instance the model comes from the definition and instance. Without one,
        // the scheme model is resolved against the business record through a variable scope.
        Long processInstanceId = (Long) this.getView().getFormShowParameter().getCustomParam(PROCESSINSTANCEID);
        Long processDefinitionId = (Long) this.getView().getFormShowParameter().getCustomParam(PROCESSDEFINITIONID);
        RepositoryService repositoryService = WfUtils.getWfService().getRepositoryService();
        BpmnModel bpmnModel = null;
        if (processInstanceId != null) {
            bpmnModel = repositoryService.getBpmnModel(processDefinitionId, processInstanceId);
        } else {
            VariableScope variableScope = new BusinessModelVariableScope(getDynamicObject(processInstanceId));
            bpmnModel = repositoryService.getBpmnModelForScheme(processDefinitionId, variableScope);
        }
        return bpmnModel;
    }

    /**
     * Reads the tree's current children in display order as id to caption. A root without children
     * gives an empty map.
     */
    private Map<String, String> getCurrentTreeNodeInfo() {
        List<TreeNode> treeNodeList = getTreeModel().getRoot().getChildren() != null ? getTreeModel().getRoot().getChildren()
                : new ArrayList<TreeNode>();
        Map<String, String> treeNodeInfo = new LinkedHashMap<String, String>(treeNodeList.size());

        for (TreeNode treeNode : treeNodeList) {
            String treeNodeid = treeNode.getId();
            String teeNodeText = treeNode.getText();
            treeNodeInfo.put(treeNodeid, teeNodeText);
        }
        return treeNodeInfo;
    }

    /**
     * 检查最终节点上的必选人员是否包含
     * 
     * @param treeNodeInfo
     *            树信息
     * @param allNodeInfo
     *            已选预测参与人信息
     * @return 提示信息
     */
    private Map<String, String> checkMustSelectList(Map<String, String> treeNodeInfo, Map<String, List<String>> allNodeInfo) {
        // Reports must-select users missing from a node's selection, unless they are also
        // blacklisted for that node. Nodes without a selection entry are not checked. The message
        // groups names per node, such as "[A]Name1，Name2，".
        Map<String, String> returnInfo = new HashMap<String, String>();
        StringBuilder tipNotification = new StringBuilder();

        String mustListCache = getPageCache().get(MUSTLIST);
        Map<String, List<String>> mustInfo = new LinkedHashMap<String, List<String>>();
        if (mustListCache != null) {
            mustInfo = SerializationUtils.fromJsonString(mustListCache, Map.class);
        }
        String blackListCache = getPageCache().get(BLACKLIST);
        Map<String, List<String>> blackInfo = new LinkedHashMap<String, List<String>>();
        if (blackListCache != null) {
            blackInfo = SerializationUtils.fromJsonString(blackListCache, Map.class);
        }

        if (mustInfo.size() > 0) {
            List<String> blackIds = new ArrayList<String>();
            for (Map.Entry<String, String> treeNode : treeNodeInfo.entrySet()) {
                String treeNodeId = treeNode.getKey();
                String treeNodeName = treeNode.getValue();
                if (allNodeInfo.get(treeNodeId) != null) {
                    // 指定参与人的用户ID
                    List<String> finalNodeList = allNodeInfo.get(treeNodeId);
                    if (mustInfo.get(treeNodeId) != null) {
                        List<String> mustList = mustInfo.get(treeNodeId);
                        if (blackInfo.get(treeNodeId) != null) {
                            blackIds = blackInfo.get(treeNodeId);
                        }
                        for (String userId : mustList) {
                            if (!blackIds.contains(userId) && !finalNodeList.contains(userId)) {
                                // The bracketed node caption is added only the first time the text
                                // does not already contain it, so each node's users follow a
                                // single header.
                                if (tipNotification.indexOf(treeNodeName) == -1) {
                                    tipNotification.append('[');
                                    tipNotification.append(treeNodeName);
                                    tipNotification.append(']');
                                }
                                tipNotification.append(WfUtils.findUserName(Long.valueOf(userId)).getLocaleValue());
                                tipNotification.append('，');
                            }
                        }
                        // The blacklist variable is reused across nodes. Clearing it stops a node
                        // without its own blacklist from inheriting the previous node's entries.
                        blackIds.clear();
                    }
                }
            }
            if (tipNotification.length() > 1) {
                returnInfo.put(ERRORINFO,
                        String.format(
                                ResManager.loadKDString("%s为必选人员，不可以删除，请重新选择。",
                                        "ApprovalParticipantChoosePlugin_9", "bos-wf-formplugin", new Object[] {}),
                                tipNotification));
            }
        }
        return returnInfo;
    }

    /**
     * Sets a cache flag that returnDataToParentWithRemarkCheck reads, so the result is wrapped for
     * the remark step, then runs the normal confirmation.
     */
    private void confirmChoosePersonForNextStep(boolean callBack){
        this.getPageCache().put("wf_nextStepMode", "true");
        confirmChoosePerson(callBack);
    }

    /**
     * In next-step mode the data is wrapped under assignPersonData with the next-step flag, and
     * the flag is removed after returning so it does not stay set if the form continues.
     */
    private void returnDataToParentWithRemarkCheck(Object data) {
        boolean isNextStepMode = "true".equals(this.getPageCache().get("wf_nextStepMode"));
        if (isNextStepMode) {
            Map<String, Object> wrappedData = new HashMap<String, Object>();
            wrappedData.put(RETURN_NEXT_STEP_FOR_REMARK, Boolean.TRUE);
            wrappedData.put("assignPersonData", data);
            this.getView().returnDataToParent(wrappedData);
            this.getPageCache().remove("wf_nextStepMode");
        } else {
            this.getView().returnDataToParent(data);
        }
    }

    /**
     * Validates and returns the selection. Steps run in order: size limit unless callBack is set,
     * strategy rules and final map, must-select check, configuration check, strategy message
     * check, then either a confirm for empty nodes or a direct return and close.
     */
    private void confirmChoosePerson(boolean callBack) {
        Map<String, String> treeNodeInfo = getCurrentTreeNodeInfo();
        String allNodeInfoCache = this.getPageCache().get(ALLNODEINFO);
        // Without a cached selection the method returns silently, and nothing is shown or
        // returned.
        if (WfUtils.isEmpty(allNodeInfoCache)) {
            return;
        }
        Map<String, List<String>> allNodeInfo = SerializationUtils.fromJsonString(allNodeInfoCache, Map.class);

        // Each node's selection is compared with the configured maximum; the first oversized node
        // stops confirmation with a tip naming the limit.
        if (!callBack) {
            if (null != allNodeInfo) {
                for (Map.Entry<String, List<String>> nodeInfo : allNodeInfo.entrySet()) {
                    List<String> userIds = nodeInfo.getValue();
                    int limitSize = WfConfigurationUtil.getConfigChoosePersonSize();
                    if (null != userIds && userIds.size() > limitSize) {
                        this.getView().showTipNotification(
                                String.format(ResManager.loadKDString("当前指定“参与人”过多，最多可设置%s人。如需调整人数上限可联系管理员处理。",
                                        "ApprovalParticipantChoosePlugin_18", "bos-wf-formplugin",
                                        new Object[] {}), limitSize));
                        return;
                    }
                }
            }
        }

        Map<String, List<String>> finalNodeIfo = new LinkedHashMap<String, List<String>>(treeNodeInfo.size());

        BpmnModel bpmnModel = getBpmnModel();
        // 获取参与人策略规则
        Map<String, Map<String, Boolean>> participantRuleInfo = getParticipantRuleInfo(bpmnModel, treeNodeInfo, allNodeInfo);
        // 获取最终的人员对象,区分修改
        saveDiffInfo(treeNodeInfo, allNodeInfo, finalNodeIfo);

        StringBuilder emptyTreeNode = new StringBuilder();
        // Nodes with empty selections are collected as caption plus full-width comma. nodeInfoMap
        // maps each node id to a one-element list holding its caption, which is null for nodes not
        // in the tree.
        Map<String, List<String>> nodeInfoMap = new HashMap<String, List<String>>();
        if (allNodeInfo != null) {
            for (Map.Entry<String, List<String>> nodeInfo : allNodeInfo.entrySet()) {
                List<String> selectRowList = nodeInfo.getValue();
                String nodeId = nodeInfo.getKey();
                String treeNodeName = treeNodeInfo.get(nodeId);
                if (selectRowList.isEmpty()) {
                    emptyTreeNode.append(treeNodeName);
                    emptyTreeNode.append('，');
                }

                List<String> treeNodeNameList = new ArrayList<String>();
                treeNodeNameList.add(treeNodeName);
                nodeInfoMap.put(nodeId, treeNodeNameList);
            }
        }

        // A missing must-select user blocks confirmation before any other rule message is shown.
        Map<String, String> checkMustSelectInfo = checkMustSelectList(treeNodeInfo, allNodeInfo);
        if (checkMustSelectInfo != null && checkMustSelectInfo.get(ERRORINFO) != null) {
            this.getView().showMessage(checkMustSelectInfo.get(ERRORINFO));
            return;
        }

        Long processInstanceId = (Long) this.getView().getFormShowParameter().getCustomParam(PROCESSINSTANCEID);
        String currentNodeType = (String) this.getView().getFormShowParameter().getCustomParam("nodetype");
        // The configuration check applies only when there is no process instance yet, or the
        // current node is a UserTask.
        if (processInstanceId == null || "UserTask".equals(currentNodeType)) {
            Map<String, String> centerConfigInfo = checkCenterConfigRule(emptyTreeNode, bpmnModel);
            if (centerConfigInfo.get(ERRORINFO) != null) {
                this.getView().showMessage(centerConfigInfo.get(ERRORINFO));
                return;
            }
        }
        StringBuilder tipNotification = new StringBuilder();
        // 检查参与人控制规则
        checkParticipantRul(treeNodeInfo, participantRuleInfo, allNodeInfo, tipNotification);
        if (tipNotification.length() > 0) {
            this.getView().showMessage(tipNotification.toString());
            return;
        }
        String personScence = (String) this.getView().getFormShowParameter().getCustomParam(PERSONSCENCE);
        String noPre = this.getPageCache().get(NOPRE);
        Boolean isShowAllNode = (Boolean) this.getModel().getValue(CHECKBOX_ISSHOWALLNODE);
        this.getModel().getValue(COMBOFIELD).toString();
        // 指定参与人场景下没有预测节点且未勾选“全部可指定节点”时，返回空的Map
        if (AFTERASSIGNNODE.equals(personScence) && Boolean.parseBoolean(noPre) && !isShowAllNode) {
            finalNodeIfo = new LinkedHashMap<String, List<String>>();
        }

        // Empty nodes outside the empty-tree mode need the user's confirmation. The result and
        // node captions are cached first because confirmCallBack rebuilds the return data from the
        // cache.
        if (emptyTreeNode.length() > 0
                && (!AFTERASSIGNNODE.equals(personScence) || !Boolean.parseBoolean(noPre) || isShowAllNode)) {
            String emptyTreeNames = emptyTreeNode.substring(0, emptyTreeNode.length() - 1);
            this.getPageCache().put(RETURNINFO, SerializationUtils.toJsonString(finalNodeIfo));
            this.getPageCache().put(NODEINFOMAP, SerializationUtils.toJsonString(nodeInfoMap));
            this.getView().showConfirm(
                    String.format(ResManager.loadKDString("“%s”没有选择参与人，确认操作？",
                            "ApprovalParticipantChoosePlugin_22", "bos-wf-formplugin", new Object[] {}), emptyTreeNames),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener(EDITCONFIRM));
        } else {
            // 已有流程实例且当前节点不是用户任务时，同时返回默认参与人
            if (processInstanceId != null && !"UserTask".equals(currentNodeType)) {
                String defualtParticipantCache = this.getPageCache().get(DEFAULTPARTICIPANT);
                Map<String, List<String>> defualtParticipantMap = new HashMap<String, List<String>>();
                if (defualtParticipantCache != null) {
                    defualtParticipantMap = SerializationUtils.fromJsonString(defualtParticipantCache, Map.class);
                }
                // The modified list is recomputed over every node and returned beside the
                // selection, the defaults, the node captions and the show-all state, each wrapped
                // as a map of lists.
                List<String> modifyNodeIdList = this.setModifyNode(allNodeInfo,true);
                Map<String, List<String>> modifyNodeIdMap = new HashMap<>();
                modifyNodeIdMap.put(MODIFYNODEIDS, modifyNodeIdList);
                Boolean isShowAllNodeVal = (Boolean) this.getModel().getValue(CHECKBOX_ISSHOWALLNODE);

                List<String> isShowAllNodeList = new ArrayList<>();
                isShowAllNodeList.add(isShowAllNodeVal != null ? isShowAllNodeVal.toString() : Boolean.FALSE.toString());
                Map<String, Map<String, List<String>>> returnData = new HashMap<String, Map<String, List<String>>>();
                returnData.put(SELECTEDUSER, finalNodeIfo);
                returnData.put(DEFAULTUSER, defualtParticipantMap);
                returnData.put(NODEINFOMAP, nodeInfoMap);
                returnData.put(MODIFYNODEIDS,modifyNodeIdMap);
                Map<String, List<String>> isShowAllNodeMap = new HashMap<>();
                isShowAllNodeMap.put(CHECKBOX_ISSHOWALLNODE,isShowAllNodeList);
                returnData.put(CHECKBOX_ISSHOWALLNODE,isShowAllNodeMap);
                returnDataToParentWithRemarkCheck(returnData);
            } else {
                returnDataToParentWithRemarkCheck(finalNodeIfo);
            }
            this.getView().close();
        }

    }

    /**
     * A Yes on the empty-node confirm returns the cached result in the same shape
     * confirmChoosePerson would use, then closes. A Yes on the over-limit confirm reruns
     * confirmation with the size check skipped.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if (EDITCONFIRM.equals(messageBoxClosedEvent.getCallBackId()) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            String returnInfo = this.getPageCache().get(RETURNINFO);
            if (returnInfo != null) {
                Long processInstanceId = (Long) this.getView().getFormShowParameter().getCustomParam(PROCESSINSTANCEID);
                String currentNodeType = (String) this.getView().getFormShowParameter().getCustomParam("nodetype");
                if (processInstanceId != null && !"UserTask".equals(currentNodeType)) {
                    String defualtParticipantCache = this.getPageCache().get(DEFAULTPARTICIPANT);
                    Map<String, List<String>> defualtParticipantMap = new HashMap<String, List<String>>();
                    if (defualtParticipantCache != null) {
                        defualtParticipantMap = SerializationUtils.fromJsonString(defualtParticipantCache, Map.class);
                    }
                    String allNodeInfoCache = this.getPageCache().get(ALLNODEINFO);
                    // The working selection is read back from the cache to recompute modified
                    // nodes, because the maps built during confirmChoosePerson are gone by the
                    // time the callback runs.
                    Map<String, List<String>> allNodeInfo = allNodeInfoCache != null
                            ? SerializationUtils.fromJsonString(allNodeInfoCache, Map.class)
                            : new HashMap<String, List<String>>();

                    List<String> modifyNodeIdList = this.setModifyNode(allNodeInfo,true);
                    Map<String, List<String>> modifyNodeIdMap = new HashMap<>();
                    modifyNodeIdMap.put(MODIFYNODEIDS, modifyNodeIdList);
                    String nodeInfoMapCache = this.getPageCache().get(NODEINFOMAP);
                    Map<String, List<String>> nodeInfoMap = nodeInfoMapCache != null
                            ? SerializationUtils.fromJsonString(nodeInfoMapCache, Map.class)
                            : new HashMap<String, List<String>>();
                    Boolean isShowAllNodeCbVal = (Boolean) this.getModel().getValue(CHECKBOX_ISSHOWALLNODE);
                    List<String> isShowAllNodeCbList = new ArrayList<>();
                    isShowAllNodeCbList.add(isShowAllNodeCbVal != null ? isShowAllNodeCbVal.toString() : Boolean.FALSE.toString());

                    Map<String, Map<String, List<String>>> returnData = new HashMap<String, Map<String, List<String>>>();
                    returnData.put(DEFAULTUSER, defualtParticipantMap);
                    Map<String, List<String>> returnParticipantInfo = SerializationUtils.fromJsonString(returnInfo, Map.class);
                    returnData.put(SELECTEDUSER, returnParticipantInfo);
                    returnData.put(NODEINFOMAP, nodeInfoMap);
                    returnData.put(MODIFYNODEIDS, modifyNodeIdMap);
                    Map<String, List<String>> isShowAllNodeCbMap = new HashMap<>();
                    isShowAllNodeCbMap.put(CHECKBOX_ISSHOWALLNODE,isShowAllNodeCbList);
                    returnData.put(CHECKBOX_ISSHOWALLNODE,isShowAllNodeCbMap);
                    returnDataToParentWithRemarkCheck(returnData);
                } else {
                    Map<String, List<String>> returnParticipantInfo = SerializationUtils.fromJsonString(returnInfo, Map.class);
                    returnDataToParentWithRemarkCheck(returnParticipantInfo);
                }
                this.getView().close();
            }
        }
        if (OVERLIMITSIZE.equals(messageBoxClosedEvent.getCallBackId()) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            String needSubmitRemark = (String) this.getView().getFormShowParameter().getCustomParam(PARAM_NEED_SUBMIT_REMARK);
            if ("true".equals(needSubmitRemark)) {
                this.confirmChoosePersonForNextStep(true);
            } else {
                this.confirmChoosePerson(true);
            }

        }
    }

    /**
     * Opens a multi-select user list excluding every id already in the node's scope list, plus
     * disabled users. The chosen rows come back through closedCallBack under CHOOSINGPERSON.
     */
    private void showAddOtherPerson() {
        ListFilterParameter filter = null;
        List<Long> personScopeList = Collections.<Long>emptyList();
        String addPersonScope = this.getPageCache().get(ADDPERSONSCOPE);
        if (StringUtils.isNotBlank(addPersonScope)) {
            personScopeList = SerializationUtils.fromJsonString(addPersonScope, List.class);
        }

        List<QFilter> qFiltersForBlackList = new ArrayList<QFilter>();
        // An empty scope list is passed to the not_in filter as is when no scope has been cached
        // yet.
        QFilter qFilterIn = new QFilter(IDVARIABLE, QCP.not_in, personScopeList);
        qFiltersForBlackList.add(qFilterIn);
        // 默认过滤禁用人员
        qFiltersForBlackList.add(new QFilter(ENABLE, QCP.equals, '1'));
        filter = ParticipantRangeUtil.getListFilterParameter(qFiltersForBlackList);

        CloseCallBack closeCallBack = new CloseCallBack(this, CHOOSINGPERSON);
        ListShowParameter para =
                ParticipantRangeUtil.getFormParameterForNormal(Boolean.TRUE, closeCallBack,
                        ResManager.loadKDString("请选择参与人", "ApprovalParticipantChoosePlugin_7", "bos-wf-formplugin", new Object[0]),
                        null);
        para.setFormId("bos_listf7");
        if (null != filter) {
            para.setListFilterParameter(filter);
        }
        para.setHasRight(true);
        para.getCustomParams().put(ISIGNORELICENSE, Boolean.TRUE);
        para.setCustomParam("externalUserType", "all");

        this.getView().showForm(para);

    }

    /**
     * Only non-null results of the add-other dialog are handled; other close actions are ignored.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        if (e.getReturnData() != null) {
            Object returnData = e.getReturnData();
            if (e.getActionId().equals(CHOOSINGPERSON)) {
                choosePerson(returnData);
            }
        }
    }

    /**
     * Adds users chosen in the add-other dialog to the node's selection without duplicates. It
     * also keeps a per-node record of added persons, then clicks the node again to refresh the
     * grid and panel.
     */
    private void choosePerson(Object returnData) {
        String currentNodeId = getTreeModel().getCurrentNodeId().toString();
        String taskdefinitionkey;
        if (!ROOT.equals(currentNodeId)) {
            taskdefinitionkey = currentNodeId;
        } else {
            taskdefinitionkey = this.getPageCache().get(CURRENTNODEID);
        }
        String allNodeInfoCache = this.getPageCache().get(ALLNODEINFO);
        List<Long> addRows = new ArrayList<>();
        if (returnData instanceof ListSelectedRowCollection) {
            Map<String, List<String>> allNodeInfo = null;
            if (allNodeInfoCache != null) {
                allNodeInfo = SerializationUtils.fromJsonString(allNodeInfoCache, Map.class);
            }
            ListSelectedRowCollection rows = (ListSelectedRowCollection) returnData;
            for (ListSelectedRow selectRow : rows) {
                Long rowId = (Long) selectRow.getPrimaryKeyValue();
                if (allNodeInfo != null && allNodeInfo.get(taskdefinitionkey) != null) {
                    List<String> userList = allNodeInfo.get(taskdefinitionkey);
                    String rowUserId = String.valueOf(rowId);
                    if (!userList.contains(rowUserId)) {
                        userList.add(rowUserId);
                    }
                }
                addRows.add(rowId);
            }
            // The selection is cached only when rows came back. The per-node added list below is
            // updated regardless.
            if (rows.size() > 0) {
                this.getPageCache().put(ALLNODEINFO, SerializationUtils.toJsonString(allNodeInfo));
            }
        }
        // New ids are put before the earlier ones. For example, an earlier record [5] plus a new
        // pick [7,8] gives [7,8,5], which setFilter adds to the candidates.
        String addedPerson = this.getPageCache().get(taskdefinitionkey);
        List<Long> addedPersonList = new ArrayList<>();
        if (StringUtils.isNotBlank(addedPerson)) {
            addedPersonList = SerializationUtils.fromJsonString(addedPerson, List.class);
            addRows.addAll(addedPersonList);
        }
        this.getPageCache().put(taskdefinitionkey, SerializationUtils.toJsonString(addRows));
        TreeView treeView = (TreeView) this.getView().getControl(TREEVIEW);
        treeView.treeNodeClick(ROOT, taskdefinitionkey);
    }

    /**
     * Removes the working selection and the add-other exclusion list from the page cache before
     * the form closes.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        this.getPageCache().remove(ALLNODEINFO);
        this.getPageCache().remove(ADDPERSONSCOPE);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {

    }

    /**
     * 获取后续节点的预测结果，优先使用传入的下一步参与人信息
     * 
     * @param processDefinitionId
     *            流程定义ID
     * @param processInstanceId
     *            流程实例ID
     * @param personScence
     *            选人场景
     * @return 预测结果
     */
    private List<IPreComputorRecordItem> getFollowPrecomputation(Long processDefinitionId, Long processInstanceId,
            String personScence) {
        // Picks the forecast source in order: the nextparticipantinfo parameter, then the
        // nextNodes parameter, then the task service, which is called only if the earlier source
        // gave nothing. The scheme id is cached for later scope lookups, and it is empty unless
        // the task service supplied one.
        List<IPreComputorRecordItem> preComputorRecordItems = new ArrayList<>();
        String nextParticipant = (String) this.getView().getFormShowParameter().getCustomParam(NEXTPARTICIPANTINFO);
        Long schemeId = null;
        if (StringUtils.isNotBlank(nextParticipant) && nextParticipant.length() > 0) {
            List<Map<String, Object>> nextNodeInfoList = SerializationUtils.fromJsonString(nextParticipant, List.class);
            // Each entry in nextparticipantinfo needs a participant list. Its values are turned
            // into longs through their string form, so numbers and numeric strings are both
            // accepted.
            for (Map<String, Object> nextNodeInfo : nextNodeInfoList) {
                String nextNodeId = (String) nextNodeInfo.get(NEXTNODEID);
                String nextNodeText = (String) nextNodeInfo.get(NEXTNODETEXT);
                String nextNodeType = (String) nextNodeInfo.get(NEXTNODETYPE);
                List<Object> nextNodeParticipant = (List<Object>) nextNodeInfo.get(NEXTPARTICIPANT);
                List<Long> participantList = new ArrayList<>(nextNodeParticipant.size());
                for (Object participant : nextNodeParticipant) {
                    String participantId = String.valueOf(participant);
                    participantList.add(Long.valueOf(participantId));
                }
                IPreComputorRecordItem iPreComputorRecordItem = new PreComputorRecordItem();
                iPreComputorRecordItem.setNodeId(nextNodeId);
                iPreComputorRecordItem.setNodeName(new LocaleString(nextNodeText));
                iPreComputorRecordItem.setNodeType(nextNodeType);
                iPreComputorRecordItem.setAssignee(participantList);
                preComputorRecordItems.add(iPreComputorRecordItem);
            }
        } else {
            preComputorRecordItems = getPreComputerRecordItemsFromCustomParam();
            String currentNodeId = (String) this.getView().getFormShowParameter().getCustomParam(TASKDEFINITIONKEY);
            WorkflowService workflowService = WfUtils.getWfService();
            TaskService taskService = workflowService.getTaskService();
            DynamicObject dynamicObject = getDynamicObject(processInstanceId);
            Map<String, Object> customParams = new HashMap<>(4);
            customParams.put("isAssignPerson", TRUEVARIABLE);
            // The assign-after scene asks for the nodes after an optional decision option, passed
            // as JSON in the decisionoption parameter. The next-node scene asks for the next
            // nodes, and an empty or null result leaves the list unchanged.
            if (AFTERASSIGNNODE.equals(personScence) && preComputorRecordItems.size() == 0) {
                Object decisionOptionObj = this.getView().getFormShowParameter().getCustomParam(DECISIONOPTION);
                DecisionOption decisionOption = null;
                if (null != decisionOptionObj) {
                    decisionOption = SerializationUtils.fromJsonString((String) decisionOptionObj, DecisionOption.class);
                }
                Map<String, Object> afterPreComputorRecordItem = taskService.getAfterPreComputorRecordItem(processInstanceId,
                        processDefinitionId, dynamicObject, currentNodeId, decisionOption, customParams);
                schemeId = (Long) afterPreComputorRecordItem.get(SCHEMDID);
                preComputorRecordItems = (List<IPreComputorRecordItem>) afterPreComputorRecordItem.get("afternodes");
            } else if (NEXTNODE.equals(personScence) && preComputorRecordItems.size() == 0) {
                Map<String, Object> nextPreComputorRecordItem = taskService.getNextPreComputorRecordItem(processInstanceId,
                        processDefinitionId, dynamicObject, currentNodeId, customParams);
                if (nextPreComputorRecordItem != null && nextPreComputorRecordItem.size() > 0) {
                    schemeId = (Long) nextPreComputorRecordItem.get(SCHEMDID);
                    preComputorRecordItems = (List<IPreComputorRecordItem>) nextPreComputorRecordItem.get("afternodes");
                }
            }
        }
        this.getPageCache().put(SCHEMDID, schemeId == null ? null : String.valueOf(schemeId));
        return preComputorRecordItems;
    }

    /**
     * 是否为发起节点
     */
    private boolean isSubmitNode() {
        // Reports whether the current task is the first node of the model. Without a definition id
        // or task key it assumes a first node exactly when there is no process instance. Any
        // failure is logged and treated as not first.
        try {
            Long processDefinitionId = (Long)this.getView().getFormShowParameter().getCustomParam(PROCESSDEFINITIONID);
            Long processInstanceId = (Long)this.getView().getFormShowParameter().getCustomParam(PROCESSINSTANCEID);
            String taskDefinitionKey = (String)this.getView().getFormShowParameter().getCustomParam(TASKDEFINITIONKEY);
            if (processDefinitionId == null || WfUtils.isEmpty(taskDefinitionKey)) {
                // 参数不全时按是否已有流程实例判断
                return processInstanceId == null;
            }

            BpmnModel bpmnModel = WfUtils.getWfService().getRepositoryService().getBpmnModel(processDefinitionId, processInstanceId);
            if (bpmnModel == null) {
                return false;
            }
            FlowElement flowElement = bpmnModel.getFlowElement(taskDefinitionKey);
            if (!(flowElement instanceof FlowNode)) {
                return false;
            }
            return BpmnModelUtil.isFirstNodeByModel((FlowNode)flowElement);
        } catch (Exception e) {
            logger.error("isSubmitNode check error", e);
            return false;
        }
    }

    /**
     * 从自定义参数 nextNodes 中读取预测结果
     * 
     * @return 预测结果
     */
    private List<IPreComputorRecordItem> getPreComputerRecordItemsFromCustomParam() {
        // Parses the nextNodes parameter as a JSON list into forecast items, copying each field by
        // name. Items parsed before a failure are kept, and the error is only logged.
        List<IPreComputorRecordItem> preComputorRecordItems = new ArrayList<>();
        Object nextNodes = this.getView().getFormShowParameter().getCustomParam("nextNodes");
        if (nextNodes != null && WfUtils.isNotEmpty(nextNodes.toString())) {
            try {
                List<JSONObject> preComputorRecordItemList =
                    (List<JSONObject>)SerializationUtils.fromJsonStringToList(nextNodes.toString(), JSONObject.class);
                for (JSONObject stringObjectMap : preComputorRecordItemList) {
                    IPreComputorRecordItem item = new PreComputorRecordItem();
                    item.setIsNormal(stringObjectMap.getBoolean("isNormal"));
                    item.setNodeId(stringObjectMap.getString("nodeId"));
                    item.setNodeName(WfMultiLangUtils.getMultiLangValue(stringObjectMap.getJSONObject("nodeName")));
                    item.setAssignee(WfUtils.getLongsFromObjs((List<Object>)stringObjectMap.get("assignee")));
                    item.setAssigneeName(WfMultiLangUtils.getMultiLangValue(stringObjectMap.getJSONObject("assigneeName")));
                    item.setAuditNumber(stringObjectMap.getString("auditNumber"));
                    item.setNodeType(stringObjectMap.getString("nodeType"));
                    item.setStatus(stringObjectMap.getString("status"));
                    item.setBizIdentifyKey(stringObjectMap.getString("bizIdentifyKey"));
                    item.setNextNodeId((List<String>)stringObjectMap.get("nextNodeId"));
                    preComputorRecordItems.add(item);
                }
            } catch (Exception e) {
                logger.error(e);
            }
        }
        return preComputorRecordItems;
    }

    /***
     * 按当前节点的人员范围（必选人员、黑名单）调整人员信息
     * 
     * @param currentNodeId
     *            节点ID
     * @param userList
     *            人员信息
     * @param isChangeParticitantCache
     *            是否是切换节点操作
     * @return 限定范围人员信息
     */
    private List<String> getCurrentNodeQualifiedList(String currentNodeId, List<String> userList, Boolean isChangeParticitantCache) {
        // Scope data is fetched from the task service once per node and cached as maps keyed by
        // node id, where an existing entry is never overwritten. The completion marker is written
        // only when the range is open, so nodes with a closed range fetch the scope again on each
        // call.
        WorkflowService workflowService = WfUtils.getWfService();
        TaskService taskService = workflowService.getTaskService();
        String formId = (String)this.getView().getFormShowParameter().getCustomParam(FORMID);
        Long processInstanceId = (Long)this.getView().getFormShowParameter().getCustomParam(PROCESSINSTANCEID);
        Long processDefinitionId = (Long)this.getView().getFormShowParameter().getCustomParam(PROCESSDEFINITIONID);
        String taskId = (String)this.getView().getFormShowParameter().getCustomParam("taskid");

        String participantExist = getPageCache().get(currentNodeId + PARTICIPANTSCOPE);
        List<Long> mustParticipantList = new ArrayList<Long>();
        List<Long> blackParticipantList = new ArrayList<Long>();
        if (participantExist == null) {

            Long nodeId = null;
            // The taskid parameter is parsed as a long when present and passed as the task id for
            // the scope lookup.
            if (taskId != null) {
                nodeId = Long.valueOf(taskId);
            }

            String scehmeId = getPageCache().get(SCHEMDID);
            ParticipantScope participantScope = taskService.getNodeParticipant(scehmeId, formId, currentNodeId, processDefinitionId,
                    processInstanceId, nodeId, getDynamicObject(processInstanceId));
            if (participantScope != null && participantScope.getIsPersonRangeOpen() != null) {
                String isPersonRangeCache = getPageCache().get(ISPERSONRANGE);
                Map<String, Boolean> isPersonRangeInfo = new HashMap<String, Boolean>();
                if (isPersonRangeCache != null) {
                    isPersonRangeInfo = SerializationUtils.fromJsonString(isPersonRangeCache, Map.class);
                }
                if (!isPersonRangeInfo.containsKey(currentNodeId)) {
                    isPersonRangeInfo.put(currentNodeId, participantScope.getIsPersonRangeOpen());
                    getPageCache().put(ISPERSONRANGE, SerializationUtils.toJsonString(isPersonRangeInfo));
                }
                String personScopeHasDataCache = getPageCache().get(PERSONSCOPEHASDATA);
                Map<String, Boolean> personScopeHasDataInfo = new HashMap<String, Boolean>();
                if (personScopeHasDataCache != null) {
                    personScopeHasDataInfo = SerializationUtils.fromJsonString(personScopeHasDataCache, Map.class);
                }
                if (!personScopeHasDataInfo.containsKey(currentNodeId)) {
                    personScopeHasDataInfo.put(currentNodeId, participantScope.getPersonScopeHasData());
                    getPageCache().put(PERSONSCOPEHASDATA, SerializationUtils.toJsonString(personScopeHasDataInfo));
                }
                if (participantScope.getIsPersonRangeOpen()) {
                    List<Long> whiteParticipantList = participantScope.getWhiteParticipantList();
                    String whiteListCache = this.getPageCache().get(WHITELIST);
                    Map<String, List<String>> whiteListMap = new HashMap<String, List<String>>();
                    if (whiteListCache != null) {
                        whiteListMap = SerializationUtils.fromJsonString(whiteListCache, Map.class);
                    }
                    if (!whiteListMap.containsKey(currentNodeId) && whiteParticipantList != null) {
                        List<String> whiteUserList = new ArrayList<>(whiteParticipantList.size());
                        for (Long whiteUserId : whiteParticipantList) {
                            whiteUserList.add(String.valueOf(whiteUserId));
                        }
                        whiteListMap.put(currentNodeId, whiteUserList);
                        this.getPageCache().put(WHITELIST, SerializationUtils.toJsonString(whiteListMap));
                    }
                    mustParticipantList = participantScope.getMustParticipantList();
                    blackParticipantList = participantScope.getBlackParticipantList();
                    Boolean isAllowAddperson = participantScope.getIsAllowAddPerson();
                    String isAllowAddPersonCache = getPageCache().get(ISALLOWADDPERSON);
                    Map<String, Boolean> isAllowAddPersonMap = new HashMap<String, Boolean>();
                    if (isAllowAddPersonCache != null) {
                        isAllowAddPersonMap = SerializationUtils.fromJsonString(isAllowAddPersonCache, Map.class);
                    }
                    if (!isAllowAddPersonMap.containsKey(currentNodeId)) {
                        isAllowAddPersonMap.put(currentNodeId, isAllowAddperson);
                        getPageCache().put(ISALLOWADDPERSON, SerializationUtils.toJsonString(isAllowAddPersonMap));
                    }
                    getPageCache().put(currentNodeId + PARTICIPANTSCOPE, PARTICIPANTSCOPEEXIST);
                }
            }
        }
        Map<String, List<String>> mustInfo = new LinkedHashMap<String, List<String>>();
        String mustSelectCache = getPageCache().get(MUSTLIST);
        if (mustSelectCache != null) {
            mustInfo = SerializationUtils.fromJsonString(mustSelectCache, Map.class);
        }
        // A cached must list wins over the scope just fetched. Otherwise the fetched must list is
        // applied and cached. For example, must [9] turns a selection of [1] into [1,9].
        if (mustInfo.get(currentNodeId) != null) {
            List<String> mustUsetListCache = mustInfo.get(currentNodeId);
            for (String mustUserIdCache : mustUsetListCache) {
                if (!userList.contains(mustUserIdCache)) {
                    userList.add(mustUserIdCache);
                }
            }
        } else if (mustParticipantList != null && mustParticipantList.size() > 0) {
            List<String> mustListInfo = new ArrayList<>(mustParticipantList.size());
            for (Long userId : mustParticipantList) {
                String formatUserId = String.valueOf(userId);
                mustListInfo.add(formatUserId);
                if (!userList.contains(formatUserId)) {
                    userList.add(formatUserId);
                }

            }
            mustInfo.put(currentNodeId, mustListInfo);
            this.getPageCache().put(MUSTLIST, SerializationUtils.toJsonString(mustInfo));
        }
        Map<String, List<String>> blackListInfo = new LinkedHashMap<String, List<String>>();
        String blackUserCache = this.getPageCache().get(BLACKLIST);
        if (blackUserCache != null) {
            blackListInfo = SerializationUtils.fromJsonString(blackUserCache, Map.class);
        }
        // Blacklisted users are removed from the same list that was passed in, using the cached
        // list first. For example, black [1] turns [1,9] into [9].
        if (blackListInfo.get(currentNodeId) != null) {
            List<String> blackListCache = blackListInfo.get(currentNodeId);
            for (String blackUserId : blackListCache) {
                if (userList.contains(blackUserId)) {
                    userList.remove(blackUserId);
                }
            }
        } else if (blackParticipantList != null && blackParticipantList.size() > 0) {
            List<String> balckList = new ArrayList<>(blackParticipantList.size());
            for (Long userId : blackParticipantList) {
                String formatUserId = String.valueOf(userId);
                balckList.add(formatUserId);
                if (userList.contains(formatUserId)) {
                    userList.remove(formatUserId);
                }

            }
            blackListInfo.put(currentNodeId, balckList);
            this.getPageCache().put(BLACKLIST, SerializationUtils.toJsonString(blackListInfo));
        }
        return userList;
    }

    /**
     * A double click cancels the default action, records the clicked selection and immediately
     * confirms, in next-step mode when the remark parameter is "true".
     */
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        evt.setCancel(true);
        clickRow(evt);
        String needSubmitRemark = (String) this.getView().getFormShowParameter().getCustomParam(PARAM_NEED_SUBMIT_REMARK);
        if ("true".equals(needSubmitRemark)) {
            this.confirmChoosePersonForNextStep(false);
        } else {
            this.confirmChoosePerson(false);
        }
    }

    /**
     * A listbox click moves the split container's divider to 200px, but only when this view has a
     * tree list.
     */
    @Override
    public void listboxClick(ListboxEvent event) {
        ListView listView = (ListView) this.getView();
        if (listView.getTreeListView() != null) {
            Map<String, Object> prop = new HashMap<>(1);
            prop.put("splitPosition", "200px");
            this.getView().updateControlMetadata(SPLITCONTAINERAP, prop);
        }

    }
}
