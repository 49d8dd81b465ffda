/*
 * Static helpers that run prefix keyword lookups against the user, role, position and organization
 * entities, and that scan a bill's metadata for organization fields. Each returns a JSONArray of
 * objects keyed id, name and number. The entity searches share one shape: the name or the number
 * starts with the keyword, an enable filter is added, rows are ordered by name, and at most
 * MAX_SEARCH_RESULTS rows come back. toSearchResult turns any of these arrays into a not-found,
 * unique or ambiguous SearchResult, which is how the strategy classes consume them. Exceptions
 * raised inside each search are logged and swallowed, so callers get an array, possibly empty,
 * instead of an exception.
 */
package kd.bos.workflow.aimodeling.function.impl.participant;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ParticipantSearchHelper {

    private static final Log log = LogFactory.getLog(ParticipantSearchHelper.class);
    /**
     * Row limit passed to all four entity queries, so one search yields at most 20 candidates, and
     * an ambiguous result offers at most 20 options.
     */
    private static final int MAX_SEARCH_RESULTS = 20;

    /**
     * Classifies by size: null or empty gives notFound, and exactly one element gives unique,
     * built from that element's id, name and number strings. Two or more elements keep the whole
     * array as ambiguous candidates; for example, a search matching 3 users yields ambiguous with
     * those 3 objects.
     */
    public static SearchResult toSearchResult(JSONArray results) {
        if (results == null || results.isEmpty()) {
            return SearchResult.notFound();
        }
        if (results.size() == 1) {
            JSONObject item = results.getJSONObject(0);
            return SearchResult.unique(item.getString("id"), item.getString("name"), item.getString("number"));
        }
        return SearchResult.ambiguous(results);
    }

    /**
     * Matches enabled bos_user rows whose name or number starts with the keyword. For example,
     * keyword "zh" becomes the pattern "zh%", which matches a name "zhang" or a number "zh001".
     * The keyword goes into the pattern unchanged.
     */
    public static JSONArray searchPerson(String keyword) {
        JSONArray result = new JSONArray();
        try {
            QFilter nameFilter = new QFilter("name", "like", keyword + "%");
            QFilter numberFilter = new QFilter("number", "like", keyword + "%");
            // The two prefix conditions are OR-ed into one filter, and the filter array passed to
            // the query combines it with the enable condition.
            QFilter keywordFilter = nameFilter.or(numberFilter);
            // Users are filtered with a boolean true, while the role, position and organization
            // searches compare enable with the string "1".
            QFilter enableFilter = new QFilter("enable", "=", true);
            // Only id, name and number are selected, sorted by name, and the query itself applies
            // the row cap.
            DynamicObjectCollection users = QueryServiceHelper.query("bos_user",
                    "id,name,number", new QFilter[]{keywordFilter, enableFilter},
                    "name", MAX_SEARCH_RESULTS);
            if (users != null) {
                for (DynamicObject user : users) {
                    // An ordered JSONObject keeps insertion order, so each item serializes as id,
                    // name, number.
                    JSONObject item = new JSONObject(true);
                    // The id is stored as a string, so toSearchResult and the strategies read it
                    // with getString whatever the column's numeric type.
                    item.put("id", String.valueOf(user.get("id")));
                    item.put("name", user.getString("name"));
                    item.put("number", user.getString("number"));
                    result.add(item);
                }
            }
        } catch (Exception e) {
            // On failure the keyword is logged, and whatever was collected so far, usually
            // nothing, is still returned, so a query error looks to callers like no match.
            log.error(ResManager.loadKDString("搜索人员异常, keyword={}", "ParticipantSearchHelper_2", "bos-wf-formplugin"), keyword, e);
        }
        return result;
    }

    /**
     * Same prefix search as searchPerson, run against wf_role, with enable compared to "1".
     */
    public static JSONArray searchRole(String keyword) {
        JSONArray result = new JSONArray();
        try {
            QFilter nameFilter = new QFilter("name", "like", keyword + "%");
            QFilter numberFilter = new QFilter("number", "like", keyword + "%");
            QFilter keywordFilter = nameFilter.or(numberFilter);
            QFilter enableFilter = new QFilter("enable", "=", "1");
            DynamicObjectCollection roles = QueryServiceHelper.query("wf_role",
                    "id,name,number", new QFilter[]{keywordFilter, enableFilter},
                    "name", MAX_SEARCH_RESULTS);
            if (roles != null) {
                for (DynamicObject role : roles) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", String.valueOf(role.get("id")));
                    item.put("name", role.getString("name"));
                    item.put("number", role.getString("number"));
                    result.add(item);
                }
            }
        } catch (Exception e) {
            log.error(ResManager.loadKDString("搜索角色异常, keyword={}", "ParticipantSearchHelper_3", "bos-wf-formplugin"), keyword, e);
        }
        return result;
    }

    /**
     * Same prefix search as searchRole, run against bos_position.
     */
    public static JSONArray searchPosition(String keyword) {
        JSONArray result = new JSONArray();
        try {
            QFilter nameFilter = new QFilter("name", "like", keyword + "%");
            QFilter numberFilter = new QFilter("number", "like", keyword + "%");
            QFilter keywordFilter = nameFilter.or(numberFilter);
            QFilter enableFilter = new QFilter("enable", "=", "1");
            DynamicObjectCollection positions = QueryServiceHelper.query("bos_position",
                    "id,name,number", new QFilter[]{keywordFilter, enableFilter},
                    "name", MAX_SEARCH_RESULTS);
            if (positions != null) {
                for (DynamicObject position : positions) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", String.valueOf(position.get("id")));
                    item.put("name", position.getString("name"));
                    item.put("number", position.getString("number"));
                    result.add(item);
                }
            }
        } catch (Exception e) {
            log.error(ResManager.loadKDString("搜索岗位异常, keyword={}", "ParticipantSearchHelper_4", "bos-wf-formplugin"), keyword, e);
        }
        return result;
    }

    /**
     * Unlike the other searches, this one accepts a null or empty keyword: the keyword condition
     * becomes an always-true filter, so the query returns the first 20 enabled organizations by
     * name.
     */
    public static JSONArray searchOrg(String keyword) {
        JSONArray result = new JSONArray();
        try {
            QFilter keywordFilter;
            if (keyword != null && !keyword.isEmpty()) {
                QFilter nameFilter = new QFilter("name", "like", keyword + "%");
                QFilter numberFilter = new QFilter("number", "like", keyword + "%");
                keywordFilter = nameFilter.or(numberFilter);
            } else {
                // A condition that matches every row, so the filter array has the same two-element
                // shape in both branches.
                keywordFilter = new QFilter("1", "=", "1");
            }
            QFilter enableFilter = new QFilter("enable", "=", "1");
            DynamicObjectCollection orgs = QueryServiceHelper.query("bos_org",
                    "id,name,number", new QFilter[]{keywordFilter, enableFilter},
                    "name", MAX_SEARCH_RESULTS);
            if (orgs != null) {
                for (DynamicObject org : orgs) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", String.valueOf(org.get("id")));
                    item.put("name", org.getString("name"));
                    item.put("number", org.getString("number"));
                    result.add(item);
                }
            }
        } catch (Exception e) {
            log.error(ResManager.loadKDString("搜索组织异常, keyword={}", "ParticipantSearchHelper_5", "bos-wf-formplugin"), keyword, e);
        }
        return result;
    }

    /**
     * Lists organization fields of a bill entity, not organization records: header fields first,
     * then the fields of each entry. In each item, id and number hold the field path and name
     * holds a readable label. A null or empty entraBill, or one without metadata, yields an empty
     * array.
     */
    public static JSONArray searchBillOrgFields(String entraBill, String keyword) {
        JSONArray result = new JSONArray();
        try {
            if (entraBill == null || entraBill.isEmpty()) {
                return result;
            }
            MainEntityType mainEntity = EntityMetadataCache.getDataEntityType(entraBill);
            if (mainEntity == null) {
                return result;
            }
            // Header fields get the localized bill label prefix and the value prefix ENTI_; for
            // example, a header field named org gets the path ENTI_org.
            collectOrgFields(mainEntity, ResManager.loadKDString("单据-", "ParticipantSearchHelper_1", "bos-wf-formplugin"), "ENTI_", result, keyword);
            // Only entries that are direct properties of the main entity are scanned, and
            // collectOrgFields does not descend into entries nested inside them.
            for (IDataEntityProperty prop : mainEntity.getProperties()) {
                if (prop instanceof EntryProp) {
                    DynamicObjectType entryType =
                            ((EntryProp) prop).getDynamicCollectionItemPropertyType();
                    String entryDisplayName = "";
                    // Only an EntryType supplies a display name; otherwise the label falls back to
                    // the entry's internal name.
                    if (entryType instanceof EntryType) {
                        entryDisplayName = ((EntryType) entryType).getDisplayName().getLocaleValue();
                    }
                    // Example: an entry named entryentity with display name Details labels its org
                    // field "Details-Org" and gives it the path ENTRY_entryentity.org.
                    String entryNamePrefix = (entryDisplayName.isEmpty() ? entryType.getName() : entryDisplayName) + "-";
                    String entryValuePrefix = "ENTRY_" + entryType.getName() + ".";
                    collectOrgFields(entryType, entryNamePrefix, entryValuePrefix, result, keyword);
                }
            }
        } catch (Exception e) {
            log.error(ResManager.loadKDString("搜索单据组织字段异常, entraBill={}, keyword={}", "ParticipantSearchHelper_6", "bos-wf-formplugin"), new Object[]{entraBill, keyword, e});
        }
        return result;
    }

    /**
     * Appends one item for each property that is an OrgProp, or a basedata field whose base entity
     * is bos_org; every other property is skipped. The keyword test is a case-sensitive substring
     * match on the prefixed label or the raw property name, not a prefix match as in the entity
     * searches. An empty keyword keeps every org field. Items accumulate in the caller's array, so
     * header and entry fields share one list in scan order.
     */
    private static void collectOrgFields(DynamicObjectType entityType, String namePrefix, String valuePrefix, JSONArray result, String keyword) {
        for (IDataEntityProperty prop : entityType.getProperties()) {
            boolean isOrgField = prop instanceof OrgProp;
            boolean isBasedataOrg = prop instanceof BasedataProp
                    && "bos_org".equals(((BasedataProp) prop).getBaseEntityId());
            if (isOrgField || isBasedataOrg) {
                String displayName = namePrefix + prop.getDisplayName().getLocaleValue();
                String fieldPath = valuePrefix + prop.getName();
                if (keyword != null && !keyword.isEmpty()) {
                    if (!displayName.contains(keyword) && !prop.getName().contains(keyword)) {
                        continue;
                    }
                }
                JSONObject item = new JSONObject(true);
                item.put("id", fieldPath);
                item.put("name", displayName);
                // number repeats the field path because these items are fields, not records with
                // their own codes, so reading id or number gives the same value.
                item.put("number", fieldPath);
                result.add(item);
            }
        }
    }
}
