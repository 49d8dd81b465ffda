package kd.bos.workflow.aimodeling;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.workflow.aimodeling.model.AIAuditTask;
import kd.bos.workflow.aimodeling.model.AIAutoTask;
import kd.bos.workflow.aimodeling.model.AIBroadcastTask;
import kd.bos.workflow.aimodeling.model.AICallActivity;
import kd.bos.workflow.aimodeling.model.AIEndEvent;
import kd.bos.workflow.aimodeling.model.AIFlowNode;
import kd.bos.workflow.aimodeling.model.AIGateway;
import kd.bos.workflow.aimodeling.model.AIJointAuditTask;
import kd.bos.workflow.aimodeling.model.AIStartEvent;
import kd.bos.workflow.aimodeling.model.AIUserTask;
import kd.bos.workflow.aimodeling.model.AIWaitTask;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.AutoTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.BroadcastTask;
import kd.bos.workflow.bpmn.model.CallActivity;
import kd.bos.workflow.bpmn.model.EndEvent;
import kd.bos.workflow.bpmn.model.ExclusiveGateway;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.Gateway;
import kd.bos.workflow.bpmn.model.GraphicInfo;
import kd.bos.workflow.bpmn.model.InclusiveGateway;
import kd.bos.workflow.bpmn.model.JudgeTask;
import kd.bos.workflow.bpmn.model.NotifyTask;
import kd.bos.workflow.bpmn.model.ParallelGateway;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.bpmn.model.StartEvent;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.bpmn.model.WaitTask;
import kd.bos.workflow.bpmn.model.YunzhijiaTask;

/**
 * BPMN 元素工厂类.
 * 
 * <p>该类提供了基于 AI 建模数据结构创建 BPMN 模型元素的静态工具方法。
 * 支持生成连续编号、类型映射和属性设置.
 *
 */
public final class BpmnElementFactory {

    // ==================== 类型映射表 ====================

    /**
     * 节点类型到 stencil 类型的映射表.
     */
    private static final Map<String, String> TYPE_MAPPING = new HashMap<>(32);

    static {
        // 用户任务
        TYPE_MAPPING.put("wfusertask", "UserTask");
        // Keys must be lowercase, because lookup lowercases the input. A mixed-case key would
        // never match.
        TYPE_MAPPING.put("usertask", "UserTask");
        // 审核任务
        TYPE_MAPPING.put("wfaudittask", "AuditTask");
        TYPE_MAPPING.put("audittask", "AuditTask");
        // 会签任务
        TYPE_MAPPING.put("wfjointaudittask", "YunzhijiaTask");
        TYPE_MAPPING.put("yunzhijiatask", "YunzhijiaTask");
        TYPE_MAPPING.put("jointaudittask", "YunzhijiaTask");
        // 自动任务
        TYPE_MAPPING.put("wfautotask", "AutoTask");
        TYPE_MAPPING.put("autotask", "AutoTask");
        // 网关
        TYPE_MAPPING.put("inclusivegateway", "InclusiveGateway");
        TYPE_MAPPING.put("exclusivegateway", "ExclusiveGateway");
        TYPE_MAPPING.put("wfgateway", "InclusiveGateway");
        TYPE_MAPPING.put("gateway", "InclusiveGateway");
        // 其他类型
        TYPE_MAPPING.put("broadcasttask", "BroadcastTask");
        TYPE_MAPPING.put("wfbroadcasttask", "BroadcastTask");
        TYPE_MAPPING.put("waittask", "WaitTask");
        TYPE_MAPPING.put("wfwaittask", "WaitTask");
        TYPE_MAPPING.put("callactivity", "CallActivity");
        TYPE_MAPPING.put("wfcallactivity", "CallActivity");
        TYPE_MAPPING.put("notifytask", "NotifyTask");
        TYPE_MAPPING.put("decisiontask", "DecisionTask");
        TYPE_MAPPING.put("judgetask", "JudgeTask");
    }

