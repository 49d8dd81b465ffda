/*
 * Edits a node template's extended plugins in an entry grid. On an "expendInitialize" custom event
 * it parses a JSON document and fills one row per listener, in the order execution, audit,
 * validate, then task-cancel. On an "expendSave" custom event it checks every row and writes the
 * rows, grouped by scene, back into the event's property map under "plugins". Picking an execution
 * time sets the row's scene in propertyChanged, and that scene decides which of the four listener
 * lists the row is saved into. The plugin value field's button opens an external-interface picker,
 * and its return fills the raw, display and type fields.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;

/**
 * <h3> 节点模板库插件扩展</h3>
 **/
public class NodeTemplatePluginExpendPlugin extends AbstractWorkflowPlugin {

    /** 单据体标识 */
    private static final String PLUGINEXPENDENTRYENTITY = "pluginexpendentryentity";
    /**
     * Field keys of the entry grid; the same row fields are written by setEntryEntityValue and
     * closedCallBack and read back by getPluginSaveData.
     */
    private static final String KEY_ENTRYENTITY_PLUGINNUMBER = "pluginnumber";
    private static final String KEY_ENTRYENTITY_PLUGINNAME = "pluginname";
    private static final String KEY_ENTRYENTITY_PLUGINSCENE = "pluginscene";
    private static final String KEY_ENTRYENTITY_EXECUITONTIME = "execuitontime";
    private static final String KEY_ENTRYENTITY_PLUGINTYPE = "plugintype";
    private static final String KEY_ENTRYENTITY_PLUGINVALUE = "pluginvalue";
    private static final String KEY_ENTRYENTITY_PLUGINTYPEANDVALUE = "plugintypeandvalue";
    private static final String KEY_ENTRYENTITY_PLUGINDESCRIPTION = "plugindescription";


    /** 插件扩展保存自定义事件类型 */
    private static final String KEY_EXPENDSAVE = "expendSave";

    /** 插件扩展初始化自定义事件类型 */
    private static final String KEY_EXPENDINITIALIZE = "expendInitialize";

    /** 插件扩展属性 */
    private static final String PLUGINS = "plugins";

    /** 节点属性 */
    private static final String EXECUTIONLISTENERS = "executionListeners";
    /**
     * Keys of the four listener arrays inside "plugins"; initialize reads and save writes this
     * same set.
     */
    private static final String AUDITLISTENERS = "auditListeners";
    private static final String VALIDATELISTENERS = "validateListeners";
    private static final String TASKCANCELLISTENERS = "taskCancelListeners";

    /**
     * Per-listener JSON keys; load and save stay in step only while both use these constants,
     * including the mixed-case PLUGINDESCRIPTION value.
     */
    private static final String PLUGINNUMBER = "pluginNumber";
    // 插件名称
    private static final String PLUGINNAME = "pluginName";
    // 插件场景
    private static final String PLUGINSCENE = "pluginScene";
    // 插件事件（执行时）
    private static final String EVENT = "event";
    // 插件类型
    private static final String IMPLEMENTATIONTYPE = "implementationtype";
    // 插件类值内容
    private static final String PLUGINTYPEANDVALUE = "pluginTypeAndValue";
    // 插件描述
    private static final String PLUGINDESCRIPTION = "plugindeScription";


    // 审批页面插件
    private static final String APPROVALPAGEPLUGIN = "approvalpageplugin";

    // 流程校验插件
    private static final String FLOWNODEVALIDATEPLUGIN = "validate";

    // 任务取消插件
    private static final String TASKCANCELPLUGIN = "taskcancelplugin";

    // 执行时
    private static final String RUNTIME = "runtime";

    /**
     * Scene values that getPluginSaveData compares against to pick a listener list; they equal the
     * literals that propertyChanged writes.
     */
    private static final String APPROVALtIME = "approvaltime";

    private static final String VALIDATETIME = "validatetime";

    private static final String TASKCANCELTIME = "taskcanceltime";

    /**
     * Without this listener, button clicks on the plugin value field would not reach click and the
     * picker could not open.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        TextEdit outmsgRule = this.getControl(KEY_ENTRYENTITY_PLUGINVALUE);
        outmsgRule.addButtonClickListener(this);

    }

    @Override
    public void afterCreateNewData(EventObject e) {

        /**表示来自从节点模板库的插件扩展配置，需要设置执行时下拉的项。**/
        Object sourceNodeNumber = this.getView().getFormShowParameter()
                .getCustomParam("sourceNodeNumber");

