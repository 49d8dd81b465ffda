/*
 * Lets a user edit how a business-flow process definition may be started: a grid of bill start
 * items and one header-level event start item. afterCreateNewData reads the process definition id
 * from the form's custom parameter "procDefId" and loads its startup items. Bill items fill grid
 * rows, and the event item fills the header fields. Rows whose allow-start flag is false get their
 * condition and batch fields disabled, and the default dynamic config scheme's id and modify time
 * are cached in the page cache. Field buttons open child pages, and closedCallBack writes their
 * results back to the focused row or the event fields. Clearing a condition records its old rule
 * id in a cached "deleted_ids" set. confirm rejects the save if the scheme changed meanwhile;
 * otherwise it builds BpmStartupItem objects from the grid and event fields, saves them, logs the
 * operation, refreshes the parent and closes.
 */
package kd.bos.workflow.bpm.management.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.BizFlowPluginUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.impl.bpm.model.BpmStartupItem;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.DynamicConfigSchemeEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity;
import kd.bos.workflow.engine.management.util.ConditionalRuleConvertUtil;

/**
 * 流程启动条件设置
 */

public class BizFlowProcessStartupConditionPlugin extends AbstractWorkflowPlugin {

    /**
     * Key of the confirm button; click routes it to confirm, which performs the whole save.
     */
    private static final String BTN_CONFIRM = "confirm";

    // 流程启动实体列表
    private static final String ENTRYENTITY_STARTITEMS = "startitems";
    // 启动实体列表-启动实体名称
    private static final String STARTITEMS_ENTITYNAME = "entityname";
    // 启动实体列表-启动实体编码
    private static final String STARTITEMS_ENTITYNUMBER = "entitynumber";
    // 启动实体列表-启动条件
    private static final String STARTITEMS_STARTUPCONDITION = "startupcondition";
    // 启动实体列表-是否允许启动
    private static final String STARTITEMS_ALLOWSTART = "allowstart";
    // 启动实体列表-流程配置ID
    private static final String STARTITEMS_PROCESSCONFIGID = "processconfigid";
    // 启动实体列表-条件规则ID
    private static final String STARTITEMS_CONDITIONID = "conditionid";
    // 启动实体列表-条件
    private static final String STARTITEMS_CONDITION = "condition";
    // 启动实体列表-批量编号名称
    private static final String STARTITEMS_BATCHNUMNAME = "batchnumname";
    // 启动实体列表-批量编号
    private static final String STARTITEMS_BATCHNUMBER = "batchnumber";
    // 启动实体列表-操作
    private static final String STARTITEMS_OPERATION = "operation";

    /**
     * Grid field holding a JSON array of {number, name} maps for the row's selected operations,
     * kept alongside the comma-separated numbers in "operation" and the display names in
     * "operationname".
     */
    private static final String STARTITEMS_OPERATIONVALUE = "operationvalue";

    /**
     * Display field for the operation names; its button opens the operation picker, and emptying
     * it clears all three operation fields of the row.
     */
    private static final String STARTITEMS_OPERATIONNAME = "operationname";

    // 启动事件(单据变更事件)-事件名称
    private static final String EVTSTARTITEMS_EVENTNAME = "eventname";
    // 启动事件(单据变更事件)-事件编码
    private static final String EVTSTARTITEMS_EVENTNUMBER = "eventnumber";
    // 启动事件(单据变更事件)-事件条件
    private static final String EVTSTARTITEMS_EVENTCONDITION = "eventcondition";
    // 启动事件(单据变更事件)-流程启动类型条件ID
    private static final String EVTSTARTITEMS_EVENTCONDITIONID = "eventconditionid";
    // 启动事件(单据变更事件)-流程启动类型条件VALUE
    private static final String EVTSTARTITEMS_EVENTCONDITIONVALUE = "eventconditionvalue";
    // 启动事件(单据变更事件)-流程启动类型流程配置ID
    private static final String EVTSTARTITEMS_EVTPROCESSCONFIGID = "evtprocessconfigid";

    // 业务事件回调ACTONID
    private static final String KEY_BIZEVENT = "bizevent";
    // 页面关闭回调ACTIONID-条件
    private static final String KEY_CONDITION = "condition";
    // 页面关闭回调ACTIONID-事件条件
    private static final String KEY_EVENTCONDITION = "eventCondition";
    // 页面关闭回调ACTIONID-批量编号
    private static final String KEY_BATCHNUMBER = "batchnumber";
    // 删除的条件规则
    private static final String KEY_DELETED = "deleted_ids";
    // 动态配置方案id
    private static final String KEY_SCHEME_ID = "schemeId";
    // 动态配置方案修改时间
    private static final String KEY_SCHEME_MODIFYTIME = "schemeModifyTime";

    /**
     * Used to record failures that are caught and not shown to the user: metadata reads, operation
     * logging and unparsable condition JSON.
     */
    private final Log log = LogFactory.getLog(this.getClass());

