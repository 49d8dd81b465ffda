/*
 * Strategy for the person_relation type that resolves nothing by itself. shouldFallbackToGuide
 * returns true, the primary search reports not found, and the additional-configuration check
 * reports complete. buildParticipantData, buildAmbiguousSection, buildFollowUpSection and
 * buildParticipantDataFromFollowUp return null. A caller must check the fallback flag or handle
 * null data, rather than treat this type like the searchable ones.
 */
package kd.bos.workflow.aimodeling.function.impl.participant;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 人员关系策略（预留，未实现）
 */
public class PersonRelationStrategy implements ParticipantTypeStrategy {

    private static final Log log = LogFactory.getLog(PersonRelationStrategy.class);

    @Override
    public String getType() {
        return "person_relation";
    }

    @Override
    public String getTypeLabel() {
        return ResManager.loadKDString("人员关系", "PersonRelationStrategy_1", "bos-wf-formplugin");
    }

    @Override
    public boolean shouldFallbackToGuide() {
        return true;
    }

    @Override
    public SearchResult searchPrimary(String name) {
        // No lookup runs, so the name argument is ignored.
        return SearchResult.notFound();
    }

    @Override
    public AdditionalConfigResult checkAdditionalConfig(SearchResult primaryResult, ParticipantParam param, StrategyContext ctx) {
        return AdditionalConfigResult.complete();
    }

    @Override
    public com.alibaba.fastjson.JSONObject buildParticipantData(SearchResult primaryResult, AdditionalConfigResult addResult, StrategyContext ctx) {
        return null;
    }

    @Override
    public java.util.Map<String, Object> buildAmbiguousSection(SearchResult primaryResult, ParticipantParam param, StrategyContext ctx) {
        return null;
    }

    @Override
    public java.util.Map<String, Object> buildFollowUpSection(AdditionalConfigResult addResult) {
        return null;
    }

    @Override
    public com.alibaba.fastjson.JSONObject buildParticipantDataFromFollowUp(com.alibaba.fastjson.JSONObject selectedItem, com.alibaba.fastjson.JSONObject followUpSelection) {
        return null;
    }
}