    // ==================== 私有构造函数 ====================

    /**
     * 私有构造函数，防止实例化.
     */
    private BpmnElementFactory() {
        // 工具类，禁止实例化
    }

    // ==================== 类型映射方法 ====================

    /**
     * 将内部结构化的节点类型转换为 Stencil 标准类型（PascalCase）.
     * 
     * @param type 内部结构化的节点类型（如 WfUserTask, ExclusiveGateway）
     * @return Stencil 标准类型（如 UserTask, ExclusiveGateway）
     */
    public static String resolveStencilType(String type) {
        if (type == null) {
            return null;
        }
        // 尝试从映射表获取，不区分大小写
        String normalized = TYPE_MAPPING.get(type.toLowerCase());
        return normalized != null ? normalized : type;
    }

    // ==================== 节点创建方法 ====================

    /**
     * 根据 AIFlowNode 创建 FlowNode.
     * 
     * <p>该方法会自动生成节点 ID、编号、类型和样式.
     * 
     * @param nodeDef AI 节点定义
     * @param bpmnModel BPMN 模型（用于生成连续编号）
     * @return FlowNode 实例
     */
    public static FlowNode createFlowNode(AIFlowNode nodeDef, BpmnModel bpmnModel) {
        // 解析为 Stencil 类型
        String stencilType = resolveStencilType(nodeDef.getType());

        // 创建对应类型的节点
        FlowNode node = instantiateNode(stencilType);
        
        // 应用属性（完全自动化）
        applyNodeProperties(node, nodeDef);
        
        // 设置编号（自动生成连续编号）
        node.setNumber(generateNumber(bpmnModel, stencilType));
        
        // 设置名称
        node.setName(nodeDef.getName());
        
        // 设置 Stencil 类型
        node.setType(stencilType);
        
        // 设置 ID（格式：{流程ID}_{编号}）
        String flowId = bpmnModel.getMainProcess().getId();
        // The number is generated before the node joins the process, so it does not count itself.
        // The ID embeds the number, so setNumber must come first. A process "P" gives IDs like
        // "P_UserTask0", while gateways and flows keep the bare number.
        node.setId(flowId + "_" + node.getNumber());
        
        // 设置样式
        node.setStyle(buildNodeStyle(stencilType));
        
        return node;
    }

    /**
     * 根据类型创建空的网关节点.
     * 
     * <p>支持 ExclusiveGateway（排他网关）、ParallelGateway（并行网关），其他类型均创建 InclusiveGateway（包容网关）.
     * 自动生成连续编号作为 ID.
     * 
     * @param gatewayType 网关类型（ExclusiveGateway、ParallelGateway 或 InclusiveGateway）
     * @param bpmnModel BPMN 模型（用于生成连续编号）
     * @return Gateway 实例
     */
    public static Gateway createGateway(String gatewayType, BpmnModel bpmnModel) {
        // 根据类型创建对应网关
        FlowNode node;
        if ("ExclusiveGateway".equals(gatewayType)) {
            node = new ExclusiveGateway();
        } else if ("ParallelGateway".equals(gatewayType)) {
            node = new ParallelGateway();
        } else {
            // Only the class falls back to InclusiveGateway. The ID prefix, type and style below
            // all use gatewayType exactly as given.
            node = new InclusiveGateway();
        }

        // 设置 ID（直接使用连续编号）
        ((Gateway) node).setId(generateNumber(bpmnModel, gatewayType));
        
        // 设置类型
        ((Gateway) node).setType(gatewayType);
        
        // 设置样式
        ((Gateway) node).setStyle(buildNodeStyle(gatewayType));
        
        return (Gateway) node;
    }

    // ==================== 流程创建方法 ====================

