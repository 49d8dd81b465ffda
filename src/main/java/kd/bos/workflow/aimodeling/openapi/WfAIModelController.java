/*
 * Exposes the AI workflow modeling endpoints of the "wf" OpenAPI controller, each taking a
 * JSON-like map and returning a CustomApiResult whose failures carry code 39301 for parameter
 * errors or 39324 for other errors. createWorkflow checks the request and fills defaults for
 * missing basic info, node names and types, and serial edges in smartFillBasicInfo, then hands the
 * result to WorkflowModelServiceHelper to build the model. openDesigner and getDesignerView share
 * state only through WfCacheHelper: openDesigner stores the model id and a generated page id, and
 * getDesignerView reads that page id back, so it must run after openDesigner. getFlowTopology and
 * addNode only log, delegate to WorkflowModelServiceHelper, and map its exception types to error
 * codes.
 */
package kd.bos.workflow.aimodeling.openapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiErrorCode;
import kd.bos.openapi.common.custom.annotation.ApiErrorCodes;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.exception.ModelErrorCodeEnum;
import kd.bos.workflow.util.ViewUtil;

/**
 * AI 工作流模型 OpenAPI 控制器
 *
 * 负责 AI 流程建模扩展 API 的入口定义，保留方法签名、注解和参数定义。
 * 创建流程、获取拓扑、新增节点的业务逻辑委托给 {@link WorkflowModelServiceHelper} 实现。
 */
@ApiController(value = "wf", desc = "MLang_bos-wf-formplugin_WfAIModelController_0")
@ApiMapping("/")
public class WfAIModelController {

    /**
     * One static logger shared by every request, used at info level for normal steps and at warn
     * or error level for the failures each endpoint turns into a result.
     */
    private static final Log logger = LogFactory.getLog(WfAIModelController.class);

    private static final String AIMODELID_CACHE_KEY = "aimodelid";

    /** 设计器URL后缀 */
    private static final String DESIGNER_URL_SUFFIX = "/?formId=wf_idepage";

    /** 设计器页面ID前缀，实际pageId = PREFIX + modelId + "_" + timestamp */
    private static final String DESIGNER_PAGE_ID_PREFIX = "wf_designer_page_";

