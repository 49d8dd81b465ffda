/*
 * Converts task center rule conditions between three forms: stored entity rows, the maps a
 * condition control works with, and a single expression string. The reading direction
 * (getConditionItems, getOperationItems) turns stored JSON text back into maps or lists through
 * parseValue. The writing direction (getConditionalRule, getTaskCenterOperationMetas) flattens
 * values with toStr. A null input list gives an empty result in every method, so callers never
 * receive null.
 */
package kd.bos.workflow.taskcenter.plugin.rule.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterOperationMetaEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterOperationMetaEntityImpl;

/**
 * 任务中心规则：条件控件的条件项、操作项与条件规则实体之间的转换
 */
public class ConditionConvertUtils {

    /**
     * Map keys of the control items. Reading and writing must use the same keys, so renaming one
     * breaks the round trip.
     */
    private static final String LEFTBRACKET = "leftBracket";
    private static final String FIELDNAME = "fieldName";
    private static final String COMPARETYPE = "compareType";
    private static final String VALUE = "value";
    private static final String RIGHTBRACKET = "rightBracket";
    private static final String LOGIC = "logic";
    private static final String VALUETYPE = "valueType";

    private ConditionConvertUtils() {
    }

    /**
     * 条件规则分录转为条件控件的条件项，值以JSON保存，取出时还原
     */
    public static List<Map<String, Object>> getConditionItems(List<ConditionalEntity> conditionals) {
        // Entity fields map to control keys under different names: paramnumber becomes fieldName
        // and operation becomes compareType.
        List<Map<String, Object>> items = new ArrayList<>(conditionals == null ? 0 : conditionals.size());
        if (conditionals == null) {
            return items;
        }
        for (ConditionalEntity conditional : conditionals) {
            Map<String, Object> item = new HashMap<>(8);
            item.put(LEFTBRACKET, conditional.getLeftbracket());
            item.put(FIELDNAME, conditional.getParamnumber());
            item.put(COMPARETYPE, conditional.getOperation());
            item.put(VALUE, parseValue(conditional.getValue()));
            item.put(RIGHTBRACKET, conditional.getRightbracket());
            item.put(LOGIC, conditional.getLogic());
            item.put(VALUETYPE, conditional.getValuetype());
            items.add(item);
        }
        return items;
    }

    /**
     * 操作元数据转为条件控件的操作项：fieldName为操作标识，value为操作参数
     */
    public static List<Map<String, Object>> getOperationItems(List<TaskCenterOperationMetaEntity> operationMetas) {
        // Operation items carry only fieldName and value; no other keys are set.
        List<Map<String, Object>> items = new ArrayList<>(operationMetas == null ? 0 : operationMetas.size());
        if (operationMetas == null) {
            return items;
        }
        for (TaskCenterOperationMetaEntity operationMeta : operationMetas) {
            Map<String, Object> item = new HashMap<>(2);
            item.put(FIELDNAME, operationMeta.getOperationkey());
            item.put(VALUE, parseValue(operationMeta.getOperateparams()));
            items.add(item);
        }
        return items;
    }

    /**
     * 操作项转为操作元数据
     */
    public static List<TaskCenterOperationMetaEntity> getTaskCenterOperationMetas(List<Map<String, Object>> operationItems) {
        List<TaskCenterOperationMetaEntity> operationMetas = new ArrayList<>(operationItems == null ? 0 : operationItems.size());
        if (operationItems == null) {
            return operationMetas;
        }
        for (Map<String, Object> item : operationItems) {
            TaskCenterOperationMetaEntity operationMeta = new TaskCenterOperationMetaEntityImpl();
            // A fieldName that is not a String throws ClassCastException, while a missing value
            // becomes "" through toStr.
            operationMeta.setOperationkey((String) item.get(FIELDNAME));
            operationMeta.setOperateparams(toStr(item.get(VALUE)));
            operationMetas.add(operationMeta);
        }
        return operationMetas;
    }

    /**
     * 条件项拼成表达式：左括号 字段 比较符 值 右括号 逻辑符
     */
    public static String getExpressionFromMap(List<Map<String, Object>> conditionItems) {
        StringBuilder expression = new StringBuilder();
        if (conditionItems == null) {
            return expression.toString();
        }
        for (Map<String, Object> item : conditionItems) {
            // For example, item one ("(", amount, ">", 100, "", "and") and item two ("", type,
            // "=", A, ")", "") give "(amount > 100 and " and then "type = A)", which together read
            // "(amount > 100 and type = A)".
            expression.append(toStr(item.get(LEFTBRACKET)))
                .append(toStr(item.get(FIELDNAME))).append(' ')
                .append(toStr(item.get(COMPARETYPE))).append(' ')
                .append(toStr(item.get(VALUE)))
                .append(toStr(item.get(RIGHTBRACKET)));
            // An empty logic adds nothing, and the final trim removes any trailing space left
            // after the last item's logic.
            String logic = toStr(item.get(LOGIC));
            if (WfUtils.isNotEmpty(logic)) {
                expression.append(' ').append(logic).append(' ');
            }
        }
        return expression.toString().trim();
    }

    /**
     * 用条件项更新条件规则（没有则新建）的表达式与分录
     */
    public static ConditionalRuleEntity getConditionalRule(List<Map<String, Object>> conditionItems,
            ConditionalRuleEntity conditionalRule) {
        // A rule that is passed in is changed in place and returned; a new rule is created only
        // when none is passed.
        ConditionalRuleEntity rule = conditionalRule == null ? new ConditionalRuleEntityImpl() : conditionalRule;
        rule.setExpression(getExpressionFromMap(conditionItems));
        List<ConditionalEntity> conditionals = new ArrayList<>(conditionItems == null ? 0 : conditionItems.size());
        if (conditionItems != null) {
            int seq = 0;
            for (Map<String, Object> item : conditionItems) {
                // seq starts at 0 and goes up by one per item in list order, and the ninth
                // argument is always an empty string.
                conditionals.add(new ConditionalEntityImpl(rule.getId(), toStr(item.get(LEFTBRACKET)),
                    toStr(item.get(FIELDNAME)), toStr(item.get(COMPARETYPE)), toStr(item.get(VALUE)),
                    toStr(item.get(RIGHTBRACKET)), toStr(item.get(LOGIC)), toStr(item.get(VALUETYPE)), "", seq++));
            }
        }
        // The entry list is replaced, not merged, so the rule keeps only the entries built from
        // conditionItems.
        rule.setEntryentity(conditionals);
        return rule;
    }

    /**
     * Only text that starts with "{" or "[" after trimming is parsed as JSON. For example, "
     * [1,2]" becomes a list, while "abc" or "1" come back unchanged and untrimmed; empty input is
     * returned as it is.
     */
    private static Object parseValue(String value) {
        if (WfUtils.isEmpty(value)) {
            return value;
        }
        String trimmed = value.trim();
        if (trimmed.startsWith("{")) {
            return SerializationUtils.fromJsonString(trimmed, Map.class);
        }
        if (trimmed.startsWith("[")) {
            return SerializationUtils.fromJsonStringToList(trimmed, Object.class);
        }
        return value;
    }

    /**
     * null becomes "", so missing keys are written as empty strings rather than null. Maps and
     * lists become JSON, the reverse of what parseValue does; anything else uses toString, so 100
     * becomes "100".
     */
    private static String toStr(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Map || value instanceof List) {
            return SerializationUtils.toJsonString(value);
        }
        return value.toString();
    }
}
