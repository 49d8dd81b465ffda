/*
 * Backs the workflow designer page where a task node's plugins are set up in three grids: entry
 * (run when the node starts), leave (run when it ends) and run (task listeners). When new data is
 * created, it reads the node's executionListeners and taskListeners, sorts them into the grids and
 * turns legacy decision operations into complete-event task listeners. The add and modify buttons
 * open the modal wf_taskplugin form, and its returned map is written into a new or existing row of
 * the grid chosen by its "type". When a grid is saved, executionListeners is rebuilt from the
 * entry and leave rows and taskListeners from the run rows, with an event set on each. The flow
 * record formatter has its own property, edited through a separate external interface page.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.designer.property.alias.IPropertyConverter;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.design.proctpl.plugin.ProcTemplatePluginUtil;
import kd.bos.workflow.design.property.alias.AliasConverterFactory;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.BaseTaskListener;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;

/**
 * 用户任务插件设置
 */
public class WorkflowTaskPluginsPlugin extends AbstractWorkflowConfigurePlugin {

    private static final String PROPERTY_ENTITY_ID = "entityId";
    /**
     * "start" and "end" are sent to the plugin form as the grid type and come back in its result.
     * setPluginEntryValue uses them to pick between the entry and leave grids.
     */
    private static final String TYPE_ENTRY = "start";
    private static final String TYPE_LEAVE = "end";
    private static final String KEY_PLUGIN = "plugin";
    private static final String GRID_ENTRY = "entry";
    private static final String GRID_LEAVE = "leave";
    private static final String GRID_RUN = "run";
    private static final String TITLE_ENTERNODE = "enternode_title";
    private static final String TITLE_LEAVENODE = "leavenode_title";
    private static final String OPERATION_DECISION = "leave_operation";
    private static final String ENTRY_EXECUTION_TIME = "entry_operation";
    /**
     * Key under which compatibleTaskListeners marks a generated listener's implementation kind as
     * "operation".
     */
    private static final String LISTENER_IMPLEMENTATIONTYPE = "implementationType";
    private static final String BTN_ADDENTRYPLUGIN = "addentryplugin";
    private static final String BTN_MODIFYENTRYPLUGIN = "modifyentryplugin";
    private static final String BTN_ADDLEAVEPLUGIN = "addleaveplugin";
    private static final String BTN_ADDRUNPLUGIN = "addrunplugin";
    private static final String BTN_MODIFYLEAVEPLUGIN = "modifyleaveplugin";
    private static final String BTN_MODIFYRUNPLUGIN = "modifyrunplugin";
    private static final String FLOWRECORDFORMATTER = "flowrecordformatter";
    private static final String TRIGGERCOMPENSATION = "triggercompensation"; // 触发补偿标识
    private static final String THROW_PANEL = "throw_panel"; // 抛出补偿面板

    @Override
    public void initialize() {
        super.initialize();
        this.addExclusiveProperty(FLOWRECORDFORMATTER); // 用户任务-规则配置-流程处理记录格式化
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each key registered here has its own case in click; other clicks fall through to the
        // base class.
        addClickListeners(BTN_ADDENTRYPLUGIN, BTN_MODIFYENTRYPLUGIN, BTN_ADDLEAVEPLUGIN, BTN_MODIFYLEAVEPLUGIN, FLOWRECORDFORMATTER, BTN_ADDRUNPLUGIN, BTN_MODIFYRUNPLUGIN);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The cell properties are read once and shared by both initializers, so the grids and the
        // formatter field reflect the same snapshot.
        JSONObject properties = getCellProperties();
        initPluginEntry(properties);
        initFlowRecordFormatter(properties);

        // 初始化控件可见性
        getView().setVisible(false, new String[] { "throwpanel" }); // 初始化抛出补偿面板为不可见
    }