    /**
     * 创建 AI 工作流
     *
     * 接收完整流程参数（基本信息 + 节点列表 + 连线列表），
     * 补全默认值后创建工作流，返回模型 ID。
     */
    @ApiPostMapping(value = "/createWorkflow", desc = "MLang_bos-wf-formplugin_WfAIModelController_1")
    @ApiErrorCodes({
            @ApiErrorCode(code = "39301", desc = "MLang_bos-wf-engine_ModelErrorCode_1"),
            @ApiErrorCode(code = "39324", desc = "流程创建失败")
    })
    public CustomApiResult<Map<String, Object>> createWorkflow(
            @ApiParam(value = "MLang_bos-wf-formplugin_WfAIModelController_2", required = true)
            Map<String, Object> requestBody) {

        // 参数校验
        if (WfUtils.isEmptyForMap(requestBody)) {
            // A null or empty body is rejected before the try block, so no helper is called and
            // nothing is logged for it.
            return CustomApiResult.fail(
                    ModelErrorCodeEnum.PARAMS_CHECK_ERROR.getCode(),
                    ModelErrorCodeEnum.PARAMS_CHECK_ERROR.getDesc());
        }

        // Any exception not caught more narrowly below becomes a 39324 failure. If basicInfo is
        // present but is not a map, for example a plain string, the cast on the next line throws a
        // ClassCastException and ends up there too.
        try {
            // 从 Map 中提取并转换参数
            Map<String, Object> basicInfoMap = (Map<String, Object>) requestBody.get("basicInfo");
            // basicInfo is the only required part of the body, while nodes and edges may be
            // absent.
            if (WfUtils.isEmptyForMap(basicInfoMap)) {
                return CustomApiResult.fail(
                        ModelErrorCodeEnum.PARAMS_CHECK_ERROR.getCode(),
                        ResManager.loadKDString("basicInfo 不能为空",
                                "WfAIModelController_1", "bos-wf-formplugin", new Object[0]));
            }

            // The map is wrapped in a fastjson JSONObject so the later getString and put calls can
            // read and fill its fields.
            JSONObject basicInfo = new JSONObject(basicInfoMap);
            JSONArray nodes = null;
            // nodes and edges are kept only when they arrive as lists. Any other shape, such as a
            // string or object, is treated the same as absent and stays null.
            Object nodesObj = requestBody.get("nodes");
            if (nodesObj instanceof List) {
                nodes = new JSONArray((List) nodesObj);
            }
            JSONArray edges = null;
            Object edgesObj = requestBody.get("edges");
            if (edgesObj instanceof List) {
                edges = new JSONArray((List) edgesObj);
            }

            // ===== 智能参数补全：简化入参，自动填充默认值 =====
            if (nodes != null && !nodes.isEmpty() && edges == null) {
                // nodes 不为空但 edges 为空 → 准备空连线列表，由补全逻辑生成串行连线
                edges = new JSONArray();
            }
            // Fills missing fields in place on basicInfo, nodes and edges. When nodes is non-empty
            // and edges was absent, edges was just set to an empty list, so the serial edges
            // generated inside land in the same array passed to the helper below.
            smartFillBasicInfo(basicInfo, nodes, edges);

            // Logs the filled values, so processCode here is already the generated one when the
            // caller left it blank. A null list is logged as a count of 0.
            logger.info("createWorkflow: processName={}, processCode={}, nodesCount={}, edgesCount={}",
                    basicInfo.getString("processName"),
                    basicInfo.getString("processCode"),
                    nodes != null ? nodes.size() : 0,
                    edges != null ? edges.size() : 0);

            // Creation of the model itself happens in the helper. Input it rejects with an
            // IllegalArgumentException comes back as a 39301 failure below; anything else it
            // throws comes back as 39324.
            String modelId = WorkflowModelServiceHelper.createWorkflow(basicInfo, nodes, edges);

            // The returned id goes back to the caller and is the value later passed to
            // openDesigner.
            Map<String, Object> result = new HashMap<>(16);
            result.put("modelId", modelId);
            result.put("success", true);

            return CustomApiResult.success(result);

        } catch (IllegalArgumentException e) {
            // NumberFormatException is a subclass of IllegalArgumentException, so number-parsing
            // errors thrown during creation are also reported as parameter errors with the
            // exception's own message.
            logger.warn(ResManager.loadKDString("createWorkflow: 参数校验失败 - {}",
                    "WfAIModelController_16", "bos-wf-formplugin", new Object[0]), e.getMessage());
            return CustomApiResult.fail(ModelErrorCodeEnum.PARAMS_CHECK_ERROR.getCode(), e.getMessage());
        } catch (Exception e) {
            logger.error(ResManager.loadKDString("createWorkflow: 流程创建异常",
                    "WfAIModelController_17", "bos-wf-formplugin", new Object[0]), e);
            // 39324 matches the second error code declared on this endpoint. The localized
            // template gets the exception message appended through String.format.
            return CustomApiResult.fail("39324",
                    String.format(ResManager.loadKDString("流程创建失败: %s",
                            "WfAIModelController_2", "bos-wf-formplugin", new Object[0]), e.getMessage()));
        }
    }

