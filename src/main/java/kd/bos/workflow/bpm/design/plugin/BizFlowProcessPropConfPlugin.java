/*
 * Backs the process-properties panel of a business-flow designer: it wires button clicks on
 * start-item grid cells and on the business-event fields to pop-up pages, then writes what those
 * pages return into the data model or into the cell property "evtStartItems". Control goes from
 * click(), which opens a page under an action key, to closedCallBack(), which receives the result
 * under that same key, while propertyChanged() routes ordinary edits of the same fields. The event
 * start data is a JSON array kept in the cell properties, and only its first element is ever read
 * or written; updateEventStartItem creates that element, with a generated id, when the array is
 * absent or empty.
 */
package kd.bos.workflow.bpm.design.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.design.plugin.WorkflowProcessPropConfPlugin;
import kd.bos.workflow.design.util.BizFlowPluginUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;

/**
 * 描述:业务流程属性设置
 *
 */

public class BizFlowProcessPropConfPlugin extends WorkflowProcessPropConfPlugin {
    private static final String ENTITY_STARTITEMS = "startitems";
    private static final String STARTITEMS_CONDITION = "startitems_condition";
    /**
     * Keys with the "sv_" prefix name the display controls whose clicks and edits are routed here,
     * while the unprefixed keys name the model fields that hold the stored JSON strings.
     */
    private static final String SV_STARTITEMS_CONDITION = "sv_" + STARTITEMS_CONDITION;
    private static final String STARTITEMS_OPERATION = "startitems_operation";
    private static final String SV_STARTITEMS_OPERATION = "sv_" + STARTITEMS_OPERATION;
    private static final String STARTITEMS_ENTITYNUMBER = "startitems_entitynumber";
    private static final String STARTITEMS_BATCHNUMBER = "startitems_batchnumber";
    private static final String STARTITEMS_BATCHNUMNAME = "startitems_batchnumname";
    private static final String STARTITEMS_NODEID = "startitems_nodeid";
    private static final String STARTITEMS_ALLOWSTART = "startitems_allowstart";


    private static final String BIZEVENT = "bizevent";
    private static final String EVENTCONDITION = "eventcondition";

    private static final String EVENTCONDITIONPANEL = "eventconditionpanel";
    /**
     * Cell property holding the event start items; the three keys below are fields of its first
     * element.
     */
    private static final String PROPERTY_EVTSTARTITEMS = "evtStartItems";
    private static final String PROPERTY_EVTSTARTITEMS_CONDITION = "condition";
    private static final String PROPERTY_EVTSTARTITEMS_EVENTNAME = "eventName";
    private static final String PROPERTY_EVTSTARTITEMS_EVENTNUMBER = "eventNumber";

    @Override
    public void initialize() {
        super.initialize();
        addExclusiveProperty(EVENTCONDITION, BIZEVENT);
    }

    @Override
    public void registerListener(EventObject e) {
        // Each text field registers this plugin as its button listener so that its clicks reach
        // click(); the start condition control is registered separately in
        // addStartConditionListener.
        super.registerListener(e);
        TextEdit operation = (TextEdit) this.getControl(SV_STARTITEMS_OPERATION);
        operation.addButtonClickListener(this);

        TextEdit batchNumName = (TextEdit) this.getControl(STARTITEMS_BATCHNUMNAME);
        batchNumName.addButtonClickListener(this);

        TextEdit bizEvent = (TextEdit) this.getControl(BIZEVENT);
        bizEvent.addButtonClickListener(this);
        TextEdit eventCondition = (TextEdit) this.getControl(EVENTCONDITION);
        eventCondition.addButtonClickListener(this);
    }


    @Override
    protected void addStartConditionListener() {
        // Attaches the listener to the "sv_" condition control, whose key is the one click()
        // matches to open the condition rule page.
        TextEdit startCondition = (TextEdit) this.getControl(SV_STARTITEMS_CONDITION);
        startCondition.addButtonClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        try {
            // Any exception from the base setup or from either init step is shown as an error
            // message, and the finally block still calls initComplete, so initialization is marked
            // done even after a failure.
            super.afterCreateNewData(e);
            // 根据子单据的开关状态来设置发起启动项当中的“条件”和“创建单据数量”字段的状态
            this.initStartItemsFieldState();
            // 初始化事件启动条件
            this.initEventStartItems();
        } catch (Exception ex) {
            this.showErrorMessage(
                    ResManager.loadKDString("流程属性配置界面初始化失败。", "WorkflowProcessPropConfPlugin_3", "bos-wf-formplugin", new Object[0]), ex);
        } finally {
            this.initComplete(BizFlowProcessPropConfPlugin.class);
        }
    }

