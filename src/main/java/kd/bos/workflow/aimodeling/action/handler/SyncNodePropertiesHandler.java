/*
 * Copies chosen field values from one source flow node onto many target nodes by reflection.
 * handle checks the command and resolves the source node, then runs each target id through its own
 * checks and calls copyProperties. Any exception from a target is caught, so one bad target does
 * not stop the others. copyProperties matches fields by name across the whole class hierarchy,
 * which getAllFieldsMap collects. It copies a field only when the types fit, either by plain
 * assignment or by the primitive-to-wrapper rule in isCompatiblePrimitive.
 */
package kd.bos.workflow.aimodeling.action.handler;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.aimodeling.action.AIActionResult;
import kd.bos.workflow.aimodeling.action.AISyncNodePropertiesAction;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;

/**
 * 同步节点属性指令处理器
 * <p>
 * 将源节点的指定属性值同步到多个目标节点。
 */
public class SyncNodePropertiesHandler {

    private static final Log log = LogFactory.getLog(SyncNodePropertiesHandler.class);

    /**
     * The checks run in a fixed order: source id, target ids, property names, then the model. Any
     * failure here returns before a single node is touched.
     */
    public AIActionResult handle(AISyncNodePropertiesAction syncCmd, BpmnModel bpmnModel) {
        String sourceNodeId = syncCmd.getSourceNodeId();
        String[] targetNodeIds = syncCmd.getTargetNodeIds();
        String[] propertyNames = syncCmd.getPropertyNames();

        // 参数校验
        if (sourceNodeId == null || sourceNodeId.isEmpty()) {
            return AIActionResult.fail(ResManager.loadKDString("SYNC_NODE_PROPERTIES 指令缺少 sourceNodeId", "SyncNodePropertiesHandler_1", "bos-wf-formplugin"));
        }

        if (targetNodeIds == null || targetNodeIds.length == 0) {
            return AIActionResult.fail(ResManager.loadKDString("SYNC_NODE_PROPERTIES 指令缺少 targetNodeIds", "SyncNodePropertiesHandler_2", "bos-wf-formplugin"));
        }

        if (propertyNames == null || propertyNames.length == 0) {
            return AIActionResult.fail(ResManager.loadKDString("SYNC_NODE_PROPERTIES 指令缺少 propertyNames", "SyncNodePropertiesHandler_3", "bos-wf-formplugin"));
        }


        if (bpmnModel == null) {
            return AIActionResult.fail(ResManager.loadKDString("BpmnModel 不能为空", "SyncNodePropertiesHandler_4", "bos-wf-formplugin"));
        }

        // 获取源节点
        FlowElement sourceElement = bpmnModel.getFlowElement(sourceNodeId);
        if (sourceElement == null) {
            return AIActionResult.fail(String.format(ResManager.loadKDString("找不到源节点: %s", "SyncNodePropertiesHandler_5", "bos-wf-formplugin"), sourceNodeId));
        }

        if (!(sourceElement instanceof FlowNode)) {
            return AIActionResult.fail(String.format(ResManager.loadKDString("源元素 %s 不是 FlowNode 类型", "SyncNodePropertiesHandler_6", "bos-wf-formplugin"), sourceNodeId));
        }

        FlowNode sourceNode = (FlowNode) sourceElement;

        // 同步属性到各个目标节点
        List<String> successIds = new ArrayList<>(16);
        List<String> failedIds = new ArrayList<>(4);

        for (String targetNodeId : targetNodeIds) {
            if (targetNodeId == null || targetNodeId.isEmpty()) {
                continue;
            }

            // Asking to copy onto the source node itself is reported as a per-target failure, not
            // silently skipped.
            if(targetNodeId.equals(sourceNodeId)){
                failedIds.add(String.format(ResManager.loadKDString("%s(不能同步到源节点自身)", "SyncNodePropertiesHandler_7", "bos-wf-formplugin"), targetNodeId));
                continue;
            }

            FlowElement targetElement = bpmnModel.getFlowElement(targetNodeId);
            if (targetElement == null) {
                failedIds.add(String.format(ResManager.loadKDString("%s(节点未找到)", "SyncNodePropertiesHandler_8", "bos-wf-formplugin"), targetNodeId));
                continue;
            }

            if (!(targetElement instanceof FlowNode)) {
                failedIds.add(String.format(ResManager.loadKDString("%s(非节点类型)", "SyncNodePropertiesHandler_9", "bos-wf-formplugin"), targetNodeId));
                continue;
            }

            FlowNode targetNode = (FlowNode) targetElement;

            // 同步指定属性
            try {
                // A target counts as a success even if every property was skipped with only a
                // warning. Properties copied before an exception stay on the target even though
                // that target is then listed as failed.
                copyProperties(sourceNode, targetNode, propertyNames);
                successIds.add(targetNodeId);
            } catch (Exception e) {
                log.error(String.format(ResManager.loadKDString("同步属性到节点 %s 失败", "SyncNodePropertiesHandler_14", "bos-wf-formplugin"), targetNodeId), e);
                failedIds.add(String.format(ResManager.loadKDString("%1$s(同步异常: %2$s)", "SyncNodePropertiesHandler_10", "bos-wf-formplugin"), targetNodeId, e.getMessage()));
            }
        }

        // 构建结果
        if (successIds.isEmpty()) {
            // This is reached when every target was blank, the source itself, missing, not a node
            // or threw an exception.
            return AIActionResult.fail(String.format(ResManager.loadKDString("未成功同步任何节点。失败列表: %s", "SyncNodePropertiesHandler_11", "bos-wf-formplugin"), String.join(", ", failedIds)));
        }

        // The count in the full-success text is the number of requested property names. It is not
        // the number of fields actually copied.
        String message = failedIds.isEmpty()
                ? String.format(ResManager.loadKDString("成功将源节点 %1$s 的 %2$d 个属性同步到 %3$d 个目标节点", "SyncNodePropertiesHandler_12", "bos-wf-formplugin"),
                sourceNodeId, propertyNames.length, successIds.size())
                : String.format(ResManager.loadKDString("成功同步 %1$d 个目标节点，%2$d 个目标节点失败。失败列表: %3$s", "SyncNodePropertiesHandler_13", "bos-wf-formplugin"),
                successIds.size(), failedIds.size(), String.join(", ", failedIds));

        AIActionResult result = AIActionResult.ok(message);
        // Any target that changed asks the caller to refresh the diagram.
        result.setNeedRefresh(true);
        return result;
    }

