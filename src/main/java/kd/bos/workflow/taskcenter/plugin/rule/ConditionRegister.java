/*
 * Builds condition descriptors for a task rule editor as maps holding a field name, caption,
 * compare types, compare group id, field type and a one-element value list. General conditions are
 * two user macros followed by three task conditions: bill, receive date and node name. When
 * exactly one entity is chosen, conditions for that bill's fields are appended, derived from
 * entity metadata through FilterField.createFilterColumn. Each bill field gets a "model."-prefixed
 * path, with the entry entity name inserted for entry fields. getConditionByParams creates each
 * base map, the other builders fill it in, and compare types come from CompareTypesForTCUtils by
 * group id.
 */
package kd.bos.workflow.taskcenter.plugin.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.design.util.ConditionalRuleUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.taskcenter.plugin.rule.util.CompareTypesForTCUtils;

public class ConditionRegister {

    private static final String ITEMS = "items";
    private static final String FIELD_CAPTION = "fieldCaption";
    private static final String FIELD_NAME = "fieldName";
    private static final String MODEL = "model.";
    private static final String ENTRY_ENTITY = "entryEntity";
    private static final String VALUE = "value";
    private static final String ENTITY_ID = "entityId";
    private static final String NUMBER = "number";
    private static final String FIELD_TYPE = "fieldType";
    private static final String COMPARE_GROUP_ID = "compareGroupID";
    private static final String COMPARE_TYPES = "compareTypes";
    private static final String PROCESSDEFINITIONINFO = "wf_processdefinitioninfo";
    private static final String ENTITYMETA = "bos_entitymeta";

    private static final Log log = LogFactory.getLog(ConditionRegister.class);

    /**
     * 获取默认条件列表
     * 
     * @return 返回默认条件列表，条件包含：
     *         1、宏定义（发起人、上一步处理人）
     *         2、任务相关条件，单据标识、接收日期、节点名称
     * 
     */
    public static List<Map<String, Object>> getGeneralConditions(boolean isItemBill) {
        // Result order is fixed: the two macro conditions first, then the three task conditions,
        // with only the bill condition's basedata entity depending on isItemBill.
        List<Map<String, Object>> generalConditions = new ArrayList<>();
        generalConditions.addAll(getMacroConditions());

        if (isItemBill) {
            // 处理单据的单据标识条件取自流程定义信息
            generalConditions.addAll(getTaskConditions(PROCESSDEFINITIONINFO));
        } else {
            generalConditions.addAll(getTaskConditions(ENTITYMETA));
        }

        return generalConditions;
    }

    /**
     * Bill field conditions are appended only when entityNumber is non-empty and size is null or
     * 1; size 2 leaves just the five general conditions.
     */
    public static List<Map<String, Object>> getGeneralConditions(String entityNumber, boolean isItemBill,
        Integer size) {
        List<Map<String, Object>> generalConditions = new ArrayList<>();
        generalConditions.addAll(getGeneralConditions(isItemBill));
        // 目前条件适用，不支持多选
        if (WfUtils.isNotEmpty(entityNumber) && (size == null || size == 1)) {
            generalConditions.addAll(getBillConditions(entityNumber));
        }
        return generalConditions;
    }

    /**
     * 获取宏定义默认条件列表
     */
    private static List<Map<String, Object>> getMacroConditions() {
        // Both macros share compare group "15" and an empty fieldType, and each has one value
        // entry of type user with entityId bos_user whose number repeats the condition's field
        // name.
        List<Map<String, Object>> macroConditions = new ArrayList<>();

        // 发起人
        Map<String, Object> sponsorCondition =
            getConditionByParams("proc.initiator", ResManager.loadKDString("发起人", "ConditionRegister_1",
                "bos-wf-formplugin", new Object[0]));
        sponsorCondition.put(COMPARE_TYPES, getCompareTypesByTypeId("15"));
        sponsorCondition.put(COMPARE_GROUP_ID, "15");
        sponsorCondition.put(FIELD_TYPE, "");
        List<Map<String, Object>> sponsorConditionValue = new ArrayList<>();
        Map<String, Object> sponsorValue = new HashMap<>();
        sponsorValue.put("type", "user");
        sponsorValue.put(NUMBER, "proc.initiator");
        sponsorValue.put(ENTITY_ID, "bos_user");
        sponsorConditionValue.add(sponsorValue);
        sponsorCondition.put(VALUE, sponsorConditionValue);

        macroConditions.add(sponsorCondition);

        // 上一步处理人
        Map<String, Object> preHandlerCondition =
            getConditionByParams("proc.lastAssignee", ResManager.loadKDString("上一步处理人", "ConditionRegister_2",
                "bos-wf-formplugin", new Object[0]));
        preHandlerCondition.put(COMPARE_TYPES, getCompareTypesByTypeId("15"));
        preHandlerCondition.put(COMPARE_GROUP_ID, "15");
        preHandlerCondition.put(FIELD_TYPE, "");
        List<Map<String, Object>> preHandlerConditionValue = new ArrayList<>();
        Map<String, Object> preHandlerValue = new HashMap<>();
        preHandlerValue.put("type", "user");
        preHandlerValue.put(NUMBER, "proc.lastAssignee");
        preHandlerValue.put(ENTITY_ID, "bos_user");
        preHandlerConditionValue.add(preHandlerValue);
        preHandlerCondition.put(VALUE, preHandlerConditionValue);

        macroConditions.add(preHandlerCondition);

        return macroConditions;
    }