    /**
     * 打开 AI 建模设计器
     *
     * 内部流程：
     * 1. 接收 modelId 入参
     * 2. 将 modelId 写入缓存，供设计器页面获取
     * 3. 生成 pageId 并写入缓存
     * 4. 返回设计器 URL、URL 后缀、pageId
     *
     * @param requestBody 请求体：modelId
     * @return 包含 success、message、url、urlSuffix、pageId 的结果
     */
    @ApiPostMapping(value = "/openDesigner", desc = "MLang_bos-wf-formplugin_WfAIModelController_3")
    @ApiErrorCodes({
            @ApiErrorCode(code = "39301", desc = "MLang_bos-wf-engine_ModelErrorCode_1"),
            @ApiErrorCode(code = "39324", desc = "打开设计器失败")
    })
    public CustomApiResult<Map<String, Object>> openDesigner(
            @ApiParam(value = "MLang_bos-wf-formplugin_WfAIModelController_4", required = true)
            Map<String, Object> requestBody) {

        // Only an empty body is checked here. A body that has other keys but no modelId passes
        // this check and is caught by the null check below.
        if (WfUtils.isEmptyForMap(requestBody)) {
            return CustomApiResult.fail(
                    ModelErrorCodeEnum.PARAMS_CHECK_ERROR.getCode(),
                    ModelErrorCodeEnum.PARAMS_CHECK_ERROR.getDesc());
        }

        try {
            // 校验 modelId 参数
            Object modelIdObj = requestBody.get("modelId");
            // Only a missing or null modelId is rejected here. An empty string passes this check
            // and then fails parsing, which returns the format error instead.
            if (modelIdObj == null) {
                return CustomApiResult.fail(
                        ModelErrorCodeEnum.PARAMS_CHECK_ERROR.getCode(),
                        ResManager.loadKDString("modelId 不能为空",
                                "WfAIModelController_3", "bos-wf-formplugin", new Object[0]));
            }

            // Accepts a number or a numeric string by going through its string form. A value that
            // renders with a decimal point, such as 123.0, or that exceeds the long range, throws
            // NumberFormatException and gets the "must be numeric" reply.
            Long modelId = Long.parseLong(String.valueOf(modelIdObj));
            logger.info("openDesigner: writing modelId={} to cache, key={}", modelId, AIMODELID_CACHE_KEY);
            // The model id is stored through the cache helper and nowhere in the response, so the
            // designer page has to read it from the cache.
            WfCacheHelper.putAIModelId(modelId);

            // 生成设计器页面ID，供后续 getDesignerView 获取视图使用
            // 格式：wf_designer_page_{modelId}_{timestamp}
            String pageId = String.format("%s_%s",
                    DESIGNER_PAGE_ID_PREFIX + modelId,
                    System.currentTimeMillis());
            logger.info("openDesigner: generating pageId={}", pageId);
            // Stores the page id that getDesignerView reads back later. With modelId 123 and a
            // current time of 1000 ms it is "wf_designer_page_123_1000", so two calls for the same
            // model get different ids whenever their millisecond times differ.
            WfCacheHelper.putAIModelPageId(pageId);
            logger.info("openDesigner: writing pageId={} to cache", pageId);

            Map<String, Object> result = new HashMap<>(4);
            result.put("success", true);
            result.put("message",
                    ResManager.loadKDString("modelId已缓存，请使用以下URL打开设计器",
                            "WfAIModelController_4", "bos-wf-formplugin", new Object[0]));
            // The full URL is built from the client context path of the current request plus the
            // designer form id. urlSuffix and pageId are returned next to it so the caller can
            // build or track the page itself.
            result.put("url", RequestContext.get().getClientFullContextPath() + "?formId=wf_idepage");
            result.put("urlSuffix", DESIGNER_URL_SUFFIX);
            result.put("pageId", pageId);

            return CustomApiResult.success(result);

        } catch (NumberFormatException e) {
            // A modelId that cannot be parsed as a long is reported as a parameter error (39301)
            // with a fixed message, not the 39324 used for other failures.
            logger.warn(ResManager.loadKDString("openDesigner: modelId 格式不正确 - {}",
                    "WfAIModelController_18", "bos-wf-formplugin", new Object[0]), e.getMessage());
            return CustomApiResult.fail(
                    ModelErrorCodeEnum.PARAMS_CHECK_ERROR.getCode(),
                    ResManager.loadKDString("modelId 格式不正确，需为数字",
                            "WfAIModelController_5", "bos-wf-formplugin", new Object[0]));
        } catch (Exception e) {
            logger.error(ResManager.loadKDString("openDesigner: 缓存modelId异常",
                    "WfAIModelController_19", "bos-wf-formplugin", new Object[0]), e);
            return CustomApiResult.fail("39324",
                    String.format(ResManager.loadKDString("打开设计器失败: %s",
                            "WfAIModelController_6", "bos-wf-formplugin", new Object[0]), e.getMessage()));
        }
    }