    /**
     * The field shows the formatted display text of the stored interface value, not the raw value.
     * An empty stored value clears the field.
     */
    private void initFlowRecordFormatter(JSONObject properties) {
        String flowRecordFormatter = (String)DesignerModelUtil.getProperty(properties, "flowrecordformatter");
        if (WfUtils.isNotEmpty(flowRecordFormatter)) {
            String flowRecordFormatterValue = ExternalInterfaceUtil.getFormattedShowValue(flowRecordFormatter);
            getModel().setValue("flowrecordformatter", flowRecordFormatterValue);
        } else {
            getModel().setValue("flowrecordformatter", null);
        }
    }

    /**
     * The flags passed to addOrUpdateExternalInterface are (entry, update, needSourceElement).
     * Entry buttons pass needSourceElement true and leave buttons pass false, so only entry
     * plugins on a BillTask node require a business form.
     */
    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control)evt.getSource();
        JSONObject properties = getCellProperties();
        String key = ctrl.getKey();
        switch (key) {
            case BTN_ADDENTRYPLUGIN:
                addOrUpdateExternalInterface(properties, true, false, true);
                break;
            case BTN_MODIFYENTRYPLUGIN:
                addOrUpdateExternalInterface(properties, true, true, true);
                break;
            case BTN_ADDLEAVEPLUGIN:
                addOrUpdateExternalInterface(properties, false, false, false);
                break;
            case BTN_MODIFYLEAVEPLUGIN:
                addOrUpdateExternalInterface(properties, false, true, false);
                break;
            case FLOWRECORDFORMATTER:
                showPageForFlowRecordFormatter(properties, getModelJsonString());
                break;
            case BTN_ADDRUNPLUGIN:
                runAddOrUpdateExternalInterface(properties, false, false);
                break;
            case BTN_MODIFYRUNPLUGIN:
                runAddOrUpdateExternalInterface(properties, false, true);
                break;
            default:
                super.click(evt);
        }
    }

    /**
     * 根据不同类型的属性，单独处理属性值改变
     * 
     * @param propName
     * @param newValue
     * @param oldValue
     * @param rowIndex
     */
    @Override
    protected void propertyChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
        // Formatter edits and compensation toggles are handled here; every other property goes to
        // the base class.
        switch (propName) {
            case FLOWRECORDFORMATTER:
                this.flowRecordFmtChanged(newValue);
                break;
            case TRIGGERCOMPENSATION: // 触发补偿值改变时，同步显示抛出补偿面板
                // The panel follows the checkbox, and the change is still passed to the base class
                // so the property itself is stored.
                getView().setVisible((Boolean)newValue, new String[] { "throw_panel" });
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
                break;
            default:
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
                break;
        }
    }

    /**
     * Only a blank value is written through here, and it clears the stored property. A non-blank
     * formatter value is stored only when the external interface page returns, in
     * setCloseDataForFlowRecord.
     */
    private void flowRecordFmtChanged(Object newValue) {
        if (newValue == null || newValue.toString().trim().equals("")) {
            this.setProperty(FLOWRECORDFORMATTER, null);
        }
    }

    /**
     * Script interfaces are offered only when the node has an entity id; otherwise only class
     * interfaces can be picked. The current formatter value is passed so the page opens on it.
     */
    private void showPageForFlowRecordFormatter(JSONObject properties, String modelJson) {
        try {
            String entityId = properties.getString(PROPERTY_ENTITY_ID);
            String types = WfUtils.isNotEmpty(entityId) ? ExternalInterfaceUtil.getTypes("class", "script") : ExternalInterfaceUtil.getTypes("class");
            String value = (String)DesignerModelUtil.getProperty(properties, "flowRecordFormatter");

            IFormView view = this.getView();
            // The flag is set on this view's own show parameter before the external interface page
            // is opened.
            view.getFormShowParameter().setCustomParam("hideParameterConfig", java.lang.Boolean.TRUE);

            DesignerPluginUtil.openExternalInterface(view, this, types, properties.getString(PROPERTY_ENTITY_ID), value, "formatFlowRecord");
        } catch (Exception e) {
            // Any failure while building the request is only logged, and no page is opened.
            log.error(String.format("初始外部接口相关信息出错--模型转换出错！ %s %s", new Object[] { e.getMessage(), e.getStackTrace() }));
        }

    }

    /**
     * 新增和更新
     * 
     * @param properties
     * @param entry
     * @param update
     */
    private void addOrUpdateExternalInterface(JSONObject properties, boolean entry, boolean update, boolean needSourceElement) {
        // On update, the focused row's fields are copied into a map keyed by field name without
        // the grid prefix. For example, in the entry grid "entry_implementation" becomes
        // "implementation". On add, both value and focusRow stay null.
        Map<String, Object> value = null;
        Integer focusRow = null;
        if (update) {
            EntryGrid grid = (EntryGrid)getControl(entry ? GRID_ENTRY : GRID_LEAVE);
            focusRow = grid.getEntryState().getFocusRow();
            // A focus row below zero means no row is selected. The user gets a tip and nothing
            // opens.
            if (focusRow < 0) {
                StandardTips.view(getView()).notSelectRow();
                return;
            }
            IDataModel model = getModel();
            value = new HashMap<>(grid.getItems().size());
            for (Control field : grid.getItems()) {
                value.put(field.getKey().replace(grid.getKey() + "_", ""), model.getValue(field.getKey(), focusRow));
            }
        }

        String entityId = null;
        // For BillTask entry plugins, the entity comes from the node's business form number,
        // looked up as Form metadata. Every other case reads entityId straight from the properties
        // and may leave it null.
        if ("BillTask".equals(stencilType) && needSourceElement) {
            String sourceEntityNumber = (String)DesignerModelUtil.getProperty(properties, "sourceEntityNumber");
            // 如果单据任务节点没有配置业务表单，不允许配置外部接口
            if (!WfUtils.isNotEmpty(sourceEntityNumber)) {
                getView().showTipNotification(WFMultiLangConstants.getUnConfigSourceEntityNumber());
                return;
            }
            entityId = MetadataDao.getIdByNumber(sourceEntityNumber, MetaCategory.Form);
        } else {
            entityId = (String)DesignerModelUtil.getProperty(properties, PROPERTY_ENTITY_ID);
        }

        FormShowParameter parameter = getExtItfShowParameter(focusRow, value, entityId, properties);
        // The form echoes this type back, and setPluginEntryValue uses it to choose the entry or
        // leave grid.
        parameter.setCustomParam("type", entry ? TYPE_ENTRY : TYPE_LEAVE);
        showForm(parameter);
    }

    /**
     * Works like addOrUpdateExternalInterface but always on the run grid. A BillTask node without
     * a business form does not block here; the entity id simply stays null.
     */
    private void runAddOrUpdateExternalInterface(JSONObject properties, boolean entry, boolean update) {
        Map<String, Object> value = null;
        Integer focusRow = null;
        if (update) {
            EntryGrid grid = (EntryGrid)getControl(GRID_RUN);
            focusRow = grid.getEntryState().getFocusRow();
            if (focusRow < 0) {
                StandardTips.view(getView()).notSelectRow();
                return;
            }
            IDataModel model = getModel();
            value = new HashMap<>(grid.getItems().size());
            for (Control field : grid.getItems()) {
                value.put(field.getKey().replace(grid.getKey() + "_", ""), model.getValue(field.getKey(), focusRow));
            }
        }

        String entityId = null;
        if ("BillTask".equals(stencilType)) {
            String sourceEntityNumber = (String)DesignerModelUtil.getProperty(properties, "sourceEntityNumber");
            if (WfUtils.isNotEmpty(sourceEntityNumber)) {
                entityId = MetadataDao.getIdByNumber(sourceEntityNumber, MetaCategory.Form);
            }
        } else {
            entityId = (String)DesignerModelUtil.getProperty(properties, PROPERTY_ENTITY_ID);
        }

        FormShowParameter parameter = getExtItfShowParameter(focusRow, value, entityId, properties);
        // The node's operation or decisions are passed along so the form can offer them as
        // execution times for run plugins.
        Object deciOperValue = DesignerModelUtil.getOperationOrDecision(stencilType, properties);
        parameter.setCustomParam("decition_operation_value", deciOperValue);
        parameter.setCustomParam("type", "run");
        showForm(parameter);
    }

    /**
     * Builds the shared modal request under KEY_PLUGIN, which is the same key closedCallBack
     * matches to route the result to setPluginEntryValue. The rowIndex and value sent here are
     * null for an add.
     */
    protected FormShowParameter getExtItfShowParameter(Integer focusRow, Map<String, Object> value, String entityId, JSONObject properties) {
        FormShowParameter parameter = getShowParameter(KEY_PLUGIN, "wf_taskplugin");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("rowIndex", focusRow);
        parameter.setCustomParam("value", value);
        parameter.setCustomParam("optionalActions", ProcTemplatePluginUtil.getOptionalOperationNumbers(properties));
        parameter.setCustomParam("stencil_type", this.stencilType);
        parameter.setCustomParam("model_type", this.modelType);
        parameter.setCustomParam(PROPERTY_ENTITY_ID, entityId);
        return parameter;
    }

    /**
     * 初始化外部接口表单
     * 
     * @param properties
     */
    private void initPluginEntry(JSONObject properties) {
        // All three grids are emptied first, so running this again rebuilds the rows instead of
        // appending duplicates.
        getModel().deleteEntryData(GRID_ENTRY);
        getModel().deleteEntryData(GRID_LEAVE);
        getModel().deleteEntryData(GRID_RUN);
        // The result is either a single operation number as a String or a JSONArray of decision
        // objects. Any other type leaves decisionOptions null, and no decisions are processed.
        Object deciOperValue = DesignerModelUtil.getOperationOrDecision(stencilType, properties);
        // 初始化决策操作
        List<ComboItem> leaveItems = new ArrayList<>();
        // 增加默认选项
        leaveItems.add(DesignerPluginUtil.getDefaultPluginComboItem());
        List<ComboItem> runItems = new ArrayList<>();
        // 增加默认选项
        runItems.addAll(DesignerPluginUtil.getRunPluginComboItems());
        ComboEdit leaveExecutionTime = (ComboEdit)getControl(OPERATION_DECISION);
        ComboEdit entryExecutionTime = (ComboEdit)getControl(ENTRY_EXECUTION_TIME);
        ComboEdit runExecutionTime = (ComboEdit)getControl("run_operation");

        JSONArray decisionOptions = null;
        String decisionStr = null;
        // A single operation becomes one option named through the form operation alias converter.
        // For example, "submit" becomes {number: "submit", name: its converted alias}. Options
        // built this way never carry operation keys, so no conversion happens for them.
        if (deciOperValue instanceof String && WfUtils.isNotEmpty(decisionStr = deciOperValue.toString())) {
            decisionOptions = new JSONArray();
            JSONObject option = new JSONObject();
            option.put("number", decisionStr);
            option.put("name", AliasConverterFactory.create("wf_formoperation").convert(decisionStr));
            decisionOptions.add(option);
        } else if (deciOperValue instanceof JSONArray) {
            decisionOptions = (JSONArray)deciOperValue;
        }
        Object value = DesignerModelUtil.getProperty(properties, "taskListeners");
        JSONArray taskListeners = value instanceof JSONArray ? (JSONArray)value : new JSONArray();
        // 配置的执行时机和决策是按一一对应的原则配置的任务监听器的，操作和决策都在完成时执行
        if (decisionOptions != null) {
            int size = decisionOptions.size();
            boolean compatible = false;
            JSONObject oper = null;
            String number = null;
            IPropertyConverter converter = null;
            for (int i = 0; i < size; i++) {
                oper = decisionOptions.getJSONObject(i);
                number = oper.getString("number");
                // 将操作和决策组合成任务监听器
                if (oper.containsKey("operation") || oper.containsKey("recallOperation")) {
                    compatible = true;
                    converter = converter != null ? converter : createOperationConverter();
                    compatibleTaskListeners(oper, converter, taskListeners);
                }
                // Every decision becomes a run execution time choice, whether or not it was
                // converted.
                runItems.add(new ComboItem(new LocaleString(oper.getString("name")), number));
            }
            // 只有存在无效决策时才去设置对应的属性
            if (compatible) {
                setProperties("taskListeners", taskListeners, "decisionOptions", decisionOptions);
            }
        }
        runExecutionTime.setComboItems(runItems);
        leaveExecutionTime.setComboItems(leaveItems);
        entryExecutionTime.setComboItems(DesignerPluginUtil.getEntryPluginExecutionTime(this.modelType, this.stencilType));
        // Execution listeners are sorted before task listeners, so each grid lists rows in that
        // order. taskListeners already holds any listeners converted above.
        Object executionListeners = DesignerModelUtil.getProperty(properties, "executionListeners");

        JSONArray entryPlugins = new JSONArray();
        JSONArray leavePlugins = new JSONArray();
        JSONArray taskPlugins = new JSONArray();
        fillEntryOrLeavePlugins(executionListeners, entryPlugins, leavePlugins, taskPlugins);
        fillEntryOrLeavePlugins(taskListeners, entryPlugins, leavePlugins, taskPlugins);
        initEntryGridValue((EntryGrid)getControl(GRID_ENTRY), entryPlugins);
        initEntryGridValue((EntryGrid)getControl(GRID_LEAVE), leavePlugins);
        initEntryGridValue((EntryGrid)getControl(GRID_RUN), taskPlugins);
    }

    /**
     * 新建操作转换器
     * 
     * @return IPropertyConverter
     */
    protected IPropertyConverter createOperationConverter() {
        // The converter resolves operation numbers to names against the node's entity, using a
        // context built from entityId and itemId.
        JSONObject properties = getCellProperties();
        Object entityId = DesignerModelUtil.getProperty(properties, PROPERTY_ENTITY_ID);
        IPropertyConverter converter = AliasConverterFactory.create("wf_formoperation");
        Map<String, Object> context = new HashMap<>();
        context.put(PROPERTY_ENTITY_ID, entityId);
        converter.setContext(context, itemId);
        return converter;
    }

    /**
     * 将决策中为组合的互斥操作转换为任务监听器
     * 
     * @param oper
     * @param converter
     * @param taskListeners
     */
    protected void compatibleTaskListeners(JSONObject oper, IPropertyConverter converter, JSONArray taskListeners) {
        // Both keys are removed from the decision before anything else, even when their values are
        // empty, so the decision is never converted twice. A listener is added only when at least
        // one value is non-empty. Example: decision "agree" with operation "submit" yields a
        // listener with event "complete", operation "agree", implementationType "operation", and
        // an implementation built from both operations and their names.
        String number = oper.getString("number");
        String forward = (String)oper.get("operation"); // 向前流转
        String withdraw = (String)oper.get("recallOperation"); // 向后撤回
        oper.remove("operation");
        oper.remove("recallOperation");
        if (WfUtils.isNotEmpty(forward) || WfUtils.isNotEmpty(withdraw)) {
            String forwardName = (String)converter.convert(forward);
            String withdrawName = (String)converter.convert(withdraw);
            JSONObject taskListener = new JSONObject();
            taskListener.put("event", "complete");
            taskListener.put("operation", number);
            taskListener.put(LISTENER_IMPLEMENTATIONTYPE, "operation");
            taskListener.put("implementation", ExternalInterfaceUtil.buildExtItfOperationValue(forward, forwardName, withdraw, withdrawName));
            taskListeners.add(taskListener);
        }
    }

    /**
     * 填充进入环节和离开环节插件到对应的集合中
     * 
     * @param listeners
     * @param entryPlugins
     * @param leavePlugins
     * @param taskPlugins
     */
    public void fillEntryOrLeavePlugins(Object listeners, JSONArray entryPlugins, JSONArray leavePlugins, JSONArray taskPlugins) {
        // Input that is not a JSONArray, or is an empty one, adds nothing.
        if (listeners instanceof JSONArray) {
            JSONArray plugins = (JSONArray)listeners;
            int size = plugins.size();
            if (size < 1) {
                return;
            }
            JSONObject plugin = null;
            for (int i = 0; i < size; i++) {
                plugin = plugins.getJSONObject(i);
                String evt = plugin.getString("event");
                // Task events and "complete" go to the run grid as they are, without checking
                // their implementation.
                if (BaseTaskListener.getAllTaskEvts().contains(evt) || "complete".equals(evt)) {// 任务监听器插件加入到taskplugins，在执行任务监听器中去执行
                    taskPlugins.add(plugin);
                } else {
                    String implenentation = plugin.getString("implementation");
                    // Execution listeners whose implementation is not a valid interface value are
                    // skipped and never reach a grid.
                    if (!(ExternalInterfaceUtil.isValidValue(implenentation))) {
                        continue;
                    }
                    // A "start" event goes to the entry grid and defaults its execution time to
                    // "normal". Any other event goes to the leave grid and defaults to "end". The
                    // defaults are written into the listener objects themselves.
                    if ("start".equals(plugin.get("event"))) {
                        if (plugin.get("operation") == null) { // 插件执行时机在老版数据中是没有而且只能是normal
                            plugin.put("operation", "normal");
                        }
                        entryPlugins.add(plugin);
                    } else {
                        if (plugin.get("operation") == null) { // 老版数据中没有执行时机时默认为end
                            plugin.put("operation", "end");
                        }
                        leavePlugins.add(plugin);
                    }
                }
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        // A null result, as when the dialog is closed without confirming, is ignored for every
        // action, including those the base class would handle.
        if (returnData == null) {
            return;
        }
        if (KEY_PLUGIN.equals(actionId)) {
            setPluginEntryValue(returnData);
        } else if ("externalInterface".equals(actionId)) {
            setCloseDataForFlowRecord(returnData);
        } else {
            super.closedCallBack(evt);
        }
    }

    /**
     * Results that are not a Map are ignored. The grid is chosen from "type": "start" selects
     * entry, "end" selects leave, and anything else, including no type, selects run.
     */
    private void setPluginEntryValue(Object returnData) {
        if (!(returnData instanceof Map)) {
            return;
        }
        IDataModel model = getModel();
        String gridKey;
        Map<String, String> data = (Map<String, String>)returnData;
        String type = data.get("type");
        String rowIndex = data.get("rowIndex");
        gridKey = TYPE_ENTRY.equals(type) ? GRID_ENTRY : TYPE_LEAVE.equals(type) ? GRID_LEAVE : GRID_RUN;

        String extItf = data.get("extItf");
        int index = -1;
        // A returned rowIndex means the row is being updated. Otherwise a new row is appended and
        // its index is used.
        if (rowIndex != null) {
            // 更新操作
            index = Integer.parseInt(rowIndex);
        } else {
            // 新建操作
            index = model.createNewEntryRow(gridKey);
        }
        // New ids are generated for the property that the row will be saved into:
        // executionListeners for entry and leave rows, taskListeners for run rows.
        String field = TYPE_ENTRY.equals(type) || TYPE_LEAVE.equals(type) ? "executionListeners" : "taskListeners";
        DynamicObject obj = model.getEntryRowEntity(gridKey, index);
        String id = obj != null ? obj.getString(getEntryFieldKey(gridKey, "id")) : null;
        // A row keeps the id it already has, so editing a plugin does not change its identity.
        // Only an empty id gets a new one.
        if (WfUtils.isEmpty(id)) {// 只记录插件第一次新增时的id
            id = BpmnDiffUtil.getListElementId(field);
        }
        model.setValue(getEntryFieldKey(gridKey, "id"), id, index);
        // The implementation type is derived from the returned interface value rather than taken
        // from the form.
        model.setValue(getEntryFieldKey(gridKey, "implementationtype"), ExternalInterfaceUtil.getExtItfType(extItf), index);
        model.setValue(getEntryFieldKey(gridKey, "implementation"), extItf, index);
        model.setValue(getEntryFieldKey(gridKey, "operation"), data.get("operation"), index);
    }

    private void setCloseDataForFlowRecord(Object returnData) {
        // The grid field shows the formatted text, while the property stores the raw returned
        // value. An empty result changes neither.
        if (WfUtils.isNotEmptyString(returnData)) {
            getModel().setValue(FLOWRECORDFORMATTER, ExternalInterfaceUtil.getFormattedShowValue((String)returnData));
            this.setProperty(FLOWRECORDFORMATTER, returnData);
        }
    }

    /**
     * 设置分录类型属性值
     * 
     * @param gridKey
     */
    @Override
    protected void setGridPropertyValue(String gridKey) {
        // Only the three plugin grids are handled here; any other grid is left to the base class.
        if (!GRID_ENTRY.equals(gridKey) && !GRID_LEAVE.equals(gridKey) && !GRID_RUN.equals(gridKey)) {
            super.setGridPropertyValue(gridKey);
            return;
        }
        setListenersValue(gridKey);
    }

    /**
     * Appends one listener per run row, in grid order. If a row's operation is itself a task event
     * name, that name becomes the listener's event. Any other value, such as a decision number,
     * makes the listener fire on "complete" and keeps the value as its operation.
     */
    private void addTaskHandleListenersValues(JSONArray taskListeners) {
        JSONArray runPlugins = getEntryGridValue((EntryGrid)getControl(GRID_RUN));
        int size = runPlugins.size();
        JSONObject plugin = null;
        String operation = null;
        for (int i = 0; i < size; i++) {
            plugin = runPlugins.getJSONObject(i);
            // operation值会动态变化，但任务监听器事件没法动态修改，需要增加条件收集符合条件的监听器事件
            operation = (String)plugin.get("operation");
            if (BaseTaskListener.getAllTaskEvts().contains(operation)) {
                plugin.put("event", operation);
                taskListeners.add(plugin);
            } else {// 默认在complete时执行
                plugin.put("event", "complete");
                taskListeners.add(plugin);
            }
        }
    }

    /**
     * Both listener arrays are rebuilt from all three grids, but only the property for the changed
     * grid group is written. Entry and leave share executionListeners, so editing either one
     * rewrites both. Entry rows come before leave rows.
     */
    private void setListenersValue(String gridKey) {
        JSONArray entryPlugins = getEntryGridValue((EntryGrid)getControl(GRID_ENTRY));
        JSONArray leavePlugins = getEntryGridValue((EntryGrid)getControl(GRID_LEAVE));
        JSONArray executionListeners = new JSONArray();
        JSONArray taskListeners = new JSONArray();
        int size = entryPlugins.size();
        JSONObject plugin = null;
        for (int i = 0; i < size; i++) {
            plugin = entryPlugins.getJSONObject(i);
            plugin.put("event", "start");
            executionListeners.add(plugin);
        }
        size = leavePlugins.size();
        for (int i = 0; i < size; i++) {
            plugin = leavePlugins.getJSONObject(i);
            plugin.put("event", "end");
            executionListeners.add(plugin);
        }
        // 添加任务监听器脚本
        addTaskHandleListenersValues(taskListeners);
        if (GRID_ENTRY.equals(gridKey) || GRID_LEAVE.equals(gridKey)) {
            setProperty("executionListeners", executionListeners);
        }
        if (GRID_RUN.equals(gridKey)) {
            setProperty("taskListeners", taskListeners);
        }
    }

    /**
     * 获取分录属性的展示值
     * 
     * @param property
     * @param value
     * @return
     */
    @Override
    protected Object getEntryFieldShowValue(String property, Object value) {
        // Implementation cells show the formatted interface name instead of the raw stored value.
        if ("implementation".equals(property)) {
            // 当为外部接口时，仅显示外部实现的名称
            return ExternalInterfaceUtil.getFormattedShowValue((String)value);
        }
        return super.getEntryFieldShowValue(property, value);
    }
}
