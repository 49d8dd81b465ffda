/*
 * Exposes the AI workflow-modeling operations as thin service methods that check the request map,
 * call the workflow engine helpers and return small result maps. createWorkflow turns basicInfo,
 * nodes and edges into fastjson types and passes them to WorkflowModelServiceHelper. openDesigner
 * stores the modelId and a new pageId through WfCacheHelper. getDesignerView later reads that
 * pageId back, so openDesigner must run first. getFlowTopology and addNode hand the whole request
 * to the helper. Each method lets IllegalArgumentException (and IllegalStateException where
 * caught) through unchanged, and logs and wraps any other failure in a RuntimeException with a
 * localized prefix.
 */
package kd.bos.workflow.aimodeling.openapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.util.ViewUtil;

/**
 * WfAIModelController 的业务层实现。
 */
public class WfAIModelServiceImpl implements WfAIModelService {

    private static final Log logger = LogFactory.getLog(WfAIModelServiceImpl.class);

    private static final String AIMODELID_CACHE_KEY = "aimodelid";
    /**
     * Returned to callers as "urlSuffix" next to the full URL, so a client can join it to its own
     * base path.
     */
    private static final String DESIGNER_URL_SUFFIX = "/?formId=wf_idepage";
    /**
     * Prefix of the pageId built in openDesigner, followed by the modelId and a millisecond
     * timestamp.
     */
    private static final String DESIGNER_PAGE_ID_PREFIX = "wf_designer_page_";

    /**
     * 创建 BPMN 流程模型。
     *
     * @param requestBody 完整请求体 Map（basicInfo / nodes / edges）
     * @return Map 业务层返回结果
     */
    @Override
    public Map<String, Object> createWorkflow(Map<String, Object> requestBody) {
        // Checked before the try block, so an empty body fails with this message and is never
        // wrapped.
        if (WfUtils.isEmptyForMap(requestBody)) {
            throw new IllegalArgumentException(ResManager.loadKDString("请求体不能为空", "WfAIModelController_39", "bos-wf-formplugin", new Object[0]));
        }
        try {
            // 1. 提取 basicInfo 参数并转成 JSONObject
            @SuppressWarnings("unchecked")
            Map<String, Object> basicInfoMap = (Map<String, Object>) requestBody.get("basicInfo");
            // The unchecked cast throws ClassCastException if basicInfo is not a Map; that is not
            // an IllegalArgumentException, so it is logged and wrapped at the generic catch.
            if (WfUtils.isEmptyForMap(basicInfoMap)) {
                throw new IllegalArgumentException(ResManager.loadKDString("basicInfo 不能为空", "WfAIModelController_1", "bos-wf-formplugin", new Object[0]));
            }
            // The map's entries are copied into a JSONObject so the helper receives the fastjson
            // type it expects.
            JSONObject basicInfo = new JSONObject(basicInfoMap);

            // 2. 提取 nodes 参数并转成 JSONArray（可选）
            JSONArray nodes = null;
            Object nodesObj = requestBody.get("nodes");
            // Only a List is accepted; a missing value or any other type leaves nodes null and is
            // treated as absent, not rejected.
            if (nodesObj instanceof List) {
                nodes = new JSONArray((List<?>) nodesObj);
            }

            // 3. 提取 edges 参数并转成 JSONArray（可选）
            JSONArray edges = null;
            Object edgesObj = requestBody.get("edges");
            if (edgesObj instanceof List) {
                edges = new JSONArray((List<?>) edgesObj);
            }
            // 4. 如果 nodes 不为空但 edges 为空，则 edges 补空 JSONArray
            if (nodes != null && !nodes.isEmpty() && edges == null) {
                // A non-empty node list always reaches the helper with a non-null edge list; if
                // nodes are null or empty, a missing edges value stays null.
                edges = new JSONArray();
            }
            logger.info("createWorkflow: processName={}, nodesCount={}, edgesCount={}",
                    basicInfo.getString("processName"),
                    nodes != null ? nodes.size() : 0,
                    edges != null ? edges.size() : 0);

            // 5. 创建工作流模型
            String modelId = WorkflowModelServiceHelper.createWorkflow(basicInfo, nodes, edges);

            // 6. 构造返回结果
            Map<String, Object> result = new HashMap<>(4);
            // Only modelId and success are returned; the result carries no other information.
            result.put("modelId", modelId);
            result.put("success", true);
            return result;
        } catch (IllegalArgumentException ex) {
            // Rethrown as is so the caller sees the validation message without the "流程创建失败"
            // prefix.
            throw ex;
        } catch (Exception ex) {
            logger.error("createWorkflow 异常", ex);
            // The wrapped message is the localized prefix plus the cause's message, and the cause
            // is kept for the stack trace.
            throw new RuntimeException(String.format(ResManager.loadKDString("流程创建失败: %s", "WfAIModelController_2", "bos-wf-formplugin", new Object[0]), ex.getMessage()), ex);
        }
    }