    /**
     * 获取流程任务默认条件
     * 
     * @param formId 表单标识，作为单据标识条件的基础资料标识。
     */
    private static List<Map<String, Object>> getTaskConditions(String formId) {
        // Conditions are added in the order bill, receive date, node name, and callers get them in
        // that order.
        List<Map<String, Object>> taskConditions = new ArrayList<>();
        // 单据标识条件
        addEntityNumberCondition(taskConditions, formId);
        // 接收日期条件
        addCreateTimeCondition(taskConditions);
        // 节点名称条件
        addNodeCondition(taskConditions);

        return taskConditions;
    }

    /**
     * 添加单据标识条件
     */
    private static void addEntityNumberCondition(List<Map<String, Object>> taskConditions, String formId) {
        // Compare group "14"; the value is basedata whose entityId is the caller's formId, so the
        // bill picker lists records from that form.
        Map<String, Object> entityNumberCondition =
            getConditionByParams("task.entityNumber", ResManager.loadKDString("单据", "ConditionRegister_3",
                "bos-wf-formplugin", new Object[0]));
        entityNumberCondition.put(COMPARE_TYPES, getCompareTypesByTypeId("14"));
        entityNumberCondition.put(COMPARE_GROUP_ID, "14");
        entityNumberCondition.put(FIELD_TYPE, "");
        List<Map<String, Object>> entityNumberConditionValue = new ArrayList<>();
        Map<String, Object> entityNumberValue = new HashMap<>();
        entityNumberValue.put("type", "basedata");
        entityNumberValue.put(NUMBER, "task.entityNumber");
        entityNumberValue.put(ENTITY_ID, formId);
        entityNumberConditionValue.add(entityNumberValue);
        entityNumberCondition.put(VALUE, entityNumberConditionValue);

        taskConditions.add(entityNumberCondition);
    }

    /**
     * 添加接收日期条件
     */
    private static void addCreateTimeCondition(List<Map<String, Object>> taskConditions) {
        // Compare group "2"; the value has type date and, unlike the user and basedata values, no
        // entityId.
        Map<String, Object> createTimeCondition =
            getConditionByParams("task.createDate", ResManager.loadKDString("接收日期", "ConditionRegister_4",
                "bos-wf-formplugin", new Object[0]));
        createTimeCondition.put(COMPARE_TYPES, getCompareTypesByTypeId("2"));
        createTimeCondition.put(COMPARE_GROUP_ID, "2");
        createTimeCondition.put(FIELD_TYPE, "");
        List<Map<String, Object>> creatTimeConditionValue = new ArrayList<>();
        Map<String, Object> createTimeValue = new HashMap<>();
        createTimeValue.put("type", "date");
        createTimeValue.put(NUMBER, "task.createDate");
        creatTimeConditionValue.add(createTimeValue);
        createTimeCondition.put(VALUE, creatTimeConditionValue);

        taskConditions.add(createTimeCondition);
    }

