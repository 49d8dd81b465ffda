/*
 * Drives the process-control panel of the workflow designer, which edits the current cell's JSON
 * properties. When the form is created, it reads those properties to fill the plugin and exception
 * entry grids, the combo lists and the plain fields, and it shows or hides controls by the
 * inherited modelType ("WorkflowModel", "BizFlowModel" or another) and by the subProcess flag.
 * Button clicks open child forms for picking bills, operations, external interfaces and close
 * conditions. Each child form's result comes back through closedCallBack, keyed by action id, and
 * is written into the focused entry row. propertyChanged then stores field edits in the cell
 * properties through setProperty, and clears dependent fields when a value is emptied or when a
 * plugin event or bill changes.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.design.util.ConditionalRuleUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;

/**
 * 流程控制面板
 */
public class WorkflowProcessControlPlugin extends AbstractWorkflowConfigurePlugin implements BeforeF7SelectListener {
    /**
     * Cell property holding the entity id, used by openProcExcpExtItf and selectOperation whenever
     * the model is not a BizFlowModel.
     */
    private static final String ENTRABILLID = "entraBillId";

    // 流程插件 entry
    private static final String PROCPLUGINS = "plugin";
    // 插件id
    private static final String PROCPLUGINS_ID = "plugin_id";
    // 流程扩展接口
    private static final String SHOWVALUE_EXTITF = "sv_plugin_implementation";
    /**
     * Raw external-interface value of a plugin row, while SHOWVALUE_EXTITF is the button field the
     * user clicks; the three are cleared together whenever an interface becomes invalid.
     */
    private static final String PROCPLUGINS_EXTITF = "plugin_implementation";
    /**
     * Interface kind derived from the raw value by ExternalInterfaceUtil.getExtItfType; the value
     * "operation" decides whether a bill or event change wipes the interface.
     */
    private static final String PROCPLUGINS_EXTITF_TYPE = "plugin_implementationtype";
    // 单据名称
    private static final String PROCPLUGINS_BILLNAME = "plugin_billname";
    // 单据标识
    private static final String PROCPLUGINS_BILLNUMBER = "plugin_billnumber";
    // 流程事件
    private static final String PROCPLUGINS_EVNET = "plugin_event";

    // 流程异常单据操作
    private static final String BILLEXCEPTIOOPENTRY = "billexcp";
    /**
     * Row id column, filled by afterAddRow when a new exception row has none.
     */
    private static final String BILLEXCEPTIOOPENTRY_ID = "billexcp_id";
    // 单据操作 -ID
    private static final String BILLEXCEPTIONOPERATION = "billexcp_oper";
    // 单据操作 -名称
    private static final String BILLEXCEPTIONOPERATIONNAME = "billexcp_opername";
    // 单据对象
    private static final String BILLEXCEPTIONOPERABILLNAME = "billexcp_billname";
    // 单据对象 -id
    private static final String BILLEXCEPTIONOPERABILLNUMBER = "billexcp_billnumber";

    // 关联单据
    private static final String ENTITYNUMBER = "entityNumber";
    /**
     * Both keys serve twice: as property names read from graph shapes in getBillFromAllNode, and
     * as keys of the map the bill picker returns to updateBillName and updatePluginBillName.
     */
    private static final String ENTITYNAME = "entityName";

    // 流程事件
    private static final String START = "start";
    /**
     * These event values are the combo ids set in initFlowPluginEntry, and they are compared again
     * in selectBill, isOperationSingle and clearBillAndOperateInBizFlow.
     */
    private static final String END = "end";
    private static final String TERMINATE = "terminate";
    private static final String BILLTERMINATE = "billterminate";
    private static final String NUMBER = "number";
    private static final String CALCULATEPARTICIPANT = "calculate_participant";

    // 关闭条件
    private static final String CLOSECONDITION = "closecondition";
    /**
     * Property name under which the close-condition rule JSON is read and handed to the rule
     * editor, while CLOSECONDITION is the display field, the click key and the callback action id.
     */
    private static final String PROPERTY_CLOSE_CONDITION = "closeCondition";
    /**
     * Key of the localized display text inside the map returned by the condition editor.
     */
    private static final String SHOWTEXT = "showtext";
    private static final String ADVCLOSECONDITION = "advclosecondition";

    // 审批后
    // 指定关键审批人
    private static final String PERSONRANGE_PROPERTY = "personRange";
    /**
     * The *_PROPERTY names are keys inside the afterAudit JSON object, and the *_MODEL names are
     * the form field keys that propertyChanged reacts to.
     */
    private static final String AFTERAUDITBTN_PROPERTY = "afterAuditbtn";
    private static final String AFTERAUIT_PROPERTY = "afterAudit";
    private static final String AFTERAUDITVALUE_PANEL = "afterauditvalue_panel";
    private static final String PERSONRANGE_MODEL = "personrange";
    private static final String AFTERAUDITBTN_MODEL = "afterauditbtn";
    // 根据所有审批人审批后
    private static final String AUDITOR_MODEL = "auditor";
    /**
     * Key-auditor picker: it is visible only while personRange is "auditor", its F7 list is
     * filtered in beforeF7Select, and its selection is stored as a list of ids.
     */
    private static final String KEYAUDITOR_MODEL = "keyauditor";
    // 审批后
    private static final String AFTERAUDIT_PANEL = "afteraudit_panel";

    // 子流程
    private static final String SUBPROCESS_PROPERTY = "subProcess";

