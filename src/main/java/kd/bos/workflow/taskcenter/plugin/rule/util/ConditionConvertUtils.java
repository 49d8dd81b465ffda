package kd.bos.workflow.taskcenter.plugin.rule.util;

public class ConditionConvertUtils {
    public static <R>R getConditionItems(java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntity> p0) {
        return null;
    }
    public static kd.bos.workflow.design.condition.IConditionalRule getConditionalRule(java.util.List<java.util.Map<String,Object>> p0, Object p1) {
        return null;
    }
    public static <R>R getExpressionFromMap(java.util.List<java.util.Map<String,Object>> p0) {
        return null;
    }
    public static <R>R getOperationItems(java.util.List<kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterOperationMetaEntity> p0) {
        return null;
    }
    public static <R>R getTaskCenterOperationMetas(java.util.List<java.util.Map<String,Object>> p0) {
        return null;
    }
}