    /**
     * 添加节点条件
     */
    private static void addNodeCondition(List<Map<String, Object>> taskConditions) {
        // Compare group "0" with a text value.
        Map<String, Object> nodeCondition =
            getConditionByParams("task.name", ResManager.loadKDString("节点名称", "ConditionRegister_5",
                "bos-wf-formplugin", new Object[0]));
        nodeCondition.put(COMPARE_TYPES, getCompareTypesByTypeId("0"));
        nodeCondition.put(COMPARE_GROUP_ID, "0");
        nodeCondition.put(FIELD_TYPE, "");
        List<Map<String, Object>> nodeConditionValue = new ArrayList<>();
        Map<String, Object> nodeValue = new HashMap<>();
        nodeValue.put("type", "text");
        nodeValue.put(NUMBER, "task.name");
        nodeConditionValue.add(nodeValue);
        nodeCondition.put(VALUE, nodeConditionValue);

        taskConditions.add(nodeCondition);
    }

    /**
     * 添加优先级条件
     */
    public static void addTaskPriorityCondition(List<Map<String, Object>> taskConditions, boolean isFromFolder) {
        // Nothing is added to a null or empty list, so the priority condition never stands alone,
        // and it is added only when isFromFolder is true.
        if (null == taskConditions || taskConditions.size() == 0) {
            return;
        }

        if (isFromFolder) {
            addTaskPriorityCondition(taskConditions);
        }
    }

    private static void addTaskPriorityCondition(List<Map<String, Object>> taskConditions) {
        Map<String, Object> priorityCondition =
            getConditionByParams("task.priority",
                ResManager.loadKDString("优先级", "ConditionRegister_6", "bos-wf-formplugin", new Object[0]));
        // These four compare types are built here rather than looked up by group id; the two empty
        // checks differ from the two equality checks only in the boolean third argument.
        List<CompareTypeDto> enumCompareTypes = new ArrayList<>(4);
        CompareTypeDto equalsDto =
            new CompareTypeDto("==",
                new LocaleString(ResManager.loadKDString("等于", "CompareTypesForTCUtils_1",
                    "bos-wf-formplugin", new Object[0])), true, "", 0, 0, false, false, false, false);
        CompareTypeDto notEqualsDto =
            new CompareTypeDto("!=",
                new LocaleString(ResManager.loadKDString("不等于", "CompareTypesForTCUtils_2",
                    "bos-wf-formplugin", new Object[0])), true, "", 0, 0, false, false, false, false);
        CompareTypeDto emptyDto =
            new CompareTypeDto("empty",
                new LocaleString(ResManager.loadKDString("为空", "CompareTypesForTCUtils_9",
                    "bos-wf-formplugin", new Object[0])), false, "", 0, 0, false, false, false, false);
        CompareTypeDto notEmptyDto =
            new CompareTypeDto("!empty",
                new LocaleString(ResManager.loadKDString("不为空", "CompareTypesForTCUtils_10",
                    "bos-wf-formplugin", new Object[0])), false, "", 0, 0, false, false, false, false);
        enumCompareTypes.add(equalsDto);
        enumCompareTypes.add(notEqualsDto);
        enumCompareTypes.add(emptyDto);
        enumCompareTypes.add(notEmptyDto);
        priorityCondition.put(COMPARE_TYPES, enumCompareTypes);
        // Unlike the general conditions, fieldType is "0" rather than empty.
        priorityCondition.put(COMPARE_GROUP_ID, "9");
        priorityCondition.put(FIELD_TYPE, "0");
        // Two enum items share the same localized text for name and alias: important with value 60
        // and index "1", and urgent with value 100 and index "2".
        List<Map<String, Object>> priorityConditionValue = new ArrayList<>(2);
        Map<String, Object> priorityImportantValue = new HashMap<>();
        priorityImportantValue.put("id", "important_priority");
        priorityImportantValue
            .put("name",
                new LocaleString(ResManager.loadKDString("重要", "ConditionRegister_7",
                    "bos-wf-formplugin", new Object[0])));
        priorityImportantValue
            .put("alias",
                new LocaleString(ResManager.loadKDString("重要", "ConditionRegister_7",
                    "bos-wf-formplugin", new Object[0])));
        priorityImportantValue.put(VALUE, 60);
        priorityImportantValue.put("index", "1");
        Map<String, Object> priorityUrgentValue = new HashMap<>();
        priorityUrgentValue.put("id", "urgent_priority");
        priorityUrgentValue
            .put("name",
                new LocaleString(ResManager.loadKDString("紧急", "ConditionRegister_8",
                    "bos-wf-formplugin", new Object[0])));
        priorityUrgentValue
            .put("alias",
                new LocaleString(ResManager.loadKDString("紧急", "ConditionRegister_8",
                    "bos-wf-formplugin", new Object[0])));
        priorityUrgentValue.put(VALUE, 100);
        priorityUrgentValue.put("index", "2");
        List<Map<String, Object>> comboItems = new ArrayList<>(2);
        comboItems.add(priorityImportantValue);
        comboItems.add(priorityUrgentValue);
        Map<String, Object> priorityValue = new HashMap<>();
        priorityValue.put("type", "enum");
        priorityValue.put(NUMBER, "task.priority");
        priorityValue.put(ITEMS, comboItems);
        priorityConditionValue.add(priorityValue);
        priorityCondition.put(VALUE, priorityConditionValue);

        taskConditions.add(priorityCondition);
    }

