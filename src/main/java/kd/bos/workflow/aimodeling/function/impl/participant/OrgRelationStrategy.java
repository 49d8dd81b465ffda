/*
 * Implements the participant strategy for an organization combined with a relation to it: manager,
 * direct employees or all employees. searchPrimary looks up organizations by name;
 * checkAdditionalConfig then always returns a complete result holding the resolved relation and
 * its label, which buildParticipantData and buildDescription read back from the result passed to
 * them. When several organizations match, buildAmbiguousSection lists them with the relation
 * already attached to each item, and buildParticipantDataFromFollowUp turns such an item into the
 * same participant JSON. Relation values matching none of the three options fall back to manager
 * when resolved, but getRelationLabel returns an unknown value as its own label.
 */
package kd.bos.workflow.aimodeling.function.impl.participant;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 组织关系策略实现。
 * <p>
 * 关系类型取自参数中的 relation，未提供或无法识别时默认为负责人。
 * 返回完整的组织关系数据，value 由组织名称 + 关系类型自动生成。
 * </p>
 */
public class OrgRelationStrategy implements ParticipantTypeStrategy {

    private static final Log log = LogFactory.getLog(OrgRelationStrategy.class);

    /**
     * Same string that getType returns and that buildFollowUpSection writes as each item's
     * followUpType.
     */
    public static final String FOLLOW_UP_TYPE = "org_relation";

    /**
     * 关系选项列表 [value, label]。
     * label 在静态初始化块中加载多语言文本。
     */
    private static final String[][] RELATION_OPTIONS = new String[3][2];

    static {
        // The labels are loaded once when the class initializes, so these arrays keep the text
        // returned at that moment; column 0 is the value every lookup in this class compares
        // against.
        RELATION_OPTIONS[0] = new String[]{"manager", null};
        RELATION_OPTIONS[1] = new String[]{"direct", null};
        RELATION_OPTIONS[2] = new String[]{"all", null};
        RELATION_OPTIONS[0][1] = ResManager.loadKDString("负责人", "OrgRelationStrategy_1", "bos-wf-formplugin", new Object[0]);
        RELATION_OPTIONS[1][1] = ResManager.loadKDString("直属员工", "OrgRelationStrategy_2", "bos-wf-formplugin", new Object[0]);
        RELATION_OPTIONS[2][1] = ResManager.loadKDString("全部员工", "OrgRelationStrategy_3", "bos-wf-formplugin", new Object[0]);
    }

    @Override
    public String getType() {
        return "org_relation";
    }

    @Override
    public String getTypeLabel() {
        return ResManager.loadKDString("组织关系", "OrgRelationStrategy_4", "bos-wf-formplugin", new Object[0]);
    }

    @Override
    public boolean shouldFallbackToGuide() {
        return false;
    }

    @Override
    public SearchResult searchPrimary(String name) {
        return ParticipantSearchHelper.toSearchResult(ParticipantSearchHelper.searchOrg(name));
    }

    /**
     * 关系类型解析。
     * <p>
     * 从 param 的 relation 字段匹配 RELATION_OPTIONS，未提供或无法识别时默认为负责人，
     * 始终返回携带 relation 与 relationLabel 的完成状态结果。
     * </p>
     */
    @Override
    public AdditionalConfigResult checkAdditionalConfig(SearchResult primaryResult,
                                                         ParticipantParam param,
                                                         StrategyContext ctx) {
        // A null relation is turned into an empty string so the lookup is skipped and the manager
        // defaults below stand.
        String relation = param.getRelation() != null ? param.getRelation() : "";
        // An unrecognized value such as boss also ends up with these defaults, because the loop
        // finds no match and leaves them untouched.
        String resolvedRelation = "manager";
        String resolvedLabel = ResManager.loadKDString("负责人", "OrgRelationStrategy_1", "bos-wf-formplugin", new Object[0]);
        if (!relation.isEmpty()) {
            // 查 RELATION_OPTIONS 获得 label
            for (String[] opt : RELATION_OPTIONS) {
                // Exact, case-sensitive comparison: direct matches, Direct does not and falls back
                // to manager.
                if (opt[0].equals(relation)) {
                    resolvedRelation = opt[0];
                    resolvedLabel = opt[1];
                    break;
                }
            }
        }

        // JSONObject(true) keeps insertion order; buildParticipantData reads relation and
        // relationLabel back by these exact keys.
        JSONObject resolvedData = new JSONObject(true);
        resolvedData.put("relation", resolvedRelation);
        resolvedData.put("relationLabel", resolvedLabel);
        return AdditionalConfigResult.complete(resolvedData);
    }

