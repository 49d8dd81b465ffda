/*
 * Takes the JSON arguments of a model's function call, fills in missing values with defaults, and
 * looks up real records so the flow draft can use them. The arguments are read into Params. Three
 * keyword searches each return up to ten matches: bills from entity metadata, organizations, and
 * process categories. Node and edge lists are copied into plain JSON, and the combined object is
 * stored on the ExecutionContext. A stage message goes out on the context's raw sender before each
 * search and before the result is stored. The search helpers log their own errors and return what
 * they have, while any other exception turns the whole call into a failed FunctionResult.
 */
package kd.bos.workflow.aimodeling.function.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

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
 * 流程信息提取函数
 * 
 * <p>从 AI 解析结果中提取基础信息（名称、编码、单据等）、审批节点和连线
 * 
 * <p>参数格式（缩写字段）：
 * <pre>
 * {
 *   "name": "流程名称",
 *   "code": "流程编码",
 *   "desc": "流程描述",
 *   "nodes": [{"id":"1","n":"开始","t":"StartEvent"}, ...],
 *   "edges": [{"f":"1","to":"2","n":"连线名称"}, ...],
 *   "bill": "单据关键词",
 *   "org": "组织关键词",
 *   "cat": "分类关键词"
 * }
 * </pre>
 */
public class ExtractFlowInfoFunction extends AbstractFunction {

    private static final Log log = LogFactory.getLog(ExtractFlowInfoFunction.class);

    /**
     * 每个类型查询的最大数量
     */
    private static final int MAX_RESULTS = 10;

    /**
     * 节点参数类（缩写字段）
     */
    public static class NodeParam {
        @FunctionParameter(value = "id", required = true)
        @FunctionParameterDescription(FunctionEnum.ExtractFlowInfoFunction_NodeParam_id)
        public String id;

        @FunctionParameter(value = "n", required = true)
        @FunctionParameterDescription(FunctionEnum.ExtractFlowInfoFunction_NodeParam_name)
        @JSONField(name = "n")
        public String name;

        /**
         * Short key t; a missing type becomes AuditTask in execute.
         */
        @FunctionParameter(value = "t", required = true)
        @FunctionParameterDescription(FunctionEnum.ExtractFlowInfoFunction_NodeParam_type)
        @JSONField(name = "t")
        public String type;
    }

    /**
     * 连线参数类（缩写字段）
     */
    public static class EdgeParam {
        /**
         * Short key f holds the id of the source node; a null value becomes an empty string in the
         * output.
         */
        @FunctionParameter(value = "f", required = true)
        @FunctionParameterDescription(FunctionEnum.ExtractFlowInfoFunction_EdgeParam_from)
        @JSONField(name = "f")
        public String from;

        @FunctionParameter(value = "to", required = true)
        @FunctionParameterDescription(FunctionEnum.ExtractFlowInfoFunction_EdgeParam_to)
        public String to;

        /**
         * Optional; execute leaves the name key out of the output edge when this is null or empty.
         */
        @FunctionParameter("n")
        @FunctionParameterDescription(FunctionEnum.ExtractFlowInfoFunction_EdgeParam_name)
        @JSONField(name = "n")
        public String name;
    }

    /**
     * 提取参数类
     */
    public static class Params {
        /**
         * Marked required for the schema, but execute still accepts null and writes an empty
         * processName.
         */
        @FunctionParameter(value = "name", required = true)
        @FunctionParameterDescription(FunctionEnum.ExtractFlowInfoFunction_processName)
        @JSONField(name = "name")
        public String processName;

        /**
         * When blank, execute may build the code from the bill number, but only if exactly one
         * bill matched.
         */
        @FunctionParameter("code")
        @FunctionParameterDescription(FunctionEnum.ExtractFlowInfoFunction_processCode)
        @JSONField(name = "code")
        public String processCode;

        @FunctionParameter("desc")
        @FunctionParameterDescription(FunctionEnum.ExtractFlowInfoFunction_description)
        @JSONField(name = "desc")
        public String description;

        /**
         * Used as a prefix match against bill name or number.
         */
        @FunctionParameter(value = "bill", required = true)
        @FunctionParameterDescription(FunctionEnum.ExtractFlowInfoFunction_billKeyword)
        @JSONField(name = "bill")
        public String billKeyword;