    /**
     * 打开设计器：将 modelId 与新生成的 pageId 写入缓存，并返回设计器 URL。
     *
     * @param requestBody 请求体
     * @return Map 业务层返回结果
     */
    @Override
    public Map<String, Object> openDesigner(Map<String, Object> requestBody) {
        if (WfUtils.isEmptyForMap(requestBody)) {
            throw new IllegalArgumentException(ResManager.loadKDString("请求体不能为空", "WfAIModelController_39", "bos-wf-formplugin", new Object[0]));
        }
        try {
            Object modelIdObj = requestBody.get("modelId");
            if (modelIdObj == null) {
                throw new IllegalArgumentException(ResManager.loadKDString("modelId 不能为空", "WfAIModelController_3", "bos-wf-formplugin", new Object[0]));
            }
            // Parsing via String.valueOf accepts both a number 123 and the string "123"; "12.5" or
            // "abc" throw NumberFormatException.
            Long modelId = Long.parseLong(String.valueOf(modelIdObj));
            logger.info("openDesigner: writing modelId={} to cache", modelId);

            // 5. 将 modelId 写入缓存
            WfCacheHelper.putAIModelId(modelId);
            // 6. 生成独立的 pageId 并写入缓存，供后续 getDesignerView 使用
            String pageId = DESIGNER_PAGE_ID_PREFIX + modelId + "_" + System.currentTimeMillis();
            // The pageId is unique per call, e.g. modelId 123 gives "wf_designer_page_123_"
            // followed by the current millis.
            logger.info("openDesigner: generating pageId={}", pageId);
            // Each call overwrites the cached pageId, so getDesignerView only ever sees the one
            // from the latest openDesigner.
            WfCacheHelper.putAIModelPageId(pageId);
            // 7. 组装返回结果
            Map<String, Object> result = new HashMap<>(8);
            result.put("success", true);
            result.put("message", ResManager.loadKDString("modelId已缓存，请使用以下URL打开设计器", "WfAIModelController_4", "bos-wf-formplugin", new Object[0]));
            // The full URL is built from the client context path of the current request.
            result.put("url", RequestContext.get().getClientFullContextPath() + "?formId=wf_idepage");
            result.put("urlSuffix", DESIGNER_URL_SUFFIX);
            result.put("pageId", pageId);
            return result;
        } catch (NumberFormatException ex) {
            // NumberFormatException extends IllegalArgumentException, so it must be caught first;
            // in the reverse order it would escape unwrapped and the compiler would reject the
            // later catch as unreachable.
            throw new IllegalArgumentException(ResManager.loadKDString("modelId 格式不正确，需为数字", "WfAIModelController_5", "bos-wf-formplugin", new Object[0]), ex);
        } catch (IllegalArgumentException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error("openDesigner 异常", ex);
            throw new RuntimeException(String.format(ResManager.loadKDString("打开设计器失败: %s", "WfAIModelController_6", "bos-wf-formplugin", new Object[0]), ex.getMessage()), ex);
        }
    }