    /**
     * 构建 org relation 类型的参与人数据。
     * <p>
     * value 从组织名称 + 关系标签自动生成，格式为 "{orgName}的{relationLabel}"。
     * </p>
     */
    @Override
    public JSONObject buildParticipantData(SearchResult result,
                                            AdditionalConfigResult addResult,
                                            StrategyContext ctx) {
        JSONObject resolved = addResult.getResolvedData();
        // With no resolved data both values come out empty, since relation is empty and
        // getRelationLabel("") finds no option and returns its input.
        String relation = resolved != null ? resolved.getString("relation") : "";
        String relationLabel = resolved != null ? resolved.getString("relationLabel") : getRelationLabel(relation);

        JSONObject data = new JSONObject(true);
        data.put("type", "relation");
        data.put("relationType", "org");
        data.put("property", "participant");
        // referenceOrg holds a JSON string rather than a nested object, and the organization name
        // is repeated in referenceOrgShowValue.
        data.put("referenceOrg", buildReferenceOrgJson(result.getId(), result.getName()));
        data.put("referenceOrgShowValue", result.getName());
        data.put("orgRelation", relation);
        // For an organization named Sales with relation manager, the localized pattern puts Sales
        // first and the manager label second, giving Sales的负责人.
        data.put("value", String.format(ResManager.loadKDString("%1$s的%2$s", "OrgRelationStrategy_5", "bos-wf-formplugin", new Object[0]), result.getName(), relationLabel));
        data.put("roleId", 0);
        return data;
    }

    @Override
    public Map<String, Object> buildAmbiguousSection(SearchResult result,
                                                      ParticipantParam param,
                                                      StrategyContext ctx) {
        Map<String, Object> section = new LinkedHashMap<>(4);
        section.put("title", ResManager.loadKDString("找到多个匹配的组织，请选择", "OrgRelationStrategy_6", "bos-wf-formplugin", new Object[0]));
        // Multiple selection, so several organizations can be picked, each item carrying its own
        // copy of the relation.
        section.put("selectMode", "multiple");

        List<Map<String, Object>> items = new ArrayList<>(8);
        JSONArray candidates = result.getCandidates();
        if (candidates != null) {
            for (int i = 0; i < candidates.size(); i++) {
                JSONObject c = candidates.getJSONObject(i);
                Map<String, Object> item = new LinkedHashMap<>(4);
                // Label is name then number in parentheses, e.g. Sales (S01); a missing field
                // prints as null through string concatenation.
                item.put("label", c.getString("name") + " (" + c.getString("number") + ")");

                Map<String, Object> itemData = new LinkedHashMap<>(4);
                // These keys, plus relation and relationLabel added below, are the ones
                // buildParticipantDataFromFollowUp reads from its selectedItem.
                itemData.put("type", "org_relation");
                itemData.put("id", c.getString("id"));
                itemData.put("name", c.getString("name"));
                itemData.put("number", c.getString("number"));
                // 携带关系信息——优先使用 param 中的 relation，默认 manager
                String relation = param.getRelation();
                // Resolved by the same rules as checkAdditionalConfig, so every item in the
                // section gets the same relation and label.
                String resolvedRelation = "manager";
                String resolvedLabel = ResManager.loadKDString("负责人", "OrgRelationStrategy_1", "bos-wf-formplugin", new Object[0]);
                if (relation != null && !relation.isEmpty()) {
                    for (String[] opt : RELATION_OPTIONS) {
                        if (opt[0].equals(relation)) {
                            resolvedRelation = opt[0];
                            resolvedLabel = opt[1];
                            break;
                        }
                    }
                }
                itemData.put("relation", resolvedRelation);
                itemData.put("relationLabel", resolvedLabel);
                item.put("data", itemData);
                items.add(item);
            }
        }
        section.put("items", items);
        return section;
    }