    /**
     * 获取设计器视图（校验 View 是否可用）
     *
     * 内部流程：
     * 1. 从缓存读取预生成的 pageId
     * 2. 使用 pageId 从 ViewUtil.getView() 获取视图
     * 3. 返回视图存在状态
     *
     * 前置条件：必须先调用 openDesigner 接口，以便 WfCacheHelper.putAIModelPageId()
     * 已将 pageId 预存入缓存。
     *
     * @param requestBody 请求体（可为空 {}）
     * @return 包含 pageId、viewExists、success、message 的结果
     */
    @ApiPostMapping(value = "/getDesignerView", desc = "MLang_bos-wf-formplugin_WfAIModelController_5")
    @ApiErrorCodes({
            @ApiErrorCode(code = "39301", desc = "MLang_bos-wf-engine_ModelErrorCode_1"),
            @ApiErrorCode(code = "39324", desc = "获取视图失败")
    })
    public CustomApiResult<Map<String, Object>> getDesignerView(
            @ApiParam(value = "MLang_bos-wf-formplugin_WfAIModelController_6", required = false)
            Map<String, Object> requestBody) {

        try {
            // 从缓存读取预生成的 pageId
            String pageId = WfCacheHelper.getAIModelPageId();

            // An empty string counts the same as a missing entry, and both tell the caller to call
            // openDesigner first.
            if (pageId == null || pageId.isEmpty()) {
                return CustomApiResult.fail(
                        ModelErrorCodeEnum.PARAMS_CHECK_ERROR.getCode(),
                        ResManager.loadKDString("pageId缓存不存在，请先调用 openDesigner 接口",
                                "WfAIModelController_7", "bos-wf-formplugin", new Object[0]));
            }

            logger.info("getDesignerView: pageId={} read from cache", pageId);

            // 获取视图
            IFormView view = ViewUtil.getView(pageId);
            // Only whether ViewUtil returns a view object for the cached page id is tested. No
            // other property of the view is checked.
            boolean viewExists = (view != null);

            logger.info("getDesignerView: pageId={}, viewExists={}", pageId, viewExists);

            Map<String, Object> result = new HashMap<>(16);
            // A missing view still returns a success result. The caller has to read success or
            // viewExists in the payload, which are both false in that case, to tell the outcomes
            // apart.
            result.put("success", viewExists);
            result.put("pageId", pageId);
            result.put("viewExists", viewExists);
            result.put("message", viewExists
                    ? ResManager.loadKDString("设计器页面视图已就绪",
                            "WfAIModelController_8", "bos-wf-formplugin", new Object[0])
                    : ResManager.loadKDString("设计器页面视图未找到，请确认页面已加载",
                            "WfAIModelController_9", "bos-wf-formplugin", new Object[0]));

            return CustomApiResult.success(result);

        } catch (Exception e) {
            logger.error(ResManager.loadKDString("getDesignerView: 获取视图异常",
                    "WfAIModelController_20", "bos-wf-formplugin", new Object[0]), e);
            return CustomApiResult.fail("39324",
                    String.format(ResManager.loadKDString("获取视图失败: %s",
                            "WfAIModelController_10", "bos-wf-formplugin", new Object[0]), e.getMessage()));
        }
    }