    // 撤回
    private static final String WITHDRAWPROCINAUDITING_MODEL = "withdrawprocinauditing";
    // 退回或驳回时，通知流程发起人
    private static final String SUSPENDREMINDSUBMITTER_MODEL = "suspendremindsubmitter";

    @Override
    public void initialize() {
        super.initialize();
        addExclusiveProperty("closecondition");
    }

    /**
     * Every button-click listener added here routes back through click(), and the key-auditor
     * field is hooked to beforeF7Select on this same plugin.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TextEdit procExcp = (TextEdit)getControl(SHOWVALUE_EXTITF);
        procExcp.addButtonClickListener(this);

        TextEdit billExpOp = (TextEdit)getControl(BILLEXCEPTIONOPERATIONNAME);
        billExpOp.addButtonClickListener(this);

        TextEdit billExpBill = (TextEdit)getControl(BILLEXCEPTIONOPERABILLNAME);
        billExpBill.addButtonClickListener(this);
        // 流程插件页签 单据字段注册
        TextEdit flowPluginBill = (TextEdit)getControl(PROCPLUGINS_BILLNAME);
        flowPluginBill.addButtonClickListener(this);

        // 单击事件
        addClickListeners(CLOSECONDITION);

        MulBasedataEdit keyAuditor = (MulBasedataEdit)getControl(KEYAUDITOR_MODEL);
        keyAuditor.addBeforeF7SelectListener(this);
    }

    /**
     * The grids are filled from the properties before their combo items are set, and
     * initWhenSamePerson may write a default back into the cell properties, so simply opening the
     * panel can change the model.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        JSONObject properties = getCellProperties();
        initControlVisibility(properties);
        initPluginEntry(properties);
        // 初始化异常单据
        initBillExeptionEntry();
        // 初始化流程插件 单据对象字段
        initFlowPluginEntry();
        // 初始化结束条件
        initCloseCondition(properties);
        initAfterAudit(properties);
        initNodeTemplate();
        initWhenSamePerson(properties);
        initSubmitRemark(properties);
    }

    // 初始化节点模板
    private void initNodeTemplate()
    {
        // Looks two levels up the parent chain; when the grandparent form is the node-template
        // view, the add and delete buttons of both entry grids are hidden.
        IFormView parentView = getView().getParentView().getParentView();
        if (parentView != null && parentView.getFormShowParameter() != null
            && "wf_nodeconfigview".equals(parentView.getFormShowParameter().getFormId()))
        {
            // 去掉流程插件entry和过程流异常单据(节点模板中没有入口)
            getView().setVisible(Boolean.FALSE, new String[] {"addnewentry", "deleteentry", "addexceptionentry",
                "deleteexceptionentry"});
        }
    }

    private void initControlVisibility(JSONObject properties) {
        // 子流程:隐藏某些控件
        if (Boolean.TRUE.equals(DesignerModelUtil.getProperty(properties, SUBPROCESS_PROPERTY))) {
            // 撤回和退回或者驳回时，通知流程发起人
            getView().setVisible(Boolean.FALSE, new String[] {WITHDRAWPROCINAUDITING_MODEL, SUSPENDREMINDSUBMITTER_MODEL});
            getView().setVisible(Boolean.FALSE, new String[] {"advconap", "advconap1"});
        }
    }

    // 初始化审批后
    private void initAfterAudit(JSONObject properties) {
        // Only WorkflowModel shows the after-audit panel; this method sets visibility only and
        // does not copy the afterAudit values into the form fields.
        if ("WorkflowModel".equals(modelType)) {
            getView().setVisible(Boolean.TRUE, new String[] {AFTERAUDIT_PANEL});
            JSONObject afterAudit = (JSONObject)DesignerModelUtil.getProperty(properties, AFTERAUIT_PROPERTY);
            // A missing or empty afterAudit object, or one without the afterAuditbtn key, leaves
            // only the outer panel visible.
            if (afterAudit == null || afterAudit.isEmpty() || !afterAudit.containsKey(AFTERAUDITBTN_PROPERTY)) {
                getView().setVisible(Boolean.FALSE, new String[] {AFTERAUDITVALUE_PANEL});
                return;
            }
            // fastjson's getBooleanValue returns false for a null entry, so a present but null
            // flag hides the value panel.
            Boolean afterAuditbtn = (Boolean)afterAudit.getBooleanValue(AFTERAUDITBTN_PROPERTY);
            if (afterAuditbtn) {
                getView().setVisible(Boolean.TRUE, new String[] {AFTERAUDITVALUE_PANEL});
                String personRange = afterAudit.getString(PERSONRANGE_PROPERTY);
                // The key-auditor field shows only for personRange "auditor"; any other value, or
                // null, hides it.
                getView().setVisible(AUDITOR_MODEL.equals(personRange), new String[] {KEYAUDITOR_MODEL});
            }else
                getView().setVisible(Boolean.FALSE, new String[] {AFTERAUDITVALUE_PANEL});
        }else
            getView().setVisible(Boolean.FALSE, new String[] {AFTERAUDIT_PANEL});
    }
    // 初始化同一人处理时的设置
    private void initWhenSamePerson(JSONObject properties) {
        // 设置默认隐藏
        getView().setVisible(Boolean.FALSE, new String[] {"whensameperson_panel"});

        JSONObject whensameperson = (JSONObject)DesignerModelUtil.getProperty(properties, "whenSamePerson");
        if (whensameperson == null || whensameperson.isEmpty())
        	return;

    	Boolean whenSamePersonBtn = (Boolean)whensameperson.getBooleanValue("whenSamePersonBtn");
        if (whenSamePersonBtn) {
        	getModel().setValue("whensameperson_btn", true);
            getView().setVisible(Boolean.TRUE, new String[] {"whensameperson_panel"});
        } else {
        	getModel().setValue("whensameperson_btn", false);
            getView().setVisible(Boolean.FALSE, new String[] {"whensameperson_panel"});
        }

        // An empty range is replaced by autoAuditWhenSamePerson in both the form and the cell
        // property, which makes that default explicit in the saved model.
        String whenSamePersonPange = whensameperson.getString("whenSamePersonPange");
        if (null == whenSamePersonPange || WfUtils.isEmpty(whenSamePersonPange)) {
        	getModel().setValue("whensameperson_pange", "autoAuditWhenSamePerson");
        	setProperty("whenSamePersonPange", "autoAuditWhenSamePerson");
		} else {
            getModel().setValue("whensameperson_pange", whenSamePersonPange);
        }
    }

    private void initSubmitRemark(JSONObject properties)
    {
        // Sub-processes have no submit remark, so all three controls are hidden and nothing is
        // loaded.
        if (Boolean.TRUE.equals(DesignerModelUtil.getProperty(properties, SUBPROCESS_PROPERTY)))
        {
            // 子流程没有这个功能，不显示
            getView().setVisible(false, new String[] {"submitremarkenabled", "submitremarkrequired", "submitremark_flex"});
            return;
        }
        Object modelObj = DesignerModelUtil.getProperty(properties, "submitRemarkModel");
        boolean enabled = false;
        boolean required = false;
        // When submitRemarkModel is absent or not an object, both flags fall back to false.
        if (modelObj instanceof JSONObject)
        {
            JSONObject remarkJson = (JSONObject)modelObj;
            enabled = remarkJson.getBooleanValue("submitremarkenabled");
            required = remarkJson.getBooleanValue("submitremarkrequired");
        }
        getModel().setValue("submitremarkenabled", enabled);
        getModel().setValue("submitremarkrequired", required);
        // 默认隐藏
        getView().setVisible(false, new String[] {"submitremarkrequired", "submitremark_flex"});
    }

    private void initCloseCondition(JSONObject properties) {
        Object closeCondition;
        // The close condition is shown only for non-WorkflowModel models and only when the
        // configuration does not hide unused controls; in every other case its advanced panel is
        // hidden.
        if (!"WorkflowModel".equals(modelType) && !WfConfigurationUtil.isHideUnUseControls()) {
            closeCondition = (JSONObject)DesignerModelUtil.getProperty(properties, PROPERTY_CLOSE_CONDITION);
            // Only the rule's display text is put into the field; the rule JSON itself stays in
            // the cell properties.
            if (closeCondition != null && !((JSONObject)closeCondition).isEmpty())
                getModel().setValue(CLOSECONDITION, ConditionalRuleUtil.getShowText((JSONObject)closeCondition));
        }else {
            getView().setVisible(false, new String[] {ADVCLOSECONDITION});
        }
    }

    // 初始化流程插件 单据对象
    private void initFlowPluginEntry() {
        // In WorkflowModel the bill-name column is hidden and the event combo keeps the items
        // defined on the form; other models get five events, in the order start, end, terminate,
        // billterminate, calculate_participant.
        if ("WorkflowModel".equals(modelType)) {
            EntryGrid entry = (EntryGrid)getControl(PROCPLUGINS);
            entry.setColumnProperty(PROCPLUGINS_BILLNAME, "vi", false);
        }else {
            final ComboEdit comboEdit = (ComboEdit)getControl(PROCPLUGINS_EVNET);
            final List<ComboItem> comboItems = new ArrayList<ComboItem>(5);
            ComboItem comboItem1 = new ComboItem();
            comboItem1.setId(START);
            comboItem1.setValue(START);
            comboItem1.setCaption(new LocaleString(WFMultiLangConstants.getProcInstStratName()));
            comboItems.add(comboItem1);

            ComboItem comboItem2 = new ComboItem();
            comboItem2.setId(END);
            comboItem2.setValue(END);
            comboItem2.setCaption(new LocaleString(WFMultiLangConstants.getProcInstCompleteName()));
            comboItems.add(comboItem2);

            ComboItem comboItem3 = new ComboItem();
            comboItem3.setId(TERMINATE);
            comboItem3.setValue(TERMINATE);
            comboItem3.setCaption(new LocaleString(WFMultiLangConstants.getProcInstAbanName()));
            comboItems.add(comboItem3);

            ComboItem comboItem4 = new ComboItem();
            comboItem4.setId(BILLTERMINATE);
            comboItem4.setValue(BILLTERMINATE);
            comboItem4.setCaption(new LocaleString(WFMultiLangConstants.getBillProcInstCompleteName()));
            comboItems.add(comboItem4);

            ComboItem comboItem5 = new ComboItem();
            comboItem5.setId(CALCULATEPARTICIPANT);
            comboItem5.setValue(CALCULATEPARTICIPANT);
            comboItem5.setCaption(new LocaleString(WFMultiLangConstants.getCulcParticipant()));
            comboItems.add(comboItem5);

            comboEdit.setComboItems(comboItems);
        }
    }

    // 初始化过程流异常单据信息
    private void initBillExeptionEntry() {
        // The exception action combo offers terminate and processdelete for WorkflowModel, and
        // procinstiddelete and billdelete for every other model type.
        if ("WorkflowModel".equals(modelType)) {
            EntryGrid entry = (EntryGrid)getControl(BILLEXCEPTIOOPENTRY);
            entry.setColumnProperty(BILLEXCEPTIONOPERABILLNAME, "vi", false);

            final ComboEdit comboEdit = (ComboEdit)getControl("billexcp_procaction");
            final List<ComboItem> comboItems = new ArrayList<ComboItem>(2);
            final ComboItem comboItem1 = new ComboItem();
            comboItem1.setId(TERMINATE);
            comboItem1.setValue(TERMINATE);
            comboItem1.setCaption(new LocaleString(WFMultiLangConstants.getProcessAbandonMsg()));
            comboItems.add(comboItem1);

            final ComboItem comboItem2 = new ComboItem();
            comboItem2.setId("processdelete");
            comboItem2.setValue("processdelete");
            comboItem2.setCaption(new LocaleString(WFMultiLangConstants.getProcessDeleteMsg()));
            comboItems.add(comboItem2);

            comboEdit.setComboItems(comboItems);
        }else {
            final ComboEdit comboEdit = (ComboEdit)getControl("billexcp_procaction");
            final List<ComboItem> comboItems = new ArrayList<ComboItem>(2);
            final ComboItem comboItem1 = new ComboItem();
            comboItem1.setId("procinstiddelete");
            comboItem1.setValue("procinstiddelete");
            comboItem1.setCaption(new LocaleString(WFMultiLangConstants.getProcessInstanceDeleteMsg()));
            comboItems.add(comboItem1);

            final ComboItem comboItem2 = new ComboItem();
            comboItem2.setId("billdelete");
            comboItem2.setValue("billdelete");
            comboItem2.setCaption(new LocaleString(WFMultiLangConstants.getBillDeleteMsg()));
            comboItems.add(comboItem2);

            comboEdit.setComboItems(comboItems);
        }
    }

    private void initPluginEntry(JSONObject properties) {
        // When the property is not an array, the entry is emptied so that no rows are left from an
        // earlier cell.
        Object value = DesignerModelUtil.getProperty(properties, "executionListeners");
        if (value instanceof JSONArray) {
            initEntryGridValue((EntryGrid)getControl(PROCPLUGINS), (JSONArray)value);
        } else {
            getModel().deleteEntryData(PROCPLUGINS);
        }
        value = DesignerModelUtil.getProperty(properties, "billExceptionOp");
        if (value instanceof JSONArray) {
            initEntryGridValue((EntryGrid)getControl(BILLEXCEPTIOOPENTRY), (JSONArray)value);
        } else {
            getModel().deleteEntryData(BILLEXCEPTIOOPENTRY);
        }
    }

    @Override
    protected void setGridPropertyValue(String gridKey) {
        // Maps each grid to the cell property it is saved under; the same two names are used by
        // afterAddRow to generate row ids.
        if (PROCPLUGINS.equals(gridKey))
            setProperty("executionListeners", getEntryGridValue((EntryGrid)getControl(gridKey)));
        else if (BILLEXCEPTIOOPENTRY.equals(gridKey))
            setProperty("billExceptionOp", getEntryGridValue((EntryGrid)getControl(gridKey)));
        else
            super.setGridPropertyValue(gridKey);
    }

    @Override
    protected Object getEntryFieldShowValue(String property, Object value) {
        // Stored interface strings in the implementation column are shown in formatted form rather
        // than raw.
        if ("implementation".equals(property)) {
            return ExternalInterfaceUtil.getFormattedShowValue((String)value);
        }
        return super.getEntryFieldShowValue(property, value);
    }

    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control)evt.getSource();
        String key = ctrl.getKey();
        switch (key) {
            case SHOWVALUE_EXTITF:
                openProcExcpExtItf();
                break;
            case BILLEXCEPTIONOPERATIONNAME:
                selectOperation(BILLEXCEPTIOOPENTRY, BILLEXCEPTIONOPERATION, BILLEXCEPTIONOPERABILLNUMBER);
                break;
            case BILLEXCEPTIONOPERABILLNAME:
                selectBill(BILLEXCEPTIONOPERABILLNAME);
                break;
                // 插件单据对象选择
            case PROCPLUGINS_BILLNAME:
                selectBill(PROCPLUGINS_BILLNAME);
                break;
            case CLOSECONDITION:
                // Opens the close-process rule editor on the current cell and model JSON; the
                // result arrives in closedCallBack as a map under the closecondition case.
                DesignerPluginUtil.openConditionalRule(getView(), this, getCellProperties(), getModelJsonString(),
                        itemId, ConditionalRuleType.closeProcess, PROPERTY_CLOSE_CONDITION, CLOSECONDITION);
                break;
            default:
                super.click(evt);
                break;
        }
    }

    /**
     * 过程流插件选择单据
     * 
     * @param key
     *            控件 key
     */
    private void selectBill(String key) {
        // 平台流程不支持
        if (!"BizFlowModel".equals(modelType))
            return;

        Map<String, String> bills = new HashMap<>();
        // 插件页签 单据对象只显示开始节点上单据和全部节点单据
        if (PROCPLUGINS_BILLNAME.equals(key)) {
            // On the plugin tab, the events start, end, terminate and calculate_participant offer
            // only bills that may start the flow, and billterminate offers bills from all nodes.
            String event = (String)getModel().getValue(PROCPLUGINS_EVNET);
            if (START.equals(event) || END.equals(event) || TERMINATE.equals(event)
                    || CALCULATEPARTICIPANT.equals(event)) {
                getBillFromStartItem(bills);
            } else if (BILLTERMINATE.equals(event))
                getBillFromAllNode(bills);

            // An unset or unknown event, or no matching bills, leaves the map empty, and the
            // picker is not opened.
            if (bills.isEmpty())
                return;
        } else {
            // The exception tab always offers the bills from every node.
            getBillFromAllNode(bills);
        }
        // 打开选择表单(wf_billabort_billconfig)，将用户画布上已选择的单据传递过去
        FormShowParameter parameter = getShowParameter(key, "wf_billabort_billconfig");
        // The picker receives a JSON object of entity number to entity name, for example {"a":"A"}
        // when one node carries bill a named A.
        parameter.setCustomParam("bills", SerializationUtils.toJsonString(bills));
        // 编辑时，传递已选择的值回去
        if (BILLEXCEPTIONOPERABILLNAME.equals(key)) {
            // The currently stored bill number is sent as the preselected value, so that an edit
            // reopens the picker on the existing choice.
            parameter.setCustomParam("selectedValue", getModel().getValue(BILLEXCEPTIONOPERABILLNUMBER));
        } else {
            parameter.setCustomParam("selectedValue", getModel().getValue(PROCPLUGINS_BILLNUMBER));
        }
        parameter.setCaption(WFMultiLangConstants.getFlowBillInfo());
        getView().showForm(parameter);
    }

