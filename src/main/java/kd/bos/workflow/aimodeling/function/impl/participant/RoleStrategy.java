/*
 * Turns a role named in a request into workflow participant data, working out which organization
 * the role is scoped to. searchPrimary finds the role, then checkAdditionalConfig either fixes the
 * organization or returns a selection list or form request. The build methods then turn the role
 * and the organization choice into participant JSON, selection sections and a description.
 * checkAdditionalConfig has to run before buildParticipantData and buildDescription, because both
 * read its resolved data. The keys written by buildFollowUpSection are the ones
 * buildParticipantDataFromFollowUp reads back.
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

public class RoleStrategy implements ParticipantTypeStrategy {

    private static final Log log = LogFactory.getLog(RoleStrategy.class);

    /**
     * Follow-up tags passed to AdditionalConfigResult; buildFollowUpSection compares against
     * FOLLOW_UP_TYPE_BILL to choose between bill-field keys and organization keys for each item.
     */
    public static final String FOLLOW_UP_TYPE = "role_org";
    public static final String FOLLOW_UP_TYPE_BILL = "role_org_bill";
    public static final String FOLLOW_UP_TYPE_FORM = "role_org_form";

    @Override
    public String getType() {
        return "role";
    }

    @Override
    public String getTypeLabel() {
        return ResManager.loadKDString("角色", "RoleStrategy_1", "bos-wf-formplugin");
    }

    @Override
    public boolean shouldFallbackToGuide() {
        return false;
    }

    @Override
    public SearchResult searchPrimary(String name) {
        return ParticipantSearchHelper.toSearchResult(
                ParticipantSearchHelper.searchRole(name));
    }

    /**
     * Runs four steps in priority order, and the first one that applies returns. A unique
     * candidate is resolved at once, a search with no hits is repeated with an empty keyword, and
     * several hits are offered for selection as they are.
     */
    @Override
    public AdditionalConfigResult checkAdditionalConfig(SearchResult primaryResult,
                                                         ParticipantParam param,
                                                         StrategyContext ctx) {
        // Null values become empty strings so the equals and isEmpty checks below cannot throw; a
        // null org therefore skips Steps 1 and 2.
        String valueType = param.getValueType() != null ? param.getValueType() : "";
        String orgKeyword = param.getOrg() != null ? param.getOrg() : "";

        // Step 1: 角色 + billField + org → 单据字段模式
        if ("billField".equals(valueType) && !orgKeyword.isEmpty() && ctx.hasEntraBill()) {
            JSONArray candidates = ParticipantSearchHelper.searchBillOrgFields(
                    ctx.getEntraBill(), orgKeyword);
            // Exactly one matching bill field is stored with selectType "2"; zero matches
            // re-search with an empty keyword, and two or more, say three fields, go back
            // unchanged as a selection list.
            if (candidates.size() == 1) {
                JSONObject field = candidates.getJSONObject(0);
                JSONObject resolvedData = new JSONObject(true);
                resolvedData.put("businessOrgField", buildBusinessOrgFieldJson(
                        field.getString("id"), field.getString("name"), "2"));
                // showName is what buildDescription later reads to append the organization to the
                // role text.
                resolvedData.put("showName", field.getString("name"));
                return AdditionalConfigResult.complete(resolvedData);
            } else if (candidates.isEmpty()) {
                candidates = ParticipantSearchHelper.searchBillOrgFields(ctx.getEntraBill(), "");
            }
            return AdditionalConfigResult.needSelection(FOLLOW_UP_TYPE_BILL,
                    candidates, ResManager.loadKDString("请选择单据组织字段", "RoleStrategy_2", "bos-wf-formplugin"));
        }

        // Step 2: 角色 + org → 组织选择
        if (!orgKeyword.isEmpty()) {
            JSONArray orgCandidates = ParticipantSearchHelper.searchOrg(orgKeyword);
            // Same pattern as Step 1, but an organization found directly is stored with selectType
            // "1" instead of "2".
            if (orgCandidates.size() == 1) {
                JSONObject orgItem = orgCandidates.getJSONObject(0);
                JSONObject resolvedData = new JSONObject(true);
                resolvedData.put("businessOrgField", buildBusinessOrgFieldJson(
                        orgItem.getString("id"), orgItem.getString("name"), "1"));
                resolvedData.put("showName", orgItem.getString("name"));
                return AdditionalConfigResult.complete(resolvedData);
            } else if (orgCandidates.isEmpty()) {
                orgCandidates = ParticipantSearchHelper.searchOrg("");
            }
            return AdditionalConfigResult.needSelection(FOLLOW_UP_TYPE, orgCandidates,
                    ResManager.loadKDString("请选择所属组织", "RoleStrategy_3", "bos-wf-formplugin"));
        }

        // Step 3: 角色 + 无org + 有entraBill → form
        if (ctx.hasEntraBill()) {
            String prefix = primaryResult.getName() != null
                    ? String.format(ResManager.loadKDString("角色\"%s\"", "RoleStrategy_4", "bos-wf-formplugin"),
                    primaryResult.getName()) : ResManager.loadKDString("角色", "RoleStrategy_1", "bos-wf-formplugin");
            return AdditionalConfigResult.needForm(FOLLOW_UP_TYPE_FORM,
                    String.format(ResManager.loadKDString("%s需要设置所属组织，请点击下方按钮选择", "RoleStrategy_5", "bos-wf-formplugin"), prefix));
        }

        // Step 4: 角色 + 无org + 无entraBill → org
        JSONArray orgCandidates = ParticipantSearchHelper.searchOrg("");
        return AdditionalConfigResult.needSelection(FOLLOW_UP_TYPE, orgCandidates,
                ResManager.loadKDString("请选择所属组织", "RoleStrategy_3", "bos-wf-formplugin"));
    }

    /**
     * Uses the role's number as value and its id as roleId; Long.parseLong throws
     * NumberFormatException if the id is not numeric. The organization setting is added only when
     * the resolved data carries businessOrgField.
     */
    @Override
    public JSONObject buildParticipantData(SearchResult result, AdditionalConfigResult additionalConfigResult,
                                            StrategyContext ctx) {
        JSONObject data = new JSONObject(true);
        data.put("type", "role");
        data.put("property", "participant");
        data.put("value", result.getNumber());
        data.put("roleId", Long.valueOf(Long.parseLong(result.getId())));

        JSONObject resolved = additionalConfigResult.getResolvedData();
        if (resolved != null && resolved.containsKey("businessOrgField")) {
            // The stored value is the JSON text made by buildBusinessOrgFieldJson, so getString
            // copies it through as a string.
            data.put("businessOrgField", resolved.getString("businessOrgField"));
        }
        return data;
    }

    /**
     * Builds a multiple-select list from the candidates, labelling each one "name (number)", for
     * example "Approver (R001)"; null candidates give an empty items list rather than no key.
     */
    @Override
    public Map<String, Object> buildAmbiguousSection(SearchResult result, ParticipantParam param,
                                                      StrategyContext ctx) {
        Map<String, Object> section = new LinkedHashMap<>(4);
        section.put("title", ResManager.loadKDString("找到多个匹配的角色，请选择", "RoleStrategy_6", "bos-wf-formplugin"));
        section.put("selectMode", "multiple");
        List<Map<String, Object>> items = new ArrayList<>(8);
        JSONArray candidates = result.getCandidates();
        if (candidates != null) {
            for (int i = 0; i < candidates.size(); i++) {
                JSONObject candidate = candidates.getJSONObject(i);
                Map<String, Object> item = new LinkedHashMap<>(4);
                item.put("label", candidate.getString("name") + " (" + candidate.getString("number") + ")");
                Map<String, Object> itemData = new LinkedHashMap<>(4);
                itemData.put("type", "role");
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
    public Map<String, Object> buildFollowUpSection(AdditionalConfigResult additionalConfigResult) {
        Map<String, Object> section = new LinkedHashMap<>(4);
        section.put("selectMode", "single");

        // This one flag sets both the title and the keys written into each item's data, so it must
        // stay in step with the check in buildParticipantDataFromFollowUp.
        boolean isBillField = FOLLOW_UP_TYPE_BILL.equals(additionalConfigResult.getFollowUpType());

        if (isBillField) {
            section.put("title", ResManager.loadKDString("请选择角色的单据组织字段", "RoleStrategy_7", "bos-wf-formplugin"));
        } else {
            section.put("title", ResManager.loadKDString("请选择角色的所属组织", "RoleStrategy_8", "bos-wf-formplugin"));
        }

        List<Map<String, Object>> items = new ArrayList<>(8);
        JSONArray candidates = additionalConfigResult.getCandidates();
        if (candidates != null) {
            for (int i = 0; i < candidates.size(); i++) {
                JSONObject candidate = candidates.getJSONObject(i);
                Map<String, Object> item = new LinkedHashMap<>(4);
                item.put("label", candidate.getString("name"));
                Map<String, Object> itemData = new LinkedHashMap<>(4);
                itemData.put("followUpType", additionalConfigResult.getFollowUpType());
                // fieldPath/fieldName and orgId/orgName are the keys
                // buildParticipantDataFromFollowUp looks for; renaming them here drops the
                // organization from the result.
                if (isBillField) {
                    itemData.put("fieldPath", candidate.getString("id"));
                    itemData.put("fieldName", candidate.getString("name"));
                } else {
                    itemData.put("orgId", candidate.getString("id"));
                    itemData.put("orgName", candidate.getString("name"));
                }
                item.put("data", itemData);
                items.add(item);
            }
        }
        section.put("items", items);
        return section;
    }

    /**
     * Reads number and id from the selected role and parses the id as a long. fieldPath is checked
     * before orgId, so a selection holding both is treated as a bill field. A null selection, or
     * one with neither key, yields a role with no organization.
     */
    @Override
    public JSONObject buildParticipantDataFromFollowUp(JSONObject selectedItem,
                                                        JSONObject followUpSelection) {
        JSONObject data = new JSONObject(true);
        data.put("type", "role");
        data.put("property", "participant");
        data.put("value", selectedItem.getString("number"));
        data.put("roleId", Long.valueOf(Long.parseLong(selectedItem.getString("id"))));

        if (followUpSelection != null) {
            if (followUpSelection.containsKey("fieldPath")) {
                data.put("businessOrgField", buildBusinessOrgFieldJson(
                        followUpSelection.getString("fieldPath"),
                        followUpSelection.getString("fieldName"), "2"));
            } else if (followUpSelection.containsKey("orgId")) {
                data.put("businessOrgField", buildBusinessOrgFieldJson(
                        followUpSelection.getString("orgId"),
                        followUpSelection.getString("orgName"), "1"));
            }
        }
        return data;
    }

    @Override
    public String buildDescription(SearchResult primaryResult, AdditionalConfigResult additionalConfigResult) {
        // When resolved data has a non-empty showName, the role name and organization fill the two
        // positional slots, for example role "Finance" with organization "HQ"; otherwise only the
        // role name is formatted.
        if (additionalConfigResult.getResolvedData() != null) {
            String orgName = additionalConfigResult.getResolvedData().getString("showName");
            if (orgName != null && !orgName.isEmpty()) {
                return String.format(ResManager.loadKDString("%1$s(角色，参照组织：%2$s)", "RoleStrategy_9", "bos-wf-formplugin"),
                        primaryResult.getName(), orgName);
            }
        }
        return String.format(ResManager.loadKDString("%s(角色)", "RoleStrategy_10", "bos-wf-formplugin"), primaryResult.getName());
    }

    /**
     * Produces the businessOrgField value as a JSON string, not an object, always with entity
     * bos_org; the ordered JSONObject keeps the keys in insertion order in the output text.
     */
    private String buildBusinessOrgFieldJson(String parseInfo, String showName, String selectType) {
        JSONObject obj = new JSONObject(true);
        obj.put("entityNumber", "bos_org");
        obj.put("parseInfo", parseInfo);
        obj.put("selectType", selectType);
        obj.put("showName", showName);
        return obj.toJSONString();
    }
}
