/*
 * Static helpers for the workflow designer: they open designer, selection, configuration-scheme
 * and validation forms, and they keep per-language caches of node (stencil) configurations.
 * Stencil configurations are built lazily from domain model types. Extension models named in an
 * "ExtendControl" category are registered under the parent model's keys, and node templates stored
 * in the wf_nodetemplate entity are cloned from a base stencil the first time they are looked up.
 * getStencilConfig, getStencilConfigs and getDomainModelSharedProperties first initialize the
 * current language's cache when the model type has no stencils yet. UI control states per stencil
 * come from a separate JSON configuration and are parsed once per language into hidden and
 * read-only state lists.
 */
package kd.bos.workflow.design.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.domainmodel.Category;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.domainmodel.ElementType;
import kd.bos.metadata.domainmodel.Property;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.bpmn.converter.BpmnJsonConverter;
import kd.bos.workflow.bpmn.converter.util.ModelConfigUtil;
import kd.bos.workflow.bpmn.graph.codec.GraphCodecUtils;
import kd.bos.workflow.bpmn.model.AutoTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.design.plugin.AbstractWorkflowConfigPlugin;
import kd.bos.workflow.design.plugin.AbstractWorkflowDesignerPlugin;
import kd.bos.workflow.design.plugin.model.ShareConfig;
import kd.bos.workflow.design.plugin.model.ShareInfo;
import kd.bos.workflow.design.plugin.model.StateItem;
import kd.bos.workflow.design.plugin.model.StencilConfig;
import kd.bos.workflow.design.plugin.model.StencilConfigs;
import kd.bos.workflow.design.plugin.model.StencilCtrlState;
import kd.bos.workflow.design.plugin.model.StencilProperty;
import kd.bos.workflow.design.plugin.model.StencilUIConfig;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;
import kd.bos.workflow.form.operate.flowchart.ViewFlowchartConstant;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.validation.ValidationError;

import org.apache.commons.collections4.CollectionUtils;

public class DesignerModelUtil {

    /**
     * 不同语言下的节点属性map
     */
    private static Map<String, StencilConfigs> stencilConfigsMultiLang = new ConcurrentHashMap<>();
    /**
     * Maps a parent model id to the names of the extension models found in its "ExtendControl"
     * category. Unlike the stencil caches, this map is shared by all languages; getStencilConfigs
     * reads it to append the extension stencils.
     */
    private static Map<String, Set<String>> modelExtendedMap = new ConcurrentHashMap<>();

    private static Log log = LogFactory.getLog(DesignerModelUtil.class);