        // Only forms opened with sourceNodeNumber "Diagram" get these four process-level times;
        // any other source leaves the combo as it was.
        if (!"Diagram".equals(sourceNodeNumber)) {
            return;
        }

        ComboEdit executionTime = this.getControl(KEY_ENTRYENTITY_EXECUITONTIME);
        List<ComboItem> items = new ArrayList<>(4);
        items.add(new ComboItem(new LocaleString(
                ResManager.loadKDString("流程实例启动时", "NodeTemplatePluginExpendPlugin_3", "bos-wf-formplugin", new Object[0])), "start"));
        items.add(new ComboItem(new LocaleString(
                ResManager.loadKDString("流程实例完成时", "NodeTemplatePluginExpendPlugin_4", "bos-wf-formplugin", new Object[0])), "end"));
        items.add(new ComboItem(new LocaleString(
                ResManager.loadKDString("流程实例终止时", "NodeTemplatePluginExpendPlugin_5", "bos-wf-formplugin", new Object[0])), "terminate"));
        // The "validate" value matches FLOWNODEVALIDATEPLUGIN, so picking it makes propertyChanged
        // set the scene to validatetime; the other three items fall through to runtime.
        items.add(new ComboItem(new LocaleString(
                ResManager.loadKDString("流程校验时", "NodeTemplatePluginExpendPlugin_6", "bos-wf-formplugin", new Object[0])), "validate"));