    /**
     * Besides the confirm button, five text fields get button listeners; each of their button
     * clicks is dispatched by control key in click to open a child page.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(new String[] {BTN_CONFIRM});
        // 添加按钮
        TextEdit startCondition = (TextEdit)getControl(STARTITEMS_STARTUPCONDITION);// 字段的标识
        startCondition.addButtonClickListener(this);// 添加 按钮事件

        TextEdit batchNumberName = (TextEdit)getControl(STARTITEMS_BATCHNUMNAME);
        batchNumberName.addButtonClickListener(this);

        TextEdit bizEvent = (TextEdit)this.getControl(EVTSTARTITEMS_EVENTNAME);
        bizEvent.addButtonClickListener(this);

        TextEdit eventCondition = (TextEdit)this.getControl(EVTSTARTITEMS_EVENTCONDITION);
        eventCondition.addButtonClickListener(this);

        TextEdit operationName = (TextEdit)this.getControl(STARTITEMS_OPERATIONNAME);
        operationName.addButtonClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The same custom parameter is read again in openConditionRule and confirm. The grid is
        // filled before field states are set, because initStartItemsFieldState reads the rows just
        // created.
        Long procDefId = (Long)getView().getFormShowParameter().getCustomParam("procDefId");
        // 初始化界面上数据
        initStartItemList(procDefId);
        // 设置属性状态
        initStartItemsFieldState();
        // 缓存方案更新时间
        cacheSchemeModifyTime(procDefId);
    }

    /**
     * 缓存动态配置方案最后修改时间 检查页面打开期间数据是否被修改 避免修改丢失
     * 
     * @param procDefId 业务流程定义ID
     */
    private void cacheSchemeModifyTime(Long procDefId) {
        // Only the default scheme of this process definition is tracked; when none exists nothing
        // is cached and checkSchemeModifyState skips its check.
        QFilter[] filters =
            {new QFilter("processdefinitionid", "=", procDefId), new QFilter("isdefault", "=", true)};
        List<DynamicConfigSchemeEntity> schemes = this.getManagementService().getDynamicConfigSchemeByFilters(filters);
        if (schemes.isEmpty()) {
            return;
        }
        // Only the first matching scheme is used; its modify time is stored as a millisecond
        // string so that confirm can compare strings exactly.
        DynamicConfigSchemeEntity scheme = schemes.get(0);
        getPageCache().put(KEY_SCHEME_ID, String.valueOf(scheme.getId()));
        getPageCache().put(KEY_SCHEME_MODIFYTIME, String.valueOf(scheme.getModifyDate().getTime()));
    }

    /**
     * 初始化显示流程启动类型列表
     * 
     * @param procDefId 业务流程定义ID
     */
    private void initStartItemList(Long procDefId) {
        // With no id the form stays empty; the empty check covers null as well as whatever WfUtils
        // treats as empty.
        if (WfUtils.isEmpty(procDefId)) {
            log.debug("procDefId is null! init startItems failed!");
            return;
        }
        // A single event item is kept: if several items have start type "event", the last one in
        // the list wins.
        BpmStartupItem eventItem = null;
        List<BpmStartupItem> items = this.getManagementService().findBpmStartupItemsByProcDefId(procDefId);
        IDataModel model = this.getModel();
        // The row index is counted separately from the loop because event items are skipped and
        // create no grid row, so list position and row index can differ.
        int index = 0;
        for (BpmStartupItem item : items) {
            // 区分事件启动和单据启动
            if ("event".equals(item.getStartType())) {
                eventItem = item;
                continue;
            }

            // createNewEntryRow appends a row, so the row written to matches index as long as the
            // grid was empty before this loop.
            model.createNewEntryRow(ENTRYENTITY_STARTITEMS);
            model.setValue(STARTITEMS_ENTITYNAME, item.getEntityName(), index);
            model.setValue(STARTITEMS_ENTITYNUMBER, item.getEntityNumber(), index);
            model.setValue(STARTITEMS_STARTUPCONDITION, item.getCondShowText(), index);
            model.setValue(STARTITEMS_ALLOWSTART, item.isAllowStart(), index);
            model.setValue(STARTITEMS_PROCESSCONFIGID, item.getProcessConfigId(), index);
            model.setValue(STARTITEMS_CONDITIONID, item.getConditionId(), index);
            model.setValue(STARTITEMS_BATCHNUMBER, item.getBatchNumber(), index);
            model.setValue(STARTITEMS_BATCHNUMNAME, item.getBatchNumName(), index);
            model.setValue(STARTITEMS_OPERATION, item.getOperation(), index);
            // A fresh list per row is filled by getOperationName as a side effect and then
            // serialized into the row's operationvalue field.
            List<Map<String, String>> operations = new ArrayList<Map<String, String>>();
            model.setValue(STARTITEMS_OPERATIONNAME, getOperationName(item.getEntityNumber(), item.getOperation(), operations), index);
            model.setValue(STARTITEMS_OPERATIONVALUE, SerializationUtils.toJsonString(operations), index);
            index++;
        }
        if (eventItem != null) {
            // 初始化单据变更事件
            initEventStartUpItem(eventItem);
        }

    }