    /**
     * 创建 SequenceFlow.
     * 
     * <p>自动生成流程 ID、样式和预分配坐标.
     * 
     * @param sourceRef 源节点 ID
     * @param targetRef 目标节点 ID
     * @param bpmnModel BPMN 模型（用于生成连续编号）
     * @return SequenceFlow 实例
     */
    public static SequenceFlow createSequenceFlow(String sourceRef, String targetRef, BpmnModel bpmnModel) {
        SequenceFlow flow = new SequenceFlow(sourceRef, targetRef);
        
        // 设置 ID（直接使用连续编号）
        flow.setId(generateNumber(bpmnModel, "SequenceFlow"));
        
        // 设置类型
        flow.setType("SequenceFlow");
        
        // 设置样式
        flow.setStyle(buildFlowStyle());
        
        // 预分配坐标和偏移（默认值 0.0）
        flow.setLabelX(0.0);
        flow.setLabelY(0.0);
        flow.setOffsetX(0.0);
        flow.setOffsetY(0.0);
        
        return flow;
    }

    // ==================== 布局创建方法 ====================

    /**
     * 创建默认的 GraphicInfo.
     * 
     * @param x X 坐标
     * @param y Y 坐标
     * @param width 宽度
     * @param height 高度
     * @return GraphicInfo 实例
     */
    public static GraphicInfo createGraphicInfo(double x, double y, double width, double height) {
        GraphicInfo info = new GraphicInfo();
        info.setX(x);
        info.setY(y);
        info.setWidth(width);
        info.setHeight(height);
        return info;
    }

    // ==================== 模型构建方法 ====================

    /**
     * 添加节点到模型.
     * 
     * <p>自动处理：
     * <ul>
     *   <li>添加节点到主流程</li>
     *   <li>添加默认的 GraphicInfo</li>
     * </ul>
     * 
     * @param bpmnModel BPMN 模型
     * @param element 流程元素（可以是 FlowNode 或 Gateway）
     * @param x 定位点 X 坐标
     * @param y 定位点 Y 坐标
     * @param width 宽度
     * @param height 高度
     */
    public static void addFlowNodeToModel(BpmnModel bpmnModel, FlowElement element,
              double x, double y, double width, double height) {
        // 添加到主流程
        bpmnModel.getMainProcess().addFlowElement(element);

        // 添加默认 GraphicInfo
        bpmnModel.addGraphicInfo(element.getId(),
            createGraphicInfo(x, y, width, height));
    }

    /**
     * 添加流程到模型.
     * 
     * <p>自动处理：
     * <ul>
     *   <li>添加流程到主流程</li>
     *   <li>将流程添加到源节点的 outgoingFlows</li>
     *   <li>将流程添加到目标节点的 incomingFlows</li>
     *   <li>添加 GraphicInfo 列表（可为空）</li>
     * </ul>
     * 
     * @param bpmnModel BPMN 模型
     * @param flow 顺序流
     * @param waypoints 流程路径点列表（可为 null）
     */
    public static void addSequenceFlowToModel(BpmnModel bpmnModel, SequenceFlow flow,
                   List<GraphicInfo> waypoints) {
        kd.bos.workflow.bpmn.model.Process process = bpmnModel.getMainProcess();
        
        // 添加流程到主流程
        process.addFlowElement(flow);

        // 关联到源节点和目标节点
        FlowElement sourceElement = process.getFlowElement(flow.getSourceRef());
        // The endpoints must already be in the process. If a ref does not resolve to a FlowNode,
        // that side is not linked and no error is raised.
        if (sourceElement instanceof FlowNode) {
            ((FlowNode) sourceElement).getOutgoingFlows().add(flow);
        }

        FlowElement targetElement = process.getFlowElement(flow.getTargetRef());
        if (targetElement instanceof FlowNode) {
            ((FlowNode) targetElement).getIncomingFlows().add(flow);
        }

        // 添加 GraphicInfo 列表（可为空）
        List<GraphicInfo> flowWaypoints = (waypoints != null) ? waypoints : new ArrayList<>(0);
        bpmnModel.addFlowGraphicInfoList(flow.getId(), flowWaypoints);
    }

