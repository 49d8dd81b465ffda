/*
 * Contract each participant type implements, so that one caller can drive the same flow for every
 * type. The flow searches the primary entity by name and checks whether extra configuration must
 * be asked for. It then builds participant data directly, from an ambiguity choice, or from a
 * follow-up answer. The two default methods derive display data for a resolved result from getType
 * and getTypeLabel, so an implementation overrides them only when it needs more.
 */
package kd.bos.workflow.aimodeling.function.impl.participant;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 参与者类型策略接口
 * 每种参与者类型实现此接口，封装该类型的搜索、追问检查、参与者数据构造逻辑
 */
public interface ParticipantTypeStrategy {

    /**
     * 类型标识
     */
    String getType();

    /**
     * 类型标签（用于消息输出）
     */
    String getTypeLabel();

    /**
     * 是否降级回引导模式
     */
    boolean shouldFallbackToGuide();

    /**
     * 搜索主维度实体
     */
    SearchResult searchPrimary(String name);

    /**
     * 检查是否需要追问及候选构建
     */
    AdditionalConfigResult checkAdditionalConfig(SearchResult primaryResult, ParticipantParam param, StrategyContext ctx);

    /**
     * 构建参与者数据
     */
    JSONObject buildParticipantData(SearchResult primaryResult, AdditionalConfigResult addResult, StrategyContext ctx);

    /**
     * 多结果消歧区块（返回 null 表示不支持）
     */
    Map<String, Object> buildAmbiguousSection(SearchResult primaryResult, ParticipantParam param, StrategyContext ctx);

    /**
     * 追问候选区块
     */
    Map<String, Object> buildFollowUpSection(AdditionalConfigResult addResult);

    /**
     * 从追问选择构建参与者数据
     */
    JSONObject buildParticipantDataFromFollowUp(JSONObject selectedItem, JSONObject followUpSelection);

    /**
     * 构建 resolvedItem 的 data（已解析的候选项）
     */
    default Map<String, Object> buildResolvedItemData(SearchResult primaryResult) {
        // Keys mirror a search item, tagged with the strategy's type; for example, type person
        // with the result's id, name and number.
        java.util.Map<String, Object> data = new java.util.LinkedHashMap<>(4);
        data.put("type", getType());
        data.put("id", primaryResult.getId());
        data.put("name", primaryResult.getName());
        data.put("number", primaryResult.getNumber());
        return data;
    }

    /**
     * 获取描述文本（用于已解析项 label）
     */
    default String buildDescription(SearchResult primaryResult, AdditionalConfigResult addResult) {
        // Example: a result named Lee under a strategy whose type label is Role gives "Lee(Role)".
        // addResult is not used by this default.
        return primaryResult.getName() + "(" + getTypeLabel() + ")";
    }
}