    /**
     * 获取全部节点上的单据
     * 
     * @param bills
     */
    private void getBillFromAllNode(Map<String, String> bills) {
        // Only direct child shapes of the graph are scanned; shapes missing either the number or
        // the name are skipped, and for a repeated number the first name found is kept.
        GraphCell graphCell = getGraphCell();
        List<GraphCell> childShapes = graphCell.getChildShapes();
        for (GraphCell childShape : childShapes) {
            Map<String, Object> properties = childShape.getProperties();
            String entityNumber = (String)DesignerModelUtil.getProperty(properties, ENTITYNUMBER);
            String entityName = (String)DesignerModelUtil.getProperty(properties, ENTITYNAME);
            if (WfUtils.isNotEmpty(entityNumber) && WfUtils.isNotEmpty(entityName) && bills.get(entityNumber) == null)
                bills.put(entityNumber, entityName);
        }
    }

    /**
     * 获取开始节点上的单据
     * 
     * @param bills
     */
    private void getBillFromStartItem(Map<String, String> bills) {
        JSONObject flowProperties = getCellProperties();
        // Only start items flagged allowstart contribute bills; a missing or empty startItems
        // array leaves the map unchanged.
        JSONArray startItems = (JSONArray)DesignerModelUtil.getProperty(flowProperties, "startItems");
        if (startItems != null && !startItems.isEmpty()) {
            for (int i = 0; i < startItems.size(); i++) {
                JSONObject startItem = (JSONObject)startItems.get(i);
                if (startItem.getBoolean("allowstart")) {
                    String entityNumber = startItem.getString("entitynumber");
                    String entityName = startItem.getString("entityname");
                    if (WfUtils.isNotEmpty(entityNumber) && WfUtils.isNotEmpty(entityName)
                            && bills.get(entityNumber) == null) {
                        bills.put(entityNumber, entityName);
                    }
                }
            }
        }
    }