        executionTime.setComboItems(items);

    }

    @Override
    public void customEvent(CustomEventArgs e) {
        // The cast relies on every expendSave event being a NodeTemplateExpendSaveCustomEvent,
        // which carries the property map and cancel flag that the save path writes.
        if (KEY_EXPENDSAVE.equals(e.getKey())) {
            getPluginSaveData((NodeTemplateExpendSaveCustomEvent) e);

        } else if (KEY_EXPENDINITIALIZE.equals(e.getKey())) {
            // The event args string is the JSON holding the "plugins" object to load.
            initializeExpendPlugin(e.getEventArgs());
        }
    }

    private void initializeExpendPlugin(String expendDataJson) {

        if (WfUtils.isEmpty(expendDataJson)) {
            // 插件扩展信息为空，直接退出
            return;
        }

        JSONObject expendData = JSONObject.parseObject(expendDataJson);
        // A missing or empty "plugins" value becomes an empty object, so the four getJSONArray
        // calls below return null and size stays 0.
        JSONObject extendedplugins = WfUtils.isEmpty(expendData.getString(PLUGINS)) ? new JSONObject()
                : (JSONObject) expendData.get(PLUGINS);

        JSONArray executionListeners = extendedplugins.getJSONArray(EXECUTIONLISTENERS);
        JSONArray auditListeners = extendedplugins.getJSONArray(AUDITLISTENERS);
        JSONArray validateListeners = extendedplugins.getJSONArray(VALIDATELISTENERS);
        JSONArray taskCancelListeners = extendedplugins.getJSONArray(TASKCANCELLISTENERS);

        //计算出插件的总行数。
        int size = executionListeners == null ? 0 : executionListeners.size();
        // Sums the sizes and skips absent arrays; for example 2 execution, no audit, 1 validate
        // and 1 task-cancel listener give 4 rows.
        size = auditListeners == null ? size : size + auditListeners.size();
        size = validateListeners == null ? size : size + validateListeners.size();
        size = taskCancelListeners == null ? size : size + taskCancelListeners.size();

        // Rows are cleared and recreated only when there is something to load; with size 0 the
        // grid keeps its current rows and no init bracket is opened.
        if (size != 0) {
            getModel().deleteEntryData(PLUGINEXPENDENTRYENTITY);
            getModel().beginInit();
            getModel().batchCreateNewEntryRow(PLUGINEXPENDENTRYENTITY, size);
        }

        int rowIndex = 0;
        // Each call starts at the index the previous one returned, so with 2 execution and 1 audit
        // listener the audit row lands at index 2 and validate rows start at 3.
        rowIndex = setEntryEntityValue(executionListeners, rowIndex);

        rowIndex = setEntryEntityValue(auditListeners, rowIndex);

        rowIndex = setEntryEntityValue(validateListeners, rowIndex);

        setEntryEntityValue(taskCancelListeners, rowIndex);
        // The fill is over: later edits of the rows fire propertyChanged again.
        if (size != 0) {
            // Uses the same condition as beginInit, so the pair stays balanced.
            getModel().endInit();
        }
    }

    /**
     * 插件扩展数据回填到单据体中。
     *
     * @param listeners 插件节点属性。
     * @param rowIndex  行号。
     * @return 返回行号。
     */
    private int setEntryEntityValue(JSONArray listeners, int rowIndex) {
        // A null or empty array leaves the index unchanged, so the next group continues at the
        // same row.
        if (listeners == null || listeners.isEmpty()) {
            return rowIndex;
        }

        for (Object object : listeners) {
            JSONObject executionListener = (JSONObject) object;
            // Writes into rows already created by batchCreateNewEntryRow; the caller sized them to
            // the total count, so rowIndex stays in range.
            getModel().setValue(KEY_ENTRYENTITY_PLUGINNUMBER, executionListener.getString(PLUGINNUMBER), rowIndex);

            // Name and description are stored as multi-language maps and converted to a locale
            // value for the grid.
            getModel().setValue(KEY_ENTRYENTITY_PLUGINNAME,
                    WfMultiLangUtils.getMultiLangValue((Map) executionListener.get(PLUGINNAME)), rowIndex);
            getModel().setValue(KEY_ENTRYENTITY_PLUGINSCENE, executionListener.getString(PLUGINSCENE), rowIndex);
            // The scene is loaded as stored, not derived here; the stored "event" key fills the
            // execution time column.
            getModel().setValue(KEY_ENTRYENTITY_EXECUITONTIME, executionListener.getString(EVENT), rowIndex);
            getModel().setValue(KEY_ENTRYENTITY_PLUGINTYPE, executionListener.getString(IMPLEMENTATIONTYPE), rowIndex);

            String pluginTypeAndValue = executionListener.getString(PLUGINTYPEANDVALUE);
            // The display value is set only when raw JSON exists, while the raw string below is
            // written either way.
            if (WfUtils.isNotEmpty(pluginTypeAndValue)) {
                getModel().setValue(KEY_ENTRYENTITY_PLUGINVALUE,
                        ExternalInterfaceUtil.getFormattedShowValue(pluginTypeAndValue), rowIndex);
            }

            getModel().setValue(KEY_ENTRYENTITY_PLUGINTYPEANDVALUE, executionListener.getString(PLUGINTYPEANDVALUE), rowIndex);
            getModel().setValue(KEY_ENTRYENTITY_PLUGINDESCRIPTION,
                    WfMultiLangUtils.getMultiLangValue((Map) executionListener.get(PLUGINDESCRIPTION)), rowIndex);
            ++rowIndex;
        }

        return rowIndex;
    }

    /**
     * 获取插件扩展页面数据，并填充到extendedProperties中。
     */
    private void getPluginSaveData(NodeTemplateExpendSaveCustomEvent e) {

        // An empty grid returns without touching the map, so no "plugins" key is added and the
        // event is not cancelled.
        DynamicObjectCollection pluginDynamicObjectCollection = this.getModel().getEntryEntity(PLUGINEXPENDENTRYENTITY);
        if (pluginDynamicObjectCollection == null || pluginDynamicObjectCollection.isEmpty()) {
            return;
        }
        //"plugins":{"executionListeners":[{},{},{}...],"auditListeners":[{},{},{}...]}
        Map<String, Object> executionAndAuditTaskMap = new HashMap<>(2);
        List<Map<String, Object>> executionListenersList = new ArrayList<>();
        List<Map<String, Object>> auditListenersList = new ArrayList<>();
        List<Map<String, Object>> validateListenersList = new ArrayList<>();
        List<Map<String, Object>> taskCancelListenersList = new ArrayList<>();
        // One map per row; the first row that fails its check returns at once, so earlier rows are
        // discarded and nothing reaches the event map.
        for (DynamicObject plugin : pluginDynamicObjectCollection) {
            Map<String, Object> pluginVariable = new HashMap<>(8);
            String pluginNumber = plugin.getString(KEY_ENTRYENTITY_PLUGINNUMBER);

            ILocaleString pluginName = plugin.getLocaleString(KEY_ENTRYENTITY_PLUGINNAME);
            String pluginScene = plugin.getString(KEY_ENTRYENTITY_PLUGINSCENE);
            String execuitontTime = plugin.getString(KEY_ENTRYENTITY_EXECUITONTIME);
            String pluginType = plugin.getString(KEY_ENTRYENTITY_PLUGINTYPE);
            String pluginValue = plugin.getString(KEY_ENTRYENTITY_PLUGINVALUE);
            String pluginTypeAndValue = plugin.getString(KEY_ENTRYENTITY_PLUGINTYPEANDVALUE);
            ILocaleString plugindeScription = plugin.getLocaleString(KEY_ENTRYENTITY_PLUGINDESCRIPTION);

            // Checks all seven row fields and the number pattern; on failure the event is
            // cancelled and a message is appended.
            boolean isAllDataEmpty = this.isVerifyfail(e, pluginNumber, pluginName, pluginScene, execuitontTime, pluginType, pluginValue, plugindeScription);
            if (isAllDataEmpty) {
                // 如果当前行的插件扩展插件数据存在为空，则刷出前端所有的数据都必填，跳出循环不赋值executionListenersList、auditListenersList，直接退出。
                return;
            }

            pluginVariable.put(PLUGINDESCRIPTION, plugindeScription);
            pluginVariable.put(PLUGINNAME, pluginName);
            pluginVariable.put(PLUGINNUMBER, pluginNumber);
            pluginVariable.put(IMPLEMENTATIONTYPE, pluginType);
            pluginVariable.put(PLUGINTYPEANDVALUE, pluginTypeAndValue);
            // The raw JSON is parsed to take its "value" member as "implementation", while the
            // full raw string is also kept under pluginTypeAndValue; the display value is checked
            // but not saved.
            JSONObject pluginFull = JSONObject.parseObject(pluginTypeAndValue);
            // 存储的是安全校验后的选择的插件值
            pluginVariable.put("implementation", pluginFull.getString("value"));
            pluginVariable.put(EVENT, execuitontTime);
            pluginVariable.put(PLUGINSCENE, pluginScene);

            // Routing by scene: runtime goes to executionListeners, approvaltime to
            // auditListeners, validatetime and taskcanceltime to their lists; any other string
            // matches none and the row is left out.
            if (RUNTIME.equals(pluginScene)) {
                executionListenersList.add(pluginVariable);

            } else if (APPROVALtIME.equals(pluginScene)) {
                auditListenersList.add(pluginVariable);

            } else if (VALIDATETIME.equals(pluginScene)) {
                validateListenersList.add(pluginVariable);

            } else if (TASKCANCELTIME.equals(pluginScene)) {
                taskCancelListenersList.add(pluginVariable);
            }

        }

        // All four keys are written, empty lists included, once every row has passed.
        executionAndAuditTaskMap.put(EXECUTIONLISTENERS, executionListenersList);
        executionAndAuditTaskMap.put(AUDITLISTENERS, auditListenersList);
        executionAndAuditTaskMap.put(VALIDATELISTENERS, validateListenersList);
        executionAndAuditTaskMap.put(TASKCANCELLISTENERS, taskCancelListenersList);
        // Replaces any earlier "plugins" entry in the caller's map.
        e.getExpendPropertiesMap().put(PLUGINS, executionAndAuditTaskMap);
    }

    /**
     * 库扩展插件保存参数校验。
     *
     * @param e                事件。
     * @param pluginNumber     插件编码。
     * @param pluginName       插件名称。
     * @param pluginScene      插件场景。
     * @param execuitontTime   执行时。
     * @param pluginType       插件类型是哪个插件的下拉值。
     * @param pluginValue      插件类值内容。
     * @param plugindeScription 插件描述。
     * @return 是否存在数据为校验失败， true：有数据校验失败。
     */
    private boolean isVerifyfail(NodeTemplateExpendSaveCustomEvent e, String pluginNumber, ILocaleString pluginName,
                                 String pluginScene, String execuitontTime, String pluginType, String pluginValue, ILocaleString plugindeScription) {

        // isAllDataValid returns true when any field is empty, so a true result here means the
        // required check failed.
        boolean isAllDataEmpty = this.isAllDataValid(pluginScene, pluginName, pluginType, pluginValue, pluginNumber,
                execuitontTime, plugindeScription);
        if (isAllDataEmpty) {
            e.setCancel(true);
            // Messages accumulate: when the event already holds text, the new one is appended
            // after a space, so failures from several rows read as one line.
            String message = WfUtils.isEmpty(e.getVerifyInformation()) ?
                    ResManager.loadKDString("插件扩展所有数据都是必填项。", "NodeTemplatePluginExpendPlugin_1", "bos-wf-formplugin", new Object[0])
                    : e.getVerifyInformation() +
                      " " + ResManager.loadKDString("插件扩展所有数据都是必填项。", "NodeTemplatePluginExpendPlugin_1", "bos-wf-formplugin", new Object[0]);
            e.setVerifyInformation(message);
            return true;

        } else if (!pluginNumber.matches("^[A-Za-z][A-Za-z0-9_]*$")) {
            e.setCancel(true);
            String message = WfUtils.isEmpty(e.getVerifyInformation()) ?
                    ResManager.loadKDString("“插件编码”只能包含字母、数字、下划线，且必须以字母开头。", "NodeTemplatePluginExpendPlugin_2", "bos-wf-formplugin", new Object[0])
                    : e.getVerifyInformation()
                      + " " +
                      ResManager.loadKDString("“插件编码”只能包含字母、数字、下划线，且必须以字母开头。", "NodeTemplatePluginExpendPlugin_2", "bos-wf-formplugin", new Object[0]);

            e.setVerifyInformation(message);

            return true;
        }

        return false;
    }

    /**
     * 库扩展插件保存前是否存在未填写的数据 true：存在空值。
     * @param pluginScene       插件场景。
     * @param pluginName        插件名称。
     * @param pluginType        插件类型。
     * @param pluginValue       插件值。
     * @param pluginNumber      插件编码。
     * @param execuitontTime    执行时。
     * @param plugindeScription 插件描述。
     * @return 任一数据为空时返回true。
     */
    private boolean isAllDataValid(String pluginScene, ILocaleString pluginName, String pluginType, String pluginValue,
                                   String pluginNumber, String execuitontTime, ILocaleString plugindeScription) {
        // Short-circuits at the first empty value; both locale strings count as required.
        return WfUtils.isEmpty(pluginNumber) || WfUtils.isEmpty(execuitontTime) || WfUtils.isEmpty(pluginScene)
                || WfUtils.isEmpty(pluginName) ||
                WfUtils.isEmpty(pluginType) || WfUtils.isEmpty(pluginValue) || WfUtils.isEmpty(plugindeScription);
    }

    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey();
        // Only the plugin value field's button opens the picker; other clicks are ignored.
        if (KEY_ENTRYENTITY_PLUGINVALUE.equals(key)) {
            showAddPlugin();
        }
    }

    private void showAddPlugin() {
        IFormView view = this.getView();
        // Restricts the picker to "class" interfaces.
        String types = ExternalInterfaceUtil.getTypes(new String[]{"class"});

        // Set on this form's own show parameter before opening, and the picker gets an empty
        // initial value, so it starts blank rather than showing the row's current plugin.
        view.getFormShowParameter().setCustomParam("hideParameterConfig", Boolean.TRUE);
        String value = "";
        DesignerPluginUtil.openExternalInterface(view, this, types, "", value);

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String key = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Only a non-empty string from the externalInterface action is applied; closing the picker
        // without a value leaves the row unchanged.
        if ("externalInterface".equals(key) && WfUtils.isNotEmptyString(returnData)) {
            // Uses setValue without a row index, unlike the load path; all three fields come from
            // the one returned JSON: raw, formatted display and type.
            this.getModel().setValue(KEY_ENTRYENTITY_PLUGINTYPEANDVALUE, (String) returnData);
            this.getModel().setValue(KEY_ENTRYENTITY_PLUGINVALUE,
                    ExternalInterfaceUtil.getFormattedShowValue((String) returnData));
            this.getModel().setValue(KEY_ENTRYENTITY_PLUGINTYPE,
                    ExternalInterfaceUtil.getExtItfType((String) returnData));
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        String propertyName = e.getProperty().getName();

        if (KEY_ENTRYENTITY_EXECUITONTIME.equals(propertyName)) {

            // Only the first change in the set is read. "approvalpageplugin" gives approvaltime,
            // "validate" gives validatetime and "taskcancelplugin" gives taskcanceltime; anything
            // else, such as "start", gives runtime, so the row saves as an execution listener.
            Object newValueObj = e.getChangeSet()[0].getNewValue();
            String pluginscene = "runtime";
            if (APPROVALPAGEPLUGIN.equals(newValueObj)) {
                // 选择的“审批页面插件”，则设置场景为审批执行时。
                pluginscene = "approvaltime";
            } else if (FLOWNODEVALIDATEPLUGIN.equals(newValueObj)) {
                // 选择的“流程校验时”，则设置场景为校验时。
                pluginscene = "validatetime";
            } else if (TASKCANCELPLUGIN.equals(newValueObj)) {
                // 选择的“任务取消”，则设置场景为任务取消时。
                pluginscene = "taskcanceltime";
            }
            // The scene is written to the row taken from the change set.
            getModel().setValue(KEY_ENTRYENTITY_PLUGINSCENE, pluginscene, e.getChangeSet()[0].getRowIndex());
        }

    }
}
