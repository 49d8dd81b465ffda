/*
 * Resolves position participants. The primary search runs the bos_position prefix lookup, and no
 * additional configuration is ever required. Participant data is a position entry whose value is
 * the position id, with roleId 0. An ambiguous search becomes a multi-select list whose item data
 * carries type, id, name and number. A choice made there becomes data through
 * buildParticipantDataFromFollowUp, which reads that id. This type builds no follow-up section.
 */
package kd.bos.workflow.aimodeling.function.impl.participant;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 岗位参与者策略
 * 搜索岗位实体(bos_position)，不需要追问
 * value 为岗位实体的 ID
 */
public class PositionStrategy implements ParticipantTypeStrategy {

    private static final Log log = LogFactory.getLog(PositionStrategy.class);

    @Override
    public String getType() {
        return "position";
    }

    @Override
    public String getTypeLabel() {
        return ResManager.loadKDString("岗位", "PositionStrategy_1", "bos-wf-formplugin");
    }

    @Override
    public boolean shouldFallbackToGuide() {
        return false;
    }

    @Override
    public SearchResult searchPrimary(String name) {
        com.alibaba.fastjson.JSONArray results = ParticipantSearchHelper.searchPosition(name);
        // Zero matches give not found, one gives unique, and two or more give ambiguous with up to
        // 20 candidates.
        return ParticipantSearchHelper.toSearchResult(results);
    }

    @Override
    public AdditionalConfigResult checkAdditionalConfig(SearchResult primaryResult, ParticipantParam param, StrategyContext ctx) {
        // A position needs nothing beyond its id, so the check returns complete for every input.
        return AdditionalConfigResult.complete();
    }

    @Override
    public com.alibaba.fastjson.JSONObject buildParticipantData(SearchResult result, AdditionalConfigResult addResult, StrategyContext ctx) {
        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject(true);
        data.put("type", "position");
        data.put("property", "participant");
        // Takes the id of a resolved result, which is the bos_position id string copied during the
        // search.
        data.put("value", result.getId());
        data.put("roleId", 0);
        return data;
    }

    @Override
    public java.util.Map<String, Object> buildAmbiguousSection(SearchResult result, ParticipantParam param, StrategyContext ctx) {
        java.util.Map<String, Object> section = new java.util.LinkedHashMap<>(4);
        section.put("title", ResManager.loadKDString("找到多个匹配的岗位，请选择", "PositionStrategy_2", "bos-wf-formplugin"));
        // Lets several matching positions be selected from the list.
        section.put("selectMode", "multiple");

        java.util.List<java.util.Map<String, Object>> items = new java.util.ArrayList<>(8);
        com.alibaba.fastjson.JSONArray candidates = result.getCandidates();
        if (candidates != null) {
            for (int i = 0; i < candidates.size(); i++) {
                com.alibaba.fastjson.JSONObject candidate = candidates.getJSONObject(i);
                java.util.Map<String, Object> item = new java.util.LinkedHashMap<>(4);
                // The label adds the number, so positions with the same name can be told apart;
                // for example, name "Clerk" and number "P01" give "Clerk (P01)".
                item.put("label", candidate.getString("name") + " (" + candidate.getString("number") + ")");
                java.util.Map<String, Object> itemData = new java.util.LinkedHashMap<>(4);
                // Same keys as buildResolvedItemData, including the id key that
                // buildParticipantDataFromFollowUp reads from a selected item.
                itemData.put("type", "position");
                itemData.put("id", candidate.getString("id"));
                itemData.put("name", candidate.getString("name"));
                itemData.put("number", candidate.getString("number"));
                item.put("data", itemData);
                items.add(item);
            }
        }
        section.put("items", items);
        return section;
    }

    @Override
    public java.util.Map<String, Object> buildFollowUpSection(AdditionalConfigResult addResult) {
        // Null, since checkAdditionalConfig never asks for a follow-up for positions.
        return null;
    }

    @Override
    public com.alibaba.fastjson.JSONObject buildParticipantDataFromFollowUp(com.alibaba.fastjson.JSONObject selectedItem, com.alibaba.fastjson.JSONObject followUpSelection) {
        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject(true);
        data.put("type", "position");
        data.put("property", "participant");
        // Only the selected item's id is used, and followUpSelection is ignored. The output has
        // the same shape as buildParticipantData.
        data.put("value", selectedItem.getString("id"));
        data.put("roleId", 0);
        return data;
    }
}