    /**
     * 从模型中删除流程元素.
     * 
     * <p>自动处理：
     * <ul>
     *   <li>从 BpmnModel 中移除元素</li>
     *   <li>从关联节点的 incomingFlows/outgoingFlows 中移除</li>
     *   <li>删除对应的 GraphicInfo</li>
     * </ul>
     * 
     * @param bpmnModel BPMN 模型
     * @param elementId 要删除的元素 ID
     */
    public static void removeFlowElementFromModel(BpmnModel bpmnModel, String elementId) {
        kd.bos.workflow.bpmn.model.Process process = bpmnModel.getMainProcess();
        FlowElement element = process.getFlowElement(elementId);
        // An unknown ID does nothing, so repeated removal is harmless.
        if (element == null) {
            return;
        }

        // 如果是 SequenceFlow，需要解除节点关联
        if (element instanceof SequenceFlow) {
            SequenceFlow flow = (SequenceFlow) element;
            // 从源节点的 outgoingFlows 中移除
            FlowElement source = process.getFlowElement(flow.getSourceRef());
            if (source instanceof FlowNode) {
                ((FlowNode) source).getOutgoingFlows().remove(flow);
            }
            // 从目标节点的 incomingFlows 中移除
            FlowElement target = process.getFlowElement(flow.getTargetRef());
            if (target instanceof FlowNode) {
                ((FlowNode) target).getIncomingFlows().remove(flow);
            }
            // 删除对应的 GraphicInfo
            bpmnModel.removeFlowGraphicInfoList(flow.getId());
        } else {
            // 其他类型，删除对应的 GraphicInfo
            bpmnModel.removeGraphicInfo(elementId);
        }

        // 从 BpmnModel 中移除
        process.removeFlowElement(elementId);
    }

    // ==================== 私有辅助方法 ====================

    /**
     * 根据类型实例化对应的节点.
     * 
     * @param stencilType Stencil 类型
     * @return FlowNode 实例
     */
    private static FlowNode instantiateNode(String stencilType) {
        // A null type yields a UserTask rather than failing.
        if (stencilType == null) {
            return new UserTask();
        }

        // Any type without a case, including names that resolveStencilType only passed through,
        // yields a UserTask. setType still records the given name.
        switch (stencilType) {
            case "UserTask":
                return new UserTask();
            case "AuditTask":
                return new AuditTask();
            case "YunzhijiaTask":
                return new YunzhijiaTask();
            case "AutoTask":
                return new AutoTask();
            case "BroadcastTask":
                return new BroadcastTask();
            case "WaitTask":
                return new WaitTask();
            case "CallActivity":
                return new CallActivity();
            case "NotifyTask":
                return new NotifyTask();
            case "JudgeTask":
                return new JudgeTask();
            case "StartEvent":
                return new StartEvent();
            case "EndEvent":
                return new EndEvent();
            case "InclusiveGateway":
                return new InclusiveGateway();
            case "ExclusiveGateway":
                return new ExclusiveGateway();
            case "ParallelGateway":
                return new ParallelGateway();
            default:
                return new UserTask();
        }
    }

    /**
     * 将 AIFlowNode 的属性应用到 FlowNode.
     * 
     * <p>使用反射机制自动复制字段值，无需手写映射。
     * <ul>
     *   <li>获取 AIFlowNode 和 FlowNode 的所有字段（包括父类）</li>
     *   <li>对于同名字段，若类型兼容（或自动装箱），则覆盖</li>
     *   <li>Object 终点停止</li>
     * </ul>
     * </p>
     * 
     * @param node FlowNode 实例
     * @param nodeDef AI 节点定义
     */
    public static void applyNodeProperties(FlowNode node, AIFlowNode nodeDef) {
        applyNodeProperties(node, nodeDef, null);
    }