    /**
     * 获取流程拓扑数据
     *
     * 委托 WorkflowModelServiceHelper 获取流程拓扑。
     *
     * @param requestBody 请求体（不能为空）
     * @return 流程拓扑数据
     */
    @ApiPostMapping(value = "/getFlowTopology", desc = "MLang_bos-wf-formplugin_WfAIModelController_9")
    @ApiErrorCodes({
            @ApiErrorCode(code = "39301", desc = "MLang_bos-wf-engine_ModelErrorCode_1"),
            @ApiErrorCode(code = "39324", desc = "获取流程拓扑失败")
    })
    public CustomApiResult<Map<String, Object>> getFlowTopology(
            @ApiParam(value = "MLang_bos-wf-formplugin_WfAIModelController_10", required = true)
            Map<String, Object> requestBody) {

        if (WfUtils.isEmptyForMap(requestBody)) {
            return CustomApiResult.fail(
                    ModelErrorCodeEnum.PARAMS_CHECK_ERROR.getCode(),
                    ModelErrorCodeEnum.PARAMS_CHECK_ERROR.getDesc());
        }

        try {
            // pageId is read only for logging. Checking it and every other field is left to the
            // helper.
            logger.info("getFlowTopology: pageId={}", requestBody.get("pageId"));
            // The helper's map is returned unchanged inside a success result.
            Map<String, Object> result = WorkflowModelServiceHelper.getFlowTopology(requestBody);
            return CustomApiResult.success(result);
        } catch (IllegalArgumentException e) {
            logger.warn(ResManager.loadKDString("getFlowTopology: 参数校验失败 - {}",
                    "WfAIModelController_21", "bos-wf-formplugin", new Object[0]), e.getMessage());
            return CustomApiResult.fail(ModelErrorCodeEnum.PARAMS_CHECK_ERROR.getCode(), e.getMessage());
        } catch (IllegalStateException e) {
            // An IllegalStateException from the helper is treated as a view-lookup failure and
            // returned as 39324 with its own message, while IllegalArgumentException maps to
            // 39301.
            logger.warn(ResManager.loadKDString("getFlowTopology: 视图获取失败 - {}",
                    "WfAIModelController_22", "bos-wf-formplugin", new Object[0]), e.getMessage());
            return CustomApiResult.fail("39324", e.getMessage());
        } catch (Exception e) {
            logger.error(ResManager.loadKDString("getFlowTopology: 获取拓扑异常",
                    "WfAIModelController_23", "bos-wf-formplugin", new Object[0]), e);
            return CustomApiResult.fail("39324",
                    String.format(ResManager.loadKDString("获取流程拓扑失败: %s",
                            "WfAIModelController_11", "bos-wf-formplugin", new Object[0]), e.getMessage()));
        }
    }

    /**
     * 新增节点
     *
     * 委托 WorkflowModelServiceHelper 新增节点。
     *
     * @param requestBody 请求体，含 pageId、sourceNodeId、targetNodeId 等字段
     * @return 新增节点的结果
     */
    @ApiPostMapping(value = "/addNode", desc = "MLang_bos-wf-formplugin_WfAIModelController_7")
    @ApiErrorCodes({
            @ApiErrorCode(code = "39301", desc = "MLang_bos-wf-engine_ModelErrorCode_1"),
            @ApiErrorCode(code = "39324", desc = "新增节点失败")
    })
    public CustomApiResult<Map<String, Object>> addNode(
            @ApiParam(value = "MLang_bos-wf-formplugin_WfAIModelController_8", required = true)
            Map<String, Object> requestBody) {

        if (WfUtils.isEmptyForMap(requestBody)) {
            return CustomApiResult.fail(
                    ModelErrorCodeEnum.PARAMS_CHECK_ERROR.getCode(),
                    ModelErrorCodeEnum.PARAMS_CHECK_ERROR.getDesc());
        }

        try {
            // Missing keys simply log as null. The helper is what decides whether pageId,
            // sourceNodeId and targetNodeId are required.
            logger.info("addNode: pageId={}, sourceNodeId={}, targetNodeId={}",
                    requestBody.get("pageId"), requestBody.get("sourceNodeId"), requestBody.get("targetNodeId"));

            // As with getFlowTopology, the helper's result is passed through as is, and its
            // exception types pick the error code below.
            Map<String, Object> result = WorkflowModelServiceHelper.addNode(requestBody);
            return CustomApiResult.success(result);

        } catch (IllegalArgumentException e) {
            logger.warn(ResManager.loadKDString("addNode: 参数校验失败 - {}",
                    "WfAIModelController_24", "bos-wf-formplugin", new Object[0]), e.getMessage());
            return CustomApiResult.fail(ModelErrorCodeEnum.PARAMS_CHECK_ERROR.getCode(), e.getMessage());
        } catch (IllegalStateException e) {
            logger.warn(ResManager.loadKDString("addNode: 视图获取失败 - {}",
                    "WfAIModelController_25", "bos-wf-formplugin", new Object[0]), e.getMessage());
            return CustomApiResult.fail("39324", e.getMessage());
        } catch (Exception e) {
            logger.error(ResManager.loadKDString("addNode: 新增节点异常",
                    "WfAIModelController_26", "bos-wf-formplugin", new Object[0]), e);
            return CustomApiResult.fail("39324",
                    String.format(ResManager.loadKDString("新增节点失败: %s",
                            "WfAIModelController_12", "bos-wf-formplugin", new Object[0]), e.getMessage()));
        }
    }