    /**
     * The list always holds exactly one FilterField. refEntityId is the referenced base entity for
     * single or multi basedata fields and null for any other field.
     */
    public static List<FilterField> createFilterFields(MainEntityType mainType, IDataEntityProperty srcFieldProp,
        IDataEntityProperty prop) {
        List<FilterField> filterFields = new ArrayList<>();
        String refEntityId = null;

        if (srcFieldProp instanceof BasedataProp) {
            refEntityId = ((BasedataProp)srcFieldProp).getBaseEntityId();
        } else if (srcFieldProp instanceof MulBasedataProp) {
            refEntityId = ((MulBasedataProp)srcFieldProp).getBaseEntityId();
        }

        FilterField filterField =
            new FilterField(mainType, srcFieldProp, prop, (IDataEntityProperty)null, refEntityId);
        filterFields.add(filterField);

        return filterFields;
    }

    public static List<FilterField> getFilterFields(MainEntityType mainType) {
        List<FilterField> filterFields = new ArrayList<>();
        // Only fields implementing IFieldHandle are kept, in the order getAllFields yields them.
        // Basedata fields pass their referenced type's primary key as the second property, and
        // other fields pass null.
        Iterator<IDataEntityProperty> iter = mainType.getAllFields().values().iterator();
        while (iter.hasNext()) {
            IDataEntityProperty fieldProp = iter.next();
            if (fieldProp instanceof IFieldHandle) {
                List<FilterField> list = null;
                if (fieldProp instanceof BasedataProp) {
                    list =
                        createFilterFields(mainType, fieldProp,
                            ((BasedataProp)fieldProp).getComplexType().getPrimaryKey());
                } else if (fieldProp instanceof MulBasedataProp) {
                    list =
                        createFilterFields(mainType, fieldProp,
                            ((MulBasedataProp)fieldProp).getComplexType().getPrimaryKey());
                } else {
                    list = createFilterFields(mainType, fieldProp, null);
                }
                filterFields.addAll(list);
            }
        }

        return filterFields;
    }

    public static List<Map<String, Object>> getFilterColumns(MainEntityType mainType) {
        List<FilterField> filterFields = getFilterFields(mainType);
        List<Map<String, Object>> filterColumns = new ArrayList<>(filterFields.size());
        Iterator<FilterField> iter = filterFields.iterator();
        while (iter.hasNext()) {
            FilterField filterField = iter.next();
            Map<String, Object> item = filterField.createFilterColumn();
            Map<String, Object> filterColumn = new HashMap<String, Object>();
            String fieldName;
            // The column map must contain entryEntity, or toString fails. A field "qty" on entry
            // "entry1" of entity "bill" gets "model.entry1.qty", while a field on the main entity
            // itself gets "model.qty".
            String entryEntityName = item.get(ENTRY_ENTITY).toString();
            if (WfUtils.isNotEmptyString(entryEntityName) && !mainType.getName().equals(entryEntityName)) {
                String entryEntity = item.get(ENTRY_ENTITY).toString() + ".";
                fieldName = MODEL + entryEntity + item.get(FIELD_NAME);
            } else {
                fieldName = MODEL + item.get(FIELD_NAME);
            }
            filterColumn.put(FIELD_NAME, fieldName);
            String fieldCaption = (String)item.get(FIELD_CAPTION);
            // 去掉字段标题中的 .id 后缀
            fieldCaption = fieldCaption.contains(".id") ? fieldCaption.replace(".id", "") : fieldCaption;
            filterColumn.put(FIELD_CAPTION, fieldCaption);
            Object type = item.get("type");
            IDataEntityProperty fieldProp = filterField.getFieldProp();
            // Decimal fields are forced to the number type before the empty check. A field whose
            // type is still empty is skipped, and its partly built column is dropped.
            if (fieldProp instanceof DecimalProp) {
                type = "number";
            }
            if (WfUtils.isEmptyString(type)) {
                continue;
            }
            // Boolean fields take the "boolean" group whatever type the column reports; the
            // resolved group id chooses both compareTypes and compareGroupID.
            String compareGroupID =
                ConditionalRuleUtil
                    .getCompareGroupIdByType(fieldProp instanceof BooleanProp ? "boolean" : type.toString());
            filterColumn.put(COMPARE_TYPES, getCompareTypesByTypeId(compareGroupID));
            filterColumn.put(COMPARE_GROUP_ID, compareGroupID);
            filterColumn.put(FIELD_TYPE, item.get(FIELD_TYPE));
            List<Map<String, Object>> values = new ArrayList<>();
            Map<String, Object> value = new HashMap<>();
            value.put("type", type);
            value.put(NUMBER, fieldName);
            // items and entityId are copied into the value only when the column provides them.
            if (item.get(ITEMS) != null) {
                value.put(ITEMS, item.get(ITEMS));
            }
            if (item.get(ENTITY_ID) != null) {
                value.put(ENTITY_ID, item.get(ENTITY_ID));
            }
            values.add(value);
            filterColumn.put(VALUE, values);
            filterColumns.add(filterColumn);
        }
        return filterColumns;
    }

