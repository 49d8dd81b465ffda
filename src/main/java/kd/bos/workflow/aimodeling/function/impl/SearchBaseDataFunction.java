/*
 * Resolves base-data records of four kinds (person, role, position, org) to id, name and number
 * for a function-calling tool. execute reads keyword, dataType and id from the JSON arguments,
 * validates them, then sends the request either to an exact lookup by id or to a prefix search by
 * keyword for the chosen type. Each lookup maps the type to one entity, queries id, name and
 * number through QueryServiceHelper, and copies every row into a JSONArray of insertion-ordered
 * objects. Query failures inside those lookups are logged and turned into an empty array, so the
 * caller sees zero hits rather than an error. buildSearchResult wraps the array with the query
 * key, the type, the count and a suggestion picked by how many rows came back.
 */
package kd.bos.workflow.aimodeling.function.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.action.util.LLMFunctionSchemaUtils;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;
import kd.bos.workflow.aimodeling.function.AbstractFunction;
import kd.bos.workflow.aimodeling.function.ExecutionContext;
import kd.bos.workflow.aimodeling.function.FunctionResult;

/**
 * 查询基础数据
 * <p>
 * 根据ID(精确)或名称关键词(模糊)查询基础数据（人员/角色/岗位/组织），
 * 返回名称和编号列表：
 * <ul>
 *   <li>使用id精确查询时，根据单个ID获取名称和编号</li>
 *   <li>使用keyword模糊查询时，根据名称关键词搜索候选列表</li>
 * </ul>
 * 支持的数据类型：人员(person)、角色(role)、岗位(position)、组织(org)
 */
public class SearchBaseDataFunction extends AbstractFunction {

    /**
     * Used only by the lookup methods, to record query failures that they swallow and return as
     * empty results.
     */
    private static final Log log = LogFactory.getLog(SearchBaseDataFunction.class);

    /**
     * 最大返回结果数量
     */
    private static final int MAX_RESULTS = 20;

    /**
     * No instance of this class is created in the shown code; getParametersSchema reads it to
     * build the advertised parameters, with the annotations supplying the required flags and
     * description keys.
     */
    public static class Params{
        /**
         * Optional because id can be given instead; execute still demands at least one of the two.
         */
        @FunctionParameter(required = false)
        @FunctionParameterDescription(FunctionEnum.SearchBaseDataFunction_keyword)
        private String keyword;

        /**
         * Marked required in the schema, and execute also rejects a null or whitespace-only value
         * on its own.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SearchBaseDataFunction_dataType)
        private String dataType;

        /**
         * Passed as a string but must parse as a long in queryById, otherwise the lookup yields no
         * rows.
         */
        @FunctionParameter(required = false)
        @FunctionParameterDescription(FunctionEnum.SearchBaseDataFunction_id)
        private String id;
    }

    @Override
    public String getName() {
        return "searchBaseData";
    }

    @Override
    public String getDescription() {
        // The description tells the model that id takes precedence over keyword, which matches the
        // branch order in execute; the text is loaded by resource key, so a change must go through
        // that key.
        return ResManager.loadKDString("根据ID或名称关键词查询基础数据（人员/角色/岗位/组织等）的名称和编号。" +
                "本工具仅用于查询节点属性时解析其中的基础资料ID——当 queryNodesPropValue 返回的属性值中包含无法识别的数字ID时，" +
                "调用本工具传入 id 和 dataType 查询该ID对应的 name 和 number。也可通过 keyword 按名称模糊搜索。" +
                "id 和 keyword 二选一，优先使用 id。查询结果可能有0条、1条或多条：" +
                "0条时告知用户未找到；1条时直接使用；多条时调用requestUser让用户选择。"
                ,"SearchBaseDataFunction_1", "bos-wf-formplugin");
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        // The schema is derived from Params, so its fields and annotations define the parameters
        // the caller sees.
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(SearchBaseDataFunction.Params.class);
    }

    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        // Missing keys become null, and non-string values become their text form, for example a
        // numeric id 123 becomes "123".
        JsonNode args = parseArguments(arguments);
        String keyword = args.has("keyword") ? args.get("keyword").asText() : null;
        String dataType = args.has("dataType") ? args.get("dataType").asText() : null;
        String id = args.has("id") ? args.get("id").asText() : null;