    /**
     * Turns a comma-separated list of operation keys into display names taken from the entity's
     * runtime metadata, adding a {number, name} map to operations for every key found. Keys with
     * no matching operation are skipped. For example, "submit,audit" with both keys defined yields
     * "SubmitName,AuditName" and two maps. An empty operation string returns "" and leaves the
     * list untouched.
     */
    private String getOperationName(String entityNumber, String operation, List<Map<String, String>> operations) {
        if (WfUtils.isEmpty(operation)) {
            return "";
        }
        String separator = ",";
        StringBuilder names = new StringBuilder();
        // Any failure while reading metadata is only logged; the names and maps collected before
        // the failure are still returned.
        try {
            String[] numbers = operation.split(separator);
            String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity);
            EntityMetadata metadata = (EntityMetadata)MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
            List<Operation> opers = metadata.getRootEntity().getOperations();
            // Keyed by operation key, so when two operations share a key the later one's name is
            // used.
            Map<String, String> operMap = new HashMap<String, String>(8);
            for (Operation oper : opers) {
                operMap.put(oper.getKey(), String.valueOf(oper.getName()));
            }

            int length = numbers.length;
            for (int i = 0; i < length; i++) {
                String number = numbers[i];
                String name = operMap.get(number);
                if (WfUtils.isEmpty(name)) {
                    continue;
                }
                names.append(name);
                if (i < length - 1) {
                    names.append(separator);
                }
                Map<String, String> op = new HashMap<String, String>();
                op.put("number", number);
                op.put("name", name);
                operations.add(op);
            }
        } catch (Exception e) {
            log.error(WfUtils.getExceptionStacktrace(e));
        }