    /**
     * 获取设计器视图：从缓存读取 pageId，按 pageId 查找 IFormView，返回视图是否存在。
     *
     * @param requestBody 请求体（未使用）
     * @return Map 业务层返回结果
     */
    @Override
    public Map<String, Object> getDesignerView(Map<String, Object> requestBody) {
        // The request body is never read; all input comes from the pageId cached by openDesigner.
        try {
            // 1. 从缓存读取 pageId（不存在则抛异常，提示先调用 openDesigner）
            String pageId = WfCacheHelper.getAIModelPageId();
            // A null or empty cached pageId means openDesigner has not run, so this throws instead
            // of looking up a view.
            if (pageId == null || pageId.isEmpty()) {
                throw new IllegalStateException(ResManager.loadKDString("pageId缓存不存在，请先调用 openDesigner 接口", "WfAIModelController_7", "bos-wf-formplugin", new Object[0]));
            }
            logger.info("getDesignerView: pageId={} read from cache", pageId);

            // 2. 按 pageId 获取对应 IFormView
            IFormView view = ViewUtil.getView(pageId);
            // ViewUtil.getView returns no view until the designer page has loaded, so false here
            // is an expected state, not an error.
            boolean viewExists = view != null;
            logger.info("getDesignerView: pageId={}, viewExists={}", pageId, viewExists);

            // 3. 组装返回结果
            Map<String, Object> result = new HashMap<>(8);
            // success mirrors viewExists, so a page that has not loaded yet gives success=false
            // rather than an exception.
            result.put("success", viewExists);
            result.put("pageId", pageId);
            result.put("viewExists", viewExists);
            result.put("message", viewExists
                    ? ResManager.loadKDString("设计器页面视图已就绪", "WfAIModelController_8", "bos-wf-formplugin", new Object[0])
                    : ResManager.loadKDString("设计器页面视图未找到，请确认页面已加载", "WfAIModelController_9", "bos-wf-formplugin", new Object[0]));
            return result;
        } catch (IllegalStateException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error("getDesignerView 异常", ex);
            throw new RuntimeException(String.format(ResManager.loadKDString("获取视图失败: %s", "WfAIModelController_10", "bos-wf-formplugin", new Object[0]), ex.getMessage()), ex);
        }
    }

    /**
     * 获取流程拓扑：委托 WorkflowModelServiceHelper 查询。
     */
    @Override
    public Map<String, Object> getFlowTopology(Map<String, Object> requestBody) {
        // Only emptiness is checked here; the helper reads pageId and the other fields from the
        // map.
        if (WfUtils.isEmptyForMap(requestBody)) {
            throw new IllegalArgumentException(ResManager.loadKDString("请求体不能为空", "WfAIModelController_39", "bos-wf-formplugin", new Object[0]));
        }
        try {
            logger.info("getFlowTopology: pageId={}", requestBody.get("pageId"));
            return WorkflowModelServiceHelper.getFlowTopology(requestBody);
        } catch (IllegalArgumentException ex) {
            throw ex;
        } catch (IllegalStateException ex) {
            // Helper state errors are passed through with their own type and message, like
            // argument errors.
            throw ex;
        } catch (Exception ex) {
            logger.error("getFlowTopology 异常", ex);
            throw new RuntimeException(String.format(ResManager.loadKDString("获取流程拓扑失败: %s", "WfAIModelController_11", "bos-wf-formplugin", new Object[0]), ex.getMessage()), ex);
        }
    }

    /**
     * 新增流程节点：委托 WorkflowModelServiceHelper 处理。
     */
    @Override
    public Map<String, Object> addNode(Map<String, Object> requestBody) {
        if (WfUtils.isEmptyForMap(requestBody)) {
            throw new IllegalArgumentException(ResManager.loadKDString("请求体不能为空", "WfAIModelController_39", "bos-wf-formplugin", new Object[0]));
        }
        try {
            logger.info("addNode: pageId={}, sourceNodeId={}, targetNodeId={}",
                    requestBody.get("pageId"), requestBody.get("sourceNodeId"), requestBody.get("targetNodeId"));
            // The whole body, including pageId, sourceNodeId and targetNodeId, is passed to the
            // helper unchanged.
            return WorkflowModelServiceHelper.addNode(requestBody);
        } catch (IllegalArgumentException ex) {
            throw ex;
        } catch (IllegalStateException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error("addNode 异常", ex);
            throw new RuntimeException(String.format(ResManager.loadKDString("新增节点失败: %s", "WfAIModelController_12", "bos-wf-formplugin", new Object[0]), ex.getMessage()), ex);
        }
    }

}