        // 校验必填参数
        if (dataType == null || dataType.trim().isEmpty()) {
            // Blank also covers whitespace only, so a dataType of "  " fails here before any
            // query.
            return FunctionResult.fail(ResManager.loadKDString("数据类型不能为空，可选值：person、role、position、org"
                    ,"SearchBaseDataFunction_3", "bos-wf-formplugin"));
        }

        // id和keyword至少提供一个
        boolean hasId = id != null && !id.trim().isEmpty();
        boolean hasKeyword = keyword != null && !keyword.trim().isEmpty();
        // Fails only when both are blank. If both are given, id wins below and keyword is ignored.
        if (!hasId && !hasKeyword) {
            return FunctionResult.fail(ResManager.loadKDString("id和keyword至少提供一个：id用于按ID精确查询，keyword用于按名称模糊搜索"
                    ,"SearchBaseDataFunction_9", "bos-wf-formplugin"));
        }

        try {
            JSONArray results;
            // id优先精确查询
            if (hasId) {
                // dataType is lowercased, so "Person" and "PERSON" both match. queryById has its
                // own type mapping, and an unknown type there returns an empty array, reported as
                // zero results, not the failure the keyword branch returns.
                results = queryById(id, dataType.toLowerCase());
            } else {
                switch (dataType.toLowerCase()) {
                    case "person":
                        results = searchPerson(keyword);
                        break;
                    case "role":
                        results = searchRole(keyword);
                        break;
                    case "position":
                        results = searchPosition(keyword);
                        break;
                    case "org":
                        results = searchOrg(keyword);
                        break;
                    default:
                        // Reached only on the keyword path; the message echoes the dataType as the
                        // caller sent it, before lowercasing.
                        return FunctionResult.fail(String.format(ResManager.loadKDString("不支持的数据类型: %s，可选值：person、role、position、org"
                                ,"SearchBaseDataFunction_4", "bos-wf-formplugin"), dataType));
                }
            }

            // 构建返回结果，包含查询key
            return buildSearchResult(results, dataType, hasId ? id : keyword);
        } catch (Exception e) {
            // The lookup methods catch their own query errors, so an exception here comes from
            // outside those try blocks, such as while building the response.
            return FunctionResult.fail(String.format(ResManager.loadKDString("搜索基础数据异常: %s"
                    ,"SearchBaseDataFunction_5", "bos-wf-formplugin"), e.getMessage()));
        }
    }

    /**
     * 构建搜索结果
     *
     * @param results  查询结果列表
     * @param dataType 数据类型
     * @param queryKey 查询key（关键词/ID）
     * @return 搜索结果
     */
    private FunctionResult buildSearchResult(JSONArray results, String dataType, String queryKey) {
        // Passing true keeps fastjson's key insertion order, so the output reads queryKey,
        // dataType, total, results, suggestion.
        JSONObject response = new JSONObject(true);
        response.put("queryKey", queryKey);
        response.put("dataType", dataType);
        // total is the returned row count: at most 1 for an id lookup and at most MAX_RESULTS (20)
        // for a keyword search, not the full number of matches in the data.
        response.put("total", results.size());
        response.put("results", results);

        // The suggestion depends on the count: 0 gives a not-found hint, 1 says to use the result
        // directly, and 2 or more asks the caller to have the user choose via requestUser.
        if (results.isEmpty()) {
            response.put("suggestion", ResManager.loadKDString("未找到匹配的结果，请确认ID或名称是否正确，或尝试使用其他关键词搜索"
                    ,"SearchBaseDataFunction_6", "bos-wf-formplugin"));
        } else if (results.size() == 1) {
            response.put("suggestion", ResManager.loadKDString("找到唯一匹配项，可直接使用该结果的ID"
                    ,"SearchBaseDataFunction_7", "bos-wf-formplugin"));
        } else {
            response.put("suggestion", ResManager.loadKDString("找到多个匹配项，请调用requestUser将候选列表展示给用户，让用户选择具体是哪一个"
                    ,"SearchBaseDataFunction_8", "bos-wf-formplugin"));
        }

        // Zero hits still produce a success result; only validation errors and uncaught exceptions
        // in execute produce a failure.
        return FunctionResult.success(response.toJSONString());
    }

    /**
     * 根据ID精确查询基础数据
     *
     * @param id       数据ID（数字字符串）
     * @param dataType 数据类型
     * @return 查询结果列表（id精确查询预期0或1条）
     */
    private JSONArray queryById(String id, String dataType) {
        String entityName;
        switch (dataType) {
            case "person":
                entityName = "bos_user";
                break;
            case "role":
                entityName = "wf_role";
                break;
            case "position":
                entityName = "bos_position";
                break;
            case "org":
                entityName = "bos_org";
                break;
            default:
                // An unknown type returns here before any query runs, and buildSearchResult then
                // reports total 0.
                return new JSONArray();
        }

        JSONArray resultArray = new JSONArray();
        try {
            // Long.valueOf throws NumberFormatException for text such as "12a", which the first
            // catch below handles.
            QFilter idFilter = new QFilter("id", "=", Long.valueOf(id));

            // No ordering and a limit of 1, so at most one row comes back even if the filter
            // matched more.
            DynamicObjectCollection records = QueryServiceHelper.query(
                    entityName,
                    "id,name,number",
                    new QFilter[]{idFilter},
                    null,
                    1);

            if (records != null) {
                for (DynamicObject record : records) {
                    JSONObject item = new JSONObject(true);
                    // The id is written as a string, the same form in which callers pass ids in.
                    item.put("id", String.valueOf(record.get("id")));
                    item.put("name", record.getString("name"));
                    item.put("number", record.getString("number"));
                    resultArray.add(item);
                }
            }
        } catch (NumberFormatException e) {
            // A bad id format is only logged; the method still returns the empty array, so the
            // caller sees a not-found result.
            log.error(ResManager.loadKDString("按ID查询基础数据异常，id格式无效: {}"
                    ,"SearchBaseDataFunction_10", "bos-wf-formplugin"), id, e);
        } catch (Exception e) {
            // Any other query failure is handled the same way: logged with id and type, then an
            // empty result.
            log.error(ResManager.loadKDString("按ID查询基础数据异常, id={}, dataType={}"
                    ,"SearchBaseDataFunction_11", "bos-wf-formplugin"), id, dataType, e);
        }
        return resultArray;
    }

    /**
     * 查询人员
     */
    private JSONArray searchPerson(String keyword) {
        JSONArray resultArray = new JSONArray();
        try {
            // 前缀模糊：name或number以keyword开头
            QFilter nameFilter = new QFilter("name", "like", keyword+"%");
            // Appending % makes a prefix match, so "Zh" matches the name "Zhang San" or the number
            // "Zh001". The keyword is used as given, without trimming.
            QFilter numberFilter = new QFilter("number", "like", keyword+"%");
            // Either field may match; the status filters passed with it in the array narrow the
            // hits further.
            QFilter keywordFilter = nameFilter.or(numberFilter);

            // 只查询有效状态的人员
            QFilter enableFilter = new QFilter("enable", "=", true);
            // A person must be both enabled and not forbidden to appear.
            QFilter forbiddenFilter = new QFilter("isforbidden", "=", false);

            // Rows are sorted by name and capped at MAX_RESULTS, so with 30 matches only the first
            // 20 by name come back.
            DynamicObjectCollection users = QueryServiceHelper.query(
                    "bos_user",
                    "id,name,number",
                    new QFilter[]{keywordFilter, enableFilter, forbiddenFilter},
                    "name",
                    MAX_RESULTS);

            if (users != null) {
                for (DynamicObject user : users) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", String.valueOf(user.get("id")));
                    item.put("name", user.getString("name"));
                    item.put("number", user.getString("number"));
                    resultArray.add(item);
                }
            }
        } catch (Exception e) {
            // The error is logged with the keyword, and whatever rows were collected so far are
            // returned; that is empty if the query itself threw.
            log.error(ResManager.loadKDString("搜索人员异常, keyword={}"
                    ,"SearchBaseDataFunction_12", "bos-wf-formplugin"), keyword, e);
        }
        return resultArray;
    }

    /**
     * 查询角色
     */
    private JSONArray searchRole(String keyword) {
        JSONArray resultArray = new JSONArray();
        try {
            // 前缀模糊：name或number以keyword开头
            QFilter nameFilter = new QFilter("name", "like", keyword+"%");
            QFilter numberFilter = new QFilter("number", "like", keyword+"%");
            // Same prefix rule as for persons: name or number starting with the keyword.
            QFilter keywordFilter = nameFilter.or(numberFilter);

            // 只查询启用状态的角色
            QFilter enableFilter = new QFilter("enable", "=", "1");

            // Roles are filtered on enable equal to the string "1", where persons use the boolean
            // true and an isforbidden check.
            DynamicObjectCollection roles = QueryServiceHelper.query(
                    "wf_role",
                    "id,name,number",
                    new QFilter[]{keywordFilter, enableFilter},
                    "name",
                    MAX_RESULTS);

            if (roles != null) {
                for (DynamicObject role : roles) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", String.valueOf(role.get("id")));
                    item.put("name", role.getString("name"));
                    item.put("number", role.getString("number"));
                    resultArray.add(item);
                }
            }
        } catch (Exception e) {
            // Failures are swallowed here as well, leaving the role result empty.
            log.error(ResManager.loadKDString("搜索角色异常, keyword={}"
                    ,"SearchBaseDataFunction_13", "bos-wf-formplugin"), keyword, e);
        }
        return resultArray;
    }

    /**
     * 查询岗位
     */
    private JSONArray searchPosition(String keyword) {
        JSONArray resultArray = new JSONArray();
        try {
            // 前缀模糊：name或number以keyword开头
            QFilter nameFilter = new QFilter("name", "like", keyword+"%");
            QFilter numberFilter = new QFilter("number", "like", keyword+"%");
            // Same name-or-number prefix match as the other searches.
            QFilter keywordFilter = nameFilter.or(numberFilter);

            // 只查询启用状态的岗位
            QFilter enableFilter = new QFilter("enable", "=", "1");

            // Positions use the same enable value "1" as roles, with the same name ordering and
            // 20-row cap.
            DynamicObjectCollection positions = QueryServiceHelper.query(
                    "bos_position",
                    "id,name,number",
                    new QFilter[]{keywordFilter, enableFilter},
                    "name",
                    MAX_RESULTS);

            if (positions != null) {
                for (DynamicObject position : positions) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", String.valueOf(position.get("id")));
                    item.put("name", position.getString("name"));
                    item.put("number", position.getString("number"));
                    resultArray.add(item);
                }
            }
        } catch (Exception e) {
            // A failed position query is logged and yields an empty list.
            log.error(ResManager.loadKDString("搜索岗位异常, keyword={}"
                    ,"SearchBaseDataFunction_14", "bos-wf-formplugin"), keyword, e);
        }
        return resultArray;
    }

    /**
     * 查询组织
     */
    private JSONArray searchOrg(String keyword) {
        JSONArray resultArray = new JSONArray();
        try {
            // 前缀模糊：name或number以keyword开头
            QFilter nameFilter = new QFilter("name", "like", keyword+"%");
            QFilter numberFilter = new QFilter("number", "like", keyword+"%");
            // Organisations get only this keyword filter, with no enable or status condition.
            QFilter keywordFilter = nameFilter.or(numberFilter);

            // Sorted by name and capped at MAX_RESULTS, like the other keyword searches.
            DynamicObjectCollection orgs = QueryServiceHelper.query(
                    "bos_org",
                    "id,name,number",
                    new QFilter[]{keywordFilter},
                    "name",
                    MAX_RESULTS);

            if (orgs != null) {
                for (DynamicObject org : orgs) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", String.valueOf(org.get("id")));
                    item.put("name", org.getString("name"));
                    item.put("number", org.getString("number"));
                    resultArray.add(item);
                }
            }
        } catch (Exception e) {
            // Organisation query errors are logged with the keyword, and the method returns
            // whatever was collected.
            log.error(ResManager.loadKDString("搜索组织异常, keyword={}"
                    ,"SearchBaseDataFunction_15", "bos-wf-formplugin"), keyword, e);
        }
        return resultArray;
    }
}