    /**
     * 根据子单据的开关状态来设置发起启动项当中的“条件”和“创建单据数量”字段的状态
     */
    private void initStartItemsFieldState() {
        // Only rows whose allow-start value is exactly Boolean.FALSE get their condition and
        // batch-count cells disabled; a null or TRUE value leaves the row as it is, and an empty
        // grid returns before any control is looked up.
        IDataModel model = this.getModel();
        int count = model.getEntryRowCount(ENTITY_STARTITEMS);
        if (count < 1) {
            return;
        }
        FieldEdit condition = (FieldEdit) this.getControl(SV_STARTITEMS_CONDITION);
        FieldEdit batchNumber = (FieldEdit) this.getControl(STARTITEMS_BATCHNUMNAME);
        for (int i = 0; i < count; i++) {
            Object allowStart = model.getValue(STARTITEMS_ALLOWSTART, i);
            if (Boolean.FALSE.equals(allowStart)) {
                BizFlowPluginUtil.setEntryFieldEnable(false, i, condition, batchNumber);
            }
        }
    }

    private void initEventStartItems() {
        // The condition panel starts hidden and is shown only when the first stored event item has
        // an event name.
        this.getView().setVisible(false, EVENTCONDITIONPANEL);
        JSONArray eventItems = this.getCellProperties().getJSONArray(PROPERTY_EVTSTARTITEMS);

        if (eventItems == null || eventItems.isEmpty()) {
            return;
        }

        JSONObject eventItem = eventItems.getJSONObject(0);
        // The business event field is set from the stored name even when that name is null, which
        // clears it.
        this.getModel().setValue(BIZEVENT, eventItem.get(PROPERTY_EVTSTARTITEMS_EVENTNAME));
        if (eventItem.get(PROPERTY_EVTSTARTITEMS_EVENTNAME) != null) {
            this.getView().setVisible(true,EVENTCONDITIONPANEL);
        }

        // A stored condition map supplies the text shown in the event condition field; without one
        // the field keeps its default.
        JSONObject condition = eventItem.getJSONObject(PROPERTY_EVTSTARTITEMS_CONDITION);
        if (condition != null) {
            setEventConditionText(condition);
        }
    }

    private void setEventConditionText(Map<String, Object> condition) {
        // The condition's "showtext" entry is turned into a single display string by
        // DesignerPluginUtil.getLocaleValue before it is written to the field.
        Object value = condition.get("showtext");
        String showText = DesignerPluginUtil.getLocaleValue(value);
        this.getModel().setValue(EVENTCONDITION, showText);
    }

