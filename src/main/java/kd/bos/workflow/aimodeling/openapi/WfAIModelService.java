package kd.bos.workflow.aimodeling.openapi;

import java.util.Map;

/**
 * AI 流程建模扩展接口
 */
public interface WfAIModelService {

    /**
     * 创建 AI 工作流
     *
     * @param requestBody 请求体
     * @return 结果 Map
     */
    Map<String, Object> createWorkflow(Map<String, Object> requestBody);

    /**
     * 打开 AI 建模设计器
     *
     * @param requestBody 请求体
     * @return 结果 Map
     */
    Map<String, Object> openDesigner(Map<String, Object> requestBody);

    /**
     * 获取设计器视图（校验 View 对象是否可用）
     *
     * @param requestBody 请求体
     * @return 结果 Map
     */
    Map<String, Object> getDesignerView(Map<String, Object> requestBody);

    /**
     * 获取流程拓扑数据
     *
     * @param requestBody 请求体
     * @return 结果 Map
     */
    Map<String, Object> getFlowTopology(Map<String, Object> requestBody);

    /**
     * 新增节点
     *
     * @param requestBody 请求体
     * @return 结果 Map
     */
    Map<String, Object> addNode(Map<String, Object> requestBody);

}