    /**
     * 将 AIFlowNode 的属性应用到 FlowNode（支持指定更新字段）.
     * 
     * <p>如果 updateKeys 为 null，则更新所有字段.
     * 如果 updateKeys 不为 null，则只更新列表中包含的字段.
     * 
     * @param node FlowNode 实例
     * @param nodeDef AI 节点定义
     * @param updateKeys 指定需要更新的字段名集合（null 表示全量更新）
     */
    public static void applyNodeProperties(FlowNode node, AIFlowNode nodeDef, Set<String> updateKeys) {
        if (nodeDef == null || node == null) {
            return;
        }

        // 1. 获取字段映射表
        Map<String, Field> sourceFields = getAllFieldsMap(nodeDef.getClass());
        Map<String, Field> targetFields = getAllFieldsMap(node.getClass());

        // 2. 遍历 AIFlowNode 字段，尝试赋值给 FlowNode
        for (Map.Entry<String, Field> entry : sourceFields.entrySet()) {
            String fieldName = entry.getKey();
            Field sourceField = entry.getValue();
            
            // 过滤更新范围
            if (!shouldUpdate(updateKeys, fieldName)) {
                continue;
            }
            
            Field targetField = targetFields.get(fieldName);

            // 只有当目标字段存在且类型兼容时才赋值
            if (targetField != null && isFieldTypeCompatible(sourceField, targetField)) {
                try {
                    Object value = sourceField.get(nodeDef);
                    // 跳过 null 值，防止清空 Node 中的默认值
                    if (value == null) {
                        continue;
                    }
                    // Field.set stores the reference, so lists and other mutable values end up
                    // shared between nodeDef and node.
                    targetField.set(node, value);
                } catch (IllegalAccessException ignored) {
                    // 反射异常不做处理，也不影响其他字段赋值
                }
            }
        }

        // 3. 处理特殊字段映射（类型不一致或名称不一致的字段）
        applySpecialFieldMappings(node, nodeDef, updateKeys);
    }