    @Override
    public Map<String, Object> buildFollowUpSection(AdditionalConfigResult addResult) {
        Map<String, Object> section = new LinkedHashMap<>(4);
        section.put("title", ResManager.loadKDString("请选择组织的关系", "OrgRelationStrategy_7", "bos-wf-formplugin", new Object[0]));
        // Single selection; each candidate's value and label keys become relation and
        // relationLabel, and a missing key yields null.
        section.put("selectMode", "single");

        List<Map<String, Object>> items = new ArrayList<>(8);
        JSONArray candidates = addResult.getCandidates();
        if (candidates != null) {
            for (int i = 0; i < candidates.size(); i++) {
                JSONObject c = candidates.getJSONObject(i);
                Map<String, Object> item = new LinkedHashMap<>(4);
                item.put("label", c.getString("label")); // section item label = 关系类型名称（如"负责人"），非组织名

                Map<String, Object> itemData = new LinkedHashMap<>(4);
                itemData.put("followUpType", "org_relation");
                itemData.put("relation", c.getString("value"));
                itemData.put("relationLabel", c.getString("label"));
                item.put("data", itemData);
                items.add(item);
            }
        }
        section.put("items", items);
        return section;
    }

    @Override
    public JSONObject buildParticipantDataFromFollowUp(JSONObject selectedItem, JSONObject followUpSelection) {
        // Both id and name are required; without either the method returns null instead of
        // participant data.
        String orgId = selectedItem.getString("id");
        String orgName = selectedItem.getString("name");
        if (orgId == null || orgName == null) {
            return null;
        }

        String relation = selectedItem.getString("relation");
        String relationLabel = selectedItem.getString("relationLabel");
        // A missing relation resets both relation and label to manager, discarding any label that
        // came without it.
        if (relation == null || relation.isEmpty()) {
            relation = "manager";
            relationLabel = ResManager.loadKDString("负责人", "OrgRelationStrategy_1", "bos-wf-formplugin", new Object[0]);
        }
        // A relation without a label gets one by lookup, e.g. direct gives the direct-employees
        // label; an unknown relation becomes its own label.
        if (relationLabel == null || relationLabel.isEmpty()) {
            relationLabel = getRelationLabel(relation);
        }

        JSONObject data = new JSONObject(true);
        data.put("type", "relation");
        data.put("relationType", "org");
        data.put("property", "participant");
        data.put("referenceOrg", buildReferenceOrgJson(orgId, orgName));
        data.put("referenceOrgShowValue", orgName);
        data.put("orgRelation", relation);
        data.put("value", String.format(ResManager.loadKDString("%1$s的%2$s", "OrgRelationStrategy_5", "bos-wf-formplugin", new Object[0]), orgName, relationLabel));
        data.put("roleId", 0);
        return data;
    }

    @Override
    public String buildDescription(SearchResult primaryResult, AdditionalConfigResult addResult) {
        JSONObject resolved = addResult.getResolvedData();
        String relation = resolved != null ? resolved.getString("relation") : "";
        // Unlike buildParticipantData, the stored relationLabel is not used: the label is looked
        // up again from relation, and with no resolved data both are empty.
        String relationLabel = getRelationLabel(relation);
        return String.format(ResManager.loadKDString("%1$s的%2$s(组织关系)", "OrgRelationStrategy_8", "bos-wf-formplugin", new Object[0]), primaryResult.getName(), relationLabel);
    }

    // ==================== 内部辅助方法 ====================

    /**
     * 构建 referenceOrg JSON 字符串。
     *
     * @param orgId   组织ID
     * @param orgName 组织名称
     * @return referenceOrg JSON 字符串
     */
    private String buildReferenceOrgJson(String orgId, String orgName) {
        JSONObject obj = new JSONObject(true);
        obj.put("entityNumber", "bos_org");
        obj.put("parseInfo", orgId);
        obj.put("selectType", "1");
        obj.put("showName", orgName);
        // Returned as serialized text with keys in the order written, which is why callers store
        // it as a string field.
        return obj.toJSONString();
    }

    /**
     * 查 RELATION_OPTIONS 获取 label。
     *
     * @param relation 关系类型值，如 "manager"、"direct"、"all"
     * @return 关系显示标签
     */
    private String getRelationLabel(String relation) {
        // Linear scan over the three options; a null argument never matches because equals is
        // called on the option value.
        for (String[] opt : RELATION_OPTIONS) {
            if (opt[0].equals(relation)) {
                return opt[1];
            }
        }
        // Unmatched input is returned unchanged and null becomes an empty string.
        return relation != null ? relation : "";
    }
}