    /**
     * Parses the designer JSON into a Jackson tree, then converts that tree with
     * BpmnJsonConverter. A new ObjectMapper is created on every call, and malformed JSON surfaces
     * as the declared Jackson exceptions.
     */
    public static BpmnModel getBpmnModel(String modelJson) throws JsonProcessingException, IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode jsonNode = objectMapper.readTree(modelJson);
        BpmnJsonConverter converter = new BpmnJsonConverter();
        BpmnModel bpmnModel = converter.convertToBpmnModel(jsonNode);
        return bpmnModel;
    }

    //***** Util *****//
    public static boolean hasProperty(Map<String, Object> node, String prop) {
        // These property accessors only delegate to BpmnModelUtil. getProperty is also called
        // below with fastjson JSONObjects, which are Maps, using paths built by getPropertyPath.
        return BpmnModelUtil.hasProperty(node, prop);
    }

    @SuppressWarnings("unchecked")
    public static Object getProperty(Map<String, Object> node, String prop) {
        return BpmnModelUtil.getProperty(node, prop);
    }

    public static Object getSimplePropertyValue(Map<String, Object> node, String prop) {
        return BpmnModelUtil.getSimplePropertyValue(node, prop);
    }

    public static void setProperty(Map<String, Object> node, String prop, Object value) {
        BpmnModelUtil.setProperty(node, prop, value);
    }

    public static boolean isPropertyHide(Property property) {
        // A property counts as hidden only when its hide map exists and holds Boolean.TRUE under
        // "hide", the same shape that generateHideProp builds. A missing map, a missing key, false
        // or a non-Boolean value all mean visible.
        return property.getHide() != null
                && Boolean.TRUE.equals(property.getHide().get("hide"));
    }

    public static boolean isPropertyNeedHide(String modelType, String stencilType, String propName, String scene) {
        // An unknown property (no stencil config, or no such property in it) is treated as hidden.
        // Otherwise the scene-specific rule of the StencilProperty decides.
        StencilProperty property = getConfigProperty(modelType, stencilType, propName);
        if (property == null) {
            return true;
        }

        return property.isHide(scene);
    }

    public static boolean isPropertiesNeedHide(String modelType, String stencilType, String... names) {
        // Returns true when every listed name is hidden, or when the stencil config cannot be
        // found. It returns false as soon as one matching property is visible. Names that match no
        // property do not make the result false.
        StencilConfig config = getStencilConfig(modelType, stencilType);
        if (config == null) {
            log.debug("StencilConfig is null！ StencilType： " + stencilType);
            return true;
        }

        List<Property> properties = config.getProperties();
        // size counts how many names are still unmatched, so the scan can stop early. Example:
        // names {"a","b"}; property a is hidden, so size drops to 1; property b is visible, so the
        // method returns false. If both are hidden, size reaches 0 and the loop breaks with true.
        // With no names at all, the result is true straight away.
        int size = names.length;
        for (Property property : properties) {
            if (size == 0) {
                break;
            }
            for (String name : names) {
                if (property.getPropertyName().equals(name)) {
                    if (!isPropertyHide(property)) {
                        return false;
                    } else {
                        size--;
                        break;
                    }
                }
            }
        }
        return true;
    }

    public static String openSelectEntitiesPage(IFormView view, IFormPlugin plugin, String actionId) {
        // Opens the wf_bill_list form modally. Its close callback is routed back to the given
        // plugin under actionId, and the returned page id identifies the opened form.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        parameter.setFormId("wf_bill_list");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowTitle(false);
        view.showForm(parameter);
        return parameter.getPageId();
    }

    public static String openSelectEntitiesPageByCunstomerParams(IFormView view, IFormPlugin plugin, String actionId, Map<String, Object> params) {
        // Same as openSelectEntitiesPage, except that the caller's map is passed to the opened
        // form as its custom parameters.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        parameter.setFormId("wf_bill_list");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowTitle(false);
        // 传递给处理页面参数
        parameter.setCustomParams(params);
        view.showForm(parameter);
        return parameter.getPageId();
    }

    /**
     * 获取节点前置节点对应绑定的单据
     *
     * @param graphModel：模型
     * @param itemId：节点ID
     * @return 前置节点绑定单据的编码（去重）
     */
    public static List<String> getNodeBill(GraphModel graphModel, String itemId) {
        List<String> entityNumbers = new ArrayList<>();
        BpmnModel bpmnModel = graphModel.getBpmnModel();

        // 当前节点
        FlowNode targetNode = (FlowNode) bpmnModel.getFlowElement(itemId);
        // itemId must resolve to a FlowNode. A missing element or another element type makes this
        // cast or call fail.
        List<SequenceFlow> sequenceFlows = targetNode.getIncomingFlows();

        if (CollectionUtils.isEmpty(sequenceFlows)) {
            // With no incoming flows the result is null rather than an empty list, so callers must
            // check for both null and empty.
            return null;
        }

        for (SequenceFlow sequenceFlow : sequenceFlows) {

            // 获取前置节点
            String flowNode = sequenceFlow.getSourceRef();

            if (flowNode != null) {

                // 获取前置节点绑定的实体ID
                FlowNode flowElement = (FlowNode) bpmnModel.getFlowElement(flowNode);

                // 节点属性
                Map<String, Object> cellproperties = graphModel.getCellProperties(flowElement.getId());
                // Source nodes with no cell properties are skipped entirely, even when they are
                // AutoTasks that carry an entity id.
                if (cellproperties != null && cellproperties.size() > 0) {

                    // 获取绑定实体
                    String entityId = (String) cellproperties.get("entityId");

                    // 如果节点配置的属性里没取到，直接用节点上的实体
                    if (entityId == null) {
                        // 如果是自动任务节点
                        if (flowElement instanceof AutoTask) {
                            AutoTask autoTask = (AutoTask) flowElement;
                            entityId = autoTask.getEntityId();
                        }
                    }

                    // 通过实体ID获取实体number
                    String entityNUmber = MetadataDao.getNumberById(entityId);

                    if (entityNUmber != null) {
                        entityNumbers.add(entityNUmber);
                    }
                }
            }
        }

        // 去重
        if (entityNumbers.size() > 0) {
            // Example: two incoming flows from nodes bound to the same entity produce the same
            // number twice; distinct() keeps one and preserves first-seen order.
            entityNumbers = entityNumbers.stream().distinct().collect(Collectors.toList());
        }

        return entityNumbers;
    }

    public static String openAuditFlowDesigner(Long modelId, IFormView view) {
        // The short overloads default useTabType to true and fix the model type: "WorkflowModel"
        // for audit flows and "BizFlowModel" for business flows.
        return openAuditFlowDesigner(modelId, view, true);
    }

    public static String openAuditFlowDesigner(Long modelId, IFormView view, boolean useTabType) {
        return openWorkflowDesigner("WorkflowModel", modelId, view, useTabType);
    }

    public static String openAuditFlowDesigner(Long modelId, IFormView view, boolean useTabType, Map<String, Object> customParams) {
        return openWorkflowDesigner("WorkflowModel", modelId, view, useTabType, customParams);
    }

    public static String openBizFlowDesigner(Long modelId, IFormView view) {
        return openBizFlowDesigner(modelId, view, true);
    }

    public static String openBizFlowDesigner(Long modelId, IFormView view, boolean useTabType) {
        return openWorkflowDesigner("BizFlowModel", modelId, view, useTabType);
    }

    public static String openWorkflowDesigner(String type, Long modelId, IFormView view, boolean useTabType) {
        return openWorkflowDesigner(type, modelId, view, useTabType, new HashMap<>());
    }

    public static String openWorkflowDesigner(String type, Long modelId, IFormView view, boolean useTabType, Map<String, Object> customParams) {
        FormShowParameter parameter = new FormShowParameter();
        // Only "BizFlowModel" opens the business-flow designer; any other type string, including
        // null, opens the workflow designer.
        parameter.setFormId(("BizFlowModel".equals(type)) ? "ide_bizflowdesigner" : "ide_workflowdesigner");
        parameter.setCustomParam("model_type", type);
        parameter.setCustomParam("id", modelId.toString());

        if (customParams != null) {
            // Caller parameters are applied after model_type and id, so they are set last. A null
            // map is ignored.
            for (Entry<String, Object> customerEntry : customParams.entrySet()) {
                if (customerEntry != null) {
                    parameter.setCustomParam(customerEntry.getKey(), customerEntry.getValue());
                }
            }
        }

        // The model id is sent both as a custom parameter and as a client parameter for the client
        // side. modelId must be non-null, because toString() is called on it.
        parameter.setClientParam("modelId", modelId.toString());
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        String formId = view.getFormShowParameter().getFormId();


        IFormView tabView = null;
        // Target selection: first an ancestor that owns the "_submaintab_" tab control (only when
        // useTabType is true); next the parent of one of the model wizard forms; otherwise the
        // current view. In the first two cases sendFormAction is called on the view that actually
        // showed the form.
        if (useTabType && (tabView = getTabControlView(view)) != null) {
            parameter.getOpenStyle().setTargetKey("_submaintab_");
            tabView.showForm(parameter);
            view.sendFormAction(tabView);
        } else if (null != view.getParentView() && ("wf_modelwizard".equals(formId) || "wf_modelwizardduplicate".equals(formId) || "wf_modelwizardbytemplate".equals(formId) || "wf_modelwizardbaseinfo".equals(formId))) {
            view.getParentView().showForm(parameter);
            view.sendFormAction(view.getParentView());
        } else {
            view.showForm(parameter);
        }
        // The page id is assigned to the parameter and returned whichever view opened the form.
        return parameter.getPageId();
    }

    public static String openAuditFlowDynamicConfigScheme(IFormView view, Long procDefId) {
        // Both shortcuts pass null for schemeId and itemId, so the client receives procDefId and
        // no selected cell.
        return openDynamicConfigScheme("WorkflowModel", view, procDefId, null, null);
    }

    public static String openBizFlowDynamicConfigScheme(IFormView view, Long procDefId) {
        return openDynamicConfigScheme("BizFlowModel", view, procDefId, null, null);
    }

    public static String openDynamicConfigScheme(String type, IFormView view, Long procDefId, Long schemeId, String itemId) {
        // Always opens in the "_submaintab_" area of a main new tab page. procDefId is passed as a
        // Long custom parameter but converted to a String for the client.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setShowTitle(false);
        showParameter.setFormId("wf_processconfig_scheme");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.getOpenStyle().setTargetKey("_submaintab_");
        showParameter.setCustomParam("model_type", type);
        showParameter.setCustomParam("procDefId", procDefId);
        // When a scheme id is given, the client gets config_scheme_id instead of procDefId.
        // Without one, it gets procDefId only; String.valueOf turns a null procDefId into "null".
        if (schemeId != null) {
            showParameter.setCustomParam("config_scheme_id", String.valueOf(schemeId));
            showParameter.setClientParam("config_scheme_id", String.valueOf(schemeId));
        } else {
            showParameter.setClientParam("procDefId", String.valueOf(procDefId));
        }
        // The selected cell is optional and, when given, is sent both as a custom and as a client
        // parameter.
        if (itemId != null) {
            showParameter.setCustomParam("selected_cellId", itemId);
            showParameter.setClientParam("selected_cellId", itemId);
        }
        view.showForm(showParameter);
        return showParameter.getPageId();
    }

    public static IFormView getTabControlView(IFormView view) {

        IFormView parentView = view;

        // The walk starts at the parent, so the given view itself is never returned even if it
        // owns a "_submaintab_" control.
        while ((parentView = parentView.getParentView()) != null) {
            // Reaching the home page form ends the search with null, even if a view further up has
            // the tab control.
            if (ViewFlowchartConstant.HOMEPAGE_FORMID.equals(parentView.getFormShowParameter().getFormId())) {
                return null;
            }
            Control control = parentView.getControl("_submaintab_");
            if (control != null) {
                return parentView;
            }
        }

        return null;
    }

    /**
     * 节点模版插件
     */
    public static AbstractWorkflowConfigPlugin getWorkflowNodeTempaltePlugin(IFormView designerView) {
        // Returns the first plugin of the requested type, in the order the proxy lists them; later
        // matches are ignored.
        if (designerView == null) {
            return null;
        }

        FormViewPluginProxy proxy = designerView.getService(FormViewPluginProxy.class);
        for (IFormPlugin plugin : proxy.getPlugIns()) {
            if (plugin instanceof AbstractWorkflowConfigPlugin) {
                return (AbstractWorkflowConfigPlugin) plugin;
            }
        }
        return null;
    }

    public static AbstractWorkflowDesignerPlugin getWorkflowDesignerPlugin(IFormView designerView) {
        if (designerView == null) {
            return null;
        }

        FormViewPluginProxy proxy = designerView.getService(FormViewPluginProxy.class);
        for (IFormPlugin plugin : proxy.getPlugIns()) {
            if (plugin instanceof AbstractWorkflowDesignerPlugin) {
                return (AbstractWorkflowDesignerPlugin) plugin;
            }
        }
        return null;
    }


    //***** Stencil *****//

    public static StencilProperty getConfigProperty(String modelType, String stencilType, String propName) {
        // An empty stencil type short-circuits to null before any cache initialization.
        if (WfUtils.isEmpty(stencilType)) {
            log.debug("StencilType is null！");
            return null;
        }
        StencilConfig config = getStencilConfig(modelType, stencilType);
        if (config != null) {
            return config.getStencilProperty(propName);
        }
        return null;
    }

    /**
     * Synchronized on the class, so concurrent first lookups run the (re)initialization one at a
     * time; the emptiness test is repeated here under the lock.
     */
    private static synchronized void initStencils(String modelType) {
        StencilConfigs localeConfigs = getStencilLocaleConfigs();
        Map<String, List<StencilConfig>> modelStencilConfigs = localeConfigs.getModelStencilConfigs();

        // 设计器中一个业务模型所拖拽出来的所有节点，其节点ID是唯一的，
        // 为了兼容已有业务模型的节点设置，模型节点的唯一KEY = 业务模型ID + 节点ID
        // 这里的stencilConfigMap key为 业务模型ID_节点ID
        Map<String, StencilConfig> stencilConfigMap = localeConfigs.getStencilConfigMap();

        List<StencilConfig> stencilConfigs = modelStencilConfigs.get(modelType);
        // Initialization runs when this model has no stencils yet, or when the shared key map is
        // empty. Initializing one model does not stop another model from initializing later.
        if (stencilConfigs == null || stencilConfigs.isEmpty() ||  stencilConfigMap.isEmpty()) {
            log.debug("initStencils: stencilConfigMap is empty, begin init!");
            // 初始化节点配置信息Map
            DomainModelType model = GraphCodecUtils.getDomainType(modelType);
            // An unknown model type leaves the cache empty, so the next lookup tries to initialize
            // again.
            if (model == null) {
                return;
            }
            // 初始化对应业务模型节点配置信息Map
            log.debug("initStencils: begin init DomainModelStencilConfigs! " + model.getId());
            // The model's own stencils are built before its extensions, so that an extension's
            // stencils can then be added under the parent model's keys.
            initDomainModelStencilConfigs(model);

            // 初始化对应业务模型所扩展的业务模型节点配置信息Map
            log.debug("initStencils: begin init ExtModelStencilConfigs! " + model.getId());
            initExtModelStencilConfigs(model);
        }
    }

    private static String getStencilKey(String modelType, String stencilType) {
        // Example: model "BizFlowModel" and stencil "X" give the key "BizFlowModel_X". Node
        // templates use their template number as the stencil part.
        return String.format("%s_%s", modelType, stencilType);
    }

    public static StencilConfig getStencilConfig(String modelType, String stencilType) {
        log.debug(String.format("获取 %s 模型  %s 节点的配置！", modelType, stencilType));
        if (WfUtils.isEmpty(modelType) || WfUtils.isEmpty(stencilType)) {
            log.debug("modelType is null or stencilType is null!");
            return null;
        }

        // Lookup order: first the cached config if it is still valid, then a node template loaded
        // from wf_nodetemplate by number. The cache is initialized first when it is empty or this
        // model has no stencil list.
        StencilConfigs localeConfigs = getStencilLocaleConfigs();
        Map<String, StencilConfig> stencilConfigMap = localeConfigs.getStencilConfigMap();
        Map<String, List<StencilConfig>> modelStencilConfigs = localeConfigs.getModelStencilConfigs();
        List<StencilConfig> modelStencilConfig = modelStencilConfigs.get(modelType);
        // modelStencilConfig was read before initialization, so after initStencils it may still be
        // null. getStencilConfigByStencilKey does not use it.
        if (stencilConfigMap.isEmpty() || modelStencilConfig == null || !isInitialized(modelType)) {
            log.debug(String.format("getStencilConfig: [%s][%s]! ", stencilConfigMap.isEmpty(), modelStencilConfig == null));
            initStencils(modelType);
        }

        // 添加空值判断，否则可能出现空指针异常
        log.debug(String.format("size info:modelStencilConfig[%s]" + "modelType[%s] stencilConfigMap[%s]modelStencilConfig[%s]! ", modelStencilConfig == null ? null : modelStencilConfig.size(), modelType
                , stencilConfigMap == null ? null : stencilConfigMap.size(), modelStencilConfig == null ? null : modelStencilConfig.size()));

        // The same key is used for the cached lookup and for storing a freshly built template
        // clone.
        String stencilKey = getStencilKey(modelType, stencilType);

        // 优先使用xml中定义的节点属性配置，加快响应速度。
        // 如果没有，再取数据库中配置的节点属性配置，以便支持自定义节点。
        StencilConfig config = getStencilConfigByStencilKey(stencilKey, stencilConfigMap, modelStencilConfig);
        log.debug(String.format("config is [%s]", config == null ? null : config.getId()));
        if (config != null) {
            return config;
        }

        log.debug(String.format("stencilType is [%s]", stencilType));

        // Reached when the key is not cached, or when a cached template clone no longer matches
        // the cached stencil time.
        WorkflowService service = ServiceFactory.getService(WorkflowService.class);

        QFilter[] filters = {new QFilter("number", "=", stencilType)};

        List<NodeTemplateEntity> entities = service.getRepositoryService().findEntitiesByFilters("wf_nodetemplate", filters);

        if (entities == null || entities.isEmpty()) {
            log.debug(String.format("getStencilConfig entities is:null,stencilKey is:%s", stencilKey));
            return null;
        }

        // Only the first template found with this number is used.
        NodeTemplateEntity entity = entities.get(0);

        // The base config is the cached stencil of the template's own stencil type under the same
        // model. If that base stencil is not cached for this model, no config is returned.
        config = stencilConfigMap.get(getStencilKey(modelType, entity.getStencilType()));
        if (config == null) {
            log.debug(String.format("getStencilConfig base config is:null,stencilKey is:%s", stencilKey));
            return null;
        }

        // The clone takes the template's number as its id, its name, its stencil type as the
        // template, and its modify time as the stencil time.
        StencilConfig clone = config.clone();
        clone.setId(entity.getNumber());
        clone.setStencilName(entity.getName());
        clone.setTemplate(entity.getStencilType());
        Date modifyDate = entity.getModifyTime();
        // The modify time must be set. Its millisecond value becomes the stencilTime that
        // getStencilConfigByStencilKey compares against the cache on later lookups.
        long times = modifyDate.getTime();
        String stencilTime = String.valueOf(times);
        clone.setStencilTime(stencilTime);

        String props = entity.getProperties();

        // When the template has no stored properties, the clone keeps the defaults of the base
        // stencil.
        if (WfUtils.isNotEmpty(props)) {

            // 保存到节点的内置属性
            Map<String, StencilProperty> propMap = clone.getPropertiesMap();

            JSONObject properties = JSON.parseObject(props);
            // 遍历节点的内置属性，设置默认值
            Set<Entry<String, StencilProperty>> propMapEntrySet = propMap.entrySet();
            for (Iterator<Entry<String, StencilProperty>> prop = propMapEntrySet.iterator(); prop.hasNext(); ) {
                StencilProperty stencilProperty = prop.next().getValue();

                // Each property is looked up in the template JSON by its group path. Example:
                // group "g" and name "p" give "g.p", while group "base" or an empty group gives
                // just "p". Only values that are present replace the default.
                Object defaultValue = getProperty(properties, getPropertyPath(stencilProperty.getGroupId(), stencilProperty.getPropertyName()));
                if (defaultValue != null) {
                    stencilProperty.setDefaultValue(defaultValue);
                }
            }
        }

        // The clone is cached under the requested key, so the next lookup finds it as long as its
        // stencil time matches the cache.
        stencilConfigMap.put(stencilKey, clone);
        // The time is written only when the cache has none for this number, so an existing cached
        // value is never overwritten here.
        if (WfUtils.isEmpty(WfCacheHelper.getStencilConfigTime(entity.getNumber()))) {
            WfCacheHelper.putStencilConfigTime(entity.getNumber(), stencilTime);
        }
        return clone;
    }

    public static StencilConfig getStencilConfigByStencilKey(String stencilKey, Map<String, StencilConfig> stencilConfigMap, List<StencilConfig> modelStencilConfig) {
        // A cached config is returned only when its id is a built-in or extended stencil type, or
        // when its non-empty stencilTime equals the time cached for its id. Anything else yields
        // null, which makes getStencilConfig rebuild node templates.
        StencilConfig config = stencilConfigMap.get(stencilKey);
        log.debug(String.format("getStencilConfigByStencilKey stencilKey is : %s,%s", stencilKey, config == null ? null : config.getId()));
        /**
         * Built-in nodes are accepted directly; a custom node is only accepted
         * while its stencilTime matches the cached one.
         */
        Set<String> xmlStencilTypes = new HashSet<>();
        xmlStencilTypes.addAll(ModelConfigUtil.getBuiltInStencilTypes());
        xmlStencilTypes.addAll(ModelConfigUtil.getAllExtendedStencilTypes());
        log.debug(String.format("xmlStencilTypes[%s]", WfUtils.listToString(xmlStencilTypes, ",")));
        if (config != null && (xmlStencilTypes.contains(config.getId()) || (WfUtils.isNotEmpty(config.getStencilTime())
                && config.getStencilTime().equals(WfCacheHelper.getStencilConfigTime(config.getId()))))) {
            log.debug("getStencilConfigByStencilKey StencilConfig is : not null");
            return config;
        } else {
            log.debug("getStencilConfigByStencilKey StencilConfig is : null");
            return null;
        }

    }

    private static StencilConfigs getStencilLocaleConfigs() {
        // Returns the cache for the current language and creates an empty one on first use. The
        // lock on StencilConfigs.class keeps two threads from creating separate caches for the
        // same language.
        String lang = Lang.get().toString();
        StencilConfigs stencilLocaleConfigs = stencilConfigsMultiLang.get(lang);
        synchronized (StencilConfigs.class) {
            stencilLocaleConfigs = stencilConfigsMultiLang.get(lang);
            if (stencilLocaleConfigs == null) {
                stencilLocaleConfigs = new StencilConfigs();
                stencilConfigsMultiLang.putIfAbsent(lang, stencilLocaleConfigs);
            }
        }


        return stencilLocaleConfigs;
    }

    public static List<StencilConfig> getStencilConfigs(String modelType, boolean includeExtModel) {
        // Makes sure the model's stencils are initialized before reading the per-language list
        // map.
        Map<String, List<StencilConfig>> modelStencilConfigs = getStencilLocaleConfigs().getModelStencilConfigs();
        if (!isInitialized(modelType)) {
            log.debug("getStencilConfigs: modelStencilConfigs is empty! begin initStencils!");
            initStencils(modelType);
        }

        if (!includeExtModel) {
            // Without extensions, the list for "AbstractWorkflowModel" is returned whatever
            // modelType was passed, and it is the cached list itself, not a copy.
            return modelStencilConfigs.get("AbstractWorkflowModel");
        }

        List<StencilConfig> stencils = new ArrayList<StencilConfig>();

        // With extensions, a new list is built: the model's own stencils first, then each
        // extension model's stencils, in the iteration order of the extension set.
        stencils.addAll(modelStencilConfigs.get(modelType));

        Set<String> extModels = modelExtendedMap.get(modelType);
        if (extModels != null && !extModels.isEmpty()) {
            for (String extModel : extModels) {
                if (modelStencilConfigs.get(extModel) != null) {
                    stencils.addAll(modelStencilConfigs.get(extModel));
                }
                log.debug("addStencilConfigs: key: " + extModel);
            }
        }

        return stencils;
    }

    private static boolean isInitialized(String modelType) {
        // A model counts as initialized only when the current language has a non-empty stencil
        // list for it. An empty list leaves it uninitialized, so initialization is attempted
        // again.
        Map<String, List<StencilConfig>> modelStencilConfigs = getStencilLocaleConfigs().getModelStencilConfigs();
        List<StencilConfig> configs = modelStencilConfigs.get(modelType);
        if (configs != null && !configs.isEmpty()) {
            return true;
        }
        return false;
    }

    public static List<ShareConfig> getDomainModelSharedProperties(String modelType, String shareType) {
        // modelType only decides whether initialization runs. The shared info is filled by
        // initSharedPropertiesInfo for each stencil of every model initialized in this language.
        if (!isInitialized(modelType)) {
            log.debug("getDomainModelSharedProperties: modelStencilConfigs is empty! begin initStencils!");
            initStencils(modelType);

        }

        StencilConfigs stencilConfigs = getStencilLocaleConfigs();
        ShareInfo sharedInfo = stencilConfigs.getSharedInfo();

        // Only the exact value "general" selects the general shared configs; any other shareType,
        // including null, returns the advanced ones.
        if ("general".equals(shareType)) {
            return sharedInfo.getGeneralSharedConfigs();
        }
        return sharedInfo.getAdvanceSharedConfigs();
    }

    private static void initDomainModelStencilConfigs(DomainModelType model) {
        log.debug("initDomainModelStencilConfigs: " + model.getId());
        // Repeated calls for a model that already has stencils in this language return at once,
        // which also keeps shared properties from being added twice.
        if (isInitialized(model.getId())) {
            return;
        }

        List<StencilConfig> stencils = new ArrayList<StencilConfig>();
        List<Category> categories = model.getCategories();

        StencilConfigs stencilConfigs = getStencilLocaleConfigs();
        Map<String, StencilConfig> stencilConfigMap = stencilConfigs.getStencilConfigMap();
        ShareInfo sharedInfo = stencilConfigs.getSharedInfo();
        Map<String, List<StencilConfig>> modelStencilConfigs = stencilConfigs.getModelStencilConfigs();

        StencilConfig config = null;
        boolean visible = false;
        Property property = null;
        for (Category category : categories) {
            for (ElementType eltType : category.getElementTypes()) {
                // One StencilConfig is built per element type of each category. It takes the
                // element's id, localized name, package name as image, container flag and property
                // list.
                config = new StencilConfig();
                config.setId(eltType.getId());
                config.setStencilName(eltType.getName().getLocaleValue());
                property = getStencilProperty(eltType.getProperties(), "configureFormId");
                if (property != null) {
                    // The form id is taken from the name of the "configureFormId" property;
                    // without that property the form id stays unset.
                    config.setFormId(property.getName().toString());
                } else {
                    log.debug("configureFormId property is null!");
                }
                config.setImage(eltType.getPackageName());
                // Categories without a base type default to "bpmn".
                config.setBaseType(WfUtils.isNotEmpty(category.getBaseType()) ? category.getBaseType() : "bpmn");
                config.setCategory(category.getId());
                config.setContainer(eltType.isContainer());
                config.setProperties(eltType.getProperties());
                // A stencil is visible only when its category is visible and the element is not
                // marked inside.
                visible = category.isVisible() && !eltType.isInside();
                config.setVisible(visible);
                // Each stencil's general and advanced shared properties are added to the
                // language-wide shared info.
                initSharedPropertiesInfo(sharedInfo, config);

                // The key combines model id and element id, for example "M_E", and the same config
                // object also goes into the model's list.
                stencilConfigMap.put(getStencilKey(model.getId(), config.getId()), config);
                stencils.add(config);
                log.debug("initDomainModelStencilConfigs: stencilConfigMap put " + config.getId());
            }
        }
        // The list is stored only after all categories are processed, so isInitialized stays false
        // for this model until that point.
        modelStencilConfigs.put(model.getId(), stencils);
    }

    private static void initSharedPropertiesInfo(ShareInfo sharedInfo, StencilConfig stencilConfig) {
        // Both maps of the stencil are added as value collections to the shared info; their keys
        // are not passed.
        Map<String, ShareConfig> advSharedProps = stencilConfig.getAdvancedSharedProps();
        Map<String, ShareConfig> genSharedProps = stencilConfig.getGeneralSharedProps();
        sharedInfo.addGeneralSharedConfigs(genSharedProps.values());
        sharedInfo.addAdvanceSharedConfigs(advSharedProps.values());
    }

    private static Property getStencilProperty(List<Property> properties, String propName) {
        // Returns the first property whose name equals propName, or null. propName must be
        // non-null.
        for (Property property : properties) {
            if (propName.equals(property.getPropertyName())) {
                return property;
            }
        }

        return null;
    }

    private static void initExtModelStencilConfigs(DomainModelType model) {
        List<Category> categories = model.getCategories();
        int size = categories.size();
        String extModelStr = null;
        // The scan runs from the last category backward, so when several categories have the id
        // "ExtendControl", the last one wins.
        for (int i = size - 1; i >= 0; i--) {
            if ("ExtendControl".equals(categories.get(i).getId())) {
                // The category name holds the extension model names separated by ";", for example
                // "A;B".
                extModelStr = categories.get(i).getName().toString();
                break;
            }
        }
        if (extModelStr != null) {
            Set<String> extendedModels = modelExtendedMap.get(model.getId());
            if (extendedModels == null) {
                extendedModels = new HashSet<String>();
                modelExtendedMap.put(model.getId(), extendedModels);
            }
            log.debug("initExtModelStencilConfigs: find ExtModels from " + model.getId());
            // Names that resolve to no domain model are skipped and are not recorded in
            // modelExtendedMap.
            String[] extModels = extModelStr.split(";");

            StencilConfigs localeConfigs = getStencilLocaleConfigs();
            Map<String, List<StencilConfig>> modelStencilConfigs = localeConfigs.getModelStencilConfigs();
            Map<String, StencilConfig> stencilConfigMap = localeConfigs.getStencilConfigMap();
            // 添加扩展业务模型对应的节点
            DomainModelType extModel = null;
            String parentModelId = model.getId();
            for (String extName : extModels) {
                extModel = GraphCodecUtils.getDomainType(extName);
                if (extModel != null) {
                    // 初始化扩展业务模型的节点Map
                    log.debug("initExtModelStencilConfigs: init ExtModel: " + extModel.getId());
                    // The extension model's stencils are initialized under its own id, and then
                    // each of them is also registered under the parent's key. Example: parent "P"
                    // and an extension stencil "S" give the key "P_S".
                    initDomainModelStencilConfigs(extModel);
                    // 添加扩展业务模型对应的节点到节点Map
                    List<StencilConfig> stencilConfigs = modelStencilConfigs.get(extModel.getId());
                    for (StencilConfig config : stencilConfigs) {
                        stencilConfigMap.put(getStencilKey(parentModelId, config.getId()), config);
                    }
                    // The name is recorded as written in the category, which is the value later
                    // passed to modelStencilConfigs.get in getStencilConfigs.
                    extendedModels.add(extName);
                }
            }
        }
    }

    private static synchronized void initStencilUiConfig() {
        // Synchronized and run only while the current language's UI config map is empty, so the
        // JSON is parsed once per language.
        Map<String, StencilUIConfig> stencilUiConfig = getStencilLocaleConfigs().getStencilUiConfig();
        if (stencilUiConfig.isEmpty()) {
            Map<String, JSONObject> configs = ModelConfigUtil.getStencilsUiConfig();
            JSONObject config = null;
            StencilUIConfig uiConfig = null;
            for (Entry<String, JSONObject> entry : configs.entrySet()) {
                config = entry.getValue();
                uiConfig = new StencilUIConfig();
                // "options" is removed from the JSON object itself before the state keys are
                // walked, so it is never treated as a control. A non-Map value is dropped.
                Object options = config.remove("options");
                if (options instanceof Map) {
                    uiConfig.getOptions().putAll((Map) options);
                }
                // Every remaining top-level key starts a descent into the configuration to find
                // the objects that hold state definitions.
                for (String key : config.keySet()) {
                    initStateProps(key, config, uiConfig);
                }
                stencilUiConfig.put(entry.getKey(), uiConfig);
            }
        }
    }

    private static void initStateProps(String ctrlKey, JSONObject config, StencilUIConfig uiConfig) {
        // An object that holds "_designer_" or "_scheme_" is collected under the key it was
        // reached by. Otherwise each child is descended into, with its key becoming the candidate
        // control key.
        if (config.containsKey("_designer_") || config.containsKey("_scheme_")) {
            collectProps(ctrlKey, config, uiConfig);
        } else {
            for (String key : config.keySet()) {
                initStateProps(key, config.getJSONObject(key), uiConfig);
            }
        }
    }

    private static void collectProps(String ctrlKey, JSONObject config, StencilUIConfig uiConfig) {
        // Each section is optional. The designer and scheme state objects are created on first use
        // and then added to across controls.
        JSONObject designerConfig = config.getJSONObject("_designer_");
        if (designerConfig != null) {

            if (uiConfig.getDesigner() == null) {
                uiConfig.setDesigner(new StencilCtrlState());
            }

            // "hide" can be an object mapping keys to booleans, with each pair added to the keyed
            // designer state, or a single boolean added to the general designer state. Any other
            // type is ignored. Example: {"hide":{"K":true}} under control "c" adds StateItem("c",
            // true) to the hidden list of getDesignerState("K").
            Object hiddenState = designerConfig.get("hide");
            if (hiddenState instanceof JSONObject) {
                JSONObject hidden = (JSONObject) hiddenState;
                Set<String> keys = hidden.keySet();
                for (String key : keys) {
                    uiConfig.getDesignerState(key).getHidden().add(new StateItem(ctrlKey, hidden.getBoolean(key)));
                }
            } else if (hiddenState instanceof Boolean) {
                Boolean hidden = (Boolean) hiddenState;
                uiConfig.getDesigner().getHidden().add(new StateItem(ctrlKey, hidden));
            }
            // "readOnly" follows the same two forms as "hide", filling the read-only lists.
            Object readOnlyState = designerConfig.get("readOnly");
            if (readOnlyState instanceof JSONObject) {
                JSONObject readonly = (JSONObject) readOnlyState;
                Set<String> keys = readonly.keySet();
                for (String key : keys) {
                    uiConfig.getDesignerState(key).getReadonly().add(new StateItem(ctrlKey, readonly.getBoolean(key)));
                }
            } else if (readOnlyState instanceof Boolean) {
                Boolean readonly = (Boolean) readOnlyState;
                uiConfig.getDesigner().getReadonly().add(new StateItem(ctrlKey, readonly));
            }
        }
        // The "_scheme_" section is handled exactly like "_designer_", filling the scheme state
        // instead.
        JSONObject schemeConfig = config.getJSONObject("_scheme_");
        if (schemeConfig != null) {
            if (uiConfig.getScheme() == null) {
                uiConfig.setScheme(new StencilCtrlState());
            }

            Object hiddenState = schemeConfig.get("hide");
            if (hiddenState instanceof JSONObject) {
                JSONObject hidden = (JSONObject) hiddenState;
                Set<String> keys = hidden.keySet();
                for (String key : keys) {
                    uiConfig.getSchemeState(key).getHidden().add(new StateItem(ctrlKey, hidden.getBoolean(key)));
                }
            } else if (hiddenState instanceof Boolean) {
                Boolean hidden = (Boolean) hiddenState;
                uiConfig.getScheme().getHidden().add(new StateItem(ctrlKey, hidden));
            }
            Object readOnlyState = schemeConfig.get("readOnly");
            if (readOnlyState instanceof JSONObject) {
                JSONObject readonly = (JSONObject) readOnlyState;
                Set<String> keys = readonly.keySet();
                for (String key : keys) {
                    uiConfig.getSchemeState(key).getReadonly().add(new StateItem(ctrlKey, readonly.getBoolean(key)));
                }
            } else if (readOnlyState instanceof Boolean) {
                Boolean readonly = (Boolean) readOnlyState;
                uiConfig.getScheme().getReadonly().add(new StateItem(ctrlKey, readonly));
            }
        }
    }

    public static StencilUIConfig getStencilUIConfig(String stencilType) {
        // The UI configuration is loaded on first use in each language. An unknown stencil type
        // returns null.
        Map<String, StencilUIConfig> stencilUiConfig = getStencilLocaleConfigs().getStencilUiConfig();
        if (stencilUiConfig.isEmpty()) {
            log.debug("getStencilUiConfig: stencilUiConfigMap is empty! " + stencilType);
            initStencilUiConfig();
        }
        StencilUIConfig uiConfig = stencilUiConfig.get(stencilType);
        return uiConfig;
    }

    public static StencilCtrlState getStencilCtrlState(String modelType, String stencilType, String type) {
        StencilUIConfig uiConfig = getStencilUIConfig(stencilType);
        if (uiConfig == null) {
            log.debug("StencilUiConfig is null! " + stencilType);
            return null;
        }

        // "designer" and "nodeTemplate" share the designer state; "scheme" uses the scheme state;
        // any other type returns null. The returned state is the one uiConfig selects for
        // modelType.
        if ("designer".equals(type) || "nodeTemplate".equals(type)) {
            return uiConfig.getDesignerStencilCtrlState(modelType);
        } else if ("scheme".equals(type)) {
            return uiConfig.getSchemeStencilCtrlState(modelType);
        }
        return null;
    }

    public static String getStencilLabelKey(String stencilType) {
        // Builds control keys by suffix: "X" gives "Xlabel" and, with the next method, "Ximage".
        return String.format("%slabel", stencilType);
    }

    public static String getStencilImageKey(String stencilType) {
        return String.format("%simage", stencilType);
    }

    public static List<FlowElement> getPreviousNodes(String modelJson, String nodeId) throws JsonProcessingException, IOException {
        // The previous-node and reject-node lookups only delegate to BpmnModelUtil.
        return BpmnModelUtil.getPreviousNodes(modelJson, nodeId);
    }

    public static List<FlowElement> getPreviousNodes(BpmnModel model, String nodeId) throws JsonProcessingException, IOException {
        return BpmnModelUtil.getPreviousNodes(model, nodeId);
    }

    public static List<FlowElement> getRejectNodes(BpmnModel model, String nodeId) throws JsonProcessingException, IOException {
        return BpmnModelUtil.getRejectNodes(model, nodeId);
    }

    public static void showValidateResult(AbstractFormPlugin plugin, List<String> msgs, String caption, String title, String actionId) {
        FormShowParameter parameter = new FormShowParameter();

        // The close callback returns to the calling plugin under actionId, and the caption is set
        // only when one is given.
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        parameter.setFormId("wf_validateresult");
        if (caption != null) {
            parameter.setCaption(caption);
        }

        // Messages are joined into one HTML block, each followed by a line break. Example:
        // ["a","b"] gives the div wrapping "a<br/>b<br/>". The StringBuffer itself is passed as
        // the "messages" parameter.
        StringBuffer msg = new StringBuffer("<div style='overflow:auto;word-wrap:break-word;word-break:break-all'>");
        for (String str : msgs) {
            msg.append(str).append("<br/>");
        }
        msg.append("</div>");

        Map<String, Object> params = new HashMap<String, Object>();
        // The plugin name and the caller's page id are passed so the result form can identify the
        // page that opened it.
        params.put("plugin", plugin.getPluginName());
        params.put("pageId", plugin.getView().getPageId());
        params.put("title", title);
        params.put("messages", msg);

        parameter.setCustomParams(params);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        plugin.getView().showForm(parameter);
    }

    public static void showProcessValidateResult(AbstractFormPlugin plugin, List<String> msgs, String title) {
        // The caption is always the localized validation-result text. A null title falls back to
        // the localized failure text, and the close action id is "validate".
        String caption = ResManager.loadKDString("流程校验结果", "DesignerModelUtil_1", "bos-wf-formplugin");
        if (title == null) {
            title = ResManager.loadKDString("失败", "DesignerModelUtil_3", "bos-wf-formplugin");
        }
        showValidateResult(plugin, msgs, caption, title, "validate");
    }

    //check validation
    public static boolean showFatalValidateError(String modelJson, AbstractFormPlugin plugin, String actionId) {
        // The production flag decides how strict the save check is. The model JSON is converted to
        // a BPMN model and validated with no extra options.
        boolean isProduct = WfConfigurationUtil.isProdEnvironment();

        BpmnModel bpmnModel = ProcessDefinitionUtil.getBpmnModel(modelJson);

        WorkflowService service = ServiceFactory.getService(WorkflowService.class);
        List<ValidationError> errorList = service.getRepositoryService().validateProcesses(bpmnModel, null);

        if (errorList != null && !errorList.isEmpty()) {
            List<ValidationError> fatalErrors = new ArrayList<ValidationError>();
            for (ValidationError error : errorList) {
                // "systemError" entries always block. "error" entries block only in production,
                // and anything else, such as warnings, never blocks.
                if ("systemError".equals(error.getInfoType())) {
                    fatalErrors.add(error);
                }
                if (isProduct) {
                    // 如果是线上环境，严格进行流程校验，error和fatalError都无法保存，warning提示，可以保存。
                    if ("error".equals(error.getInfoType())) {
                        fatalErrors.add(error);
                    }
                }
            }
            // When anything blocks, the full error list is shown, warnings included, and true
            // tells the caller to stop. Example: outside production, a list with only "error"
            // entries returns false and shows nothing.
            if (!fatalErrors.isEmpty()) {
                if (actionId != null) {
                    showProcessValidateInfo(plugin, errorList, actionId);
                } else {
                    showProcessValidateInfo(plugin, errorList);
                }
                return true;
            }
        }
        return false;
    }

    public static void showProcessValidateInfo(AbstractFormPlugin plugin, List<ValidationError> msgs) {
        showProcessValidateInfo(plugin, msgs, false);
    }

    public static void showProcessValidateInfoByFrontend(AbstractFormPlugin plugin, List<ValidationError> msgs, String key) {
        // Does nothing without a plugin or a view. A null message list is treated as empty.
        if (plugin == null || plugin.getView() == null) {
            return;
        }

        if (msgs == null) {
            msgs = Collections.emptyList();
        }

        // The client control is called with "validate" and the list, plus "S" when there are no
        // messages and "F" otherwise.
        String validateFlag = msgs.isEmpty() ? "S" : "F";
        IClientViewProxy proxy = plugin.getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(key, "validate", msgs, validateFlag);
    }

    public static void showProcessValidateInfo(AbstractFormPlugin plugin, List<ValidationError> msgs, boolean needShowFremark) {
        // With messages, the wf_validateinfos form opens modally and may also show remarks. With
        // none, a localized success notification appears instead of a form.
        if (null != msgs && !msgs.isEmpty()) {
            FormShowParameter parameter = new FormShowParameter();

            Map<String, Object> params = new HashMap<String, Object>();
            parameter.setFormId("wf_validateinfos");
            params.put("plugin", plugin.getPluginName());
            params.put("pageId", plugin.getView().getPageId());
            params.put("messages", msgs);

            if (needShowFremark) {
                params.put("needShowFremark", "true");
            }

            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCustomParams(params);
            plugin.getView().showForm(parameter);
        } else {
            plugin.getView().showSuccessNotification(ResManager.loadKDString("流程校验成功。", "DesignerModelUtil_5", "bos-wf-formplugin"));
        }
    }

    public static void showProcessValidateInfo(AbstractFormPlugin plugin, List<ValidationError> msgs, String actionId) {
        // With an action id, a modal always opens with a close callback, even when validation
        // passed. Without one, the notification-based overload is used.
        if (WfUtils.isNotEmpty(actionId)) {
            FormShowParameter parameter = new FormShowParameter();
            Map<String, Object> params = new HashMap<>();
            if (null != msgs && !msgs.isEmpty()) {
                parameter.setFormId("wf_validateinfos");
                params.put("plugin", plugin.getPluginName());
                params.put("pageId", plugin.getView().getPageId());
                params.put("messages", msgs);
            } else {
                // On success the wf_validateinfo form opens with an empty parameter map.
                parameter.setFormId("wf_validateinfo");
            }
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCustomParams(params);
            parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
            plugin.getView().showForm(parameter);
        } else {
            showProcessValidateInfo(plugin, msgs);
        }
    }

    public static Map<String, Object> generateHideProp(boolean hide) {
        // Produces the {"hide": value} shape that isPropertyHide reads.
        Map<String, Object> hideProp = new HashMap<String, Object>();
        hideProp.put("hide", hide);
        return hideProp;
    }

    public static Boolean getBooleanValue(Object value) {
        // Any non-Boolean value, including null and the string "true", becomes Boolean.FALSE.
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else {
            return Boolean.FALSE;
        }
    }

    public static String getPropertyPath(String group, String prop) {

        // Any group other than an empty one or "base" prefixes the property with a dot. Example:
        // ("g","p") gives "g.p", while ("base","p") and (null,"p") give "p".
        if (WfUtils.isNotEmpty(group) && !"base".equals(group)) {
            return String.format("%s.%s", group, prop);
        }

        return prop;
    }

    public static boolean isBoundaryEvent(String stencilType) {
        // The regex must match the whole string: "BoundaryXEvent" and "BoundaryEvent" match,
        // "XBoundaryEvent" does not. A null stencilType throws.
        return stencilType.matches("Boundary.*Event");
    }

    public static Object getOperationOrDecision(String stencilType, JSONObject properties) {
        // Reads the "decisionOptions" property of the given properties whatever the stencil type
        // is.
        return getProperty(properties, "decisionOptions");
    }

    public static List<HashMap<String, Object>> setIsModifyValue(Object pageAttrConfig) {
        List<HashMap<String, Object>> pageAttrConfigs = new ArrayList<HashMap<String, Object>>();
        // A non-list input yields a new empty list. A list input is cast, not copied, so the
        // caller's own list is edited and returned.
        if (pageAttrConfig instanceof List) {
            // 仅保留隐藏的配置项，并标记为未修改
            List removeObjs = new ArrayList();
            pageAttrConfigs = (List) pageAttrConfig;
            for (int i = 0; i < pageAttrConfigs.size(); i++) {
                // Entries whose "hide" is Boolean.TRUE are kept and marked with modify false.
                // Example: [{hide:true},{hide:"true"}] keeps only the first entry, because the
                // string is not a Boolean.
                if (getBooleanValue(pageAttrConfigs.get(i).get("hide"))) {
                    pageAttrConfigs.get(i).put("modify", Boolean.FALSE);
                    pageAttrConfigs.get(i).put("hide", getBooleanValue(pageAttrConfigs.get(i).get("hide")));
                } else {
                    removeObjs.add(pageAttrConfigs.get(i));
                }
            }
            if (0 != removeObjs.size()) {
                // Non-hidden entries are collected first and removed after the loop, so the
                // indexed loop never skips an element.
                pageAttrConfigs.removeAll(removeObjs);
            }
        }
        return pageAttrConfigs;
    }


    /**
     * 获取当前流程模型key，所有历史版本，并且填充多语言
     */
    public static List<ComboItem> getProcdefPreviousVersionItemsWithResourceWords(String key) {
        // The current request language is excluded in the join, so only versions with resource
        // content in some other locale are listed.
        String lang = RequestContext.get().getLang().toString();
        StringBuilder sql = new StringBuilder();
        sql.append("select p.fid id, p.fversion version from t_wf_procdef p ");
        sql.append("inner join t_wf_gebytearray_l g on p.fresourceid = g.fid and g.flocaleid != ? ");
        sql.append("where p.fkey = ? and g.fcontent is not null ");
        // The join can return several resource rows per definition; grouping by id and version
        // leaves one row each, newest version first.
        sql.append("group by p.fid, p.fversion ");
        sql.append("order by p.fversion desc");
        List<ComboItem> versions = new ArrayList<ComboItem>();
        try (DataSet ds = DB.queryDataSet("wf.engine.getProcdefPreviousVersionItemsWithResourceWords",
                DBRoute.workflow, sql.toString(), new Object[]{lang, key})) {
            Iterator<Row> iter = ds.iterator();
            while (iter.hasNext()) {
                Row row = iter.next();
                // Each item shows the localized "%s 版本" label filled with the version number and
                // uses the definition id as its value. The DataSet is closed by
                // try-with-resources.
                versions.add(new ComboItem(new LocaleString(String.format(ResManager.loadKDString("%s 版本",
                        "DesignerModelUtil_4", "bos-wf-formplugin"), row.getString("version"))),
                        row.getString("id")));
            }
        }
        log.debug("getProcdefPreviousVersionItemsWithResourceWords: " + versions.size());
        return versions;
    }

    public static void removeModelExtendedMapByNumber(String number, String modelType) {
        // Works only on the current language's cache and does nothing if that language was never
        // loaded. At most one entry, with the key modelType_number, is removed, so the next lookup
        // for it goes back to wf_nodetemplate.
        String lang = Lang.get().toString();
        StencilConfigs stencilConfigs = stencilConfigsMultiLang.get(lang);
        if(stencilConfigs == null) {
            return;
        }
        Map<String, StencilConfig> stencilConfigMap = stencilConfigs.getStencilConfigMap();
        Set<Entry<String, StencilConfig>> stencilConfigMapEntrySet = stencilConfigMap.entrySet();
        for (Iterator<Entry<String, StencilConfig>> iterator = stencilConfigMapEntrySet.iterator(); iterator.hasNext(); ) {
            String key = modelType + "_" +  number;
            Entry<String, StencilConfig> stencilConfig = iterator.next();
            if(key.equals(stencilConfig.getKey())) {
                iterator.remove();
                break;
            }
        }
    }
}