    /**
     * 获取类及其所有父类的字段映射表（排除静态字段）.
     * 
     * @param clazz 目标类
     * @return 字段名到 Field 对象的映射
     */
    private static Map<String, Field> getAllFieldsMap(Class<?> clazz) {
        Map<String, Field> fieldsMap = new HashMap<>(32);
        while (clazz != null && clazz != Object.class) {
            for (Field field : clazz.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    // Private and inherited fields must be accessible, because the copy reads and
                    // writes them directly rather than through setters.
                    AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
                        field.setAccessible(true);
                        return null;
                    });
                    // 子类字段优先于父类同名字段
                    fieldsMap.putIfAbsent(field.getName(), field);
                }
            }
            clazz = clazz.getSuperclass();
        }
        return fieldsMap;
    }

    /**
     * 判断两个字段类型是否兼容（支持自动装箱）.
     * 
     * @param sourceField 源字段
     * @param targetField 目标字段
     * @return 是否兼容
     */
    private static boolean isFieldTypeCompatible(Field sourceField, Field targetField) {
        Class<?> sourceType = sourceField.getType();
        Class<?> targetType = targetField.getType();

        // 类型完全相同
        if (sourceType.equals(targetType)) {
            return true;
        }

        // 源是基本类型，目标是包装类
        if (sourceType.isPrimitive() && !targetType.isPrimitive()) {
            // getWrapperClass returns non-primitive types unchanged, so this only matches an exact
            // wrapper, e.g. int to Integer.
            return getWrapperClass(sourceType).equals(targetType);
        }

        // 目标是基本类型，源是包装类（一般不常见，但为了对称性）
        if (!sourceType.isPrimitive() && targetType.isPrimitive()) {
            return getWrapperClass(targetType).equals(sourceType);
        }

        // 目标类型是源类型的父类或接口
        return targetType.isAssignableFrom(sourceType);
    }

    /**
     * 获取基本类型的包装类.
     * 
     * @param primitiveType 基本类型
     * @return 包装类
     */
    private static Class<?> getWrapperClass(Class<?> primitiveType) {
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

    /**
     * 应用特殊字段映射（处理类型或名称不一致的情况）.
     * 
     * <p>当前无特殊映射需要处理。
     * 
     * @param node FlowNode 实例
     * @param nodeDef AI 节点定义
     * @param updateKeys 需要更新的字段名集合（可为 null）
     */
    private static void applySpecialFieldMappings(FlowNode node, AIFlowNode nodeDef, Set<String> updateKeys) {
        // 目前无特殊映射需要处理
    }

    /**
     * 判断字段是否应该被更新.
     * 
     * @param updateKeys 需要更新的字段名集合（null 表示全量更新）
     * @param key 字段名
     * @return 是否应该更新
     */
    private static boolean shouldUpdate(Set<String> updateKeys, String key) {
        return updateKeys == null || updateKeys.contains(key);
    }

    /**
     * 生成连续的节点编号（基于格式：{type}{序号}）.
     * 
     * <p>编号生成规则：
     * <ol>
     *   <li>统计该类型已有节点的数量，作为初始序号</li>
     *   <li>若编号已存在，则序号递增直至不重复</li>
     *   <li>同时检查不带前缀和带流程 ID 前缀的编号（双重检查）</li>
     * </ol>
     * </p>
     * 
     * @param bpmnModel BPMN 模型
     * @param nodeType 节点类型（Stencil 类型）
     * @return 节点编号（如 "UserTask0"、"UserTask1"、"ExclusiveGateway0" 等）
     */
    private static String generateNumber(BpmnModel bpmnModel, String nodeType) {
        List<FlowElement> flowElementList = bpmnModel.getMainProcess().getFlowElementList();
        String flowId = bpmnModel.getMainProcess().getId();
        // The count of same-type elements is only a starting point, since deletions leave gaps.
        // Two UserTask elements with IDs "P_UserTask0" and "P_UserTask1" give seq 2 and
        // "UserTask2".
        int seq = 0;
        Set<String> existingIds = new HashSet<>(32);
        
        if (flowElementList != null) {
            for (FlowElement element : flowElementList) {
                // 统计同类型节点数量
                if (Objects.equals(nodeType, element.getType())) {
                    seq++;
                }
                
                // 同时记录所有已存在的 ID (包括 number 和 flowId_number 格式)
                if (element.getId() != null) {
                    existingIds.add(element.getId());
                }
            }
        }
        
        // 生成新编号，确保不重复
        String candidate = nodeType + seq;
        // 双重检查：既要检查不带前缀也要检查带前缀的 ID 是否已存在
        while (existingIds.contains(candidate) || existingIds.contains(flowId + "_" + candidate)) {
            seq++;
            candidate = nodeType + seq;
        }
        return candidate;
    }
    
    /**
     * 从 FlowNode 提取 AIFlowNode 定义（复用方式）.
     * 
     * <p>使用反射机制自动复制字段值，无需手写映射。
     * 该方法将节点状态转换回建模定义。
     * <ul>
     *   <li>获取 FlowNode 和 AIFlowNode 的字段</li>
     *   <li>对于同名字段，若类型兼容（或自动装箱），则覆盖</li>
     * </ul>
     * </p>
     * 
     * @param node FlowNode 实例
     * @return AI 节点定义
     */
    public static AIFlowNode extractNodeDefinition(FlowNode node) {
        if (node == null) {
            return null;
        }
        
        // 根据类型实例化对应的 AI 模型
        String stencilType = node.getType();
        AIFlowNode nodeDef = instantiateAIFlowNode(stencilType);
        // 如果无法识别子类型，回退到基类
        if (nodeDef == null) {
            nodeDef = new AIFlowNode();
        }
        
        // 提取属性
        extractNodeProperties(node, nodeDef);
        
        // 显式设置为原 Stencil 类型
        nodeDef.setType(stencilType);
        
        return nodeDef;
    }

    /**
     * 根据类型实例化对应的 AI 节点.
     * 
     * @param stencilType Stencil 类型
     * @return AIFlowNode 实例
     */
    private static AIFlowNode instantiateAIFlowNode(String stencilType) {
        if (stencilType == null) {
            return new AIFlowNode();
        }

        switch (stencilType) {
            case "UserTask":
                return new AIUserTask();
            case "AuditTask":
                return new AIAuditTask();
            case "YunzhijiaTask":
                return new AIJointAuditTask();
            case "AutoTask":
                return new AIAutoTask();
            case "BroadcastTask":
                return new AIBroadcastTask();
            case "WaitTask":
                return new AIWaitTask();
            case "CallActivity":
                return new AICallActivity();
            case "InclusiveGateway":
            case "ExclusiveGateway":
            case "ParallelGateway":
                return new AIGateway();
            case "StartEvent":
                return new AIStartEvent();
            case "EndEvent":
                return new AIEndEvent();
            default:
                return new AIFlowNode();
        }
    }
    
    /**
     * 从 FlowNode 提取属性到 AIFlowNode.
     * 
     * @param sourceNode BPMN 源节点
     * @param targetNodeDef AI 目标节点定义
     */
    private static void extractNodeProperties(FlowNode sourceNode, AIFlowNode targetNodeDef) {
        if (sourceNode == null || targetNodeDef == null) {
            return;
        }
        
        // 获取字段映射表
        Map<String, Field> sourceFields = getAllFieldsMap(sourceNode.getClass());
        Map<String, Field> targetFields = getAllFieldsMap(targetNodeDef.getClass());
        
        // 遍历 AIFlowNode 字段，尝试从 FlowNode 复制
        for (Map.Entry<String, Field> entry : targetFields.entrySet()) {
            String fieldName = entry.getKey();
            Field targetField = entry.getValue();
            
            Field sourceField = sourceFields.get(fieldName);
            
            // 如果源 FlowNode 也有该字段，且类型兼容，则复制
            if (sourceField != null && isFieldTypeCompatible(sourceField, targetField)) {
                try {
                    Object value = sourceField.get(sourceNode);
                    // 跳过 null 值，防止清空已有配置
                    if (value == null) {
                        continue;
                    }
                    targetField.set(targetNodeDef, value);
                } catch (IllegalAccessException ignored) {
                    // 忽略异常
                }
            }
        }
    }

    // ==================== 样式构建方法 ====================

    /**
     * 构建节点样式.
     * 
     * @param stencilType 节点 Stencil 类型
     * @return 样式字符串
     */
    private static String buildNodeStyle(String stencilType) {
        StringBuilder style = new StringBuilder();
        // The stencil type becomes part of the shape name, e.g.
        // "shape=ierp.bpmn.UserTask;whiteSpace=wrap;spacingLeft=50;spacingRight=10;overflow=hidden".
        style.append("shape=ierp.bpmn.").append(stencilType);
        style.append(";whiteSpace=wrap");
        style.append(";spacingLeft=50");
        style.append(";spacingRight=10");
        style.append(";overflow=hidden");
        return style.toString();
    }

    /**
     * 构建流程样式.
     * 
     * @return 样式字符串
     */
    private static String buildFlowStyle() {
        StringBuilder style = new StringBuilder();
        // Every flow gets the same style. Per-flow routing comes only from the waypoint list.
        style.append("edgeStyle=orthogonalEdgeStyle");
        style.append(";rounded=1");
        style.append(";html=1");
        style.append(";jettySize=auto");
        style.append(";orthogonalLoop=1");
        return style.toString();
    }

}
