/*
 * Drives a three-panel wizard that collects the settings of an approval flow, turns them into an
 * editable grid of per-node decisions, and saves the result as a new approval-flow model. The step
 * buttons switch which of the base-info, joint-review and status-setting panels is visible, and
 * the second forward step also checks the decision choices and rebuilds the entry grid row by row
 * from the level count, the joint-review level and the bill's operations. Saving reads that grid
 * back: each node's decision options and listeners are found by matching its item id and decision
 * number against grid rows, so the ids built in the grid step must equal those built at save time.
 * The finished list of config maps, in flow order from Process to end event, goes to the
 * repository service, after which the designer opens and the wizard closes. A page-cache flag
 * makes a save click that arrives while another save is marked as running do nothing.
 */
package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.bpmn.model.ActivitiListener;
import kd.bos.workflow.bpmn.model.BillExceptionOp;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.SelectNodesModel;
import kd.bos.workflow.design.util.ExtItfPluginUtil;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WFEngineVersion;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.exception.WFIllegalArgumentException;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 审批流程设计向导-动态表单插件
 *
 */
public class WorkflowModelWizardPlugin extends WorkflowModelWizardBaseInfoPlugin implements ClickListener {

    /**
     * 元数据缓存
     */
    private Map<String, EntityMetadata> entityMetadataCache;
    /**
     * Config key under which packageProcess stores the engine version in the Process config,
     * marking it as built by this wizard.
     */
    private static final String BOSVERSION = "bosVersion";

    /**
     * Key and value kept in the page cache while saveModelFilter runs; isSaving treats the key
     * holding exactly this value as a save in progress.
     */
    private static final String PAGECACHE_SAVE_VALUE = "saving";
    private static final String PAGECACHE_SAVE_KEY = "saveKey";

    /**
     * Control keys handled in click; click lowercases the clicked key before the switch, so these
     * constants must stay lower case to match.
     */
    private static final String BTNBASESAVE = "buttonbasesave";// 保存
    private static final String BTNMORESAVE = "buttonmoresave";// 保存并添加详细配置
    private static final String BUTTON_SAVE = "buttonsave";//保存
    private static final String BTNNEXT1 = "buttonnext1";// 下一步
    private static final String BTNNEXT2 = "buttonnext2";
    private static final String BTNLAST1 = "buttonlast1";// 上一步
    private static final String BTNLAST2 = "buttonlast2";

    /**
     * Keys of the three wizard panels; every step method sets all three, so exactly one panel is
     * visible after each step.
     */
    private static final String BASEINFO = "baseinfo";// 基础信息
    private static final String AUDITFEATURE = "auditfeature";// 会审特征
    private static final String STATUS_SETTING = "statussetting";// 状态设置


    /**
     * Combo holding the number of audit levels as a string; getAuditLevel parses it, and a change
     * to it rebuilds the joint-review combo.
     */
    private static final String CBAPPROVALSERIES = "comboapprovalseries";// 审批级数
    /**
     * Combo whose value is the level that becomes a joint-review node, with 0 meaning none;
     * packageYZJAuditCombo fills it and getYZJLevel parses it.
     */
    private static final String CBYZJAUDIT = "comboyzjaudit";// 云之家会审
    private static final String CHECKBOX_SEND_MESSAGE = "checkboxsendmessage";//勾选状态的会签结果管理的发送消息
    /**
     * Combo read by packageBaseNode for the submit node only: value 1 stores backRejectedActivity
     * false, 2 stores true, and any other number leaves the key unset.
     */
    private static final String COMBO_REJECT_EDIT = "comborejectedit";// 被驳回的修改提交选择框

    /**
     * Entry grid and its columns; each grid row describes one decision of one node, with the
     * display columns holding names and the number columns below holding the codes used when
     * saving.
     */
    private static final String ENTRY_ENTITY = "entryentity";
    private static final String ENTRY_NODE = "entrynode";
    private static final String ENTRY_NODE_ID = "entrynodeid";
    private static final String ENTRY_DESCISION = "entrydescision";
    private static final String ENTRY_BACK_OPERATE = "entrybackoperate";
    private static final String ENTRY_PASSED_OPERATE = "entrypassedoperate";

    /**
     * Code columns paired with the display columns above; entryRowLoadData fills them from slots
     * 3, 6 and 7 of its eight-slot array.
     */
    private static final String ENTRY_DESCISION_NUMBER = "entrydescisionnumber";
    private static final String ENTRY_BACK_OPERATE_NUMBER = "entrybackoperatenumber";
    private static final String ENTRY_PASSED_OPERATE_NUMBER = "entrypassedoperatenumber";

    /**
     * Keys of the per-node config maps that travel to the repository service inside
     * featuresConfig.
     */
    private static final String NODE_CONFIG_NAME = "name";
    private static final String NODE_CONFIG_ENTITY_NUMBER = "entityNumber";
    private static final String NODE_CONFIG_ENTITY_NAME = "entityName";
    private static final String NODE_CONFIG_ENTITY_ID = "entityId";
    private static final String NODE_CONFIG_FINAL_AUDIT = "finalAudit";
    private static final String NODE_CONFIG_EXECUTION_LISTENERS = "executionListeners";
    private static final String NODE_CONFIG_TASK_LISTENERS = "taskListeners";

    /**
     * Node config keys for the list of decision options and for the submit node's reject-edit
     * flag.
     */
    private static final String NODE_CONFIG_DECISION_OPTIONS = "decisionOptions";
    private static final String NODE_CONFIG_BACK_REJECTED_ACTIVITY = "backRejectedActivity";

    //各种决策项编号
    private static final String DECISION_APPROVE_NUMBER = "Consent";//同意
    /**
     * Decision numbers written into the grid's decision-number column by stepNext2 and matched
     * again by packageOptionByEntry to choose each option's scene and audit type; Consent belongs
     * to the same set.
     */
    private static final String DECISION_REJECT_NUMBER = "Reject";//驳回
    private static final String DECISION_REJECT_TO_EDIT_NUMBER = "RejectToEdit";//驳回至提交节点
    private static final String DECISION_REJECT_TO_PRE_AUDIT_NUMBER = "RejectToPreAudit";//驳回至上一节点
    private static final String DECISION_REJECT_TO_ALL_AUDIT_NUMBER = "RejectToAllAudit";//驳回至已选节点
    private static final String DECISION_TERMINATE_NUMBER = "Terminate";//不同意并终止

    //操作编码定义
    private static final String OPERATION_SUBMIT = "submit";//提交
    /**
     * Operation keys looked up among the bill's root-entity operations by getOperation, which
     * compares them without regard to case.
     */
    private static final String OPERATION_UNSUBMIT = "unsubmit";//撤销
    private static final String OPERATION_AUDIT = "audit";//审核
    private static final String OPERATION_UNAUDIT = "unaudit";//反审核

    private static final String OPERATION_DELETE = "delete";//删除

    /**
     * Keys of the small maps that carry a node's display name and item id, kept on the stack that
     * supplies reject targets.
     */
    private static final String NODE_NAME = "nodeName";
    private static final String NODE_ID = "nodeId";

    /**
     * Multi-select combos whose string values are scanned for the characters 1, 2 and 3 to tell
     * which reject targets and which decisions were chosen.
     */
    private static final String MUL_COMBO_REJECT = "mulcomboreject";
    private static final String MUL_COMBO_DESCISION = "mulcombodescision";

    //操作选择界面的编号
    private static final String WF_FORMOPERATION = "wf_formoperation";