    /**
     * An empty number gives an empty list. Any exception from loading metadata or building columns
     * is logged and also gives an empty list, so callers cannot tell failure from a bill with no
     * fields.
     */
    public static List<Map<String, Object>> getBillConditions(String entityNumber) {
        if (WfUtils.isEmpty(entityNumber)) {
            return new ArrayList<>();
        }
        try {
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
            List<Map<String, Object>> filterConditons = getFilterColumns(entityType);
            return filterConditons;
        } catch (Exception e) {
            log.error(WfUtils.getExceptionStacktrace(e));
        }
        return new ArrayList<>();
    }

    /**
     * Gives only the name and caption; each caller adds compare types, group, field type and value
     * itself.
     */
    private static Map<String, Object> getConditionByParams(String fieldName, String fieldCaption) {
        Map<String, Object> condition = new HashMap<>();
        condition.put(FIELD_NAME, fieldName);
        condition.put(FIELD_CAPTION, fieldCaption);
        return condition;
    }

    /**
     * Every lookup goes through the shared instance returned by CompareTypesForTCUtils.get().
     */
    public static List<CompareTypeDto> getCompareTypesByTypeId(String compareGroupID) {
        return CompareTypesForTCUtils.get().getCompareTypesById(compareGroupID);
    }

    /**
     * Looks the entity up by id, not by number, and has no try/catch, so metadata errors reach the
     * caller. It skips no field by type, so it can list fields that getFilterColumns leaves out.
     * Each item's value is the same "model." path, and its name is the caption with ".id" removed.
     */
    public static List<ValueMapItem> getBillFields(String entityId) {
        if (WfUtils.isEmpty(entityId)) {
            return new ArrayList<>();
        }
        MainEntityType entityType = EntityMetadataCache.getDataEntityTypeById(entityId);
        List<FilterField> filterFields = getFilterFields(entityType);
        List<ValueMapItem> billFields = new ArrayList<>(filterFields.size());
        Iterator<FilterField> iter = filterFields.iterator();
        while (iter.hasNext()) {
            FilterField filterField = iter.next();
            Map<String, Object> item = filterField.createFilterColumn();
            ValueMapItem billField = new ValueMapItem();
            String fieldName;
            String entryEntityName = item.get(ENTRY_ENTITY).toString();
            if (WfUtils.isNotEmptyString(entryEntityName) && !entityType.getName().equals(entryEntityName)) {
                String entryEntity = item.get(ENTRY_ENTITY).toString() + ".";
                fieldName = MODEL + entryEntity + item.get(FIELD_NAME);
            } else {
                fieldName = MODEL + item.get(FIELD_NAME);
            }
            billField.setValue(fieldName);
            String fieldCaption = (String)item.get(FIELD_CAPTION);
            // 去掉字段标题中的 .id 后缀
            fieldCaption = fieldCaption.contains(".id") ? fieldCaption.replace(".id", "") : fieldCaption;
            billField.setName(new LocaleString(fieldCaption));
            billFields.add(billField);
        }
        return billFields;
    }
}