        return names.toString();
    }

    /**
     * 初始化单据变更事件
     * 
     * @param eventItem 单据变更事件
     */
    private void initEventStartUpItem(BpmStartupItem eventItem) {
        // Event fields are header fields, so they are set without a row index.
        IDataModel model = getModel();
        model.setValue(EVTSTARTITEMS_EVENTNAME, eventItem.getEventName());
        model.setValue(EVTSTARTITEMS_EVENTNUMBER, eventItem.getEventNumber());
        model.setValue(EVTSTARTITEMS_EVENTCONDITION, eventItem.getCondShowText());
        model.setValue(EVTSTARTITEMS_EVENTCONDITIONID, eventItem.getConditionId());
        model.setValue(EVTSTARTITEMS_EVTPROCESSCONFIGID, eventItem.getProcessConfigId());
    }

    /**
     * 初始化字段状态
     */
    private void initStartItemsFieldState() {
        // 获取流程启动项列表
        IDataModel model = getModel();
        // With no bill rows there are no field states to set.
        int count = model.getEntryRowCount(ENTRYENTITY_STARTITEMS);
        if (count < 1) {
            return;
        }
        FieldEdit condition = (FieldEdit)getControl(STARTITEMS_STARTUPCONDITION);
        FieldEdit batchNumber = (FieldEdit)getControl(STARTITEMS_BATCHNUMNAME);
        for (int i = 0; i < count; i++) {
            Object allowStart = model.getValue(STARTITEMS_ALLOWSTART, i);
            // Only an explicit FALSE disables the row's condition and batch fields; null or TRUE
            // leaves them as they are.
            if (Boolean.FALSE.equals(allowStart)) {
                BizFlowPluginUtil.setEntryFieldEnable(false, i, condition, batchNumber);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first entry of the change set is used, so a change touching several rows is
        // handled for its first row only.
        IDataEntityProperty property = e.getProperty();
        String propName = property.getName();
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        int rowIndex = changeData[0].getRowIndex();
        switch (propName) {
            case STARTITEMS_STARTUPCONDITION:
                conditionChanged(newValue, rowIndex);
                break;
            case STARTITEMS_BATCHNUMNAME:
                batchNumberChanged(newValue, rowIndex);
                break;
            case EVTSTARTITEMS_EVENTNAME:
                bizEventChanged(newValue);
                break;
            case EVTSTARTITEMS_EVENTCONDITION:
                eventConditionChanged(newValue);
                break;
            // Allow-start changes go to the base class first and then update field states and, by
            // configuration, the other rows.
            case STARTITEMS_ALLOWSTART:
                super.propertyChanged(e);
                // 处理字段状态
                changeStartItemsFieldState(propName, newValue, rowIndex);
                break;
            case STARTITEMS_OPERATIONNAME:
                operationNameChange(newValue, rowIndex);
                break;
            default:
                super.propertyChanged(e);
                break;
        }
    }

    /**
     * Emptying the display name resets the operation numbers, names and JSON of that row to null;
     * a non-empty value is left alone because the picker callback already set all three.
     */
    private void operationNameChange(Object newValue, int rowIndex) {
        if (newValue == null || "".equals(newValue.toString().trim())) {
            this.getModel().setValue(STARTITEMS_OPERATION, null, rowIndex);
            this.getModel().setValue(STARTITEMS_OPERATIONNAME, null, rowIndex);
            this.getModel().setValue(STARTITEMS_OPERATIONVALUE, null, rowIndex);
        }
    }

    /**
     * Emptying the batch number name clears only the stored batch number of the row.
     */
    private void batchNumberChanged(Object newValue, int rowIndex) {
        if (newValue == null || "".equals(newValue.toString().trim())) {
            getModel().setValue(STARTITEMS_BATCHNUMBER, null, rowIndex);
        }
    }

    /**
     * Emptying the event condition text drops the condition JSON and records the current rule id
     * as deleted, so that confirm flags the rule for removal.
     */
    private void eventConditionChanged(Object newValue) {
        if (newValue == null || "".equals(newValue.toString().trim())) {
            getModel().setValue(EVTSTARTITEMS_EVENTCONDITIONVALUE, null);
            setDeleted(String.valueOf(getModel().getValue(EVTSTARTITEMS_EVENTCONDITIONID)));
        }
    }

    /**
     * Emptying a row's condition text nulls the text and its JSON and records that row's rule id
     * as deleted for confirm.
     */
    private void conditionChanged(Object newValue, int rowIndex) {
        if (newValue == null || "".equals(newValue.toString().trim())) {
            getModel().setValue(STARTITEMS_STARTUPCONDITION, null, rowIndex);
            getModel().setValue(STARTITEMS_CONDITION, null, rowIndex);
            setDeleted(String.valueOf(getModel().getValue(STARTITEMS_CONDITIONID, rowIndex)));
        }

    }

    /**
     * Emptying the event name clears the stored event number, so confirm never saves a number
     * without a name.
     */
    private void bizEventChanged(Object newValue) {
        if (newValue == null || "".equals(newValue.toString().trim())) {
            getModel().setValue(EVTSTARTITEMS_EVENTNUMBER, null);
        }
    }

    /**
     * 处理流程启动项是否允许启动字段变动事件，。当前单据：未选中，按钮不可用；选中：按钮可用。 其他单据: 均为不可用。
     * 
     * @param propName 是否允许启动的字段标识
     * @param newValue 当前单据是否允许启动的字段新值
     * @param rowIndex 当前单据所在行
     */
    private void changeStartItemsFieldState(String propName, Object newValue, int rowIndex) {
        // 1.处理流程启动条件FieldEdit不可用
        BizFlowPluginUtil.setEntryFieldEnable(Boolean.TRUE.equals(newValue), rowIndex,
            (FieldEdit)getControl(STARTITEMS_STARTUPCONDITION), (FieldEdit)getControl(STARTITEMS_BATCHNUMNAME));

        // A config-center switch controls exclusivity: when it is absent or equals "true", only
        // one row may allow start; any other value returns here after handling the current row
        // only.
        Object startBillOperationOnlyHasOne =
            WfConfigurationUtil.getConfigCenterVal("wf.bizflow.start.billoperation.onlyhasone");
        if (startBillOperationOnlyHasOne != null && !"true".equals(startBillOperationOnlyHasOne)) {
            return;
        }
        // 2.处理其他单据状态为不可用
        DynamicObjectCollection dynamicObjects = getModel().getEntryEntity(ENTRYENTITY_STARTITEMS);
        // Runs whether the current row was checked or unchecked, so every other row ends up with
        // allow-start false and its fields disabled.
        for (int i = 0; i < dynamicObjects.size(); i++) {
            if (i != rowIndex) {
                // Unboxes the stored flag; other rows are read with the same property name passed
                // in by propertyChanged.
                boolean allowStart = (boolean)getModel().getValue(propName, i);
                if (allowStart) {
                    // beginInit and endInit wrap the reset so that setting the flag does not raise
                    // another property change that would re-enter this method for row i.
                    getModel().beginInit();
                    getModel().setValue(propName, false, i);
                    getModel().endInit();
                    BizFlowPluginUtil.setEntryFieldEnable(false, i,
                        (FieldEdit)getControl(STARTITEMS_STARTUPCONDITION),
                        (FieldEdit)getControl(STARTITEMS_BATCHNUMNAME));
                } else {
                    // Rows already not allowed still get their fields disabled, so all rows other
                    // than the changed one end up disabled.
                    BizFlowPluginUtil.setEntryFieldEnable(false, i,
                        (FieldEdit)getControl(STARTITEMS_STARTUPCONDITION),
                        (FieldEdit)getControl(STARTITEMS_BATCHNUMNAME));
                }
            }
        }
        // 刷新当前页面
        getView().updateView(ENTRYENTITY_STARTITEMS);
    }

    /**
     * Dispatches by control key; keys not listed here fall through to the base class.
     */
    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control)evt.getSource();
        String key = ctrl.getKey();
        switch (key) {
            case BTN_CONFIRM:
                confirm();
                break;
            case STARTITEMS_STARTUPCONDITION:
                openStartCondition();
                break;
            case STARTITEMS_BATCHNUMNAME:
                openBatchNumberPage();
                break;
            case EVTSTARTITEMS_EVENTNAME:
                // Opens the business event list; the chosen event comes back through
                // closedCallBack under action id "bizevent".
                BizFlowPluginUtil.openBizEventListPage(getView(), this, KEY_BIZEVENT);
                break;
            case EVTSTARTITEMS_EVENTCONDITION:
                openEventStartCondition();
                break;
            case STARTITEMS_OPERATIONNAME:
                openOperationPage();
                break;
            default:
                super.click(evt);
                break;
        }
    }

    /**
     * Opens the operation picker for the focused row. The row's entity number is nested as
     * context.processProperties.entraBill, and multi-select is enabled. When the row already has
     * operations, they are passed as comma-joined selectValues so the picker can preselect them.
     * The result returns under action id "operation" and is written by setStartItemOperation to
     * whichever row has focus then.
     */
    private void openOperationPage() {
        EntryGrid grid = (EntryGrid)this.getControl(ENTRYENTITY_STARTITEMS);
        int focusRow = grid.getEntryState().getFocusRow();
        Object entityNumber = this.getModel().getValue(STARTITEMS_ENTITYNUMBER, focusRow);
        Map<String, Object> processProperties = new HashMap<>();
        processProperties.put("entraBill", entityNumber);
        Map<String, Object> context = new HashMap<>();
        context.put("processProperties", processProperties);
        Map<String, Object> params = new HashMap<>();
        params.put("context", context);
        params.put("selchexkbox", true);
        String operationStr = (String)getModel().getValue(STARTITEMS_OPERATION, focusRow);
        if (WfUtils.isNotEmpty(operationStr)) {
            StringBuilder selectValues = new StringBuilder();
            // split drops trailing empty segments, so "a,b," is passed on as "a,b"; otherwise the
            // joined string equals the stored one.
            String[] operations = operationStr.split(",");
            int size = operations.length;
            for (int i = 0; i < size; i++) {
                String operation = operations[i];
                selectValues.append(operation);
                if (i < size - 1) {
                    selectValues.append(",");
                }
            }
            params.put("selectValues", selectValues);
        }
        // The callback id equals STARTITEMS_OPERATION, which closedCallBack matches to
        // setStartItemOperation.
        FormShowParameter showParameter = getShowParameter(STARTITEMS_OPERATION, "wf_formoperation");
        showParameter.setCustomParams(params);
        getView().showForm(showParameter);
    }

    /**
     * The batch number page returns under KEY_BATCHNUMBER, and batchNumberCallBack hands the
     * result to the same utility class.
     */
    private void openBatchNumberPage() {
        BizFlowPluginUtil.showBatchNumberPage(getView(), this, ENTRYENTITY_STARTITEMS, KEY_BATCHNUMBER,
            STARTITEMS_ENTITYNUMBER, STARTITEMS_BATCHNUMBER);
    }

    /**
     * 弹出流程启动条件设置界面
     */
    private void openStartCondition() {
        // Uses the focused row's rule id, unsaved JSON and entity number; the result comes back
        // under "condition" to conditionCallBack.
        EntryGrid grid = (EntryGrid)this.getControl(ENTRYENTITY_STARTITEMS);
        int focusRow = grid.getEntryState().getFocusRow();
        Object conditionId = getModel().getValue(STARTITEMS_CONDITIONID, focusRow);
        Object conditionValue = getModel().getValue(STARTITEMS_CONDITION, focusRow);
        String entityNumber = (String)getModel().getValue(STARTITEMS_ENTITYNUMBER, focusRow);
        openConditionRule(ConditionalRuleType.bpmProcStartUp, conditionId, conditionValue, KEY_CONDITION, entityNumber);
    }

    /**
     * 单据变更事件启动打开条件设置界面
     */
    private void openEventStartCondition() {
        // Event conditions are header fields, and no entity number is passed for them.
        Object conditionId = this.getModel().getValue(EVTSTARTITEMS_EVENTCONDITIONID);
        Object conditionValue = this.getModel().getValue(EVTSTARTITEMS_EVENTCONDITIONVALUE);
        openConditionRule(ConditionalRuleType.eventStartUp, conditionId, conditionValue, KEY_EVENTCONDITION, null);
    }

    /**
     * 跳转到条件设置界面
     * 
     * @param ruleType 规则类型
     * @param conditionId 规则Id
     * @param conditionValue 规则Value
     * @param callBackId 回调id
     * @param entityNumber 实体编码
     */
    private void openConditionRule(ConditionalRuleType ruleType, Object conditionId, Object conditionValue,
        String callBackId, String entityNumber) {
        // The child page receives the process definition, the open mode and the rule type name as
        // custom parameters.
        Long procDefId = (Long)getView().getFormShowParameter().getCustomParam("procDefId");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("procDefId", procDefId);
        // 设置打开方式
        params.put("openType", "managermentCenter");
        String type = ruleType.toString();
        params.put("type", type);
        // JSON edited in this session and not yet saved takes precedence over the stored rule id.
        // A row edited earlier in the session passes its JSON as "value"; an untouched row passes
        // only "condruleid".
        if (WfUtils.isNotEmptyString(conditionValue)) {
            // 传值（不存储）
            params.put("value", conditionValue);
        } else {
            params.put("condruleid", String.valueOf(conditionId));
        }
        if(WfUtils.isNotEmpty(entityNumber)){
            params.put("entityNumber", entityNumber);
        }
        // The caption comes from the rule type, and the title bar is hidden.
        String caption = ConditionalRuleType.getTypeName(type);
        FormShowParameter parameter = getShowParameter(callBackId, "wf_conditionrule_update", caption, params);
        parameter.setShowTitle(false);
        parameter.setResizable(true);
        this.getView().showForm(parameter);
    }

    /**
     * 检查动态配置方案是否被修改过 避免修改丢失
     */
    private String checkSchemeModifyState() {
        // Returns a message when the cached scheme was modified after this page opened, or null
        // when there is nothing to check or nothing changed.
        String schemeId = getPageCache().get(KEY_SCHEME_ID);
        if (WfUtils.isEmpty(schemeId)) {
            return null;
        }
        // Only modifyDate is loaded because the check needs nothing else.
        DynamicConfigSchemeEntity scheme = (DynamicConfigSchemeEntity)getRepositoryService()
            .findEntityById(Long.valueOf(schemeId), "wf_processdynamicconfig", "modifyDate");
        // Compares the current modify time in milliseconds with the cached string; any save that
        // changed the scheme's modifyDate blocks confirm until the page is reopened.
        if (!String.valueOf(scheme.getModifyDate().getTime()).equals(getPageCache().get(KEY_SCHEME_MODIFYTIME))) {
            return ResManager.loadKDString("动态配置方案已被修改，请重新设置“流程启动条件”。",
                "BizFlowProcessStartupConditionPlugin_2", "bos-wf-formplugin", new Object[]{});
        }
        return null;
    }

    /**
     * 确认设置完流程启动项
     */
    private void confirm() {
        // 检查动态配置方案是否被修改过 避免修改丢失
        String result = checkSchemeModifyState();
        if (result != null) {
            getView().showTipNotification(result);
            return;
        }
        // 获取保存删除的ID
        String delIds = getPageCache().get(KEY_DELETED);
        // Rule ids recorded as deleted during this session; empty when none were recorded.
        Set<String> ids = new HashSet<String>();
        if (WfUtils.isNotEmpty(delIds)) {
            // The cache holds the set as JSON, so it is read back as a Set of strings.
            ids = (Set<String>)SerializationUtils.fromJsonString(delIds, Set.class);
        }

        DynamicObjectCollection collection = getModel().getEntryEntity(ENTRYENTITY_STARTITEMS);
        List<BpmStartupItem> items = new ArrayList<BpmStartupItem>();
        // Every grid row becomes one BpmStartupItem, whether or not it allows start.
        for (DynamicObject row : collection) {
            Long condRuleId = row.getLong(STARTITEMS_CONDITIONID);
            BpmStartupItem item = new BpmStartupItem();
            item.setAllowStart(row.getBoolean(STARTITEMS_ALLOWSTART));
            item.setCondition(row.getString(STARTITEMS_CONDITION));
            item.setConditionId(condRuleId);
            item.setProcessConfigId(row.getLong(STARTITEMS_PROCESSCONFIGID));
            item.setEntityNumber(row.getString(STARTITEMS_ENTITYNUMBER));
            item.setBatchNumber(row.getString(STARTITEMS_BATCHNUMBER));
            item.setBatchNumName(row.getString(STARTITEMS_BATCHNUMNAME));
            item.setOperation(row.getString(STARTITEMS_OPERATION));
            item.setOperationValue(row.getString(STARTITEMS_OPERATIONVALUE));
            // A rule is flagged deleted only if the row has a rule id, that id was recorded as
            // deleted, and the row has no new condition JSON. A condition cleared and then set
            // again in the same session keeps its JSON and is not flagged.
            if (WfUtils.isNotEmpty(condRuleId) && ids.contains(String.valueOf(condRuleId))
                && WfUtils.isEmpty(item.getCondition())) {
                item.setCondRuleDeleted(true);
            }
            items.add(item);
        }

        // 获取界面上事件启动项
        String eventCondition = "";
        String eventName = (String)this.getModel().getValue(EVTSTARTITEMS_EVENTNAME);
        String eventNumber = (String)this.getModel().getValue(EVTSTARTITEMS_EVENTNUMBER);
        Long eventProcConfigId = (Long)this.getModel().getValue(EVTSTARTITEMS_EVTPROCESSCONFIGID);
        Object conditionValue = this.getModel().getValue(EVTSTARTITEMS_EVENTCONDITIONVALUE);
        // The event condition JSON is trimmed; it stays "" when none was set.
        if (conditionValue != null) {
            eventCondition = conditionValue.toString().trim();
        }
        // An event item is always appended, even when no event name was chosen.
        BpmStartupItem eventItem = new BpmStartupItem();
        // 设置流程配置ID
        eventItem.setProcessConfigId(eventProcConfigId);
        // 设置条件
        eventItem.setCondition(eventCondition);
        Long conditionId = (Long)this.getModel().getValue(EVTSTARTITEMS_EVENTCONDITIONID);
        if (WfUtils.isNotEmpty(conditionId)) {
            eventItem.setConditionId(conditionId);
            // The event rule is flagged deleted when its id was recorded as deleted or the display
            // text is exactly the empty string.
            if (ids.contains(String.valueOf(conditionId)) || "".equals(this.getModel().getValue(EVTSTARTITEMS_EVENTCONDITION))) {
                eventItem.setCondRuleDeleted(true);
            }
        }
        // 设置业务流程定义ID
        Long procDefId = (Long)getView().getFormShowParameter().getCustomParam("procDefId");
        eventItem.setProcDefId(procDefId);
        // 设置类型
        eventItem.setStartType("event");
        // 设置事件名称
        eventItem.setEventName(eventName);
        // 设置事件编码
        eventItem.setEventNumber(eventNumber);
        // The event item goes last, after all bill items, in the list handed to the management
        // service.
        items.add(eventItem);

        // 保存到数据库
        this.getManagementService().updateBpmStartupCondition(procDefId, items);
        // 记录操作日志
        recordOperationLog(procDefId);
        // When there is a parent view, it gets a success tip and a refreshed list, and
        // sendFormAction pushes those parent actions out before this page closes.
        IFormView parentView = getView().getParentView();
        if (parentView != null) {
            // 父界面提示
            parentView.showSuccessNotification(ResManager.loadKDString("操作成功。",
                "BizFlowProcessStartupConditionPlugin_1", "bos-wf-formplugin", new Object[]{}), 3000);
            // 刷新数据
            parentView.updateView("billlistap");
            this.getView().sendFormAction(parentView);
        }
        // 关闭界面
        this.getView().close();
    }

    /**
     * 记录操作日志
     * 
     * @param procDefId 业务流程定义ID
     */
    private void recordOperationLog(Long procDefId) {
        // Reads the definition's key, name and version to fill the log text; any failure is only
        // logged, so a saved change is never undone by logging.
        try {
            String fields = String.format("%s,%s,%s", "key", "name", "version");
            ProcessDefinitionEntity entity = (ProcessDefinitionEntity)getRepositoryService()
                .findEntityById(procDefId, "wf_processdefinition", fields);
            WfUtils.addOpLog("wf_processdefinition", "setupcond",
                new MultiLangEnumBridge("设置启动条件", "BizFlowProcessStartupConditionPlugin_4", "bos-wf-formplugin"),
                new MultiLangEnumBridge("流程编码：%1$s；流程版本：%2$s；流程定义ID: %3$s。",
                    "BizFlowProcessStartupConditionPlugin_3", "bos-wf-formplugin"),
                new Object[] {entity.getKey(), entity.getVersion(), procDefId});
        } catch (Exception e) {
            log.error(WfUtils.getExceptionStacktrace(e));
        }
    }

    /**
     * A null return, such as a child page closed without choosing, changes nothing.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // 获取回调标识
        String actionId = evt.getActionId();
        // 返回数据
        Object returnData = evt.getReturnData();
        if (returnData == null) {
            return;
        }
        // KEY_CONDITION and STARTITEMS_CONDITION share the value "condition", and KEY_BATCHNUMBER
        // equals STARTITEMS_BATCHNUMBER, so each case label stays unique only through these
        // constants.
        switch (actionId) {
            case KEY_CONDITION:
                conditionCallBack(returnData);
                break;
            case KEY_BATCHNUMBER:
                batchNumberCallBack(returnData);
                break;
            case KEY_EVENTCONDITION:
                eventConditionCallBack(returnData);
                break;
            case KEY_BIZEVENT:
                bizEventCallBack(returnData);
                break;
            case STARTITEMS_OPERATION:
                setStartItemOperation(returnData);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the picked operations to the focused row as comma-joined numbers, comma-joined names
     * and a JSON array of the kept maps.
     */
    @SuppressWarnings("unchecked")
    private void setStartItemOperation(Object returnData) {
        if (returnData instanceof List) {
            EntryGrid grid = (EntryGrid)this.getControl(ENTRYENTITY_STARTITEMS);
            int focusRow = grid.getEntryState().getFocusRow();
            List<Map<String, Object>> datas = (List<Map<String, Object>>)returnData;
            // The utility trims the selection against a limit of 300. When fewer maps come back
            // than were picked, the user gets the overlength tip after the kept ones are stored.
            List<Map<String, Object>> operations = BizFlowPluginUtil.getNotOverlengthOperations(datas, 300);
            StringBuilder operateName = new StringBuilder();
            StringBuilder operateNumber = new StringBuilder();
            int size = operations.size();
            for (int i = 0; i < size; i++) {
                Map<String, Object> operation = operations.get(i);
                operateName.append(operation.get("name"));
                operateNumber.append(operation.get("number"));
                if (i < size - 1) {
                    operateName.append(',');
                    operateNumber.append(',');
                }
            }
            // StringBuilder objects are passed straight to setValue rather than Strings.
            this.getModel().setValue(STARTITEMS_OPERATION, operateNumber, focusRow);
            this.getModel().setValue(STARTITEMS_OPERATIONNAME, operateName, focusRow);
            this.getModel().setValue(STARTITEMS_OPERATIONVALUE, SerializationUtils.toJsonString(operations), focusRow);
            if (operations.size() < datas.size()) {
                this.getView().showTipNotification(WFMultiLangConstants.getOperationOverlengthTip());
            }

        }
    }

    /**
     * 单据变更事件返回
     * 
     * @param returnData 数据
     */
    @SuppressWarnings("unchecked")
    private void bizEventCallBack(Object returnData) {
        // A Map result supplies the event's name and number; any other type is ignored.
        if (returnData instanceof Map) {
            Map<String, Object> data = (Map<String, Object>)returnData;
            Object name = data.get("name");
            Object number = data.get("number");
            this.getModel().setValue(EVTSTARTITEMS_EVENTNAME, name);
            this.getModel().setValue(EVTSTARTITEMS_EVENTNUMBER, number);
        }
    }

    /**
     * 事件条件设置返回
     * 
     * @param returnData 条件规则json
     */
    private void eventConditionCallBack(Object returnData) {
        String data = null;
        // data is assigned inside the condition, and only a non-empty String result is processed.
        if (returnData instanceof String && WfUtils.isNotEmpty(data = returnData.toString())) {
            String showText = "";
            IDataModel model = this.getModel();
            try {
                ConditionalRuleEntity condRule = ConditionalRuleConvertUtil.jsonToConditionalRuleModel(data);
                // Uses the locale value of the show text, whereas conditionCallBack uses toString
                // of the same object.
                showText = condRule.getShowtext().getLocaleValue();
            } catch (Exception e) {
                // Unparsable JSON records the old rule id as deleted and blanks both the text and
                // the JSON.
                log.warn("the returnData cann't convert to ConditionRuleEntity!" + e.getMessage());
                // 记录老的条件规则ID为被删除状态
                setDeleted(String.valueOf(model.getValue(EVTSTARTITEMS_EVENTCONDITIONID)));
                data = "";
            }
            // The text is set before the JSON. An empty text triggers eventConditionChanged, which
            // nulls the JSON, so the JSON assignment that follows still stands.
            model.setValue(EVTSTARTITEMS_EVENTCONDITION, showText);
            model.setValue(EVTSTARTITEMS_EVENTCONDITIONVALUE, data);
        }
    }

    /**
     * 批量编号返回
     * 
     * @param returnData 数据
     */
    private void batchNumberCallBack(Object returnData) {
        BizFlowPluginUtil.setStartItemBatchNumber(getView(), returnData, ENTRYENTITY_STARTITEMS, STARTITEMS_BATCHNUMBER,
            STARTITEMS_BATCHNUMNAME);
    }

    /**
     * 条件设置返回
     * 
     * @param returnData 条件规则json
     */
    private void conditionCallBack(Object returnData) {
        String data = null;
        // data is assigned inside the condition, and only a non-empty String result is processed,
        // for the row focused at callback time.
        if (returnData instanceof String && WfUtils.isNotEmpty(data = returnData.toString())) {
            String showText = "";
            // 获取model对象
            IDataModel model = this.getModel();
            EntryGrid grid = (EntryGrid)this.getControl(ENTRYENTITY_STARTITEMS);
            int focusRow = grid.getEntryState().getFocusRow();
            try {
                ConditionalRuleEntity condRule = ConditionalRuleConvertUtil.jsonToConditionalRuleModel(data);
                showText = condRule.getShowtext().toString();
            } catch (Exception e) {
                // Unparsable JSON records the focused row's old rule id as deleted and leaves data
                // empty for the writes below.
                log.warn("the returnData cann't convert to ConditionRuleEntity!" + e.getMessage());
                // 记录老的条件规则ID为被删除状态
                setDeleted(String.valueOf(model.getValue(STARTITEMS_CONDITIONID, focusRow)));
                data = "";
            }
            // 同步值
            model.setValue(STARTITEMS_CONDITION, data, focusRow);
            model.setValue(STARTITEMS_STARTUPCONDITION, showText, focusRow);
        }
    }

    /**
     * 保存条件规则被删除的记录ID
     * 
     * @param conditionId 被删除的条件规则ID
     */
    @SuppressWarnings("unchecked")
    private void setDeleted(String conditionId) {
        // Blank ids are ignored; the set keeps each id once however often it is recorded.
        if (conditionId == null || "".equals(conditionId.trim())) {
            return;
        }
        String delIds = getPageCache().get(KEY_DELETED);
        Set<String> ids = null;
        if (WfUtils.isEmpty(delIds)) {
            ids = new HashSet<String>();
        } else {
            ids = (Set<String>)SerializationUtils.fromJsonString(delIds, Set.class);
        }
        ids.add(conditionId);
        // The whole set is serialized back on every call, because the page cache stores only
        // strings.
        getPageCache().put(KEY_DELETED, SerializationUtils.toJsonString(ids));
    }

    /**
     * 清除cache记录
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Removes this page's cached deleted ids and scheme timestamp before the page closes.
        super.beforeClosed(e);
        getPageCache().remove(KEY_DELETED);
        getPageCache().remove(KEY_SCHEME_ID);
        getPageCache().remove(KEY_SCHEME_MODIFYTIME);
    }
}