    @Override
    public void registerListener(EventObject e) {
        // Listens to the wizard buttons and to the two operation cells of the grid, whose clicks
        // open the operation selector.
        super.registerListener(e);
        // 点击事件
        this.addClickListeners(new String[]{BTNBASESAVE, BTNMORESAVE, BTNNEXT1, BTNLAST1, BTNNEXT2, BTNLAST2, ENTRY_PASSED_OPERATE, ENTRY_BACK_OPERATE, BUTTON_SAVE});
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The wizard always opens on the base-info panel, with the other two panels hidden.
        this.getView().setVisible(Boolean.TRUE, new String[]{BASEINFO});// 基础信息
        this.getView().setVisible(Boolean.FALSE, new String[]{AUDITFEATURE});// 会审特征
        this.getView().setVisible(Boolean.FALSE, new String[]{STATUS_SETTING});// 状态设置

    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataEntityProperty property = e.getProperty();
        // Only a change of the level combo is handled here.
        String propName = property.getName();
        // Rebuilding the joint-review choices keeps them within the new level count.
        if (CBAPPROVALSERIES.equalsIgnoreCase(propName)) {// 审批级数
            packageYZJAuditCombo();
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The key is lowercased before matching, so a control key with upper-case letters still
        // reaches its case.
        String key = ((Control) evt.getSource()).getKey().toLowerCase();
        switch (key) {
            case BTNNEXT1:// 基础信息-下一步按钮
                stepNext1();
                break;
            case BTNLAST1:// 基础信息-上一步按钮
                stepLast1();
                break;
            case BTNNEXT2:// 会审特征-下一步按钮
                stepNext2();
                break;
            case BTNLAST2:// 会审特征-上一步按钮
                stepLast2();
                break;
            case BTNBASESAVE:// 保存
                saveModelFilter(BTNBASESAVE);
                break;
            case BTNMORESAVE:// 保存并添加详细配置
                // Save-and-configure runs the same detailed save as the plain save button, so both
                // require checkData and build every node.
                saveModelFilter(BUTTON_SAVE);
                break;
            case ENTRY_PASSED_OPERATE:
                // The column key doubles as the action id, which closedCallBack uses to decide
                // which pair of columns receives the selection.
                super.showSelectorForm(WF_FORMOPERATION, ENTRY_PASSED_OPERATE);
                break;
            case ENTRY_BACK_OPERATE:
                super.showSelectorForm(WF_FORMOPERATION, ENTRY_BACK_OPERATE);
                break;
            case BUTTON_SAVE:// 保存
                saveModelFilter(BUTTON_SAVE);
                break;
            default:
                break;
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // A selector closed without a choice returns null, and the grid is left untouched.
        if (evt.getReturnData() == null) {
            return;
        }
        Map<String, Object> ret = (Map<String, Object>) evt.getReturnData();
        EntryGrid grid = (EntryGrid) getControl(ENTRY_ENTITY);
        // The selection is written into whichever grid row has focus when the callback runs.
        int index = grid.getEntryState().getFocusRow();
        if (ENTRY_PASSED_OPERATE.equals(evt.getActionId())) {
            // Both the name and the code are stored, because emptiness checks read the name
            // columns while saving reads the code columns.
            getModel().setValue(ENTRY_PASSED_OPERATE, ret.get("name"), index);
            getModel().setValue(ENTRY_PASSED_OPERATE_NUMBER, ret.get("number"), index);
        } else if (ENTRY_BACK_OPERATE.equals(evt.getActionId())) {
            getModel().setValue(ENTRY_BACK_OPERATE, ret.get("name"), index);
            getModel().setValue(ENTRY_BACK_OPERATE_NUMBER, ret.get("number"), index);
        }

    }

    /**
     * 组装云之集审批级数，在审批流级数变化时调用。
     * 此级数用于原子动作-云之家会审使用。
     */
    private void packageYZJAuditCombo() {
        // Builds items 0 to level, item 0 meaning no joint-review node and item i placing it at
        // level i.
        ComboEdit yzjAuditCombo = (ComboEdit) this.getView().getControl(CBYZJAUDIT);
        List<ComboItem> yzjComboItem = new ArrayList<>();
        try {
            // For a level of 3 the items are 0, 1, 2 and 3; a null or non-numeric level makes
            // parseInt throw before the loop, and the catch below sets an empty item list.
            int level = Integer.parseInt((String) this.getView().getModel().getValue(CBAPPROVALSERIES));
            for (int i = 0; i <= level; i++) {
                if (i == 0) {
                    yzjComboItem.add(new ComboItem(new LocaleString(ResManager.loadKDString("不设会审节点", "WorkflowModelWizardPlugin_13", "bos-wf-formplugin")), String.valueOf(i)));
                } else {
                    yzjComboItem.add(new ComboItem(new LocaleString(String.format(ResManager.loadKDString("设在第%s级", "WorkflowModelWizardPlugin_14", "bos-wf-formplugin"), i)), String.valueOf(i)));
                }
            }
            yzjAuditCombo.setComboItems(yzjComboItem);
            // The value resets to item 0, so no joint-review level chosen before the change stays
            // selected.
            this.getView().getModel().setValue(CBYZJAUDIT, yzjComboItem.get(0).getValue());
        } catch (NumberFormatException numberFormatException) {
            yzjAuditCombo.setComboItems(yzjComboItem);
        }
    }

    /**
     * 用于模型向导中，云之家审批节点级数和级数参数选择对应关系表达。
     * 一级:[1]
     * ...
     * 十级:[10]
     */
    private String[] getYZJComboAuditLevel() {
        // Ten localized numerals indexed by level minus one in getAuditNodeName, so node names can
        // be built only for levels 1 to 10.
        return new String[]{
                ResManager.loadKDString("一", "WorkflowModelWizardPlugin_16", "bos-wf-formplugin"),
                ResManager.loadKDString("二", "WorkflowModelWizardPlugin_17", "bos-wf-formplugin"),
                ResManager.loadKDString("三", "WorkflowModelWizardPlugin_18", "bos-wf-formplugin"),
                ResManager.loadKDString("四", "WorkflowModelWizardPlugin_19", "bos-wf-formplugin"),
                ResManager.loadKDString("五", "WorkflowModelWizardPlugin_20", "bos-wf-formplugin"),
                ResManager.loadKDString("六", "WorkflowModelWizardPlugin_21", "bos-wf-formplugin"),
                ResManager.loadKDString("七", "WorkflowModelWizardPlugin_22", "bos-wf-formplugin"),
                ResManager.loadKDString("八", "WorkflowModelWizardPlugin_23", "bos-wf-formplugin"),
                ResManager.loadKDString("九", "WorkflowModelWizardPlugin_24", "bos-wf-formplugin"),
                ResManager.loadKDString("十", "WorkflowModelWizardPlugin_25", "bos-wf-formplugin")
        };
    }

    /**
     * 向导中第一步事件
     */
    private void stepNext1() {
        // The inherited base-data check must pass before the joint-review panel is shown; on
        // failure the visible panel does not change.
        if (!this.checkBaseData()) {
            return;
        }
        this.getView().setVisible(Boolean.FALSE, new String[]{BASEINFO});
        this.getView().setVisible(Boolean.TRUE, new String[]{AUDITFEATURE});
        this.getView().setVisible(Boolean.FALSE, new String[]{STATUS_SETTING});
    }


    /**
     * 向导中第二步事件
     * 根据用户选项生成列表条目
     */
    private void stepNext2() {
        // Decisions and reject targets are checked first, so the grid is rebuilt only from a
        // complete choice.
        if (!checkData()) {
            return;
        }
        // 重新显示表面
        this.getView().setVisible(Boolean.FALSE, new String[]{BASEINFO});
        this.getView().setVisible(Boolean.FALSE, new String[]{AUDITFEATURE});
        this.getView().setVisible(Boolean.TRUE, new String[]{STATUS_SETTING});

        // The grid rows come from the live data entity, so clearing the collection drops every
        // row, including operations a user picked in the grid earlier.
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObjectCollection entrys = (DynamicObjectCollection) dataEntity.get(ENTRY_ENTITY);

        // 清空之前的数据
        if (entrys.size() > 0) {
            entrys.clear();
            // After the redraw the three visibility calls are repeated so the status-setting panel
            // stays the one shown.
            this.getView().updateView();//界面显示内容清除
            // 重新显示表面
            this.getView().setVisible(Boolean.FALSE, new String[]{BASEINFO});
            this.getView().setVisible(Boolean.FALSE, new String[]{AUDITFEATURE});
            this.getView().setVisible(Boolean.TRUE, new String[]{STATUS_SETTING});
        }

        // 默认操作，默认无审核/反审核/撤销/提交
        String audit = "";
        // These names and codes stay empty unless the bill defines the matching operation; the
        // submit and unsubmit pairs are not reassigned below, so rows that use them get empty
        // strings.
        String auditName = "";
        String unAudit = "";
        String unAuditName = "";
        String unsubmit = "";
        String unsubmitName = "";
        String submit = "";
        String submitName = "";

        // 根据单据包含的操作设置默认原子动作
        String entraBill = getPageCache().get("entrabill");
        // One small map shared by the three lookups: the first lookup reads the bill's metadata
        // into it and the next two reuse it.
        Map<String, EntityMetadata> metadataCache = new HashMap<String, EntityMetadata>(1);
        if (containOperation(entraBill, OPERATION_AUDIT, metadataCache)) {// 审核
            audit = OPERATION_AUDIT;
            Operation operation = getOperation(entraBill, OPERATION_AUDIT, metadataCache);
            // Only audit takes its display name from the metadata; the unaudit name is a fixed
            // resource string.
            auditName = operation.getName().getLocaleValue();
        }
        if (containOperation(entraBill, OPERATION_UNAUDIT, metadataCache)) {// 反审核
            unAudit = OPERATION_UNAUDIT;
            unAuditName = ResManager.loadKDString("反审核", "WorkflowModelWizardPlugin_10", "bos-wf-formplugin");
        }
        // Row index for entryRowLoadData; it starts at 0 because the grid was emptied above and
        // rises by one per row written.
        int i = 0;
        // Row 0 is the submit node, with id suffix 3 because getDetailedConfig gives 1 to the
        // start event, 2 to the first flow and 3 to the user task; with unsubmit on the bill its
        // rollback operation is unsubmit, otherwise both operation slots are empty.
        if (containOperation(entraBill, OPERATION_UNSUBMIT, metadataCache)) {// 撤销
            entryRowLoadData(
                    new String[]{
                            getUserNodeName(),
                            getUserNodeId(3),
                            "",
                            "",
                            "",
                            ResManager.loadKDString("撤销", "WorkflowModelWizardPlugin_9", "bos-wf-formplugin"),
                            "",
                            OPERATION_UNSUBMIT
                    }, i++);
        } else {// 提交
            entryRowLoadData(new String[]{getUserNodeName(), getUserNodeId(3), "", "", "", unsubmitName, "", unsubmit}, i++);
        }
        boolean isTerminate = false;
        String descisionValue = getDescisionValue();
        // A decision value containing 3 means disagree-and-terminate was picked, which adds a
        // terminate row to every level that is not the joint-review level.
        if (descisionValue.contains("3")) {// 不同意并终止
            isTerminate = true;
        }
        // 遍历添加审核节点数
        int level = getAuditLevel();
        // One block of rows is added per audit level j, from 1 to level.
        for (int j = 1; j <= level; j++) {
            // level * 2 + 3 中 3 表示前面有分别有三个节点，用于生成id编号
            int index = 2 * j + 3;
            String[] approvalValues = null;// 同意
            String[] rejectValues = null;// 驳回
            String[] rejectEditValues = null;// 驳回到待修改
            String[] rejectPreAuditValues = null;// 驳回到上一审核节点
            String[] rejectAllAuditValues = null;// 驳回到任意之前节点
            String[] terminateValues = null;// 不同意并终止
            // 判断级数是否为最后一级、是否为会审节点
            if (isFinalNode(j)) {// 终审节点
                // A joint-review node gets one approve row and one reject row; the reject row uses
                // the reject-to-selected-nodes number under the label disagree, and on the final
                // level only the approve row carries audit and unaudit.
                if (isYZJNode(j)) {// 会审节点设置
                    approvalValues = new String[]{
                            getYZJNodeName(),
                            getYZJNodeId(index),
                            ResManager.loadKDString("同意", "WorkflowModelWizardPlugin_2", "bos-wf-formplugin"),
                            DECISION_APPROVE_NUMBER,
                            auditName,
                            unAuditName,
                            audit,
                            unAudit
                    };
                    rejectValues = new String[]{
                            getYZJNodeName(),
                            getYZJNodeId(index),
                            ResManager.loadKDString("不同意", "WorkflowModelWizardPlugin_4", "bos-wf-formplugin"),
                            DECISION_REJECT_TO_ALL_AUDIT_NUMBER,

                            unsubmitName,
                            submitName,
                            unsubmit,
                            submit
                    };

                } else {// 终审节点
                    approvalValues = new String[]{
                            getAuditNodeName(j),
                            getAuditNodeId(index),
                            ResManager.loadKDString("同意", "WorkflowModelWizardPlugin_2", "bos-wf-formplugin"),
                            DECISION_APPROVE_NUMBER,
                            auditName,
                            unAuditName,
                            audit,
                            unAudit
                    };
                    // 只勾选驳回至提交节点，或者只可驳回至提交节点，此处不显示为“不同意”。
                    if (isOnlySelectedRejectToEdit() || j == 1) {
                        // Level 1 has only the submit node before it, so, like a choice of
                        // reject-to-submit alone, it gets a single reject-to-submit row.
                        rejectValues = new String[]{
                                getAuditNodeName(j),
                                getAuditNodeId(index),
                                ResManager.loadKDString("驳回至提交节点", "WorkflowModelWizardPlugin_3", "bos-wf-formplugin"),
                                DECISION_REJECT_TO_EDIT_NUMBER,
                                unsubmitName,
                                submitName,
                                unsubmit,
                                submit
                        };
                    } else {
                        // Otherwise each chosen reject target gets its own row, each tested
                        // separately against the reject combo.
                        if (isRejectToEdit()) {
                            rejectEditValues = new String[]{
                                    getAuditNodeName(j),
                                    getAuditNodeId(index),
                                    ResManager.loadKDString("驳回至提交节点", "WorkflowModelWizardPlugin_3", "bos-wf-formplugin"),
                                    DECISION_REJECT_TO_EDIT_NUMBER,
                                    submitName,
                                    submitName,
                                    unsubmit,
                                    submit
                            };
                        }
                        if (isRejectToLast()) {
                            rejectPreAuditValues = new String[]{
                                    getAuditNodeName(j),
                                    getAuditNodeId(index),
                                    ResManager.loadKDString("驳回至上一节点", "WorkflowModelWizardPlugin_6", "bos-wf-formplugin"),
                                    DECISION_REJECT_TO_PRE_AUDIT_NUMBER,
                                    "",
                                    "",
                                    "",
                                    ""
                            };
                        }
                        if (isRejectToLastAll()) {
                            rejectAllAuditValues = new String[]{
                                    getAuditNodeName(j),
                                    getAuditNodeId(index),
                                    ResManager.loadKDString("驳回至已选节点", "WorkflowModelWizardPlugin_15", "bos-wf-formplugin"),
                                    DECISION_REJECT_TO_ALL_AUDIT_NUMBER,
                                    "",
                                    "",
                                    "",
                                    ""
                            };
                        }
                    }
                    // 判断是否需要加入终止选项
                    if (isTerminate) {
                        terminateValues = new String[]{
                                getAuditNodeName(j),
                                getAuditNodeId(index),
                                ResManager.loadKDString("不同意并终止", "WorkflowModelWizardPlugin_7", "bos-wf-formplugin"),
                                DECISION_TERMINATE_NUMBER,
                                "",
                                "",
                                "",
                                ""
                        };
                    }
                }
            } else {// 非终审节点
                // Non-final levels follow the same rules as the final level, but their approval
                // rows carry no follow-up or rollback operation.
                if (isYZJNode(j)) {
                    approvalValues = new String[]{
                            getYZJNodeName(),
                            getYZJNodeId(index),
                            ResManager.loadKDString("同意", "WorkflowModelWizardPlugin_2", "bos-wf-formplugin"),
                            DECISION_APPROVE_NUMBER,
                            "",
                            "",
                            "",
                            ""};

                    rejectValues = new String[]{
                            getYZJNodeName(),
                            getYZJNodeId(index),
                            ResManager.loadKDString("不同意", "WorkflowModelWizardPlugin_4", "bos-wf-formplugin"),
                            DECISION_REJECT_TO_ALL_AUDIT_NUMBER,
                            unsubmitName,
                            submitName,
                            unsubmit,
                            submit
                    };
                } else {
                    approvalValues = new String[]{
                            getAuditNodeName(j),
                            getAuditNodeId(index),
                            ResManager.loadKDString("同意", "WorkflowModelWizardPlugin_2", "bos-wf-formplugin"),
                            DECISION_APPROVE_NUMBER,
                            "",
                            "",
                            "",
                            ""};
                    // 只勾选驳回至提交节点，或者只可驳回至提交节点，此处不显示为“不同意”。
                    if (isOnlySelectedRejectToEdit() || j == 1) {
                        rejectValues = new String[]{
                                getAuditNodeName(j),
                                getAuditNodeId(index),
                                ResManager.loadKDString("驳回至提交节点", "WorkflowModelWizardPlugin_3", "bos-wf-formplugin"),
                                DECISION_REJECT_TO_EDIT_NUMBER,
                                unsubmitName,
                                submitName,
                                unsubmit,
                                submit
                        };
                    } else {
                        if (isRejectToEdit()) {
                            rejectEditValues = new String[]{
                                    getAuditNodeName(j),
                                    getAuditNodeId(index),
                                    ResManager.loadKDString("驳回至提交节点", "WorkflowModelWizardPlugin_3", "bos-wf-formplugin"),
                                    DECISION_REJECT_TO_EDIT_NUMBER,
                                    submitName,
                                    submitName,
                                    unsubmit,
                                    submit
                            };
                        }
                        if (isRejectToLast()) {
                            rejectPreAuditValues = new String[]{
                                    getAuditNodeName(j),
                                    getAuditNodeId(index),
                                    ResManager.loadKDString("驳回至上一节点", "WorkflowModelWizardPlugin_6", "bos-wf-formplugin"),
                                    DECISION_REJECT_TO_PRE_AUDIT_NUMBER,
                                    "",
                                    "",
                                    "",
                                    ""
                            };
                        }
                        if (isRejectToLastAll()) {
                            rejectAllAuditValues = new String[]{
                                    getAuditNodeName(j),
                                    getAuditNodeId(index),
                                    ResManager.loadKDString("驳回至已选节点", "WorkflowModelWizardPlugin_15", "bos-wf-formplugin"),
                                    DECISION_REJECT_TO_ALL_AUDIT_NUMBER,
                                    "",
                                    "",
                                    "",
                                    ""
                            };
                        }
                    }
                    // 判断是否需要加入终止选项
                    if (isTerminate) {
                        terminateValues = new String[]{
                                getAuditNodeName(j),
                                getAuditNodeId(index),
                                ResManager.loadKDString("不同意并终止", "WorkflowModelWizardPlugin_7", "bos-wf-formplugin"),
                                DECISION_TERMINATE_NUMBER,
                                "",
                                "",
                                "",
                                ""
                        };
                    }
                }
            }
            // 开始添加列表
            entryRowLoadData(approvalValues, i++);
            // Rows go in the order approve, reject rows, terminate; this condition repeats the one
            // that chose between rejectValues and the separate reject arrays, so only filled
            // arrays are written.
            if (isOnlySelectedRejectToEdit() || isYZJNode(j) || j == 1) {
                entryRowLoadData(rejectValues, i++);
            } else {
                if (null != rejectEditValues) {
                    entryRowLoadData(rejectEditValues, i++);
                }
                if (null != rejectPreAuditValues) {
                    entryRowLoadData(rejectPreAuditValues, i++);

                }
                if (null != rejectAllAuditValues) {
                    entryRowLoadData(rejectAllAuditValues, i++);
                }
            }
            if (null != terminateValues) {
                entryRowLoadData(terminateValues, i++);
            }
        }
        // 取消列表选中行
        EntryGrid grid = (EntryGrid) this.getControl(ENTRY_ENTITY);
        // Passing -1 leaves no grid row selected after the rebuild.
        grid.selectRows(-1);

    }

    /**
     * 向导中第一步上一步按钮事件触发方法
     */
    private void stepLast1() {
        // Shows only the base-info panel; grid and field values keep their contents.
        this.getView().setVisible(Boolean.TRUE, new String[]{BASEINFO});
        this.getView().setVisible(Boolean.FALSE, new String[]{AUDITFEATURE});
        this.getView().setVisible(Boolean.FALSE, new String[]{STATUS_SETTING});
    }

    /**
     * 向导中第二步上一步按钮事件触发方法
     */
    private void stepLast2() {
        // Shows only the joint-review panel; the generated grid stays until the next forward step
        // clears and rebuilds it.
        this.getView().setVisible(Boolean.FALSE, new String[]{BASEINFO});
        this.getView().setVisible(Boolean.TRUE, new String[]{AUDITFEATURE});
        this.getView().setVisible(Boolean.FALSE, new String[]{STATUS_SETTING});
    }

    /**
     * 点击保存后事件
     */
    private void saveModelFilter(String saveType) {
        // 正在保存时直接返回
        if (this.isSaving()) {
            // A save already marked in the page cache makes this click do nothing.
            return;
        }
        // The flag is set before any check and removed in finally, so every exit, including failed
        // checks and exceptions, clears it.
        try {
            // 在页面缓存中记录正在保存的标识
            getPageCache().put(PAGECACHE_SAVE_KEY, PAGECACHE_SAVE_VALUE);
            //检测基础数据，有问题立马退出方法
            if (!checkBaseData()) {
                // Failed base data ends the save here; the finally block still clears the flag.
                return;
            }
            //根据按钮上的标识判断当前是哪个按钮，然后执行相应的按钮事件
            if (BTNBASESAVE.equals(saveType)) {
                // The base save writes only the skeleton flow, with no level or decision checks;
                // the detailed branch below also requires checkData and builds every node.
                saveBaseModelInfo();
            } else if (BUTTON_SAVE.equals(saveType)) {
                if (!checkData()) {
                    return;
                }
                saveDetailedModelInfo();
            }
        } catch (Exception e) {
            // Exceptions from building configs, such as WFIllegalArgumentException from a
            // non-numeric combo, end here and are shown as a save error; service errors are
            // handled inside saveModelEntity.
            logger.error(WfUtils.getExceptionStacktrace(e));
            this.getView().showErrMessage(ResManager.loadKDString("保存出错", "WorkflowModelWizardPlugin_26", "bos-wf-formplugin"), e.getMessage());
        } finally {
            getPageCache().remove(PAGECACHE_SAVE_KEY);
        }
    }

    /**
     * 检测输入的数据是否合法
     *
     * @return
     */
    private boolean checkData() {
        // Every problem is collected first, so one notification lists all missing choices.
        StringBuilder errorMessage = new StringBuilder();
        if (WfUtils.isEmpty(getDescisionValue())) {
            errorMessage.append(ResManager.loadKDString("请设置决策项。", "WorkflowModelWizardPlugin_27", "bos-wf-formplugin"));
        }
        // The value must contain the substring 1,2: a value such as 1,2,3 passes, while 1,3 fails
        // because it lacks that substring.
        if (WfUtils.isNotEmpty(getDescisionValue()) && getDescisionValue().indexOf("1,2") == -1) {
            errorMessage.append(ResManager.loadKDString("“同意”和“驳回”为默认决策项，必选。", "WorkflowModelWizardPlugin_28", "bos-wf-formplugin"));
        }
        // A missing reject value also fails, because the reject checks in stepNext2 and save scan
        // this string.
        if (WfUtils.isEmpty(getRejectValue())) {
            errorMessage.append(ResManager.loadKDString("请设置“可驳回项”。", "WorkflowModelWizardPlugin_29", "bos-wf-formplugin"));
        }
        if (WfUtils.isNotEmpty(errorMessage.toString())) {
            this.getView().showErrorNotification(errorMessage.toString());
            return false;
        }
        return true;
    }

    /**
     * saveBaseModelInfo(保存基本信息), :包括流程、开始、顺序流、结束事件
     */
    private void saveBaseModelInfo() {
        // Builds four configs in flow order, Process, start event, one sequence flow and end
        // event, none of them given a number or item id.
        List<Map<String, Object>> configs = new ArrayList<Map<String, Object>>();
        // Process
        Map<String, Object> config = packageProcess();
        configs.add(config);
        // bpmn2:startEvent
        config = new HashMap<String, Object>();
        config.put("type", "StartSignalEvent");
        config.put("name", getStartNodeName());
        configs.add(config);
        // sequenceFlow
        config = new HashMap<String, Object>();
        config.put("type", "SequenceFlow");
        configs.add(config);
        // bpmn2:endEvent
        config = new HashMap<String, Object>();
        config.put("type", "EndNoneEvent");
        config.put("name", getEndNodeName());
        configs.add(config);
        // 开始保存模型
        saveModelEntity(configs);
    }


    /**
     * 获取模型参数实类
     */
    private ModelEntityImpl getModelEntity() {
        // Copies the wizard fields onto a new model entity; category and org unit are reference
        // fields whose primary key and id are converted to Long.
        IDataModel datamodel = this.getView().getModel();
        // ModelEntityImpl：工作流引擎模型参数实类。
        ModelEntityImpl model = new ModelEntityImpl();
        model.setName((ILocaleString) datamodel.getValue("name"));// 名称
        model.setKey((String) datamodel.getValue("key"));// 标识
        model.setBusinessId((String) datamodel.getValue("businessid"));// 本地化标识
        model.setDescription((ILocaleString) datamodel.getValue("description"));// 描述
        model.setCategory(Long.valueOf(((DynamicObject) datamodel.getValue("category")).getPkValue().toString())); // 所属分类
        model.setType(ModelType.AuditFlow.name()); // 模型类型-审批流程
        // Creator and modifier are both set to the current request user.
        Long userIdL = Long.valueOf(RequestContext.get().getUserId());
        model.setCreatorId(userIdL);// 创建人
        model.setModifierId(userIdL);// 修改人
        String orgUnitId = ((DynamicObject) datamodel.getValue("orgunitid")).get("id").toString();
        model.setOrgUnitId(Long.valueOf(orgUnitId));// 组织id
        // 流程实体信息
        String entraBillId = getPageCache().get("entrabillid");// 主要实体标识
        // Entity id and number come from the page-cache keys entrabillid and entrabill, which this
        // class reads but does not write.
        model.setEntraBillId(entraBillId); // 主要实体
        model.setEntraBill(getPageCache().get("entrabill"));
        // The application resolved from the entity id is used both as application id and as
        // business app.
        String appId = WfUtils.getApplicationIdByBillId(entraBillId);
        model.setApplicationId(appId);// 应用id
        model.setBizApp(appId);// 默认工作流编辑器的相关属性：按照应用id确定所属业务应用
        model.setCreateDate(WfUtils.now());// 创建时间
        // 流程是否为子流程
        Object issubprocess = datamodel.getValue("issubprocess");
        // Only an explicit Boolean.TRUE marks a subprocess; null or false gives main.
        if (Boolean.TRUE.equals(issubprocess)) {
            model.setPrimarySubprocess("sub");// 子流程
        } else {
            model.setPrimarySubprocess("main");// 主流程
        }
        return model;
    }


    /**
     * 最终保存流程
     */
    private void saveDetailedModelInfo() {
        // 获取审批级数，等于-1表示不设审核节点。
        int level = -1;
        // Both values come from getComboValue, so a missing or non-numeric combo throws before any
        // config is built.
        int YZJLevel = -1;
        level = getAuditLevel();
        YZJLevel = getYZJLevel();

        List<Map<String, Object>> configs = getDetailedConfig(level, YZJLevel);
        saveModelEntity(configs);
    }

    /**
     * 保存流程数据
     *
     * @return
     */
    private List<Map<String, Object>> getDetailedConfig(int level, int YZJLevel) {
        // Creates the shared cache if needed, so the delete lookup in packageProcess and the
        // submit lookup in packageUserNode share one metadata read.
        initializeEntityMetadataCache(); // 元数据缓存
        List<Map<String, Object>> configs = new ArrayList<Map<String, Object>>();
        // Process流程基础信息。
        Map<String, Object> config = new HashMap<String, Object>();
        config = packageProcess();
        configs.add(config);
        // 创建临时节点信息的栈，用于后扫描前添加配置
        Stack<Map<String, String>> auditItems = new Stack<Map<String, String>>();
        // itemIdSuffix rises by one for each element, node or flow: StartSignalEvent1,
        // SequenceFlow2, UserTask3, SequenceFlow4, then level nodes at 5, 7, 9 with flows at 6, 8,
        // 10, and the end event takes the next number.
        int itemIdSuffix = 0;
        // bpmn2:startEvent 开始节点
        config = new HashMap<String, Object>();
        itemIdSuffix++;
        String startEventNumber = getEventStartNumber(itemIdSuffix);
        config.put("type", "StartSignalEvent");
        config.put("number", startEventNumber);
        config.put("name", getStartNodeName());
        config.put("itemId", getEventStartId(itemIdSuffix));  // 系统标识+_+自动编号
        configs.add(config);

        // bpmn2:SequenceFlow 顺序流
        itemIdSuffix++;
        configs.add(packageSequenceFlow(itemIdSuffix));

        // With level -1 the flow is just start, one sequence flow and end; no user or audit node
        // is added.
        if (level != -1) {
            // 添加用户任务。
            config = new HashMap<String, Object>();
            itemIdSuffix++;
            // The user node is pushed first, so auditItems.get(0) in packageDecisionOption is the
            // submit node.
            auditItems.push(packageUserNode(config, itemIdSuffix));
            configs.add(config);
            // 顺序流
            itemIdSuffix++;
            configs.add(packageSequenceFlow(itemIdSuffix));
            // AuditTask 审核节点
            for (int i = 1; i <= level; i++) {
                Map<String, String> currentNodeInfo = new HashMap<String, String>();
                config = new HashMap<String, Object>();
                // The level equal to the joint-review combo becomes a YunzhijiaTask; with that
                // combo at 0 no level matches.
                if (i == YZJLevel) {// 会审节点
                    itemIdSuffix++;
                    currentNodeInfo = packageYZJNode(config, itemIdSuffix);
                } else {// AuditTask 审核节点
                    itemIdSuffix++;
                    currentNodeInfo = packageAuditNode(config, itemIdSuffix, i);
                }
                // 打包决策选项。
                packageDecisionOption(config, currentNodeInfo, auditItems, i);

                // 配置终审节点信息
                if (i == level) {
                    // Only the last level is marked final and may carry the outgoing message
                    // setting.
                    packageFinalAuditConfig(config);
                }
                configs.add(config);

                // A node is pushed only after its options are built, so it never lists itself as a
                // reject target, while later levels see it.
                auditItems.push(currentNodeInfo);
                // 顺序流
                itemIdSuffix++;
                configs.add(packageSequenceFlow(itemIdSuffix));
            }
        }

        // bpmn2:endEvent 结束节点
        config = new HashMap<String, Object>();
        itemIdSuffix++;
        String endEventNumber = getEventEndNumber(itemIdSuffix);
        config.put("type", "EndNoneEvent");
        config.put("number", endEventNumber);
        config.put("name", getEndNodeName());
        config.put("itemId", getEventEndId(itemIdSuffix));
        configs.add(config);
        return configs;
    }

    /**
     * Process流程基础信息。
     */
    private Map<String, Object> packageProcess() {
        // Shared by both save paths; on the base save entityMetadataCache may still be null, in
        // which case getOperation loads the metadata into a local map.
        Map<String, Object> config = new HashMap<String, Object>();
        String entrabillId = getPageCache().get("entrabillid");
        String entrabillNumber = getPageCache().get("entrabill");
        String entrabillName = (String) this.getModel().getValue("entrabillname");
        String businessId = (String) this.getModel().getValue("businessid");
        config.put(BOSVERSION, WFEngineVersion.getVersion());// 向导配置标识
        config.put("type", "Process");
        // The model key is the process number and also the prefix of every node item id built by
        // getNodeId.
        config.put("number", getModel().getValue("key").toString());// 标识
        config.put("name", getModel().getValue("name"));// 名称
        config.put("documentation", getModel().getValue("description"));// 描述
        String orgUnitId = ((DynamicObject) this.getModel().getValue("orgunitid")).get("id").toString();
        config.put("orgUnitId", Long.valueOf(orgUnitId));// 组织id
        config.put("entraBill", entrabillNumber);
        config.put("entraBillId", entrabillId);
        config.put("businessid", businessId);// 自定义标识
        config.put("entraBillName", entrabillName);// 实体名称
        // 流程是否为子流程
        config.put("subProcess", this.getModel().getValue("issubprocess"));
        // 流程是否支持删除
        if (containOperation(entrabillNumber, OPERATION_DELETE, entityMetadataCache)) {// 删除
            // A delete operation on the bill is registered as an exception operation whose process
            // action is terminate.
            List<BillExceptionOp> exceptionOps = new ArrayList<BillExceptionOp>();
            BillExceptionOp deleteOp = new BillExceptionOp();
            deleteOp.setId(BpmnDiffUtil.getListElementId("billExceptionOp"));
            deleteOp.setOper(OPERATION_DELETE);// 删除编码
            deleteOp.setOpername(ResManager.loadKDString("删除", "WorkflowModelWizardPlugin_12", "bos-wf-formplugin"));// 删除中文
            deleteOp.setProcaction("terminate");// 删除后动作
            exceptionOps.add(deleteOp);
            config.put("billExceptionOp", exceptionOps);
        }
        // 支持强控且撤销跳转至用户任务时，添加撤销已审批流程的执行监听器
        if (WfConfigurationUtil.isSupportStrongControl() && WfConfigurationUtil.isBillWithdrawJumpToUserNode()) {
            // 基础外部接口
            List<ActivitiListener> executionListeners = new ArrayList<ActivitiListener>(1);
            // 接口唯一标识
            String withdrawAuditedProcOp = ExternalInterfaceUtil.buildExtItfOperationValue(
                    OPERATION_UNSUBMIT,
                    ResManager.loadKDString("撤销", "WorkflowModelWizardPlugin_9", "bos-wf-formplugin"), "", "");
            // The listener uses event withdraw_audited_proc and is added only when the built
            // operation value is non-empty; both configuration switches must be on to reach here.
            ActivitiListener listener = packageExecutionListener("withdraw_audited_proc", withdrawAuditedProcOp, "operation");
            if (null != listener) {
                executionListeners.add(listener);
                config.put(NODE_CONFIG_EXECUTION_LISTENERS, executionListeners);
            }
        }
        return config;
    }


    /**
     * 配置最终审批配置。
     *
     * @param config
     */
    private void packageFinalAuditConfig(Map<String, Object> config) {
        config.put(NODE_CONFIG_FINAL_AUDIT, Boolean.TRUE);
        // outMsg is filled only when the send-message checkbox is ticked; otherwise the key is
        // absent.
        if (isSendMessage()) {// 发送消息
            config.put("outMsg", PluginUtil.getMessageNotifyInfo(null, getRepositoryService(), "outMsg"));
        }
    }

    /**
     * 保存处理方法
     */
    private void saveModelEntity(List<Map<String, Object>> configs) {
        //调用方法获取流程数据
        ModelEntityImpl model = getModelEntity();
        // The whole config list travels to the service under the single resource key
        // featuresConfig.
        Map<String, Object> resources = new HashMap<String, Object>();
        resources.put("featuresConfig", configs);
        try {
            // Saving, opening the designer with the model's id and closing the wizard run in that
            // order; any exception is logged and shown, and the wizard stays open.
            WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
            //保存流程
            wfService.getRepositoryService().saveModel(model, resources);
            //打开流程模型设计页面
            this.openDesignWindow(model.getId());
            //关闭掉本插件的界面，即关掉详细配置向导界面，展示模型列表界面，否则页面一直停留在详细配置向导界面
            this.getView().close();
        } catch (Exception e) {
            logger.error(WfUtils.getExceptionStacktrace(e));
            this.getView().showErrMessage(ResManager.loadKDString("新增失败。", "WorkflowModelWizardPlugin_30", "bos-wf-formplugin"), e.getMessage());
        }
    }

    /**
     * 检测是否正在保存：页面缓存中的保存标识为saving时表示正在保存
     *
     * @return true为正在保存
     */
    private boolean isSaving() {
        String saveCacheValue = getPageCache().get(PAGECACHE_SAVE_KEY);
        // Only the exact value saving counts; an empty or different value means no save is
        // running.
        if (!(WfUtils.isEmpty(saveCacheValue)) && PAGECACHE_SAVE_VALUE.equals(saveCacheValue)) {
            return true;
        }
        return false;
    }


    /**
     * 打包用户任务节点，返回该节点的信息，用于条件列表。
     *
     * @param config
     * @return
     */
    private Map<String, String> packageUserNode(Map<String, Object> config, int itemIdSuffix) {
        // Base entity fields and the reject-edit flag are written first, then type, number, item
        // id and name.
        packageBaseNode(config, "UserTask");
        String userTaskNumber = getUserNodeNumber(itemIdSuffix);
        String userTaskItemId = getUserNodeId(itemIdSuffix);
        config.put("type", "UserTask");// 节点类型：用户任务
        config.put("number", userTaskNumber);// 节点标识
        config.put("itemId", userTaskItemId);// 节点id
        config.put(NODE_CONFIG_NAME, getUserNodeName());// 节点名称：XXX 提交
        // 配置提交动作。
        Operation operation = getOperation(getPageCache().get("entrabill"), OPERATION_SUBMIT, entityMetadataCache);// 提交
        // With a submit operation on the bill, the node gets one decision option named after it;
        // without one, no decisionOptions key is set.
        if (null != operation) {
            // 流程状态机配置。
            List<DecisionOption> defaultOptions = new ArrayList<DecisionOption>();
            // 基本信息。
            DecisionOption option = new DecisionOption();
            option.setName(operation.getName().getLocaleValue());
            option.setNumber(operation.getKey());
            option.setId(BpmnDiffUtil.getListElementId("decisionOptions"));
            defaultOptions.add(option);
            config.put(NODE_CONFIG_DECISION_OPTIONS, defaultOptions);
        }
        // 配置原子动作
        List<ActivitiListener> executionListeners = packageExcutionListrnersByEntry(userTaskItemId);
        // Listeners built from this node's grid row come first, followed by a start listener
        // carrying unsubmit and submit whose operation is set to reject.
        String rejectOperation = ExternalInterfaceUtil.buildExtItfOperationValue(
                OPERATION_UNSUBMIT, ResManager.loadKDString("撤销", "WorkflowModelWizardPlugin_9", "bos-wf-formplugin"),
                OPERATION_SUBMIT, ResManager.loadKDString("提交", "WorkflowModelWizardPlugin_35", "bos-wf-formplugin"));
        ActivitiListener listener = packageExecutionListener("start", rejectOperation, "operation");
        if (null != listener) {
            listener.setOperation("reject");
            executionListeners.add(listener);
        }
        config.put(NODE_CONFIG_EXECUTION_LISTENERS, executionListeners);

        // 配置当前节点信息，用于配置其他节点选项，如驳回至已选节点和同意节点。
        Map<String, String> auditItem = new HashMap<String, String>();
        // The returned name and item id become reject targets for later audit nodes.
        auditItem.put(NODE_NAME, getUserNodeName());
        auditItem.put(NODE_ID, userTaskItemId);
        return auditItem;
    }


    /**
     * 打包审核节点，返回该节点的信息，用于条件列表。
     *
     * @param config
     * @param itemIdSuffix 节点Id编号
     * @param i            审批级数
     * @return
     */
    private Map<String, String> packageAuditNode(Map<String, Object> config, int itemIdSuffix, int i) {
        // The level i only picks the display name; number and item id come from itemIdSuffix.
        packageBaseNode(config, "AuditTask");
        config.put("type", "AuditTask");// 节点类型：审批任务
        String tempPreNumber = getAuditNodeNumber(itemIdSuffix);
        String tempPreItemId = getAuditNodeId(itemIdSuffix);
        String tempPreName = getAuditNodeName(i);
        config.put("number", tempPreNumber);// 节点标识
        config.put("itemId", tempPreItemId);// 节点id
        config.put(NODE_CONFIG_NAME, tempPreName);// 节点名称

        // 拼装审核信息，用于各选择项选择。
        Map<String, String> auditItem = new HashMap<String, String>();
        auditItem.put(NODE_NAME, tempPreName);
        auditItem.put(NODE_ID, tempPreItemId);
        return auditItem;
    }


    /**
     * 打包云之家会审任务节点，返回该节点的信息，用于条件列表。
     *
     * @param config
     * @param itemIdSuffix
     * @return
     */
    private Map<String, String> packageYZJNode(Map<String, Object> config, int itemIdSuffix) {
        packageBaseNode(config, "YunzhijiaTask");
        // Every joint-review node is given votePercentage 1.
        config.put("votePercentage", 1);
        config.put("type", "YunzhijiaTask");// 节点类型：云之家会审任务
        // 云之家会审任务id由流程标识+_+节点编号组成
        String tempPreItemNumber = getYZJNodeNumber(itemIdSuffix);
        String tempPreItemId = getYZJNodeId(itemIdSuffix);
        config.put("number", tempPreItemNumber);// 云之家会审任务编号
        config.put("itemId", tempPreItemId);// 云之家会审任务id
        config.put(NODE_CONFIG_NAME, getYZJNodeName());// 云之家会审任务名称：会审
        // 拼装审核信息，用于各选择项选择。
        Map<String, String> auditItem = new HashMap<String, String>();
        auditItem.put(NODE_NAME, getYZJNodeName());
        auditItem.put(NODE_ID, tempPreItemId);
        return auditItem;
    }

    /**
     * 配置基础信息
     *
     * @param config
     * @param nodeType AuditTask-审核节点，YunzhijiaTask-云之家会审任务节点，UserTask-用户提交节点
     */
    private Map<String, Object> packageBaseNode(Map<String, Object> config, String nodeType) {
        // 实体信息
        IDataModel datamodel = this.getView().getModel();
        // Every node config carries the bill's number, name and id under the entity keys.
        String entrabillId = getPageCache().get("entrabillid");
        String entrabillNumber = getPageCache().get("entrabill");
        String entrabillName = (String) datamodel.getValue("entrabillname");
        config.put(NODE_CONFIG_ENTITY_NUMBER, entrabillNumber);
        config.put(NODE_CONFIG_ENTITY_NAME, entrabillName);
        config.put(NODE_CONFIG_ENTITY_ID, entrabillId);

        // 设置提交节点返回时是否可以修改
        if (nodeType.equalsIgnoreCase("UserTask")) {
            // The reject-edit combo is read only for the submit node; a non-numeric value throws
            // WFIllegalArgumentException with this message.
            int index = getComboValue(COMBO_REJECT_EDIT, ResManager.loadKDString("请设置驳回修改后下拉列表值", "WorkflowModelWizardPlugin_31", "bos-wf-formplugin"));
            if (index == 1) {
                config.put(NODE_CONFIG_BACK_REJECTED_ACTIVITY, Boolean.FALSE);
            } else if (index == 2) {
                config.put(NODE_CONFIG_BACK_REJECTED_ACTIVITY, Boolean.TRUE);
            }
        }
        return config;
    }

    /**
     * 顺序流
     *
     * @param itemIdSuffix
     * @return
     */
    private Map<String, Object> packageSequenceFlow(int itemIdSuffix) {
        // Number and item id share the suffix: suffix 4 gives SequenceFlow4 and the item id
        // key_SequenceFlow4.
        String number = getSequenceFlowNumber(itemIdSuffix);
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("type", "SequenceFlow");// 顺序流
        config.put("number", number);// 节点标识
        config.put("itemId", getSequenceFlowId(itemIdSuffix));// 节点id
        return config;
    }

    /**
     * 用于添加决策项监听器
     *
     * @param listeners
     * @param nodeConfig
     */
    private void addActivitiListener(List<ActivitiListener> listeners, NodeConfig nodeConfig) {
        // A null listener, returned when the built operation value is empty, is not added.
        ActivitiListener listener = getListenerFromDecisionOption(nodeConfig);
        if (null != listener) {
            listeners.add(listener);
        }
    }

    /**
     * 打包决策选项
     *
     * @param config
     * @param currentNodeInfo 传入当前节点信息，用于组装外部原子动作的操作值
     * @param auditItems      记录用户节点、审核节点的信息栈，用于配置驳回可选节点
     */
    private void packageDecisionOption(Map<String, Object> config, Map<String, String> currentNodeInfo, Stack<Map<String, String>> auditItems, int i) {
        // Options and their complete listeners are built into two lists side by side and stored
        // under separate keys at the end.
        List<ActivitiListener> listeners = new ArrayList<ActivitiListener>();
        List<DecisionOption> options = new ArrayList<DecisionOption>();
        NodeConfig nodeConfig = null;
        // 同意
        if (isDescisionApproved()) {
            // The approve option is looked up by the number Consent among this node's grid rows.
            nodeConfig = packageOptionByEntry(currentNodeInfo, DECISION_APPROVE_NUMBER);
            options.add(nodeConfig.getDecisionOption());
            addActivitiListener(listeners, nodeConfig);
        }
        // 驳回
        if (isDescisionReject()) {
            DecisionOption option = null;
            // Level 1 and the joint-review level get a single reject option, whose only target is
            // the bottom of the stack, the submit node.
            if (i == 1 || isYZJNode(i)) {// 第一级和会审节点只有一个驳回项
                if (isYZJNode(i)) {// 会审驳回为驳回至已选
                    nodeConfig = packageOptionByEntry(currentNodeInfo, DECISION_REJECT_TO_ALL_AUDIT_NUMBER);
                } else {// 第一级驳回为驳回至修改
                    nodeConfig = packageOptionByEntry(currentNodeInfo, DECISION_REJECT_TO_EDIT_NUMBER);
                }
                option = nodeConfig.getDecisionOption();
                // 驳回选项。
                if (null != auditItems) {
                    Map<String, String> auditItem = auditItems.get(0);
                    option.setRejectOptions(packageSelectNodeModel(auditItem));
                }
                options.add(option);
                addActivitiListener(listeners, nodeConfig);
            } else {
                // Other levels add one option per chosen reject target, in the order all-nodes,
                // to-submit, to-previous, which differs from the grid row order.
                if (isRejectToLastAll()) {
                    nodeConfig = packageOptionByEntry(currentNodeInfo, DECISION_REJECT_TO_ALL_AUDIT_NUMBER);
                    option = nodeConfig.getDecisionOption();
                    // 驳回选项。
                    if (null != auditItems) {
                        // A Stack iterates from its first push, so the targets are the submit node
                        // followed by each earlier level: at level 3 that is the submit node,
                        // level 1 and level 2.
                        List<SelectNodesModel> selectNodesModels = new ArrayList<SelectNodesModel>();
                        for (Map<String, String> auditItem : auditItems) {
                            selectNodesModels.addAll(packageSelectNodeModel(auditItem));
                        }
                        option.setRejectOptions(selectNodesModels);
                    }
                    options.add(option);
                    addActivitiListener(listeners, nodeConfig);
                }
                if (isRejectToEdit()) {
                    nodeConfig = packageOptionByEntry(currentNodeInfo, DECISION_REJECT_TO_EDIT_NUMBER);
                    option = nodeConfig.getDecisionOption();
                    // 驳回选项。
                    if (null != auditItems) {
                        Map<String, String> auditItem = auditItems.get(0);
                        option.setRejectOptions(packageSelectNodeModel(auditItem));
                    }
                    options.add(option);
                    addActivitiListener(listeners, nodeConfig);
                }
                // The reject-to-previous option gets no explicit target list.
                if (isRejectToLast()) {
                    nodeConfig = packageOptionByEntry(currentNodeInfo, DECISION_REJECT_TO_PRE_AUDIT_NUMBER);
                    options.add(nodeConfig.getDecisionOption());
                    addActivitiListener(listeners, nodeConfig);
                }

            }
        }
        // 不同意并终止
        if (isDescisionDisapprovedAndReject()) {
            // Joint-review nodes get no terminate option, matching stepNext2, which adds no
            // terminate row for them.
            if (!isYZJNode(i)) {
                nodeConfig = packageOptionByEntry(currentNodeInfo, DECISION_TERMINATE_NUMBER);
                options.add(nodeConfig.getDecisionOption());
                addActivitiListener(listeners, nodeConfig);
            }
        }

        // Both keys are written even when the lists are empty.
        config.put(NODE_CONFIG_TASK_LISTENERS, listeners);// 监听器
        config.put(NODE_CONFIG_DECISION_OPTIONS, options);// 决策项
    }


    /**
     * 根据决策项组装完成时的执行监听器
     *
     * @param nodeConfig
     * @return
     */
    private ActivitiListener getListenerFromDecisionOption(NodeConfig nodeConfig) {
        // Forward is the row's follow-up operation code and withdraw its rollback code; either may
        // be null when the row had no operation.
        String forward = nodeConfig.getOperation();
        String withdraw = nodeConfig.getRecallOperation();
        // The cache is created if needed because it is passed on to the operation value builder.
        initializeEntityMetadataCache();
        String operation = ExtItfPluginUtil.buildExtItfOperationValue(
                forward, withdraw, getPageCache().get("entrabillid"), null, entityMetadataCache);
        // A complete-event listener is built and tagged with the option's decision number, such as
        // Consent, so it is tied to that option.
        ActivitiListener listener = packageExecutionListener("complete", operation, "operation");
        if (null != listener) {
            listener.setOperation(nodeConfig.getDecisionOption().getNumber());
        }
        return listener;
    }

    /**
     * packageExcutionListrnersByEntry(组装结束监听器)
     *
     * @param userNodeId
     * @return
     */

    private List<ActivitiListener> packageExcutionListrnersByEntry(String userNodeId) {
        List<ActivitiListener> executionListeners = new ArrayList<ActivitiListener>();
        // A null id yields an empty list.
        if (null == userNodeId) {
            return executionListeners;
        }
        DynamicObjectCollection dobc = getModel().getEntryEntity(ENTRY_ENTITY);
        if (null != dobc) {
            Iterator<DynamicObject> iter = dobc.iterator();
            while (iter.hasNext()) {
                DynamicObject dob = iter.next();
                // Only the first row with this id is read, which for the submit node is the single
                // row stepNext2 writes for it.
                if (userNodeId.equals(dob.get(ENTRY_NODE_ID))) {// 找到第一个用户任务
                    // Emptiness is tested on the name columns, while the operation value is built
                    // from both codes and names.
                    if (isPassedOperateEmpty(dob) && isBackOperateEmpty(dob)) {
                        break;
                    }
                    // 同意后原子动作。
                    String forward = (String) dob.get(ENTRY_PASSED_OPERATE_NUMBER);
                    String forwardName = (String) dob.get(ENTRY_PASSED_OPERATE);
                    // 驳回后原子动作。
                    String withdraw = (String) dob.get(ENTRY_BACK_OPERATE_NUMBER);
                    String withdrawName = (String) dob.get(ENTRY_BACK_OPERATE);
                    String operation = ExternalInterfaceUtil.buildExtItfOperationValue(
                            forward, forwardName, withdraw, withdrawName);
                    // The listener fires on end, and its operation is set to its own event name,
                    // end.
                    ActivitiListener listener = packageExecutionListener("end", operation, "operation");
                    if (null != listener) {
                        listener.setOperation(listener.getEvent());
                    }
                    executionListeners.add(listener);
                    break;
                }
            }
        }
        return executionListeners;
    }

    /**
     * packageExecutionListener(组装每一个执行监听器)
     *
     * @param event
     * @param implementation
     * @param type
     * @return 执行监听器
     */
    private ActivitiListener packageExecutionListener(String event, String implementation, String type) {
        // An empty implementation gives no listener, and callers receive null.
        if (WfUtils.isEmptyString(implementation)) {
            return null;
        }
        ActivitiListener listener = new ActivitiListener();
        listener.setEvent(event);
        listener.setImplementationType(type);
        listener.setImplementation(implementation);
        // Each listener gets a fresh list element id under executionListeners.
        listener.setId(BpmnDiffUtil.getListElementId("executionListeners"));
        return listener;
    }

    /**
     * @param currentNodeInfo 当前节点信息，包含nodeName和nodeId
     * @param descisionType   决策项枚举[同意、不同意并终止、驳回至提交节点、驳回至上一节点、驳回至已选节点]
     * @return
     */
    private NodeConfig packageOptionByEntry(Map<String, String> currentNodeInfo, String descisionType) {
        // The option is attached before the search, so the returned config always holds an option;
        // when no row has both this node id and this decision number, the option is returned as
        // newly constructed, with no id, name or number set here.
        NodeConfig config = new NodeConfig();
        DecisionOption option = new DecisionOption();
        config.setDecisionOption(option);
        DynamicObjectCollection dobc = getModel().getEntryEntity(ENTRY_ENTITY);
        if (null == dobc) {
            return config;
        }
        Iterator<DynamicObject> iter = dobc.iterator();
        while (iter.hasNext()) {
            DynamicObject dob = iter.next();
            // Rows are matched first by node id, then by decision number; the first row matching
            // both is used and the loop ends.
            if (!currentNodeInfo.get(NODE_ID).equals(dob.get(ENTRY_NODE_ID))) {
                continue;
            }
            if (!descisionType.equals(dob.get(ENTRY_DESCISION_NUMBER))) {// 页面中被隐藏后，跳过生成此项。
                continue;
            }
            option.setId(BpmnDiffUtil.getListElementId("decisionOptions"));
            // 基本属性
            option.setName((String) dob.get(ENTRY_DESCISION));
            option.setNumber((String) dob.get(ENTRY_DESCISION_NUMBER));
            // 外部接口
            if (!isPassedOperateEmpty(dob)) {// 有则设值，无则不设置。
                // Operation codes are copied only when the matching name column is set.
                config.setOperation((String) dob.get(ENTRY_PASSED_OPERATE_NUMBER));
            }
            if (!isBackOperateEmpty(dob)) {
                config.setRecallOperation((String) dob.get(ENTRY_BACK_OPERATE_NUMBER));
            }
            // 中文和决策项类型判定。
            switch (descisionType) {
                // Consent is the default decision with scene and audit type approve; Terminate
                // uses terminate for both; the three reject numbers share audit type reject with
                // scenes rejectToEditNode, rejectToPreAuditNode and rejectToAllAuditNode.
                case DECISION_APPROVE_NUMBER:
                    // 同意设置为默认决策项
                    option.setDefaultDecision(true);
                    option.setDecisionScene("approve");// 场景
                    option.setAuditType("approve");// 审批结果
                    break;
                case DECISION_TERMINATE_NUMBER:
                    option.setDecisionScene("terminate");// 场景
                    option.setAuditType("terminate");// 审批结果
                    break;
                case DECISION_REJECT_TO_EDIT_NUMBER:
                    option.setDecisionScene("rejectToEditNode");// 场景
                    option.setAuditType("reject");// 审批结果
                    break;
                case DECISION_REJECT_TO_PRE_AUDIT_NUMBER:
                    option.setDecisionScene("rejectToPreAuditNode");// 场景
                    option.setAuditType("reject");// 审批结果
                    break;
                case DECISION_REJECT_TO_ALL_AUDIT_NUMBER:
                    option.setDecisionScene("rejectToAllAuditNode");// 场景
                    option.setAuditType("reject");// 审批结果
                    break;
                default:
                    break;
            }
            break;
        }
        return config;
    }

    /**
     * packageSelectNodeModel(配置驳回至已选节点、驳回至提交节点)
     *
     * @param auditItem 包含nodeName和nodeId
     * @return 选择节点模型
     */
    private List<SelectNodesModel> packageSelectNodeModel(Map<String, String> auditItem) {
        // Wraps one node's name and item id in a one-element list, with empty documentation.
        List<SelectNodesModel> SelectNodesModels = new ArrayList<SelectNodesModel>();
        SelectNodesModel selectNodesModel = new SelectNodesModel();
        selectNodesModel.setName(auditItem.get(NODE_NAME));
        selectNodesModel.setDocumentation("");
        selectNodesModel.setItemId(auditItem.get(NODE_ID));
        SelectNodesModels.add(selectNodesModel);
        return SelectNodesModels;
    }

    /**
     * 提交节点名称组装，XXX 单据名称+提交，如：采购申请 提交。
     *
     * @return
     */
    private String getUserNodeName() {
        // The bill's display name fills the resource pattern, giving the name used for the submit
        // node and its grid row.
        return String.format(ResManager.loadKDString("%s提交", "WorkflowModelWizardPlugin_8", "bos-wf-formplugin"), getModel().getValue("entrabillname"));
    }

    private String getAuditNodeName(int i) {
        // Level i reads numeral i minus 1, so level 1 uses the first numeral.
        return String.format(ResManager.loadKDString("%s级审批", "WorkflowModelWizardPlugin_32", "bos-wf-formplugin"), getYZJComboAuditLevel()[i - 1]);
    }

    /**
     * 云之家会审任务名称，默认为会审，不影响功能。
     *
     * @return
     */
    private String getYZJNodeName() {
        // Every joint-review node and its grid rows share this one name.
        return ResManager.loadKDString("会审", "WorkflowModelWizardPlugin_1", "bos-wf-formplugin");
    }

    /**
     * 开始事件名称
     *
     * @return
     */
    private String getStartNodeName() {
        return ResManager.loadKDString("开始", "WorkflowModelWizardPlugin_36", "bos-wf-formplugin");
    }

    /**
     * 结束事件名称
     *
     * @return
     */
    private String getEndNodeName() {
        return ResManager.loadKDString("结束", "WorkflowModelWizardPlugin_37", "bos-wf-formplugin");
    }

    /**
     * 判断是否只选中驳回至提交节点
     *
     * @return
     */
    private boolean isOnlySelectedRejectToEdit() {
        // True only when reject-to-submit is chosen and neither of the other reject targets is.
        return isRejectToEdit() && !isRejectToLast() && !isRejectToLastAll();
    }


    /**
     * 判断是否为最后一级节点
     *
     * @param i 级数
     * @return
     */
    private boolean isFinalNode(int i) {
        // Re-reads the level combo on each call, so a non-numeric combo throws here too.
        return getAuditLevel() == i;
    }

    /**
     * 向列表中添加数据
     *
     * @param values
     */
    private void entryRowLoadData(String[] values, int i) {
        // Arrays that are null or not exactly eight long are skipped and no row is created.
        if (null != values && values.length == 8) {
            // A row is appended and its fields are then set at index i, so i must equal the new
            // row's position, which stepNext2 keeps by counting from 0 after clearing.
            getModel().createNewEntryRow(ENTRY_ENTITY);
            // Slots 0 to 7 map to node, node id, decision, decision number, follow-up name,
            // rollback name, follow-up code and rollback code.
            getModel().setValue(ENTRY_NODE, values[0], i);
            getModel().setValue(ENTRY_NODE_ID, values[1], i);
            getModel().setValue(ENTRY_DESCISION, values[2], i);
            getModel().setValue(ENTRY_DESCISION_NUMBER, values[3], i);
            getModel().setValue(ENTRY_PASSED_OPERATE, values[4], i);
            getModel().setValue(ENTRY_BACK_OPERATE, values[5], i);
            getModel().setValue(ENTRY_PASSED_OPERATE_NUMBER, values[6], i);
            getModel().setValue(ENTRY_BACK_OPERATE_NUMBER, values[7], i);

        } else {
            return;
        }
    }


    private boolean isPassedOperateEmpty(DynamicObject dynamicObject) {
        // A null row counts as empty; otherwise only the name column is tested.
        if (null == dynamicObject) {
            return true;
        }
        return WfUtils.isEmptyString(dynamicObject.get(ENTRY_PASSED_OPERATE));
    }

    private boolean isBackOperateEmpty(DynamicObject dynamicObject) {
        if (null == dynamicObject) {
            return true;
        }
        return WfUtils.isEmptyString(dynamicObject.get(ENTRY_BACK_OPERATE));
    }


    /**
     * 判断当前节点是否为会审节点。
     *
     * @param i 级数
     * @return
     */
    private boolean isYZJNode(int i) {
        // Compares the level with the joint-review combo; a combo value of 0 matches no level from
        // 1 up.
        return getYZJLevel() == i;
    }


    /**
     * 获取审核级数
     *
     * @return
     */
    private int getAuditLevel() {
        return getComboValue(CBAPPROVALSERIES, ResManager.loadKDString("请先设置“审批级数”。", "WorkflowModelWizardPlugin_33", "bos-wf-formplugin"));
    }

    /**
     * 获取云之家会审所在的级数
     *
     * @return
     */
    private int getYZJLevel() {
        return getComboValue(CBYZJAUDIT, ResManager.loadKDString("请先设置云之家审批级数。", "WorkflowModelWizardPlugin_34", "bos-wf-formplugin"));
    }

    /**
     * 获取下拉框的整数值
     *
     * @param comboId
     * @param errorMessage
     * @return
     */
    private int getComboValue(String comboId, String errorMessage) {
        try {
            // parseInt rejects null and non-digit text alike, and both become
            // WFIllegalArgumentException carrying the caller's message.
            return Integer.parseInt((String) this.getView().getModel().getValue(comboId));
        } catch (NumberFormatException numberFormatException) {
            throw new WFIllegalArgumentException(errorMessage);
        }
    }

    /**
     * 判断决策项“同意”是否被选中
     *
     * @return
     */
    private boolean isDescisionApproved() {
        String descision = getDescisionValue();
        // Any 1 anywhere in the value counts as chosen; a value such as 1,2 gives approve and
        // reject.
        if (descision.indexOf('1') > -1) {
            return true;
        }
        return false;
    }


    private boolean isDescisionReject() {
        String descision = getDescisionValue();
        // A 2 anywhere in the decision value marks the reject decision.
        if (descision.indexOf('2') > -1) {
            return true;
        }
        return false;
    }


    private boolean isDescisionDisapprovedAndReject() {
        String descision = getDescisionValue();
        // A 3 anywhere in the decision value marks disagree-and-terminate.
        if (descision.indexOf('3') > -1) {
            return true;
        }
        return false;
    }

    /**
     * 获取已选组合框值
     *
     * @return
     */
    private String getDescisionValue() {
        // Returns the raw multi-select string; the callers run indexOf or contains on it directly.
        String decision = (String) this.getModel().getValue(MUL_COMBO_DESCISION);
        return decision;
    }


    /**
     * isRejectToEdit(判断驳回并修改是否被选中)
     *
     * @return true为选中, false未选中
     */
    private boolean isRejectToEdit() {
        String descision = getRejectValue();
        // A 1 anywhere in the reject value marks reject-to-submit.
        if (descision.indexOf('1') > -1) {
            return true;
        }
        return false;
    }

    /**
     * isRejectToLast(判断驳回至上一节点是否被选中)
     *
     * @return true为选中, false未选中
     */
    private boolean isRejectToLast() {
        String descision = getRejectValue();
        // A 2 anywhere in the reject value marks reject-to-previous.
        if (descision.indexOf('2') > -1) {
            return true;
        }
        return false;
    }


    /**
     * isRejectToLastAll(判断驳回至已选节点是否被选中)
     *
     * @return true为选中, false未选中
     */
    private boolean isRejectToLastAll() {
        String descision = getRejectValue();
        // A 3 anywhere in the reject value marks reject-to-selected-nodes.
        if (descision.indexOf('3') > -1) {
            return true;
        }
        return false;
    }

    /**
     * getRejectValue(获取已选组合框值)
     *
     * @return 所选组合框值
     */
    private String getRejectValue() {
        // Returns the raw reject multi-select string scanned by the three checks above.
        String descision = (String) this.getModel().getValue(MUL_COMBO_REJECT);
        return descision;
    }


    /**
     * isSendMessage(判断发送消息是否被选中)
     *
     * @return true为选中, false未选中
     */
    private boolean isSendMessage() {
        // The checkbox value is cast to Boolean and unboxed.
        return (Boolean) this.getModel().getValue(CHECKBOX_SEND_MESSAGE);
    }

    /**
     * containOperation(判断是否包含操作)
     *
     * @param entrabillNumber 单据编码
     * @param opreationKey    操作编码
     * @return true包含，false未包含
     */
    private boolean containOperation(String entrabillNumber, String opreationKey) {
        // Delegates with no cache, so each call reads the metadata again.
        return null != getOperation(entrabillNumber, opreationKey);
    }

    /**
     * containOperation(判断是否包含操作)
     *
     * @param entrabillNumber 单据编码
     * @param opreationKey    操作编码
     * @param metadataCache   元数据
     * @return true包含，false未包含
     */
    private boolean containOperation(String entrabillNumber, String opreationKey, Map<String, EntityMetadata> metadataCache) {
        return null != getOperation(entrabillNumber, opreationKey, metadataCache);
    }


    /**
     * 获取单据中的操作。
     *
     * @param entrabillNumber 单据编码
     * @param opreationKey    操作key
     * @return
     */
    private Operation getOperation(String entrabillNumber, String opreationKey) {
        // Passes a null cache, so the lookup reads the metadata and keeps it only in a local map.
        return getOperation(entrabillNumber, opreationKey, null);
    }

    /**
     * 获取单据中的操作。
     *
     * @param entrabillNumber 单据编码
     * @param opreationKey    操作编码
     * @param metadataCache   元数据
     * @return
     */
    private Operation getOperation(String entrabillNumber, String opreationKey, Map<String, EntityMetadata> metadataCache) {
        EntityMetadata metadata = null;
        // A cache hit needs a non-null map holding a non-null entry for the number; otherwise the
        // entity id is resolved from the number and its runtime metadata read.
        if (null != metadataCache && null != metadataCache.get(entrabillNumber)) {
            metadata = metadataCache.get(entrabillNumber);
        } else {
            MetadataReader reader = new MetadataReader();
            String entityId = reader.loadIdByNumber(entrabillNumber, MetaCategory.Entity);
            metadata = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
            // A null cache argument gets a local map; Java passes the reference by value, so the
            // caller's variable stays null and the load is not kept.
            if (null == metadataCache) {
                metadataCache = new HashMap<String, EntityMetadata>(1);
            }
            // The metadata is stored under both the bill number and its entity id, so a later
            // lookup by either finds it.
            metadataCache.put(entrabillNumber, metadata);
            metadataCache.put(entityId, metadata);
        }
        if (null == metadata) {
            return null;
        }
        // Only operations of the root entity are searched, and keys compare without regard to
        // case, so Audit and audit both match.
        List<Operation> operations = metadata.getRootEntity().getOperations();
        if (null == operations) {
            return null;
        }
        for (Operation operation : operations) {
            if (opreationKey.equalsIgnoreCase(operation.getKey())) {
                return operation;
            }
        }
        return null;
    }


    /**
     * 获取流程开始事件id
     *
     * @param number
     * @return
     */
    private String getEventStartId(int number) {
        // Ids join model key and element number, so suffix 1 gives key_StartSignalEvent1.
        return getNodeId(getEventStartNumber(number));
    }


    /**
     * 获取用户任务节点id
     *
     * @param number
     * @return
     */
    private String getUserNodeId(int number) {
        return getNodeId(getUserNodeNumber(number));
    }

    /**
     * 获取审核节点id
     *
     * @param number
     * @return
     */
    private String getAuditNodeId(int number) {
        return getNodeId(getAuditNodeNumber(number));
    }


    private String getYZJNodeId(int number) {
        return getNodeId(getYZJNodeNumber(number));
    }

    /**
     * 获取流程顺序流id
     *
     * @param number
     * @return
     */
    private String getSequenceFlowId(int number) {
        return getNodeId(getSequenceFlowNumber(number));
    }


    /**
     * 获取流程结束事件id
     *
     * @param number
     * @return
     */
    private String getEventEndId(int number) {
        return getNodeId(getEventEndNumber(number));
    }


    /**
     * 组合节点id
     *
     * @param nodeNumber
     * @return
     */
    private String getNodeId(String nodeNumber) {
        // Reads the key field on every call, so if the key changes between the grid step and save,
        // the ids no longer match the grid rows and packageOptionByEntry finds nothing.
        return String.format("%s_%s", (getModel().getValue("key").toString()), nodeNumber);
    }

    /**
     * 流程开始事件编号
     *
     * @param number
     * @return
     */
    private String getEventStartNumber(int number) {
        // Element numbers are the element type followed by the suffix, and the same number feeds
        // getNodeId for the item id.
        return "StartSignalEvent" + number;
    }

    private String getUserNodeNumber(int number) {
        return "UserTask" + number;
    }

    private String getAuditNodeNumber(int number) {
        return "AuditTask" + number;
    }

    /**
     * @param number 节点编号
     * @return
     */
    private String getYZJNodeNumber(int number) {
        return "YunzhijiaTask" + number;
    }

    private String getSequenceFlowNumber(int number) {
        return "SequenceFlow" + number;
    }

    private String getEventEndNumber(int number) {
        return "EndNoneEvent" + number;
    }

    /**
     * 初始化元数据缓存。
     */
    private void initializeEntityMetadataCache() {
        // Creates the field cache only once; later calls keep the same map, so metadata read
        // earlier by this plugin instance is reused.
        if (null == entityMetadataCache) {
            entityMetadataCache = new HashMap<String, EntityMetadata>(1);
        }
    }
}