    @Override
    protected void initStartUpCondition(JSONObject properties) {
        // Overridden to do nothing, so the inherited start-up condition setup does not run; start
        // conditions here come from the grid rows and from the event fields loaded in
        // afterCreateNewData.
        return;
    }

    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey();
        // Each case opens a page whose result later arrives in closedCallBack; note that the
        // operation page reports back under the unprefixed operation key, while the condition page
        // reports back under its "sv_" key.
        switch (key) {
            case SV_STARTITEMS_OPERATION:
                // 按钮
                this.openOperationPage();
                break;
            case SV_STARTITEMS_CONDITION:
                this.openConditionalRule();
                break;
            case STARTITEMS_BATCHNUMNAME:
                // 批量中的单据数
                this.openBatchNumberPage();
                break;
            case BIZEVENT:
                this.openBizEventListPage();
                break;
            case EVENTCONDITION:
                this.openEventCondition();
                break;
            default:
                super.click(evt);
                break;
        }
    }

    private void openBizEventListPage() {
        // The current user id is parsed as a long and checked for the given permission item on the
        // event definition entity; without it an error notification is shown and no page opens.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), "bpm",
                "evt_event", "47150e89000000ac")) {
            getView().showErrorNotification(
                    ResManager.loadKDString("无“事件定义”的“查询”权限，请联系管理员。", "BizFlowProcessPropConfPlugin_1", "bos-wf-formplugin",
                            new Object[0]));
            return;
        }
        BizFlowPluginUtil.openBizEventListPage(this.getView(), this, BIZEVENT);
    }

    /**
     * 打开操作
     */
    private void openOperationPage() {
        // The focused grid row selects which start item is edited, so the entity number and stored
        // operations are both read from that row.
        EntryGrid grid = (EntryGrid) this.getControl(ENTITY_STARTITEMS);
        int focusRow = grid.getEntryState().getFocusRow();
        Object entityNumber = this.getModel().getValue(STARTITEMS_ENTITYNUMBER, focusRow);

        Map<String, Object> processProperties = new HashMap<>();
        processProperties.put("entraBill", entityNumber);
        Map<String, Object> context = new HashMap<>();
        context.put("processProperties", processProperties);
        Map<String, Object> params = new HashMap<>();
        params.put("context", context);
        params.put("selchexkbox", true);

        // The stored value is a JSON list of operation maps; their "number" entries are joined
        // with commas, e.g. two entries numbered "save" and "submit" give "save,submit", and
        // passed as the preselected values.
        String operationStr = (String) this.getModel().getValue(STARTITEMS_OPERATION, focusRow);
        if (WfUtils.isNotEmpty(operationStr)) {
            StringBuilder selectValues = new StringBuilder();
            List<Map<String, Object>> operations = SerializationUtils.fromJsonStringToList(operationStr, Map.class);
            int size = operations.size();
            for (int i = 0; i < size; i++) {
                Map<String, Object> operation = operations.get(i);
                selectValues.append(operation.get("number"));
                if (i < size - 1) {
                    selectValues.append(",");
                }
            }
            params.put("selectValues", selectValues);
        }
        // The page opens with the unprefixed operation key as its action id, which is the key
        // closedCallBack matches to store the chosen operations.
        FormShowParameter showParameter = this.getShowParameter(STARTITEMS_OPERATION, "wf_formoperation");
        showParameter.setCustomParams(params);
        this.getView().showForm(showParameter);
    }

    /**
     * 打开事件条件页面
     */
    private void openEventCondition() {
        // The condition of the first event item is passed as a JSON string, or null when there is
        // no event item or no condition, so the rule page opens either prefilled or empty.
        String conditionValue = null;
        JSONObject cellProps = this.getCellProperties();
        JSONArray eventItems = cellProps.getJSONArray(PROPERTY_EVTSTARTITEMS);
        if (eventItems != null && !eventItems.isEmpty()) {
            JSONObject conditionRule = eventItems.getJSONObject(0).getJSONObject(PROPERTY_EVTSTARTITEMS_CONDITION);
            conditionValue = conditionRule != null ? conditionRule.toJSONString() : null;
        }

        // The page is tied to the inherited itemId and reports back under the event condition key.
        DesignerPluginUtil.openConditionalRule(ConditionalRuleType.eventStartUp, this.getView(), this, conditionValue,
                this.getModelJsonString(), itemId, "", EVENTCONDITION);
    }

    /**
     * 打开条件
     */
    private String openConditionalRule() {
        // The condition and node id come from the focused start-item row; click() ignores the
        // returned string.
        EntryGrid grid = (EntryGrid) this.getControl(ENTITY_STARTITEMS);
        int focusRow = grid.getEntryState().getFocusRow();
        Object value = this.getModel().getValue(STARTITEMS_CONDITION, focusRow);
        String conditionValue = value != null ? value.toString() : null;
        String nodeId = (String) this.getModel().getValue(STARTITEMS_NODEID, focusRow);

        return DesignerPluginUtil.openConditionalRule(ConditionalRuleType.bpmProcStartUp, this.getView(), this,
                conditionValue, this.getModelJsonString(), nodeId, "", SV_STARTITEMS_CONDITION);
    }

    /**
     * 批量数量
     */
    private void openBatchNumberPage() {
        // Delegates to the shared helper with the grid, display, entity-number and batch-number
        // keys, so the batch page works on the same row fields this plugin reads.
        BizFlowPluginUtil.showBatchNumberPage(this.getView(), this, ENTITY_STARTITEMS, STARTITEMS_BATCHNUMNAME,
                STARTITEMS_ENTITYNUMBER, STARTITEMS_BATCHNUMBER);
    }

    @Override
    protected void propertyChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
        // Fields handled here get their own logic; every other property falls through to the base
        // handler unchanged.
        switch (propName) {
            case EVENTCONDITION:
                this.eventConditionalRuleChanged(newValue);
                break;
            case BIZEVENT:
                this.bizEventChanged(newValue);
                break;
            case SV_STARTITEMS_CONDITION:
                this.startItemPropertyChanged(STARTITEMS_CONDITION, propName, newValue, oldValue, rowIndex);
                break;
            case SV_STARTITEMS_OPERATION:
                this.startItemPropertyChanged(STARTITEMS_OPERATION, propName, newValue, oldValue, rowIndex);
                break;
            case STARTITEMS_BATCHNUMNAME:
                this.startItemBatchNumberChanged(propName, newValue, oldValue, rowIndex);
                break;
            case STARTITEMS_ALLOWSTART:
                this.startItemAllowStartChanged(propName, newValue, oldValue, rowIndex);
                break;
            default:
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
                break;
        }
    }

    private void startItemAllowStartChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
        // The change is recorded through the base handler first, then the row's condition and
        // batch-count cells follow the new value, and finally the other rows are adjusted.
        super.propertyChanged(propName, newValue, oldValue, rowIndex);
        BizFlowPluginUtil.setEntryFieldEnable(Boolean.TRUE.equals(newValue), rowIndex,
                (FieldEdit) this.getControl(SV_STARTITEMS_CONDITION), (FieldEdit) this.getControl(STARTITEMS_BATCHNUMNAME));
        updateOtherRows(propName, newValue, rowIndex);
    }

    private void updateOtherRows(String propName, Object newValue, int rowIndex) {
        // The single-start rule is skipped only when the configuration value is present and not
        // "true"; a missing value or "true" both apply it.
        Object startBillOperationOnlyHasOne = WfConfigurationUtil.getConfigCenterVal("wf.bizflow.start.billoperation.onlyhasone");
        if (startBillOperationOnlyHasOne != null && !"true".equals(startBillOperationOnlyHasOne)) {
            return;
        }
        DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity(ENTITY_STARTITEMS);
        // Every row except the edited one is disabled, and any row that was switched on is
        // switched off; this runs whatever the new value of the edited row is.
        for (int i = 0; i < dynamicObjects.size(); i++) {
            if (i == rowIndex) {
                continue;
            }
            boolean allowStart = (Boolean) this.getModel().getValue(propName, i);
            if (allowStart) {
                // The value is set between beginInit and endInit, and the base handler is then
                // called directly with false as new and true as old so that the change is still
                // recorded for that row.
                this.getModel().beginInit();
                this.getModel().setValue(propName, false, i);
                this.getModel().endInit();
                super.propertyChanged(propName, false, true, i);
                BizFlowPluginUtil.setEntryFieldEnable(false, i, (FieldEdit) this.getControl(SV_STARTITEMS_CONDITION),
                        (FieldEdit) this.getControl(STARTITEMS_BATCHNUMNAME));
            } else {
                BizFlowPluginUtil.setEntryFieldEnable(false, i, (FieldEdit) this.getControl(SV_STARTITEMS_CONDITION),
                        (FieldEdit) this.getControl(STARTITEMS_BATCHNUMNAME));
            }
        }
        // The grid is refreshed once after the loop so the cleared checkboxes and disabled cells
        // show up.
        this.getView().updateView(ENTITY_STARTITEMS);
    }

    /**
     * 批量数量属性改变
     */
    private void startItemBatchNumberChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
        // A blank batch name clears both the display name and the stored batch number of that row;
        // any other value is recorded through the base handler.
        if (newValue == null || "".equals(newValue.toString().trim())) {
            this.getModel().setValue(STARTITEMS_BATCHNUMNAME, null, rowIndex);
            this.getModel().setValue(STARTITEMS_BATCHNUMBER, null, rowIndex);
        } else {
            super.propertyChanged(propName, newValue, oldValue, rowIndex);
        }
    }

    /**
     * 启动项 条件/操作改变
     */
    private void startItemPropertyChanged(String property, String propName, Object newValue, Object oldValue,
                                          int rowIndex) {
        // A blank display value clears the matching stored field; otherwise the base handler
        // records the change.
        if (newValue == null || "".equals(newValue.toString().trim())) {
            this.getModel().setValue(property, null);
        } else {
            super.propertyChanged(propName, newValue, oldValue, rowIndex);
        }
    }

    /**
     * 业务事件改变
     */
    private void bizEventChanged(Object newValue) {
        // Clearing the business event removes only the event name and number from the first event
        // item; its id and condition stay.
        if (newValue == null || "".equals(newValue.toString().trim())) {
            JSONArray eventItems = this.getCellProperties().getJSONArray(PROPERTY_EVTSTARTITEMS);
            eventItems = updateEventStartItem(eventItems, PROPERTY_EVTSTARTITEMS_EVENTNAME, null,
                    PROPERTY_EVTSTARTITEMS_EVENTNUMBER, null);

            this.setProperty(PROPERTY_EVTSTARTITEMS, eventItems);
        }
    }

    /**
     * 事件条件改变
     */
    private void eventConditionalRuleChanged(Object newValue) {
        // Clearing the condition field removes only the condition from the first event item; the
        // event name and number stay.
        if (newValue == null || "".equals(newValue.toString().trim())) {
            JSONArray eventItems = this.getCellProperties().getJSONArray(PROPERTY_EVTSTARTITEMS);
            eventItems = this.updateEventStartItem(eventItems, PROPERTY_EVTSTARTITEMS_CONDITION, null);
            this.setProperty(PROPERTY_EVTSTARTITEMS, eventItems);
        }
    }

    @Override
    protected String showProcControlInTabContainer() {
        // Registers BizFlowProcessControlPlugin for the "wf_process_control" form through a custom
        // show parameter before the base method shows the process control tab.
        FormShowParameter showParameter = getView().getFormShowParameter();
        Map<String, String> config = new HashMap<>();
        config.put("wf_process_control", BizFlowProcessControlPlugin.class.getCanonicalName());
        showParameter.setCustomParam("dynamic_config_plugin", config);
        return super.showProcControlInTabContainer();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        // A null return value leaves the model and cell properties unchanged.
        if (returnData == null) {
            return;
        }
        switch (actionId) {
            case SV_STARTITEMS_CONDITION:
                // 发起启动项中的条件
                this.setStartItemCondition(returnData);
                break;
            case STARTITEMS_BATCHNUMNAME:
                // 发起启动项中的已配置的单据数量
                this.setStartItemBatchNumber(returnData);
                break;
            case STARTITEMS_OPERATION:
                // 设置按钮
                this.setStartItemOperation(returnData);
                break;
            case BIZEVENT:
                // The condition panel is shown as soon as an event is picked, so its condition can
                // then be set.
                this.getView().setVisible(true,EVENTCONDITIONPANEL);
                this.setBizEvent(returnData);
                break;
            case EVENTCONDITION:
                this.setEventCondition(returnData);
                break;
            default:
                super.closedCallBack(evt);
                break;
        }
    }

    private void setStartItemOperation(Object returnData) {
        if (returnData instanceof List) {
            List<Map<String, Object>> datas = (List<Map<String, Object>>) returnData;
            // The list returned by the helper with a limit of 300 is stored as JSON; if it holds
            // fewer entries than were picked, e.g. 4 of 5, a tip tells the user that some
            // operations were dropped.
            List<Map<String, Object>> operations = BizFlowPluginUtil.getNotOverlengthOperations(datas, 300);
            this.getModel().setValue(STARTITEMS_OPERATION, SerializationUtils.toJsonString(operations));

            if (operations.size() < datas.size()) {
                this.getView().showTipNotification(WFMultiLangConstants.getOperationOverlengthTip());
            }
        }
    }

    private void setEventCondition(Object returnData) {
        if (returnData instanceof Map) {
            Map<String, Object> condition = (Map<String, Object>) returnData;
            JSONArray eventItems = this.getCellProperties().getJSONArray(PROPERTY_EVTSTARTITEMS);

            // An empty map means the condition was removed, so both the shown text and the stored
            // condition are cleared.
            if (condition.isEmpty()) {
                this.getModel().setValue(EVENTCONDITION, null);
                eventItems = updateEventStartItem(eventItems, PROPERTY_EVTSTARTITEMS_CONDITION, null);
            } else {
                this.setEventConditionText(condition);
                eventItems = updateEventStartItem(eventItems, PROPERTY_EVTSTARTITEMS_CONDITION, condition);
            }
            this.setProperty(PROPERTY_EVTSTARTITEMS, eventItems);
        }
    }

    /**
     * The arguments after the array are key and value pairs taken two at a time, so an odd count
     * runs past the end; e.g. ("eventName", name, "eventNumber", number) puts two entries into the
     * first item.
     */
    private JSONArray updateEventStartItem(JSONArray eventItems, Object... datas) {
        final String KEY_ID = "id";
        JSONObject eventItem = null;
        if (eventItems == null || eventItems.isEmpty()) {
            // A missing or empty array is replaced by a new one holding a single item whose id
            // comes from BpmnDiffUtil.getListElementId.
            eventItems = new JSONArray();
            eventItem = new JSONObject();
            eventItems.add(eventItem);
            //生成id
            if (eventItem.get(KEY_ID) == null) {
                eventItem.put(KEY_ID, BpmnDiffUtil.getListElementId(PROPERTY_EVTSTARTITEMS));
            }
        } else {
            eventItem = eventItems.getJSONObject(0);
        }

        for (int i = 0; i < datas.length; i++) {
            String key = String.valueOf(datas[i]);
            Object value = datas[++i];
            eventItem.put(key, value);
        }
        return eventItems;
    }

    private void setBizEvent(Object returnData) {
        if (returnData instanceof Map) {
            final Map<String, Object> data = (Map<String, Object>) returnData;
            // The name is shown in the business event field, while both name and number are saved
            // in the first event item.
            Object name = data.get("name");
            Object number = data.get("number");
            this.getModel().setValue(BIZEVENT, name);

            JSONArray eventItems = this.getCellProperties().getJSONArray(PROPERTY_EVTSTARTITEMS);
            eventItems = updateEventStartItem(eventItems, PROPERTY_EVTSTARTITEMS_EVENTNAME, name,
                    PROPERTY_EVTSTARTITEMS_EVENTNUMBER, number);

            this.setProperty(PROPERTY_EVTSTARTITEMS, eventItems);
        }
    }

    private void setStartItemBatchNumber(Object returnData) {
        BizFlowPluginUtil.setStartItemBatchNumber(this.getView(), returnData, ENTITY_STARTITEMS,
                STARTITEMS_BATCHNUMBER, STARTITEMS_BATCHNUMNAME);
    }

    private void setStartItemCondition(Object returnData) {
        if (returnData instanceof Map) {
            Map<String, Object> data = (Map<String, Object>) returnData;
            // The rule page's map is stored as a JSON string, and getGridCellVal parses it back
            // into an object when the grid reads it.
            this.getModel().setValue(STARTITEMS_CONDITION, SerializationUtils.toJsonString(data));
        }
    }

    @Override
    protected Object getEntryFieldShowValue(String property, Object value) {
        // Conditions are shown by their "showtext" and non-empty operation strings by the helper's
        // display form; everything else uses the base display.
        if ("condition".equals(property)) {
            return getConditionShowValue(value);
        } else if ("operation".equals(property)) {
            if ((value instanceof String) && (WfUtils.isNotEmpty(value.toString()))) {
                return DesignerPluginUtil.getOperationShowValue((String) value);
            }
        }
        return super.getEntryFieldShowValue(property, value);
    }

    private Object getConditionShowValue(Object value) {
        // A map is used directly and a non-empty string is parsed as JSON; any other value leaves
        // an empty map, so null "showtext" is passed to getLocaleValue.
        Map<String, Object> data = new HashMap<>();
        if (value instanceof Map) {
            data = (Map<String, Object>) value;
        } else if ((value instanceof String) && (WfUtils.isNotEmpty(value.toString()))) {
            data = (Map<String, Object>) SerializationUtils.fromJsonString(value.toString(), Map.class);
        }
        return DesignerPluginUtil.getLocaleValue(data.get("showtext"));
    }

    @Override
    protected Object getGridCellVal(String name, DynamicObject dynObj) {
        // 将json字符串转化为JSONObeject，好前端渲染
        if (STARTITEMS_CONDITION.equals(name)) {
            // A non-empty condition string is parsed into a JSONObject for the front end, while an
            // empty or null one is returned as it is.
            String condition = (String) dynObj.get(STARTITEMS_CONDITION);
            if (WfUtils.isNotEmpty(condition)) {
                return JSON.parseObject(condition);
            } else {
                return condition;
            }
        }
        return super.getGridCellVal(name, dynObj);
    }

}
