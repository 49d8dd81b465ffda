/*
 * Holds the fixed string names of the workflow-modeling functions, grouped into node, edge,
 * process and property-query operations. ExtractFlowInfoFunction.getName returns EXTRACT_FLOW_INFO
 * from here. Changing a value changes the name that function reports, so the string must stay the
 * same for as long as something looks the function up by it.
 */
package kd.bos.workflow.aimodeling.function.impl;

/**
 * 流程操作函数名称常量
 * 
 * <p>使用方式：
 * <pre>
 * &#64;Override
 * public String getName() {
 *     return FunctionNameConstants.ADD_NODE;
 * }
 * </pre>
 */
public final class FunctionNameConstants {
    
    /**
     * All members are static constants, so the class is final and the private constructor keeps
     * anyone from creating an instance.
     */
    private FunctionNameConstants() {
        // 工具类，禁止实例化
    }
    
    // ==================== 节点操作 ====================
    
    /**
     * 添加节点
     */
    public static final String ADD_NODE = "addNode";
    
    /**
     * 删除节点
     */
    public static final String DELETE_NODE = "deleteNode";
    
    /**
     * 更新节点
     */
    public static final String UPDATE_NODE = "updateNode";
    
    // ==================== 连线操作 ====================
    
    /**
     * 更新连线
     */
    public static final String UPDATE_SEQUENCE = "updateSequence";
    
    // ==================== 流程操作 ====================
    
    /**
     * 通用更新
     */
    public static final String UPDATE_PROCESS = "updateProcess";
    
    /**
     * 查询提示词
     */
    public static final String QUERY_PROMPT = "queryPrompt";
    
    /**
     * 查询节点属性值
     */
    public static final String QUERY_NODES_PROP_VALUE = "queryNodesPropValue";
    
    /**
     * 执行业务操作
     */
    public static final String DO_OPERATE = "doOperate";
    
    /**
     * 同步节点属性状态
     */
    public static final String SYNC_NODE_PROPERTIES = "syncNodeProperties";
    
    /**
     * 提取流程信息 {@link ExtractFlowInfoFunction}
     */
    public static final String EXTRACT_FLOW_INFO = "extractFlowInfo";
    
    /**
     * 设置传阅
     */
    public static final String SET_CIRCULATE = "setCirculate";
    
    /**
     * 设置自动协同
     */
    public static final String SET_AUTO_COORDINATE = "setAutoCoordinate";
    
    /**
     * 设置消息通知
     */
    public static final String SET_MESSAGE_NOTIFICATION = "setMessageNotification";
    
    /**
     * 设置到期控制
     */
    public static final String SET_EXPIRE_CONTROL = "setExpireControl";
    
    /**
     * 设置审核点
     */
    public static final String SET_AUDIT_POINT = "setAuditPoint";
    
    // ==================== 属性查询 ====================
    
    /**
     * 查询节点属性列表
     */
    public static final String QUERY_NODE_PROPERTY_LIST = "queryNodePropertyList";
}