    @Override
    protected void propertyChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
        // In the empty branch, a null or blank value clears the hidden companion fields that
        // belong to the field just cleared.
        if (newValue == null || (newValue instanceof String && WfUtils.isEmpty((String)newValue))) {
            switch (propName) {
                case SHOWVALUE_EXTITF:
                    getModel().setValue(PROCPLUGINS_EXTITF, null, rowIndex);
                    break;
                case CLOSECONDITION:
                    // closeConditionChanged is reached here only with an empty value, so the
                    // stored rule is removed.
                    closeConditionChanged(newValue);
                    break;
                case BILLEXCEPTIONOPERABILLNAME:
                    // A cleared bill also clears its number and the chosen operation, because an
                    // operation belongs to one bill.
                    getModel().setValue(BILLEXCEPTIONOPERABILLNUMBER, "", rowIndex);
                    getModel().setValue(BILLEXCEPTIONOPERATIONNAME, "", rowIndex);// 单据对象为空时，单据操作也清空
                    break;
                case BILLEXCEPTIONOPERATIONNAME:
                    getModel().setValue(BILLEXCEPTIONOPERATION, "", rowIndex);
                    break;
                case PROCPLUGINS_BILLNAME:
                    getModel().setValue(PROCPLUGINS_BILLNUMBER, "", rowIndex);
                    break;
                default:
                    super.propertyChanged(propName, newValue, oldValue, rowIndex);
                    break;
            }
        } else {
            // In the non-empty branch, a plugin event change or a bill-number change first clears
            // the fields that depend on it, and then both helpers call the base handler
            // themselves.
            if (PROCPLUGINS_EVNET.equals(propName)) {
                clearBillAndOperateInBizFlow(propName, newValue, oldValue, rowIndex);
            }else if (PROCPLUGINS_BILLNUMBER.equals(propName)) {
                clearOperateInBizFlow(propName, newValue, oldValue, rowIndex);
            }else if (KEYAUDITOR_MODEL.equals(propName)) {
                // Converts the multi-select rows into the primary keys of their fbasedataid
                // objects; two picked auditors become a list of two Long ids stored under
                // keyauditor.
                MulBasedataDynamicObjectCollection collection = (MulBasedataDynamicObjectCollection)newValue;
                List<Object> idList = new ArrayList<Object> (collection.size());
                for (DynamicObject id : collection) {
                    DynamicObject basedataObj = id.getDynamicObject("fbasedataid");
                    Long basedataId = (Long)basedataObj.getPkValue();
                    idList.add(basedataId);
                }
                setProperty(propName, idList);
            }else if (AFTERAUDITBTN_MODEL.equals(propName)) {
                // 控制审批后的可见性
                getView().setVisible((Boolean)newValue, new String[] {AFTERAUDITVALUE_PANEL});
                // After the flag is stored, key-auditor visibility is recomputed from the current
                // personrange, because that field may already hold "auditor".
                setProperty(propName, newValue);
                // personRange改变,页面属性
                String personRange = (String)getModel().getValue(PERSONRANGE_MODEL);
                getView().setVisible(AUDITOR_MODEL.equals(personRange), new String[] {KEYAUDITOR_MODEL});
            }else if (PERSONRANGE_MODEL.equals(propName)) {
                // 更新模型属性
                getModel().setValue(propName, newValue);
                setProperty(propName, newValue);
                getView().setVisible(AUDITOR_MODEL.equals(newValue), new String[] {KEYAUDITOR_MODEL});
            }else if (("whensameperson_btn").equals(propName)) {
            	// 控制在同一人处理时的可见性
                getView().setVisible((Boolean)newValue, new String[] {"whensameperson_panel"});
                // The form key whensameperson_btn is saved under the property whenSamePersonBtn,
                // the same name initWhenSamePerson reads back.
                setProperty("whenSamePersonBtn", newValue);
            }else if (("whensameperson_pange").equals(propName)) {
                // 更新模型属性
                getModel().setValue(propName, newValue);
                setProperty("whenSamePersonPange", newValue);
            }else if ("submitremarkenabled".equals(propName)) {
                // Turning the remark off forces required to false; both controls stay hidden in
                // either case, matching initSubmitRemark.
                boolean enabled = Boolean.TRUE.equals(newValue);
                getView().setVisible(false, new String[] {"submitremarkrequired", "submitremark_flex"});
                if (!enabled) {
                    getModel().setValue("submitremarkrequired", false);
                }
                setProperty(propName, newValue);
            }else if ("submitremarkrequired".equals(propName)) {
                setProperty(propName, newValue);
            }
            else
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
        }
    }

    private void closeConditionChanged(Object newValue) {
        // A blank string counts as empty, so "  " clears the stored close condition just as null
        // does.
        if (newValue == null || "".equals(newValue.toString().trim())) {
            setProperty(CLOSECONDITION, null);
        }
    }

    /**
     * 清空操作，业务流程时，且是扩展接口
     * 
     * @param propName
     * @param newValue
     * @param oldValue
     * @param rowIndex
     */
    private void clearOperateInBizFlow(String propName, Object newValue, Object oldValue, int rowIndex) {
        // 业务流程时，且是扩展接口
        if ("BizFlowModel".equals(modelType)) {
            // In a BizFlowModel, an interface of kind "operation" was chosen against the old bill,
            // so a new bill number clears all three interface fields; class and script interfaces
            // are kept.
            String extitfType = (String)getModel().getValue(PROCPLUGINS_EXTITF_TYPE);
            if ("operation".equals(extitfType)) {
                getModel().setValue(PROCPLUGINS_EXTITF_TYPE, "", rowIndex);
                getModel().setValue(SHOWVALUE_EXTITF, "", rowIndex);
                getModel().setValue(PROCPLUGINS_EXTITF, "", rowIndex);
            }
        }
        super.propertyChanged(propName, newValue, oldValue, rowIndex);
    }

    /**
     * 清空单据和操作， 业务流程时，且是扩展接口，选择流程事件是计算参与者时，清空扩展接口
     * 
     * @param propName
     * @param newValue
     * @param oldValue
     * @param rowIndex
     */
    private void clearBillAndOperateInBizFlow(String propName, Object newValue, Object oldValue, int rowIndex) {
        // 业务流程时，单据对象改变时，如何是扩展接口，且是操作，则清空接口
        if ("BizFlowModel".equals(modelType)) {
            // 流程插件单据对象和单据事件联动
            getModel().setValue(PROCPLUGINS_BILLNAME, "", rowIndex);
            // 业务流程切换单据事件时，彻底清空扩展接口，解决：之前是操作，后来切换成类或script，负责认为的是操作
            String extitfType = (String)getModel().getValue(PROCPLUGINS_EXTITF_TYPE);
            // An operation interface is cleared as well, since it was tied to the bill that has
            // just been reset.
            if ("operation".equals(extitfType)) {
                getModel().setValue(PROCPLUGINS_EXTITF_TYPE, "", rowIndex);
                getModel().setValue(SHOWVALUE_EXTITF, "", rowIndex);
                getModel().setValue(PROCPLUGINS_EXTITF, "", rowIndex);
            }
        }else if (CALCULATEPARTICIPANT.equals(newValue)) {
            getModel().setValue(PROCPLUGINS_EXTITF_TYPE, "", rowIndex);
            getModel().setValue(SHOWVALUE_EXTITF, "", rowIndex);
            getModel().setValue(PROCPLUGINS_EXTITF, "", rowIndex);
        }
        super.propertyChanged(propName, newValue, oldValue, rowIndex);
    }

    private void openProcExcpExtItf() {
        JSONObject properties = getCellProperties();
        String entityId = null;
        // A BizFlowModel takes the entity from the bill number selected in the row, looked up as
        // form metadata; the other models use the cell's entraBillId.
        if("BizFlowModel".equals(modelType)){
        	String billNumber = (String)getModel().getValue(PROCPLUGINS_BILLNUMBER);
        	if(WfUtils.isEmpty(billNumber)){
        		getView().showTipNotification(ResManager.loadKDString("请先选择“单据”。",
                        "WorkflowProcessControlPlugin_0", "bos-wf-formplugin", new Object[0]));
        		return;
        	}
        	entityId = MetadataDao.getIdByNumber(billNumber, MetaCategory.Form);
        }else
            entityId = (String)DesignerModelUtil.getProperty(properties, ENTRABILLID);
        
        // With no entity id the interface picker cannot be scoped, so the user gets a tip and
        // nothing opens.
        if (WfUtils.isEmpty(entityId)) {
            getView().showTipNotification(WFMultiLangConstants.getBillNotExistTip());
            return;
        }

        EntryGrid grid = (EntryGrid)getControl(PROCPLUGINS);
        String value = (String)getModel().getValue(PROCPLUGINS_EXTITF, grid.getEntryState().getFocusRow());

        int index = grid.getEntryState().getFocusRow();
        String event = (String)getModel().getValue(PROCPLUGINS_EVNET, index);
        String types = null;
        String triggerCondition = null;
        // calculate_participant allows class and script with the trigger filterParticipant;
        // withdraw_audited_proc adds operation and uses notifyByWithdraw; every other event uses
        // notify.
        if (StringUtils.equals(CALCULATEPARTICIPANT, event)) {
        	types = ExternalInterfaceUtil.getTypes("class", "script");
            triggerCondition = "filterParticipant";
        
        // 其他情况都是类,script,operation    
        }else {
        	types = ExternalInterfaceUtil.getTypes("class", "script", "operation");
            if (StringUtils.equals("withdraw_audited_proc", event))
                triggerCondition = "notifyByWithdraw";
            else
                triggerCondition = "notify";
       }

        // The action id externalInterface matches the closedCallBack case that writes the chosen
        // value back into the plugin row.
        DesignerPluginUtil.openExternalInterface(getView(), this, types, entityId, value, isOperationSingle(event),
                "externalInterface", triggerCondition);

    }

    /**
     * True only for start, end and terminate; a null or any other event gives false.
     */
    private boolean isOperationSingle(String event) {
        if (event == null)
            return false;
        switch (event) {
            case START:
            case END:
            case TERMINATE:
                return true;
            default:
                return false;
        }
    }

    /**
     * 进行单据操作选择
     * 
     * @param entryKey
     *            例如：过程流异常单据操作 BILLEXCEPTIOOPENTRY
     * @param billOperateKey
     *            例如：过程流异常单据操作 BILLEXCEPTIONOPERATION
     * @param billNumberKey
     *            上一个选择框中的单据标识 过程流异常单据依赖于上一个选择标识
     */
    private void selectOperation(String entryKey, String billOperateKey, String billNumberKey) {
        JSONObject properties = getCellProperties();

        // 获取选中节点，获取其中的单据操作
        EntryGrid grid = (EntryGrid)getControl(entryKey);
        // A focus row of -1 means no row is focused, and the picker then opens without a
        // preselected operation.
        int index = grid.getEntryState().getFocusRow();
        String curOp = null;
        if (index > -1) {
            DynamicObject obj = (DynamicObject)this.getModel().getEntryRowEntity(entryKey, index);
            if (obj != null && obj.get(billOperateKey) != null) {
                // A non-string stored value is logged and treated as having no current operation
                // instead of stopping the dialog.
                try {
                    String val = (String)obj.get(billOperateKey);
                    if (WfUtils.isNotEmpty(val))
                        curOp = val;
                } catch (Exception e) {
                    log.error(WfUtils.getExceptionStacktrace(e));
                }
            }
        }

        String entityId = (String)DesignerModelUtil.getProperty(properties, ENTRABILLID);
        FormShowParameter parameter = getShowParameter(billOperateKey, "wf_formoperation");
        parameter.setShowTitle(true);
        Map<String, Object> params = parameter.getCustomParams();
        Map<String, Object> context = new HashMap<String, Object>();
        Map<String, Object> nodeProperties = new HashMap<String, Object>();

        // A BizFlowModel needs the bill from the row's bill-number column and stops with a tip
        // without it; the other models pass the cell's entity id.
        if("BizFlowModel".equals(modelType)){
        	String formKey = (String)getModel().getValue(billNumberKey);
        	if(WfUtils.isEmpty(formKey)){
        		getView().showTipNotification(ResManager.loadKDString("请先选择“单据”。",
                        "WorkflowProcessControlPlugin_0", "bos-wf-formplugin", new Object[0]));
        		return;
        	}
        	
        	nodeProperties.put("formKey", formKey);
        }else
        	nodeProperties.put("entityId", entityId);
        
        context.put("nodeProperties", nodeProperties);
        params.put("context", context);
        params.put("selchexkbox", false);

        if (curOp != null) {
            // Preselects the operation already stored on the focused row.
            params.put("selectValues", curOp);
        }
        // 打开操作选择界面
        getView().showForm(parameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        // A null result changes nothing, whatever the action id.
        if (returnData == null)
            return;
        switch (actionId) {
            case "externalInterface":
                updateExternalInterface(returnData);
                break;
            case BILLEXCEPTIONOPERATION:
                updateOperation(returnData);
                break;
            case CLOSECONDITION:
                // The condition editor returns a map; an empty one is treated as a cleared rule.
                setCloseCondition((Map<String, Object>)returnData);
                break;
            // 异常单据选择框回调方法
            case BILLEXCEPTIONOPERABILLNAME:
                updateBillName(returnData);
                break;
            // 流程插件页签的单据回调方法
            case PROCPLUGINS_BILLNAME:
                updatePluginBillName(returnData);
                break;
            default:
                super.closedCallBack(evt);
                break;
        }
    }

    private void setCloseCondition(Map<String, Object> evtData) {
        // An empty result clears both the display text and the stored rule.
        if (evtData.isEmpty()) {
            // 清空关闭条件
            getModel().setValue(CLOSECONDITION, null);
            setProperty(CLOSECONDITION, null);
            return;
        }
        getModel().setValue(CLOSECONDITION, DesignerPluginUtil.getLocaleValue(evtData.get(SHOWTEXT)));
        // The whole returned map is stored as the rule, while the field shows only its localized
        // display text.
        setProperty(CLOSECONDITION, evtData);
    }

    private void updatePluginBillName(Object returnData) {
        EntryGrid grid = (EntryGrid)getControl(PROCPLUGINS);
        int index = grid.getEntryState().getFocusRow();
        // The result is written to the focused row; the display reads "name(number)", so
        // entityName "Order" with number "o1" shows as Order(o1).
        if (index > -1 && returnData != null) {
            Map<String, String> ret = (Map<String, String>)returnData;
            getModel().setValue(PROCPLUGINS_BILLNUMBER, ret.get(ENTITYNUMBER), index);
            getModel().setValue(PROCPLUGINS_BILLNAME, ret.get(ENTITYNAME) + "(" + ret.get(ENTITYNUMBER) + ")", index);
        }
    }

    private void updateBillName(Object returnData) {
        EntryGrid grid = (EntryGrid)getControl(BILLEXCEPTIOOPENTRY);
        int index = grid.getEntryState().getFocusRow();
        if (index > -1 && returnData != null) {
            Map<String, String> ret = (Map<String, String>)returnData;
            getModel().setValue(BILLEXCEPTIONOPERABILLNUMBER, ret.get(ENTITYNUMBER), index);
            // Same "name(number)" format as the plugin tab, applied to the focused exception row.
            getModel().setValue(BILLEXCEPTIONOPERABILLNAME, ret.get(ENTITYNAME) + "(" + ret.get(ENTITYNUMBER) + ")",
                    index);
        }
    }

    private void updateExternalInterface(Object returnData) {
        if (WfUtils.isNotEmptyString(returnData)) {
            EntryGrid grid = (EntryGrid)getControl(PROCPLUGINS);
            // Writes into the first selected row, not the focused one, and stores both the raw
            // value and the type derived from it.
            int rowIndex = grid.getSelectRows()[0];
            getModel().setValue(PROCPLUGINS_EXTITF, returnData, rowIndex);
            getModel().setValue(PROCPLUGINS_EXTITF_TYPE, ExternalInterfaceUtil.getExtItfType(returnData.toString()),
                    rowIndex);
        }
    }

    /**
     * 操作设置选中单据的操作
     * 
     * @param returnDate
     */
    private void updateOperation(Object returnDate) {
        EntryGrid grid = (EntryGrid)getControl(BILLEXCEPTIOOPENTRY);
        int index = grid.getEntryState().getFocusRow();
        if (index > -1 && returnDate != null) {
            Map<String, Object> t = (Map<String, Object>)returnDate;
            // The operation number is stored, and the name is shown as "name(number)", for example
            // save with name Save becomes Save(save).
            getModel().setValue(BILLEXCEPTIONOPERATION, t.get(NUMBER), index);
            getModel().setValue(BILLEXCEPTIONOPERATIONNAME, t.get("name") + "(" + t.get(NUMBER) + ")", index);
        }
    }

    /**
     * Gives every new row of the two grids an element id, keeping an id the row already carries;
     * only the first added row of the event is handled.
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        String entryIdKey = null;
        String field = null;
        String name = e.getEntryProp().getName();
        RowDataEntity data = e.getRowDataEntities()[0];
        switch (name) {
            case PROCPLUGINS:
                entryIdKey = PROCPLUGINS_ID;
                field = "executionListeners";
                break;
            case BILLEXCEPTIOOPENTRY:
                entryIdKey = BILLEXCEPTIOOPENTRY_ID;
                field = "billExceptionOp";
                break;
            default:
                break;
        }

        if (entryIdKey != null) {
            String id = data.getDataEntity().getString(entryIdKey);
            if (WfUtils.isEmpty(id))
                id = BpmnDiffUtil.getListElementId(field);

            data.getDataEntity().set(entryIdKey, id);
        }
        super.afterAddRow(e);
    }
	
	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		IDataEntityProperty property = beforeF7SelectEvent.getProperty();
		// Limits the key-auditor list to the organizations the current admin controls for
		// wf_keyauditor in the list-view scene; an empty org list adds no filter.
		if(KEYAUDITOR_MODEL.equals(property.getName())){
			List<Long> orgIds = AdminLevelControlManager.get().getJurisdictionalOrgByEntity("wf_keyauditor",
					WfAdminJurisdictionalLimitScene.LISTVIEW.getValue());
			if(WfUtils.isNotEmptyForCollection(orgIds))
				beforeF7SelectEvent.getCustomQFilters().add(new QFilter("orgunit", "in", orgIds));
		}
	}
}