        /**
         * Used as a substring match against organization name or number.
         */
        @FunctionParameter("org")
        @FunctionParameterDescription(FunctionEnum.ExtractFlowInfoFunction_orgKeyword)
        @JSONField(name = "org")
        public String orgKeyword;

        /**
         * Used as a substring match against category name; only the first match, ordered by name,
         * is kept.
         */
        @FunctionParameter("cat")
        @FunctionParameterDescription(FunctionEnum.ExtractFlowInfoFunction_categoryKeyword)
        @JSONField(name = "cat")
        public String categoryKeyword;

        /**
         * A missing list gives an empty nodes array, not an error.
         */
        @FunctionParameter(value = "nodes", required = true)
        @FunctionParameterDescription(FunctionEnum.ExtractFlowInfoFunction_nodes)
        public List<NodeParam> nodes;

        @FunctionParameter(value = "edges", required = true)
        @FunctionParameterDescription(FunctionEnum.ExtractFlowInfoFunction_edges)
        public List<EdgeParam> edges;
    }

    @Override
    public String getName() {
        // The name the function is registered under, taken from the shared constants.
        return FunctionNameConstants.EXTRACT_FLOW_INFO;
    }

    @Override
    public String getDescription() {
        return ResManager.loadKDString("提交解析出的流程信息，包括名称、编码、单据、组织、分类、节点和连线。",
                "ExtractFlowInfoFunction_1", "bos-wf-formplugin");
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        // The schema is built from the annotations on Params, so any field added there also needs
        // a FunctionParameter annotation to be advertised.
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
    }

    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        try {
            // With fastjson, a literal null argument parses to null, which leads to the failure
            // result below rather than a NullPointerException.
            Params params = JSON.parseObject(arguments, Params.class);
            if (params == null) {
                return FunctionResult.fail(ResManager.loadKDString("参数解析失败",
                        "ExtractFlowInfoFunction_2", "bos-wf-formplugin"));
            }

            // Passing true makes fastjson keep insertion order, so keys come out in the order they
            // are put here.
            JSONObject result = new JSONObject(true);

            // 设置基础信息
            JSONObject basicInfo = new JSONObject(true);
            // Null texts become empty strings, so the consumer always finds these keys.
            basicInfo.put("processName", params.processName != null ? params.processName : "");
            basicInfo.put("description", params.description != null ? params.description : "");

            // 查询候选单据
            pushStage(context, "matching_bill", ResManager.loadKDString("正在匹配单据...",
                    "ExtractFlowInfoFunction_3", "bos-wf-formplugin"));
            // An empty or blank keyword skips the query and gives an empty array.
            JSONArray bill = searchBill(params.billKeyword);
            basicInfo.put("bill", bill);

            // 生成默认流程编码（如果未提供）
            String processCode = params.processCode;
            // Example: a single candidate with number er-bill becomes ER-BILL after uppercasing,
            // ER_BILL after replacing the dash, and ER_BILL_FLOW in the end. With zero or several
            // candidates, or a blank number, the code stays null.
            if ((processCode == null || processCode.trim().isEmpty()) && bill.size() == 1) {
                // 单据候选仅 1 条时，自动生成流程编码
                JSONObject billObj = bill.getJSONObject(0);
                String docNumber = billObj.getString("number");
                if (docNumber != null && !docNumber.isEmpty()) {
                    // 转大写并将 - 替换为 _
                    processCode = docNumber.toUpperCase().replace("-", "_") + "_FLOW";
                }
            }
            // Written after the derivation, so it holds either the given code, the derived code,
            // or an empty string.
            basicInfo.put("processCode", processCode != null ? processCode : "");

            // 查询候选组织
            pushStage(context, "matching_org", ResManager.loadKDString("正在匹配组织...",
                    "ExtractFlowInfoFunction_4", "bos-wf-formplugin"));
            JSONArray organizations = searchOrganizations(params.orgKeyword);
            basicInfo.put("organizations", organizations);

            // 查询候选分类，只取第一条
            pushStage(context, "matching_category", ResManager.loadKDString("正在匹配流程分类...",
                    "ExtractFlowInfoFunction_5", "bos-wf-formplugin"));
            JSONArray categories = searchCategories(params.categoryKeyword);
            // Unlike the other basicInfo keys, category is written only when a match exists, so
            // consumers must check for it.
            if (!categories.isEmpty()) {
                JSONObject defaultCategory = categories.getJSONObject(0);
                basicInfo.put("category", defaultCategory);
            }
            // 未匹配到分类时，不包含该字段

            result.put("basicInfo", basicInfo);

            // 处理节点列表（不包含属性）
            JSONArray nodesArray = new JSONArray();
            // Ids are copied as given; nothing here checks that they are unique or that the edges
            // refer to them.
            if (params.nodes != null) {
                for (NodeParam node : params.nodes) {
                    JSONObject nodeObj = new JSONObject(true);
                    nodeObj.put("id", node.id != null ? node.id : "");
                    nodeObj.put("name", node.name != null ? node.name : "");
                    // A null type defaults to AuditTask, while a null id or name becomes an empty
                    // string.
                    nodeObj.put("type", node.type != null ? node.type : "AuditTask");
                    nodesArray.add(nodeObj);
                }
            }
            result.put("nodes", nodesArray);

            // 处理连线列表
            JSONArray edgesArray = new JSONArray();
            if (params.edges != null) {
                for (EdgeParam edge : params.edges) {
                    JSONObject edgeObj = new JSONObject(true);
                    edgeObj.put("from", edge.from != null ? edge.from : "");
                    edgeObj.put("to", edge.to != null ? edge.to : "");
                    // An empty name is left out entirely rather than written as an empty string.
                    if (edge.name != null && !edge.name.isEmpty()) {
                        edgeObj.put("name", edge.name);
                    }
                    edgesArray.add(edgeObj);
                }
            }
            result.put("edges", edgesArray);

            // 保存结果到 ExecutionContext
            pushStage(context, "building_result", ResManager.loadKDString("正在整理分析结果...",
                    "ExtractFlowInfoFunction_6", "bos-wf-formplugin"));
            // The result is stored only after every step has finished; an exception thrown earlier
            // leaves the context without a creator result.
            context.setCreatorResult(result);

            // categories.size() counts every match, up to ten, even though only the first was
            // stored. So three categories found still reports 3 candidate categories.
            return FunctionResult.success(String.format(
                    ResManager.loadKDString("流程信息提取成功，已识别流程名称、%1$s个候选单据、%2$s个候选组织、%3$s个候选分类、%4$s个节点、%5$s条连线。",
                            "ExtractFlowInfoFunction_7", "bos-wf-formplugin"),
                    bill.size(), organizations.size(), categories.size(), nodesArray.size(), edgesArray.size()));

        } catch (Exception e) {
            // Any unexpected exception is logged with its stack trace, and its message is returned
            // as a failed result instead of being thrown to the caller.
            log.error(ResManager.loadKDString("ExtractFlowInfoFunction 执行异常",
                    "ExtractFlowInfoFunction_9", "bos-wf-formplugin"), e);
            return FunctionResult.fail(String.format(
                    ResManager.loadKDString("提取流程信息失败: %s", "ExtractFlowInfoFunction_8",
                            "bos-wf-formplugin"),
                    e.getMessage()));
        }
    }

    /**
     * 推送阶段进度
     * 
     * @param context 执行上下文
     * @param stage   阶段标识符
     * @param message 阶段描述
     */
    private void pushStage(ExecutionContext context, String stage, String message) {
        // With no sender, stages are silently skipped. An exception from the sender is only
        // logged, so progress reporting can never stop the extraction.
        Consumer<String> sender = context.getRawSender();
        if (sender != null) {
            try {
                JSONObject stageData = new JSONObject(true);
                stageData.put("stage", stage);
                stageData.put("message", message);
                sender.accept(stageData.toJSONString());
            } catch (Exception e) {
                log.warn(ResManager.loadKDString("推送阶段进度异常, stage={}",
                        "ExtractFlowInfoFunction_10", "bos-wf-formplugin"),
                        stage, e);
            }
        }
    }

    /**
     * 搜索单据（实体元数据）
     * 
     * <p>根据关键词前缀查询单据名称和编码
     */
    private JSONArray searchBill(String keyword) {
        // Returns a new array on every path; a query failure gives whatever rows were added before
        // the error, usually none.
        JSONArray resultArray = new JSONArray();
        if (keyword == null || keyword.trim().isEmpty()) {
            return resultArray;
        }

        // A trailing % makes this a prefix match, so the keyword must begin the bill's name or
        // number. Results are sorted by name and capped at MAX_RESULTS.
        try {
            // 构建 QFilter：单据名称或编码以关键词开头
            QFilter nameFilter = new QFilter("name", "like", keyword + "%");
            QFilter numberFilter = new QFilter("number", "like", keyword + "%");
            QFilter keywordFilter = nameFilter.or(numberFilter);

            // 执行查询：bos_entitymeta 单据元数据表
            DynamicObjectCollection entities = QueryServiceHelper.query(
                    "bos_entitymeta",
                    "id,name,number",
                    new QFilter[] { keywordFilter },
                    "name",
                    MAX_RESULTS);

            if (entities != null) {
                for (DynamicObject entity : entities) {
                    JSONObject item = new JSONObject(true);
                    // String.valueOf turns a numeric id into text, which keeps large ids intact
                    // for JSON consumers.
                    item.put("id", String.valueOf(entity.get("id")));
                    item.put("number", entity.getString("number"));
                    item.put("name", entity.getString("name"));
                    resultArray.add(item);
                }
            }
        } catch (Exception e) {
            // Failures are logged with the keyword and not rethrown, so a failed bill lookup just
            // means no candidates.
            log.warn(ResManager.loadKDString("搜索单据异常, keyword={}",
                    "ExtractFlowInfoFunction_11", "bos-wf-formplugin"),
                    keyword, e);
        }

        return resultArray;
    }

    /**
     * 搜索组织
     * 
     * <p>根据关键词模糊查询组织名称和编码
     */
    private JSONArray searchOrganizations(String keyword) {
        JSONArray resultArray = new JSONArray();
        if (keyword == null || keyword.trim().isEmpty()) {
            return resultArray;
        }

        // Wildcards on both sides make this a contains match, so a keyword anywhere in the name or
        // number of an organization matches.
        try {
            // 构建 QFilter：组织名称或编码包含关键词
            QFilter nameFilter = new QFilter("name", "like", "%" + keyword + "%");
            QFilter numberFilter = new QFilter("number", "like", "%" + keyword + "%");
            QFilter keywordFilter = nameFilter.or(numberFilter);

            // 执行查询：bos_org 组织表
            DynamicObjectCollection orgs = QueryServiceHelper.query(
                    "bos_org",
                    "id,name,number",
                    new QFilter[] { keywordFilter },
                    "name",
                    MAX_RESULTS);

            if (orgs != null) {
                for (DynamicObject org : orgs) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", String.valueOf(org.get("id")));
                    item.put("number", org.getString("number"));
                    item.put("name", org.getString("name"));
                    resultArray.add(item);
                }
            }
        } catch (Exception e) {
            log.warn(ResManager.loadKDString("搜索组织异常, keyword={}",
                    "ExtractFlowInfoFunction_12", "bos-wf-formplugin"),
                    keyword, e);
        }

        return resultArray;
    }

    /**
     * 搜索流程分类
     * 
     * <p>根据关键词模糊查询流程分类名称
     */
    private JSONArray searchCategories(String keyword) {
        JSONArray resultArray = new JSONArray();
        if (keyword == null || keyword.trim().isEmpty()) {
            return resultArray;
        }

        // Unlike the bill and organization searches, only the name is matched, and only id and
        // name are returned.
        try {
            // 构建 QFilter：分类名称包含关键词
            QFilter nameFilter = new QFilter("name", "like", "%" + keyword + "%");

            // 执行查询：wf_processcagetory 流程分类表
            DynamicObjectCollection categories = QueryServiceHelper.query(
                    "wf_processcagetory",
                    "id,name",
                    new QFilter[] { nameFilter },  // 只按分类名称过滤
                    "name",
                    MAX_RESULTS);

            if (categories != null) {
                for (DynamicObject cat : categories) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", String.valueOf(cat.get("id")));
                    item.put("name", cat.getString("name"));
                    resultArray.add(item);
                }
            }
        } catch (Exception e) {
            log.warn(ResManager.loadKDString("搜索流程分类异常, keyword={}",
                    "ExtractFlowInfoFunction_13", "bos-wf-formplugin"),
                    keyword, e);
        }

        return resultArray;
    }
}