    // ==================== 智能补全辅助方法 ====================

    /**
     * 智能补全 basicInfo 中的默认参数
     *
     * 自动填充以下默认值：
     * 1. entraBillId/entraBill：根据 entraBill（编码）或 entraBillName（名称）从 bos_entitymeta 模糊匹配获取
     * 2. processCode：基于 entraBill 生成，格式 Proc_{entraBill}_{timestamp}
     * 3. orgUnitId：从当前请求上下文获取组织
     * 4. businessId：默认使用 processCode
     * 5. nodes 名称：按序号生成（一级审批、二级审批...），type 默认 AuditTask
     * 6. edges：为空时按节点顺序自动生成串行连线
     *
     * @param basicInfo 基本信息
     * @param nodes 节点列表
     * @param edges 连线列表
     */
    private void smartFillBasicInfo(JSONObject basicInfo, JSONArray nodes, JSONArray edges) {
        // 1. entraBillId/entraBill：根据 entraBill/entraBillName 从 bos_entitymeta 自动获取
        if (isBlank(basicInfo.getString("entraBillId"))) {
            // This lookup runs only when entraBillId is blank. The code (entraBill) takes
            // priority, and the name (entraBillName) is used only when the code is blank.
            String entraBill = basicInfo.getString("entraBill");
            String entraBillName = basicInfo.getString("entraBillName");

            // 优先根据 entraBill（编码）模糊匹配
            if (!isBlank(entraBill)) {
                // Query failures are logged and swallowed, so creation goes on with entraBillId
                // still blank instead of failing.
                try {
                    // 从 bos_entitymeta 中根据 number like 查找实体元数据
                    QFilter filter = new QFilter("number", "like", "%" + entraBill + "%");
                    // Asks bos_entitymeta for at most one row whose number contains the given
                    // text. With several matches, no sort order is given, so which one comes back
                    // is not fixed by this call.
                    DynamicObjectCollection entities = QueryServiceHelper.query(
                            "bos_entitymeta", "id,number,name",
                            new QFilter[]{filter}, null, 1);
                    if (entities != null && !entities.isEmpty()) {
                        // The id is stored as a string, and the caller's partial code in entraBill
                        // is replaced by the full number of the matched entity, which step 2 then
                        // uses for processCode.
                        String entityId = String.valueOf(entities.get(0).get("id"));
                        String entityNumber = entities.get(0).getString("number");
                        basicInfo.put("entraBillId", entityId);
                        basicInfo.put("entraBill", entityNumber);
                        logger.info(ResManager.loadKDString("smartFill: entraBillId 根据编码 {} 模糊匹配 -> id={}, number={}",
                                "WfAIModelController_27", "bos-wf-formplugin", new Object[0]),
                                entraBill, entityId, entityNumber);
                    } else {
                        logger.warn(ResManager.loadKDString("smartFill: 未找到编码包含 {} 的实体，entraBillId 留空",
                                "WfAIModelController_28", "bos-wf-formplugin", new Object[0]), entraBill);
                    }
                } catch (Exception e) {
                    logger.warn(ResManager.loadKDString("smartFill: 根据编码 {} 模糊匹配 entitBillId 失败",
                            "WfAIModelController_29", "bos-wf-formplugin", new Object[0]), entraBill, e);
                }
            }
            // 其次根据 entraBillName（名称）模糊匹配
            else if (!isBlank(entraBillName)) {
                // Same lookup as above, but matching on the entity name. It writes the same two
                // fields and also keeps going on failure.
                try {
                    // 从 bos_entitymeta 中根据 name like 查找实体元数据
                    QFilter filter = new QFilter("name", "like", "%" + entraBillName + "%");
                    DynamicObjectCollection entities = QueryServiceHelper.query(
                            "bos_entitymeta", "id,number,name",
                            new QFilter[]{filter}, null, 1);
                    if (entities != null && !entities.isEmpty()) {
                        String entityId = String.valueOf(entities.get(0).get("id"));
                        String entityNumber = entities.get(0).getString("number");
                        basicInfo.put("entraBillId", entityId);
                        basicInfo.put("entraBill", entityNumber);
                        logger.info(ResManager.loadKDString("smartFill: entraBillId 根据名称 {} 模糊匹配 -> id={}, number={}",
                                "WfAIModelController_30", "bos-wf-formplugin", new Object[0]),
                                entraBillName, entityId, entityNumber);
                    } else {
                        logger.warn(ResManager.loadKDString("smartFill: 未找到名称包含 {} 的实体，entraBillId 留空",
                                "WfAIModelController_31", "bos-wf-formplugin", new Object[0]), entraBillName);
                    }
                } catch (Exception e) {
                    logger.warn(ResManager.loadKDString("smartFill: 根据名称 {} 模糊匹配 entitBillId 失败",
                            "WfAIModelController_32", "bos-wf-formplugin", new Object[0]), entraBillName, e);
                }
            }
        }

        // 2. processCode
        String processCode = basicInfo.getString("processCode");
        // A caller-supplied processCode is kept. Only a blank one is generated.
        if (isBlank(processCode)) {
            String entraBill = basicInfo.getString("entraBill");
            // The bill number found in step 1 goes into the code when there is one, otherwise the
            // literal WF. For example, ER_Bill at 1000 ms gives "Proc_ER_Bill_1000", and a blank
            // bill gives "Proc_WF_1000".
            String billPrefix = !isBlank(entraBill) ? entraBill : "WF";
            processCode = "Proc_" + billPrefix + "_" + System.currentTimeMillis();
            basicInfo.put("processCode", processCode);
            logger.info(ResManager.loadKDString("smartFill: processCode 自动生成 -> {}",
                    "WfAIModelController_33", "bos-wf-formplugin", new Object[0]), processCode);
        }

        // 3. orgUnitId（从当前用户组织获取）
        if (isBlank(basicInfo.getString("orgUnitId"))) {
            try {
                // The organization of the current request is used only when it is a positive id.
                // Null, zero or an exception leaves orgUnitId blank.
                Long currentOrgId = RequestContext.get().getOrgId();
                if (currentOrgId != null && currentOrgId > 0) {
                    basicInfo.put("orgUnitId", String.valueOf(currentOrgId));
                    logger.info(ResManager.loadKDString("smartFill: orgUnitId 自动获取当前用户组织 -> {}",
                            "WfAIModelController_34", "bos-wf-formplugin", new Object[0]), currentOrgId);
                }
            } catch (Exception e) {
                logger.warn(ResManager.loadKDString("smartFill: 获取当前用户组织失败",
                        "WfAIModelController_35", "bos-wf-formplugin", new Object[0]), e);
            }
        }

        // 4. businessId（默认使用 processCode）
        if (isBlank(basicInfo.getString("businessId"))) {
            // This step must follow step 2, which guarantees processCode is non-blank here, so
            // businessId is never left empty.
            basicInfo.put("businessId", processCode);
            logger.info(ResManager.loadKDString("smartFill: businessId 自动使用 processCode -> {}",
                    "WfAIModelController_36", "bos-wf-formplugin", new Object[0]), processCode);
        }

        // 5. nodes 名称自动生成
        if (nodes != null && !nodes.isEmpty()) {
            // Names are based on each node's position in the whole list, so a blank name on the
            // second of three nodes becomes the second-level name even if the other nodes have
            // names.
            for (int i = 0; i < nodes.size(); i++) {
                JSONObject node = nodes.getJSONObject(i);
                // Only blank names are replaced, and whitespace counts as blank through isBlank.
                if (isBlank(node.getString("name"))) {
                    String autoName = generateNodeName(i, nodes.size());
                    node.put("name", autoName);
                }
                // 如果 type 为空，默认为 AuditTask
                if (isBlank(node.getString("type"))) {
                    // Any node without a type, or with a blank type, becomes an AuditTask.
                    node.put("type", "AuditTask");
                }
            }
        }

        // 6. edges 自动生成串行连线（当 nodes 非空但 edges 为空时）
        if (nodes != null && !nodes.isEmpty() && (edges == null || edges.isEmpty())) {
            // Runs only when no edges were supplied or the list is empty. Any non-empty edge list
            // from the caller is left untouched, even if it does not connect every node.
            if (edges == null) {
                edges = new JSONArray();
            }
            // Links each node to the next one, so n nodes get n-1 edges: three nodes A, B and C
            // give A→B and B→C, and a single node gets none. A node without an id yields a null
            // endpoint.
            for (int i = 0; i < nodes.size() - 1; i++) {
                JSONObject edge = new JSONObject();
                edge.put("from", nodes.getJSONObject(i).getString("id"));
                edge.put("to", nodes.getJSONObject(i + 1).getString("id"));
                edges.add(edge);
            }
        }
    }