    /**
     * 复制指定属性从源节点到目标节点（支持继承链字段）
     */
    private void copyProperties(FlowNode source, FlowNode target, String[] propertyNames) {
        // 预缓存继承链字段，避免重复反射
        Map<String, Field> sourceFields = getAllFieldsMap(source.getClass());
        // The source and target may be different node classes, so each class gets its own field
        // map. Both maps are built once per target, not once per property.
        Map<String, Field> targetFields = getAllFieldsMap(target.getClass());

        for (String propName : propertyNames) {
            if (propName == null || propName.isEmpty()) {
                continue;
            }

            // 从源节点获取属性字段
            Field sourceField = sourceFields.get(propName);
            // A property name must match a Java field name on the class or one of its
            // superclasses. Getter names do not count.
            if (sourceField == null) {
                log.warn(String.format(ResManager.loadKDString("源节点不存在属性: %s", "SyncNodePropertiesHandler_15", "bos-wf-formplugin"), propName));
                continue;
            }

            // 在目标节点上查找同名字段
            Field targetField = targetFields.get(propName);
            if (targetField == null) {
                log.warn(String.format(ResManager.loadKDString("目标节点不存在属性: %s", "SyncNodePropertiesHandler_16", "bos-wf-formplugin"), propName));
                continue;
            }

            // 检查类型兼容性
            if (!targetField.getType().isAssignableFrom(sourceField.getType()) &&
                    !isCompatiblePrimitive(sourceField.getType(), targetField.getType())) {
                // Assignable types pass, as do a primitive and its own wrapper. For example, int
                // to Integer is copied, but int to long is skipped, because Integer and Long are
                // different wrapper types.
                log.warn(String.format(ResManager.loadKDString("属性 %1$s 类型不兼容: 源=%2$s, 目标=%3$s", "SyncNodePropertiesHandler_17", "bos-wf-formplugin"),
                        propName, sourceField.getType().getName(), targetField.getType().getName()));
                continue;
            }

            try {
                // Field.set unboxes wrapper values for primitive targets. A null value for a
                // primitive field throws IllegalArgumentException, which is not caught here. It
                // reaches handle, which records the target as failed.
                Object value = sourceField.get(source);
                targetField.set(target, value);
            } catch (IllegalAccessException e) {
                log.error(String.format(ResManager.loadKDString("反射设置属性 %s 失败", "SyncNodePropertiesHandler_18", "bos-wf-formplugin"), propName), e);
            }
        }
    }

    /**
     * 获取类及其所有父类的字段（去重，子类优先）
     */
    private Map<String, Field> getAllFieldsMap(Class<?> clazz) {
        // The walk starts at the runtime class and climbs to just below Object. Static fields are
        // left out. Every field kept is made accessible, so get and set need no further access
        // checks.
        Map<String, Field> fieldsMap = new HashMap<>(32);
        while (clazz != null && clazz != Object.class) {
            for (Field field : clazz.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) { // 忽略静态字段
                    AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
                        field.setAccessible(true);
                        return null;
                    });
                    // The subclass is scanned first, so putIfAbsent keeps its field when a
                    // superclass declares a field with the same name.
                    fieldsMap.putIfAbsent(field.getName(), field); // 子类覆盖父类
                }
            }
            clazz = clazz.getSuperclass();
        }
        return fieldsMap;
    }

    /**
     * 检查原始类型与其包装类型是否兼容（如 int ↔ Integer）
     */
    private boolean isCompatiblePrimitive(Class<?> sourceType, Class<?> targetType) {
        // Both sides are boxed before comparing. Two identical primitive types also compare equal
        // here.
        if (sourceType.isPrimitive()) {
            sourceType = getWrapperClass(sourceType);
        }
        if (targetType.isPrimitive()) {
            targetType = getWrapperClass(targetType);
        }
        return sourceType.equals(targetType);
    }

    /**
     * Non-primitive types are returned unchanged.
     */
    private Class<?> getWrapperClass(Class<?> primitiveType) {
        if (primitiveType == boolean.class) return Boolean.class;
        if (primitiveType == byte.class) return Byte.class;
        if (primitiveType == char.class) return Character.class;
        if (primitiveType == short.class) return Short.class;
        if (primitiveType == int.class) return Integer.class;
        if (primitiveType == long.class) return Long.class;
        if (primitiveType == float.class) return Float.class;
        if (primitiveType == double.class) return Double.class;
        return primitiveType;
    }

}