    /**
     * 根据序号自动生成节点名称
     *
     * 规则：单个节点 → "审批节点"，多个节点 → "一级审批"、"二级审批"...
     *
     * @param index 当前节点序号（从0开始）
     * @param total 节点总数
     * @return 生成的节点名称
     */
    private static String generateNodeName(int index, int total) {
        // A lone node gets the plain approval-node name, without any level.
        if (total == 1) {
            return ResManager.loadKDString("审批节点", "WfAIModelController_13", "bos-wf-formplugin", new Object[0]);
        }
        // 中文序号
        String[] ordinals = ResManager.loadKDString("一,二,三,四,五,六,七,八,九,十",
                "WfAIModelController_15", "bos-wf-formplugin", new Object[0]).split(",");
        // With the default list of ten Chinese numerals, indexes 0 to 9 map to 一 through 十, so
        // index 2 gives "三级审批".
        if (index < ordinals.length) {
            return String.format(ResManager.loadKDString("%s级审批", "WfAIModelController_14",
                    "bos-wf-formplugin", new Object[0]), ordinals[index]);
        }
        // From the eleventh node on, the 1-based index is used as a plain number, so index 10
        // gives "11级审批".
        return String.format(ResManager.loadKDString("%s级审批", "WfAIModelController_14",
                "bos-wf-formplugin", new Object[0]), String.valueOf(index + 1));
    }

    /**
     * 判断字符串是否为空白（null、空字符串、仅空格）
     *
     * @param str 待检查的字符串
     * @return 是空白返回 true
     */
    private static boolean isBlank(String str) {
        // Trimming makes strings of only whitespace count as blank, the same as null or an empty
        // string.
        return str == null || str.trim().isEmpty();
    }
}
