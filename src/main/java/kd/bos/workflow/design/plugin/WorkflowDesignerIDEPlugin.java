package kd.bos.workflow.design.plugin;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Consumer;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.MutexHelper;
import kd.bos.lang.Lang;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.aimodeling.FlowContextExtractor;
import kd.bos.workflow.aimodeling.agent.AgentRequest;
import kd.bos.workflow.aimodeling.agent.AgentResponse;
import kd.bos.workflow.aimodeling.agent.BpmnAgent;
import kd.bos.workflow.aimodeling.agent.BpmnAgentFactory;
import kd.bos.workflow.aimodeling.function.impl.participant.ParticipantTypeStrategy;
import kd.bos.workflow.aimodeling.function.impl.participant.ParticipantTypeStrategyRegistry;
import kd.bos.workflow.aimodeling.layout.ElkLayoutEngine;
import kd.bos.workflow.aimodeling.llm.client.LLMClient;
import kd.bos.workflow.aimodeling.llm.model.LLMRequest;
import kd.bos.workflow.aimodeling.llm.model.LLMResponse;
import kd.bos.workflow.aimodeling.session.SessionContext;
import kd.bos.workflow.aimodeling.session.SessionManager;
import kd.bos.workflow.bpmn.converter.BpmnJsonConverter;
import kd.bos.workflow.bpmn.converter.util.ModelConfigUtil;
import kd.bos.workflow.bpmn.graph.codec.GraphCodecUtils;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.graph.model.GraphItem;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BillSubjectModel;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.SelectNodesModel;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.design.plugin.event.BeforeAddNodeToDigramEvent;
import kd.bos.workflow.design.plugin.event.BeforeSaveDigramEvent;
import kd.bos.workflow.design.plugin.model.StencilConfig;
import kd.bos.workflow.design.plugin.validate.IValidateResult;
import kd.bos.workflow.design.proctpl.plugin.ProcTemplatePluginUtil;
import kd.bos.workflow.design.proctpl.plugin.WorkflowSaveAsProcTemplatePlugin;
import kd.bos.workflow.design.util.BizFlowPluginUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.ParticipantConfigureHelper;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.BillPagePluginUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.BaseTaskListener;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.cmd.model.generate.DiffElem;
import kd.bos.workflow.engine.impl.persistence.entity.design.DesignerEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeToolBoxEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeToolBoxEntityConstants;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.ExtractMultiLanguageWordsUtil;
import kd.bos.workflow.management.plugin.WfCustomReportRelationUtil;
import kd.bos.workflow.management.plugin.basedatafiltertools.FilterDimemsionParam;
import kd.bos.workflow.validation.ValidationError;
import kd.bos.workflow.validation.validator.util.ValidatorUtil;
import org.apache.commons.beanutils.MethodUtils;

/**
 * Methods called here but not declared in this class, such as getGraphModel, getDesigner,
 * initGraphModel, cacheModelJson, setDataChanged, getRepositoryService and the modelType and
 * selectionCellId fields, are inherited; IValidateResult is the contract behind the overridden
 * validate method.
 */
public class WorkflowDesignerIDEPlugin extends AbstractWorkflowDesignerPlugin implements IValidateResult {
	
	/**
	 * Designer control key used as the source key of fired designer events; the event calls below
	 * pass the literal "wfdesigner" directly, so a change here must be repeated there.
	 */
	private static final String KEY_WFDESIGNER = "wfdesigner";
	protected static final String STYLE_CENTER = "center";
	private static final String BTN_SAVE = "save";
	protected static final String BTN_PUBLISH = "publish";
	private static final String BTN_SETUP = "processsetup";
	
	protected static final String BTN_CHECK = "checkbtn";
	protected static final String BTN_AUTOTEST = "autotest";
	private static final String BTN_EXPORTIMAGE = "exportimage";
	private static final String BTN_SAVEASTEMPLATE = "saveastemplate";
	public static final String ITEM_SAVE = "item_save";
	public static final String ITEM_CHECKBTN = "item_checkbtn";
	public static final String ITEM_PUBLISH = "item_publish";
	public static final String ITEM_AUTOTEST = "item_autotest";
	public static final String ITEM_CLOSE = "item_close";
	private static final String HIDDENVECTOR = "hiddenvector";
	private static final String SHOWVECTOR = "showvector";
	/**
	 * Key of the left sidebar panel; initDynamicPanels replaces its items metadata with the JSON
	 * list of node-template groups.
	 */
	private static final String PANEL_SIDEBAR = "flexpanelap3";
	/**
	 * Page cache key written by save once a model is stored; publishOrUpdateModel reads the same
	 * literal and refuses to open the test page while it is absent.
	 */
	private static final String SAVED_MODEL_ID = "savedModelId";
	/**
	 * Close callback id given to the deployment confirmation dialog in publish; closedCallBack
	 * matches it to read status, validation results and the deployment id.
	 */
	private static final String ACTIONID_PUBLISH = "modelPublishCallBack";
	/**
	 * Page cache key holding the page id of the test input form, so a later simulation test can
	 * activate that page instead of opening a second one.
	 */
	private static final String KEY_OPENED_PAGE_ID = "opened_page_id";
	/**
	 * Page cache key holding the millisecond time of the last palette node added;
	 * validateFrequency reads it to throttle adds and beforeClosed removes it.
	 */
	private static final String KEY_LAST_ADDNODETIME = "lasttime";
	
	/**
	 * Permission item code for saving; save passes the same literal to the permission check rather
	 * than this constant.
	 */
	public static final String SAVEPERMISSION = "0=KX5+QVF5+R";
	/**
	 * Format for per-category control keys: the first slot is label, fold or unfold and the second
	 * the group number, so fold with group g1 gives fold_g1_category.
	 */
	private static final String KEY_CATEGORY = "%s_%s_category";
	/**
	 * Format for a category's node panel key; group g1 gives g1_category, which is what click
	 * recovers by stripping a fold_ or unfold_ prefix from an icon key.
	 */
	private static final String NUMBER_CATEGORY = "%s_category";
	/**
	 * Page cache key for the JSON array of group numbers shown in the palette; initStencils writes
	 * it, and the fold-state passes and registerDynamicProps read it back.
	 */
	private static final String CATEGORYNUMBER = "categoryNumber";
	private static final String FLEXPANEL = "flexpanel";
	private static final String FOLD = "fold";
	/**
	 * Prefix of collapsed-state icons; click and onGetControl recognize these keys by prefix, so
	 * any key beginning with fold_ is treated as a fold icon.
	 */
	private static final String FOLDUNDERLINE = "fold_";
	private static final String LABEL = "label";
	private static final String NUMBER = "number";
	private static final String NAME = "name";
	private static final String UNFOLD = "unfold";
	/**
	 * Prefix of expanded-state icons; the unfold icon is the one visible while its category panel
	 * is open.
	 */
	private static final String UNFOLDUNDERLINE = "unfold_";
	private static final String NODETEMPLATE = "nodetemplate";
	private static final String REFRESHICON = "refreshicon";
	
	/**
	 * Key of the AI chat custom control: customEvent routes its events, several handlers push data
	 * to it, and afterCreateNewData hides it when AI is disabled.
	 */
	private static final String WF_DESIGNER_CHAT = "wfdesign_chat";
	private static final String EVENT_AI_MODELING = "aiModeling";
	
	@Override
	public void initialize() {
		super.initialize();
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Palette tiles, fold icons and category labels are built at runtime and are not in this
		// list; onGetControl attaches this plugin as their click listener when the client requests
		// those controls.
		addClickListeners(new String[] {BTN_SAVE, BTN_PUBLISH, "rightpanel", BTN_SETUP, BTN_CHECK,
				BTN_AUTOTEST, 
				HIDDENVECTOR, SHOWVECTOR,REFRESHICON
		});
		// Menu items of the toolbar toolbarap are routed to itemClick, which mirrors several of
		// the buttons handled in click.
		addItemClickListeners(new String[]{"toolbarap"});
	}

	/**
	 * Adjusts the open parameters before the designer form is created; only an open with custom
	 * param source equal to gpt, compared case-insensitively, is changed, all other opens pass
	 * through after the superclass.
	 */
	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		FormShowParameter parameter = (FormShowParameter) e.getSource();
        String source = (String) parameter.getCustomParam("source");
        if(WfUtils.isNotEmpty(source) && "gpt".equalsIgnoreCase(source)){
        	//从gpt打开设计器时，将modelType设置为WorkflowModel，无模型id时按实体创建空模型
            parameter.setCustomParam("model_type", "WorkflowModel");
            String id = (String) parameter.getCustomParam("id");
            String entityNumber = (String) parameter.getCustomParam("entityNumber");
            // A new empty model is created only when no id came in but an entity number did; when
            // both are empty the id stays empty and is still written back below.
            if(WfUtils.isEmpty(id) && WfUtils.isNotEmpty(entityNumber)){
            	Long t = getRepositoryService().createEmptyModel(entityNumber);
                // 如果创建空模型失败，使用给定的字符串
                id = (t == null) ? "1716752139562276864" : String.valueOf(t);
            }
            // The id goes both to the custom params, which getDesignerEntity, saveModel and others
            // read on the server, and to the client params under modelId, the same key
            // getDesignerInitData reads from its params.
            parameter.setCustomParam("id", id);
            parameter.setClientParam("modelId", id);//设置模型的id
            logger.debug(String.format("modelId:%s",id));
        }
        
	}
	
	/**
	 * Builds both dynamic side panels from the stencil configs of the model_type custom param: the
	 * palette of node-template groups and the right configuration panel with one flex panel per
	 * stencil type. It then hides every config panel and caches the type set. afterCreateNewData
	 * calls it and turns any exception into a logged error plus an on-screen notification.
	 */
	protected void initDynamicPanels() {
		FormShowParameter showParameter = getView().getFormShowParameter();
		String modelType = (String) showParameter.getCustomParam("model_type");
		List<StencilConfig> configs = getDomainModelStencils(modelType);
		// Collects each stencil id that receives a config panel; getNodeItemsByGroupKey adds to it
		// while the palette is built and addOtherConfigPanel extends it with the non-palette
		// types.
		Set<String> types = new HashSet<>(16);
		
		//===============获取完所有配置后，再初始化左侧节点面板=======
		JSONArray confPanels = new JSONArray();
		// 左侧边栏的节点分组
		JSONArray stencils = new JSONArray();
		
		// Fills stencils with one JSON object per node-template group and confPanels with a config
		// panel per stencil, and caches the group numbers under categoryNumber.
		initStencils(stencils, confPanels, configs, types);
		
		// 更新节点面板
		Map<String, Object> sidebarDatas = new HashMap<>();
		// The sidebar expects its children under the items key; the same group list is reused for
		// the canvas call below.
		sidebarDatas.put("items", stencils);
		getView().updateControlMetadata(PANEL_SIDEBAR, sidebarDatas);
		// 更新画布上的节点模版信息
		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
		// The group list goes to the designer control's client-side showNodePanel method together
		// with the stencil inheritance relation from ModelConfigUtil.
		proxy.invokeControlMethod(getDesigner().getKey(),
				"showNodePanel", new Object[] { stencils ,ModelConfigUtil.getStencilInheritRelation()});
		
		// Adds the config panels for types that never appear in the palette; the type set guards
		// against adding one twice.
		addOtherConfigPanel(confPanels,types);
		// 更新右侧配置面板
		Map<String, Object> datas = new HashMap<>();
		datas.put("items", confPanels);		
		getView().updateControlMetadata("rightpanel", datas);
		
		// 隐藏所有配置面板
	    Set<String> panelIds = new HashSet<>(types.size());
		// getConfigurePanelId, inherited, maps a stencil type to the id of its configuration
		// panel, so each panel can be hidden here by type.
		for (String type : types) {
			panelIds.add(getConfigurePanelId(type));
		}
		getView().setVisible(Boolean.FALSE, panelIds.toArray(new String[0]));
		
		// The complete type set is cached as a JSON array under allType after all panels are
		// known.
		getPageCache().put("allType", SerializationUtils.toJsonString(types));
	}

	@Override
	public void showNodePanel(Map<String, Object> params) {
		// The params from the client are ignored; the whole palette is rebuilt from the current
		// model type.
		refreshStencilsPanel();
	}
	
	protected List<StencilConfig> getDomainModelStencils(String modelType){
		// The second argument true is passed through to DesignerModelUtil unchanged; this method
		// is protected, so a subclass can supply a different stencil set for its model type.
		List<StencilConfig> configs = DesignerModelUtil.getStencilConfigs(modelType, true);
		return configs;
	}
	
	/**
	 * 获取模型记录
	 */
	protected DesignerEntity getDesignerEntity() {
		// Returns null when the form carries no id param; otherwise loads a partial wf_model
		// record with only bpmnxmlid, entrabillid, entrabill and key. A non-numeric id makes
		// Long.valueOf throw NumberFormatException.
		String modelId = (String) getView().getFormShowParameter().getCustomParam("id");
		if (StringUtils.isEmpty(modelId)) {
			return null;
		}
		// Comma-separated field list for the partial load, so the rest of the model record is not
		// fetched.
		String fields = String.format("%s,%s,%s,%s", "bpmnxmlid", "entrabillid",
				"entrabill", "key");
		DesignerEntity designerEntity = (DesignerEntity) getRepositoryService()
				.findEntityById(Long.valueOf(modelId), "wf_model", fields);
		return designerEntity;
	}

	protected void initStencils( JSONArray stencils, JSONArray confPanels,List<StencilConfig> configs,Set<String> types) {
		// 获取节点模板
		List<Long> nodeTemplateIds = getNodeTemplateIdsForToolBox();
		
		// The id list comes from getNodeTemplateIdsForToolBox, which merges app-specific templates
		// with the default tool box and filters them by entity.
		logger.debug(nodeTemplateIds == null?"nodeTemplateIds is null":"nodeTemplateIds:" + nodeTemplateIds);
		List<NodeTemplateEntity> nodeTemplateEntitys = new ArrayList<>(10);
		// Templates are loaded only for a non-empty id list; otherwise an empty list flows on and
		// the palette ends up with no groups at all.
		if(nodeTemplateIds != null && nodeTemplateIds.size() > 0){
			nodeTemplateEntitys = getNodeTemplateEntitys(nodeTemplateIds);
		}
		
		// Keyed by template number so initGroupingInformation can find the template, and through
		// it the group, of each stencil entry.
		Map<String, NodeTemplateEntity> toolNodeTemplateMap = getToolNodeTemplateMap(nodeTemplateEntitys);
		// The palette holds only template-backed entries: base stencil configs that no template in
		// the list points at do not appear.
		Map<String, StencilConfig> stencilMap = getStencilMap(configs, nodeTemplateEntitys);
		Map<String, List<StencilConfig>> groupStencilMap  = new LinkedHashMap<>();
		Map<String, DynamicObject> groupMap = new LinkedHashMap<>();
		// Fills groupStencilMap with group number to ordered configs and groupMap with group
		// number to group object; both are LinkedHashMaps, so groups keep the order of their first
		// template.
		initGroupingInformation(stencilMap, toolNodeTemplateMap, groupStencilMap, groupMap);
		
		List<String> categoryNumbers = new ArrayList<>(10);
		// The group numbers are collected into categoryNumbers while the JSON is built, in the
		// same order as the groups appear.
		nodeDataFormat(stencils, confPanels, types, groupStencilMap, groupMap, categoryNumbers);
		
		// Overwrites the cached group list each time the palette is built; refreshStencilsPanel,
		// afterCreateNewData and registerDynamicProps read it back.
		getPageCache().put(CATEGORYNUMBER, SerializationUtils.toJsonString(categoryNumbers));
	}
	
	/**
	 * Turns each group into a JSON object with id, name and nodeItems and appends it to stencils.
	 * A null groupMap leaves stencils untouched; a null number list is replaced by a local one, so
	 * the caller then receives no numbers and fistCategory can still be written.
	 */
	protected void nodeDataFormat(JSONArray stencils, JSONArray confPanels,Set<String> types,
			Map<String, List<StencilConfig>> groupStencilMap,Map<String, DynamicObject> groupMap,
			List<String> categoryNumbers){
		if(groupMap == null){
			return;
		}
		
		if(categoryNumbers == null){
			categoryNumbers = new ArrayList<>(groupMap.size());
		}
		
		// LinkedHashMap values keep insertion order, so the palette shows groups in the order
		// their first template was met.
		for(DynamicObject group:groupMap.values()){
			if(group == null){
				continue;
			}
			// The list is empty only at the first non-null group when the caller passed an empty
			// list, which makes that group the fistCategory that later fold-state passes open.
			if(categoryNumbers.isEmpty()){
				getPageCache().put("fistCategory", group.getString(NUMBER));
			}
			categoryNumbers.add(group.getString(NUMBER));
			JSONObject groupJson=new JSONObject();
			groupJson.put("id", group.getString(NUMBER));
			ILocaleString nameLocaleString = group.getLocaleString(NAME);
			
			// A group without a localized name gets an empty string rather than null, so the
			// client always receives a name field.
			groupJson.put("name", (nameLocaleString != null ? nameLocaleString.getLocaleValue() : ""));
			// Building the node items also registers each stencil's type and config panel as a
			// side effect.
			groupJson.put("nodeItems", getNodeItemsByGroupKey(group.getString(NUMBER), groupStencilMap, confPanels, types));
			
			stencils.add(groupJson);
		}
	}
	
	/**
	 * Builds the node item list of one group; each item carries id, name, image, visibility, base
	 * type, a type/template pair, value, default style and the containable flag. As side effects
	 * each stencil id is added to types and its config panel to confPanels when those are
	 * non-null; refreshStencilsPanel passes null confPanels so the right panel is not rebuilt.
	 */
	protected JSONArray getNodeItemsByGroupKey(String groupNumber,Map<String, List<StencilConfig>> groupStencilMap,JSONArray confPanels,Set<String> types){
		JSONArray nodeItems=new JSONArray();
		// An empty group number or map yields an empty array rather than null, so the caller can
		// always put the result into the group JSON.
		if(StringUtils.isEmpty(groupNumber) || groupStencilMap == null || groupStencilMap.isEmpty()){
			return nodeItems;
		}
		List<StencilConfig> stencilConfigs=groupStencilMap.get(groupNumber);
		if(stencilConfigs == null || stencilConfigs.isEmpty()){
			return nodeItems;
		}
		for (StencilConfig stencilConfig : stencilConfigs) {
			if(stencilConfig == null)
				continue;
			JSONObject nodeItem=new JSONObject();
			String nodeId = stencilConfig.getId();
			nodeItem.put("id", nodeId);
			nodeItem.put("name", stencilConfig.getStencilName());
			nodeItem.put("imageKey", stencilConfig.getImage());
			nodeItem.put("visible", stencilConfig.isVisible());
			nodeItem.put("baseType", stencilConfig.getBaseType());
			String template = stencilConfig.getTemplate();
			String stencilType = nodeId; 
			// Example: a template clone with id T01 and template UserTask is sent with type
			// UserTask and template T01; a base stencil keeps type equal to its id and its own
			// template value.
			if(StringUtils.isNotEmpty(template)){ //如果非空，则将id换到template中
				stencilType = template;
				template = nodeId;
			}
			nodeItem.put("type", stencilType);
			nodeItem.put("template", template);
			nodeItem.put("value", stencilConfig.getStencilName());
			// The default style is looked up by the node id, that is by the template number for a
			// clone.
			nodeItem.put("style", getDefaultNodeStyle(nodeId));
			nodeItem.put("containable", stencilConfig.isContainer());
			
			nodeItems.add(nodeItem);
			if (types != null) {
				// The type and panel registered use the config id, which for a template clone is
				// the template number rather than its base stencil type; addNodeToDiagram adds the
				// base type's panel later when such a node is placed.
				types.add(stencilConfig.getId());
			}
			if (confPanels != null) {
				confPanels.add(getConfigureFlexJSON(stencilConfig.getId()));
			}
		}
		return nodeItems;
	}
	/**
	 * 获取节点模板
	 */
	private List<NodeTemplateEntity> getNodeTemplateEntitys(List<Long> nodeTemplateIds){
		// Returns the enabled (enable = "1") templates among the given ids, in the order of the id
		// list; ids with no enabled row are left out.
		QFilter nodeTemplateFilter1 = new QFilter("id", "in", nodeTemplateIds);
		QFilter nodeTemplateFilter2 = new QFilter("enable", "=", "1");
		QFilter[] nodeTemplateFilters = new QFilter[] { nodeTemplateFilter1, nodeTemplateFilter2 };
		List<NodeTemplateEntity> nodeTemplateEntitys = getRepositoryService().findEntitiesByFilters("wf_nodetemplate",
				nodeTemplateFilters);
		
		// Indexed by id so the rows can be re-read below in the caller's id order regardless of
		// the order the query returns them in.
		Map<Long, NodeTemplateEntity> nodeTemplateEntitysMap = new HashMap<>(nodeTemplateEntitys.size());
		for (NodeTemplateEntity nodeTemplateEntity : nodeTemplateEntitys) {
			nodeTemplateEntitysMap.put(nodeTemplateEntity.getId(), nodeTemplateEntity);
		}
		// 按照nodeTemplateIds的加入顺序，重新设置nodeTemplateEntitys的顺序，跳过未查到的模板
		List<NodeTemplateEntity> orderedNodeTemplateEntitys = new ArrayList<>(nodeTemplateIds.size());
		// Walking the id list, not the query result, is what keeps the caller's order, for example
		// app templates before tool-box ones.
		for(Long nodeTemplateId : nodeTemplateIds){
			NodeTemplateEntity orderedNodeTemplateEntity = nodeTemplateEntitysMap.get(nodeTemplateId);
			if (orderedNodeTemplateEntity != null) {
				orderedNodeTemplateEntitys.add(orderedNodeTemplateEntity);
			}
		}
		return orderedNodeTemplateEntitys;
	}
	
	/**
	 * 类型模型重新组织（节点模型和基础模型的组合）
	 */
	private Map<String, StencilConfig> getStencilMap(List<StencilConfig> configs,List<NodeTemplateEntity> nodeTemplateEntitys){
		// Builds an ordered map from template number to stencil config. Base configs are indexed
		// by id first; for each template whose stencil type has a base config a clone is made and
		// stored under the template number. A template number equal to a base config id replaces
		// that base entry.
		Map<String, StencilConfig> stencilConfigMap = new HashMap<>(nodeTemplateEntitys.size());
		for (StencilConfig config : configs) {
			stencilConfigMap.put(config.getId(), config);
		}
		
		// Templates whose stencil type has no base config are only logged here; in the final loop
		// they are still put with a null value unless a base config happens to share the template
		// number, and null configs are skipped when node items are built.
		for (NodeTemplateEntity nodeTemplateEntity : nodeTemplateEntitys) {
			StencilConfig config = stencilConfigMap.get(nodeTemplateEntity.getStencilType());
			
			if (config == null){
				log.debug(String.format("The config of %s is null.",nodeTemplateEntity.getStencilType()));
				continue;
			}
			// Cloning keeps the base config untouched, so several templates of one stencil type
			// each get their own id, name and template without affecting each other.
			StencilConfig clone = config.clone();
			clone.setId(nodeTemplateEntity.getNumber());
			clone.setStencilName(nodeTemplateEntity.getName());
			clone.setTemplate(nodeTemplateEntity.getStencilType()); // 原始的stencilType放在新建的节点模板的template中
			clone.setVisible(true);
			// Example: base config UserTask and template T01 of type UserTask produce T01 mapped
			// to a clone with id T01, the template's name, template UserTask and visible true.
			stencilConfigMap.put(nodeTemplateEntity.getNumber(), clone);
		}
		
		// 按节点模板顺序整理
		Map<String, StencilConfig> stencilMap = new LinkedHashMap<>(stencilConfigMap.size());
		// Ordering follows the template list, not the base configs, so the palette shows templates
		// in tool-box order.
		for (NodeTemplateEntity nodeTemplateEntity : nodeTemplateEntitys) {
			stencilMap.put(nodeTemplateEntity.getNumber(), stencilConfigMap.get(nodeTemplateEntity.getNumber()));
		}
		return stencilMap;
	}
	
	/**
	 * Alternative layout of the palette: each group becomes an outer flex panel holding a bold
	 * label, a fold icon, an unfold icon and a node panel of stencil rows. A group with no configs
	 * is skipped after its number is recorded, so it can still become fistCategory.
	 */
	private void addStencilsJsonObject(JSONArray stencils, JSONArray confPanels, Set<String> types,
			Map<String, List<StencilConfig>> groupInfoMap, Map<String, DynamicObject> categoryMap,
			List<String> categoryNumbers) {
		Set<Map.Entry<String, List<StencilConfig>>> groupInfoEntrySet = groupInfoMap.entrySet();
		for (Map.Entry<String, List<StencilConfig>> groupInfo : groupInfoEntrySet) {
			// The category object must exist in categoryMap for every key of groupInfoMap; its
			// number is read without a null check.
			DynamicObject category = categoryMap.get(groupInfo.getKey());
			if (categoryNumbers.isEmpty()) {
				getPageCache().put("fistCategory", category.getString(NUMBER));
			}
			categoryNumbers.add(category.getString(NUMBER));
			JSONArray items = new JSONArray();
			// Fills items with one row panel per two configs; it stays empty only when the group
			// has no configs.
			initStencils(groupInfo.getKey(), items, confPanels, types, groupInfo.getValue());
			if (items.isEmpty()) {
				continue;
			}
			// 分类面板：标签、折叠/展开图标和节点面板
			JSONObject wholePanel = getWholePanel(category.getString(NUMBER));
			// The node panel gets id number_category, the key the fold icons toggle and
			// registerDynamicProps registers.
			JSONObject categoryPanel = getCategoryNodeJSON(category);
			categoryPanel.put("items", items);
			JSONArray array = new JSONArray();
			// Children are added in display order: label, fold icon (kdfont-bottom), unfold icon
			// (kdfont-top), then the node panel.
			array.add(getCategoryLable(category));
			array.add(getFoldIconJson(category, FOLD, "kdfont kdfont-bottom"));
			array.add(getFoldIconJson(category, UNFOLD, "kdfont kdfont-top"));
			array.add(categoryPanel);
			wholePanel.put("items", array);
			stencils.add(wholePanel);
		}
	}
	
	/**
	 * 分组一下节点模板信息
	 */
	private void initGroupingInformation(Map<String, StencilConfig> stencilMap,
			Map<String, NodeTemplateEntity> toolNodeTemplateMap, Map<String, List<StencilConfig>> groupInfoMap,
			Map<String, DynamicObject> groupMap) {
		// Groups the ordered stencil map by the group of each entry's node template; the first
		// template of a group creates its list and records the group object, later ones append, so
		// both group order and in-group order follow the template order.
		Set<Map.Entry<String, StencilConfig>> entrySet = stencilMap.entrySet();
		for (Map.Entry<String, StencilConfig> entry : entrySet) {
			String key = entry.getKey();
			NodeTemplateEntity nodeTemplate = toolNodeTemplateMap.get(key);
			// An entry whose key has no template is logged and skipped; with the maps built in
			// initStencils this does not happen, since both are keyed by template number.
			if(nodeTemplate == null){
				logger.debug(String.format("nodeTemplate is null. %s", key));
				continue;
			}
			DynamicObject group = nodeTemplate.getGroup();
			// Every template is expected to carry a group object; its number is the grouping key
			// and later becomes the category number in control keys.
			String groupNumber = group.getString("number");
			List<StencilConfig> groupIdStencilConfig = groupInfoMap.get(groupNumber);
			if (groupIdStencilConfig == null) {
				groupIdStencilConfig = new ArrayList<StencilConfig>();
				groupIdStencilConfig.add(entry.getValue());
				groupInfoMap.put(groupNumber, groupIdStencilConfig);
				groupMap.put(groupNumber, group);
			} else {
				groupIdStencilConfig.add(entry.getValue());
			}
		}
	}
	
	/**
	 * 整理节点模板的Map<nodeTemplate对象编码,nodeTemplate对象>
	 */
	private Map<String, NodeTemplateEntity> getToolNodeTemplateMap(List<NodeTemplateEntity> nodeTemplateEntitys){
		// Maps template number to template, skipping null entries; a later template with the same
		// number replaces the earlier value while keeping the earlier position in the
		// LinkedHashMap.
		Map<String, NodeTemplateEntity> toolNodeTemplateMap=new LinkedHashMap<>();
		if(!nodeTemplateEntitys.isEmpty())
			for(NodeTemplateEntity entity:nodeTemplateEntitys){
				if(entity != null)
					toolNodeTemplateMap.put(entity.getNumber(), entity);
			}
		return toolNodeTemplateMap;
	}
	
	/**
	 * 获取节点模板
	 * @return 去掉重复后的节点模板列表
	 */
	private List<Long> getNodeTemplateIdsForToolBox() {
		// Collects template ids for the palette in three steps: templates found by an app-level
		// filter when the model's form belongs to an app, then the entries of the default tool box
		// appended without duplicates, and, when a model exists, a final narrowing to enabled
		// templates bound to the model's entity or to none, keeping the collected order.
		RepositoryService repositoryService = getRepositoryService();
		List<Long> nodeTemplateIds = new ArrayList<>();
		List<NodeTemplateEntity> customNodeTemplates = new ArrayList<>();
		
		// May be null when the form has no id param; the later steps check for that.
		DesignerEntity model = getDesignerEntity();
		
		AppInfo appInfo = null;
		// The app is resolved from the model's form through MetadataDao and AppMetadataCache;
		// without an entity id no app templates are considered.
		if(model != null && WfUtils.isNotEmpty(model.getEntityId())){
			String appId = MetadataDao.getAppIdByFormId(model.getEntityId());
			log.debug(String.format("appId is %s",appId));
			appInfo = AppMetadataCache.getAppInfo(appId);
		}
		if(appInfo != null){
			// Default app-level filter: templates of the app's cloud with stencil type HRActivity.
			QFilter filter = new QFilter("cloudid", "=", appInfo.getCloudId())
					.and(new QFilter("stenciltype", "=",
							"HRActivity"));
			
			// A non-null extension filter replaces the default filter entirely rather than being
			// combined with it, and an always-false filter from that hook leaves this step empty.
			QFilter templateFilter = getNodeTemplateFilter(model);
			if (templateFilter != null) {
				filter = templateFilter;
			}
			QFilter[] filters = new QFilter[] { filter };
			customNodeTemplates = repositoryService.findEntitiesByFilters("wf_nodetemplate", filters);
		}else{
			log.debug("AppInfo is null.");
		}
		
		// Null entries in the query result are skipped so only real ids are kept.
		if (customNodeTemplates != null && !customNodeTemplates.isEmpty()) {
			for (NodeTemplateEntity nodeTemplate : customNodeTemplates) {
				if(nodeTemplate == null){
					continue;
				}
				nodeTemplateIds.add(nodeTemplate.getId());
			}
		}
		
		// 加载工具箱中的节点模板信息
		NodeToolBoxEntity nodeToolBoxEntity = (NodeToolBoxEntity) repositoryService
				.findEntityById(NodeToolBoxEntityConstants.DEFAULTID, "wf_nodetoolbox");
		// Without the default tool box record the entity filter in step three is not applied;
		// disabled templates are still dropped later by getNodeTemplateEntitys.
		if (nodeToolBoxEntity == null) {
			return nodeTemplateIds;
		}
		// 加载节点模板明细
		DynamicObjectCollection nodeTemplateEntrys = nodeToolBoxEntity
				.getNodeTemplateEntry();
		
		// Each tool-box entry references a template through its nodetemplate field; empty
		// references are skipped.
		for (DynamicObject nodeTemplateEntry : nodeTemplateEntrys) {
			DynamicObject nodeTemplate = nodeTemplateEntry
					.getDynamicObject(NODETEMPLATE);
			if (nodeTemplate == null) {
				continue;
			}
			// List.contains keeps the first occurrence, so an app template that is also in the
			// tool box stays in its earlier position.
			if(nodeTemplateIds.contains(nodeTemplate.getLong("id"))){
				continue;
			}
			nodeTemplateIds.add(nodeTemplate.getLong("id"));
		}

		// With no model there is no entity number to filter on, so every collected id is returned
		// as is.
		if(model == null){
			return nodeTemplateIds;
		}
		
		log.debug(String.format("WorkflowDesignerIDEPlugin:getNodeTemplateIdsForToolBox nodeTemplateIds is :%S",
				Arrays.toString(nodeTemplateIds.toArray()) ));

		// 按实体和启用状态过滤节点模板，保持原有顺序
		String number = model.getEntityNumber();
		QFilter filter1 = new QFilter("id", "in", nodeTemplateIds);
		QFilter filter2 = new QFilter("enable", "=", "1");
		// Entity filter: templates bound to this model's entity, or bound to no entity at all,
		// expressed as null, empty or a single space.
		QFilter filter3 = new QFilter("entityid", "=", number).or(new QFilter("entityid", "is null", null))
				.or(new QFilter("entityid", "=", "")).or(new QFilter("entityid", "=", " "));

		// The three filters are combined by the query: id in the list, enabled, and entity match.
		QFilter[] filters = new QFilter[] { filter1, filter2, filter3 };
		List<NodeTemplateEntity> nodeTemplates = getRepositoryService().findEntitiesByFilters("wf_nodetemplate",
				filters);

		// orderNodeTemplates acts as a set of surviving ids; the loop below walks the original
		// list so the result keeps collection order, e.g. ids [5, 3, 9] with 3 disabled give [5,
		// 9].
		Map<Long, Long> orderNodeTemplates = new HashMap<>(nodeTemplates.size());
		logger.debug(nodeTemplates == null?"nodeTemplates is null":String.format("nodeTemplates = %s",nodeTemplates.toString()));
		for (NodeTemplateEntity nodeTemplateEntity : nodeTemplates) {
			Long id = nodeTemplateEntity.getId();
			orderNodeTemplates.put(id, id);
		}
		List<Long> enableNodeTemplateIds = new ArrayList<>(nodeTemplates.size());
		for (Long id : nodeTemplateIds) {
			Long nodeTemplateId = orderNodeTemplates.get(id);
			 if(WfUtils.isNotEmpty(nodeTemplateId)){
				 enableNodeTemplateIds.add(nodeTemplateId);
			 }
		}

		return enableNodeTemplateIds;
	}

    /**
     * Client metadata for a fold or unfold vector icon of one category; the id has the form
     * key_number_category, for example fold_g1_category, which click and onGetControl recognize by
     * the fold or unfold prefix.
     */
    private JSONObject getFoldIconJson(DynamicObject category, String key, String fontClass) {
        String number = category.getString("number");
        JSONObject foldIcon = new JSONObject();
        foldIcon.put("showStyle", Integer.valueOf(0));
        foldIcon.put("clickable", Boolean.valueOf(true));
        foldIcon.put("type", "vector");
        foldIcon.put("text-align", "center");
        foldIcon.put("fontClass", fontClass);
        foldIcon.put("fs", "16px");
        // Same layout as KEY_CATEGORY, written inline.
        foldIcon.put("id", String.format("%s_%s_category", new Object[]{key, number}));
        JSONObject style = new JSONObject();
        JSONObject margin = new JSONObject();
        margin.put("b", "0px");
        margin.put("t", "16px");
        margin.put("l", "4px");
        margin.put("r", "0px");
        style.put("m", margin);
        foldIcon.put("s", style);
        JSONObject width = new JSONObject();
        setLocaleProperties(width, "15%");
        foldIcon.put("w", width);
        foldIcon.put("fc", "#B2B2B2");
        return foldIcon;
    }

    /**
     * Outer flex panel of a category, id group_<number>, spanning the full width with wrapping
     * rows.
     */
    private JSONObject getWholePanel(String number) {
        JSONObject categoryPanel = new JSONObject();
        categoryPanel.put("id", String.format("group_%s", new Object[]{number}));
        categoryPanel.put("type", "flexpanel");
        categoryPanel.put("wr", Boolean.valueOf(true));
        categoryPanel.put("gr", "1");
        categoryPanel.put("dr", "row");
        JSONObject width = new JSONObject();
        setLocaleProperties(width, "100%");
        categoryPanel.put("w", width);
        return categoryPanel;
    }

    /**
     * Bold clickable label of a category with id label_<number>_category; its clicks reach click
     * but are ignored there because the key starts with label.
     */
    private JSONObject getCategoryLable(DynamicObject category) {
        JSONObject categoryLable = new JSONObject();
        JSONObject style = new JSONObject();
        JSONObject margin = new JSONObject();
        margin.put("b", "0px");
        margin.put("t", "12px");
        margin.put("l", "12px");
        margin.put("r", "0px");
        style.put("m", margin);
        categoryLable.put("s", style);
        categoryLable.put("showStyle", Integer.valueOf(0));
        categoryLable.put("clickable", Boolean.valueOf(true));
        categoryLable.put("type", "label");
        categoryLable.put("fs", "14px");
        categoryLable.put("fw", "bold");
        categoryLable.put("gr", "0");
        categoryLable.put("sk", "1");
        String number = category.getString("number");
        categoryLable.put("id", String.format("%s_%s_category", new Object[]{"label", number}));
        JSONObject caption = new JSONObject();
        ILocaleString name = category.getLocaleString("name");
        for (Lang lang : WfUtils.getSupportLangs()) {
            // Each supported language gets the group's name in that language, falling back to the
            // name's default string when that language has no text.
            caption.put(lang.toString(), WfUtils.isEmpty((String) name.get(lang.toString())) ? name.toString() : name.get(lang.toString()));
        }
        categoryLable.put("caption", caption);
        // Fixed custom style payload passed to the client unchanged.
        String csstyles = "eyJ0eXBlIjowLCJjb250ZW50IjoiwqAvKiogXG4qIOagt+S+i1xuKiDmlK/mjIHljp/nlJ9jc3PmoLflvI/lhpnms5Vcbiog5b2T5YmN5YWD57Sg55qEY2xhc3NOYW1l5L2/55SoIFwiJFwiIOS7o+abv++8jOS4jeaUr+aMgeiHquWumuS5ieWFg+e0oGNsYXNzTmFtZVxuKiDnm67liY3mj5DkvpvkuInkuKrmoLfmnb/vvIzmiZPlvIDms6jph4rljbPlj6/kvb/nlKhcbiog5rOo6YeK5YaF5a655Lya6KKr6L+H5ruk5LiN5bGV56S6XG4qIOWmgumcgOS9v+eUqOW5s+WPsOS4u+mimOiJsu+8jOWPr+S7peS9v+eUqCd0aGVtZUNvbG9yJ+adpeS7o+aMh1xuICovXG4vKipcbiog5b2T5YmN5YWD57Sg6IOM5pmv6aKc6Imy6Lef6ZqP5Li76aKY6ImyXG4qL1xuLyoqXG4kIHtcbsKgwqBiYWNrZ3JvdW5kOid0aGVtZUNvbG9yJztcbsKgfVxuKi9cbsKgLyoqXG4qIOS/ruaUueW9k+WJjeWFg+e0oOiDjOaZr+minOiJslxuKi9cbi8qKlxuJCB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG7CoC8qKlxuKiDkv67mlLnlvZPliY3lhYPntKBob3ZlcuaViOaenFxuwqAgKi9cbi8qKlxuJDpob3ZlciB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG4vKipcbiAqIOS/ruaUueW9k+WJjeWFg+e0oOS4umRpduagh+etvuWtkOWFg+e0oFxuKi9cblxuJCB7XG5tYXgtd2lkdGggOiAxMDBweDtcbsKgfVxuIFxuIn0=";
        categoryLable.put("cstyles", csstyles);
        return categoryLable;
    }

    /**
     * Flex panel holding a category's nodes; its id number_category is the key the fold icons show
     * and hide and that registerDynamicProps registers as a field. Text and width are filled per
     * supported language and height is left as an empty map.
     */
    private JSONObject getCategoryNodeJSON(DynamicObject category) {
        JSONObject categoryNodePanel = new JSONObject();
        categoryNodePanel.put("type", "flexpanel");
        String number = category.getString("number");
        categoryNodePanel.put("id", String.format("%s_category", new Object[]{number}));
        JSONObject text = new JSONObject();
        JSONObject height = new JSONObject();
        JSONObject width = new JSONObject();
        ILocaleString name = category.getLocaleString("name");
        for (Lang lang : WfUtils.getSupportLangs()) {
            text.put(lang.toString(), WfUtils.isEmpty((String) name.get(lang.toString())) ? name.toString() : name.get(lang.toString()));
            width.put(lang.toString(), "100%");
        }
        categoryNodePanel.put("text", text);
        categoryNodePanel.put("h", height);
        categoryNodePanel.put("w", width);
        JSONObject style = new JSONObject();
        JSONObject padding = new JSONObject();
        padding.put("l", "5px");
        padding.put("r", "0px");
        padding.put("b", "15px");
        style.put("p", padding);
        JSONObject border = new JSONObject();
        border.put("b", "1px_solid_#e5e5e5");
        style.put("b", border);
        categoryNodePanel.put("s", style);
        categoryNodePanel.put("wr", Boolean.valueOf(true));
        categoryNodePanel.put("gr", "1");
        categoryNodePanel.put("dr", "row");
        categoryNodePanel.put("bc", "#FFFFFF");
        return categoryNodePanel;
    }

    /**
     * Extension hook for the app-level template filter: it creates a fixed extension class
     * reflectively and calls its getActivityIds with the default value of the process variable
     * hr_scheme. A returned collection becomes a bizidentification in-filter; a missing class, a
     * non-collection result or an ordinary error give null; a business exception from the call
     * shows its message and yields a filter that matches nothing. Protected so subclasses can
     * supply their own filter.
     */
    protected QFilter getNodeTemplateFilter(DesignerEntity designerEntity) {
        QFilter filter = null;
        String clazz = "kd.bos.ext.hr.wf.plugin.ActivityWFDesignerExtendPlugin";
        String method = "getActivityIds";
        Object plugin = null;
        try {
            // Creation failures are logged at info level only, and the null plugin then ends the
            // method with a null filter.
            plugin = TypesContainer.createInstance(clazz);
        } catch (Exception e) {
            log.info(e.getMessage());
        }
        try {
            if (plugin == null) {
                log.debug(String.format("%s not found.", new Object[]{clazz}));
                return filter;
            }
            GraphModel graphModel = getGraphModel();
            Map<String, Object> properties = null;
            // Variables come from the live graph's node_1 properties when a graph model exists,
            // otherwise from the top-level properties of the stored resource JSON; in that second
            // case designerEntity must be non-null.
            if (graphModel != null) {
                properties = graphModel.getCellProperties("node_1");
            } else {
                String json = getRepositoryService().getResourceById(designerEntity.getResourceId()).getData();
                JSONObject data = JSON.parseObject(json);
                properties = data.getJSONObject("properties");
            }
            // Stays an empty string when no variable named hr_scheme is found, and that empty
            // value is still passed to the extension.
            Object value = "";
            // BpmnModelUtil.getProperty reads the dotted path variableGroup.variables from the
            // property map.
            List<Map<String, Object>> variables = (List) BpmnModelUtil.getProperty(properties, String.format("%s.%s", new Object[]{"variableGroup", "variables"}));
            if (variables != null && !variables.isEmpty())
                for (Map<String, Object> variable : variables) {
                    if ("hr_scheme".equals(variable.get("name"))) {
                        value = variable.get("defaultvalue");
                        break;
                    }
                }
            // Commons BeanUtils locates a compatible public method by name and argument type;
            // anything the target throws arrives wrapped in InvocationTargetException.
            Object result = MethodUtils.invokeMethod(plugin, method, value);
            if (result instanceof Collection) {
                filter = new QFilter("bizidentification", "in", result);
            }
        } catch (InvocationTargetException e) {
            log.error(String.format("Invoke %s's %s Error! %s", new Object[]{clazz, method, WfUtils.getExceptionStacktrace(e)}));
            if (e.getTargetException() instanceof KDBizException) {
                getView().showTipNotification(e.getTargetException().getMessage());
                // The filter 1 != 1 matches no row, so a business error leaves the app-template
                // step empty instead of falling back to the default cloud filter.
                filter = new QFilter("1", "!=", Integer.valueOf(1));
            }
        } catch (Exception e) {
            log.error(String.format("Invoke %s's %s Error! %s", new Object[]{clazz, method, WfUtils.getExceptionStacktrace(e)}));
        }
        return filter;
    }

    /**
     * Lays the configs of one group out two per row: at each even index a new pair panel
     * pairpanel_<group>_<index> is appended to stencils, and the config at that index and the next
     * go into it. Example: five configs produce panels at indexes 0, 2 and 4, the last holding one
     * node. Invisible configs still use a slot, so a row can be half full or empty.
     */
    protected void initStencils(String groupKey, JSONArray stencils, JSONArray confPanels, Set<String> types, List<StencilConfig> configs) {
        if (configs == null || configs.isEmpty()) {
            return;
        }

        JSONArray nodes = new JSONArray();
        for (int i = 0; i < configs.size(); i++) {
            if (i % 2 == 0) {
                nodes = new JSONArray();
                // Including the group key keeps row panel ids distinct across groups, e.g.
                // pairpanel_g1_0 and pairpanel_g2_0.
                String panelId = String.format("pairpanel_%s_%s", new Object[]{groupKey, Integer.valueOf(i)});

                JSONObject pairPanel = createStencilPairPanel(panelId);
                pairPanel.put("items", nodes);
                stencils.add(pairPanel);
            }

            StencilConfig stencilConfig = configs.get(i);
            if (stencilConfig != null) {
                initStencil(nodes, confPanels, types, stencilConfig);
            }
        }
    }

    /**
     * Row container for two palette tiles: a full-width row flex panel whose children are
     * stretched to equal height.
     */
    protected JSONObject createStencilPairPanel(String panelId) {
        JSONObject pairPanel = new JSONObject();
        pairPanel.put("id", panelId);
        pairPanel.put("type", "flexpanel");
        pairPanel.put("gr", "1");
        pairPanel.put("dr", "row");
        pairPanel.put("ai", "stretch");
        JSONObject width = new JSONObject();
        setLocaleProperties(width, "100%");
        pairPanel.put("w", width);

        return pairPanel;
    }

    /**
     * Adds a visible stencil's tile to the row, a config panel for its id when confPanels is
     * given, and the id to types; invisible configs are left out of all three, and types must be
     * non-null.
     */
    private void initStencil(JSONArray stencils, JSONArray confPanels, Set<String> types, StencilConfig config) {
        if (!config.isVisible()) {
            return;
        }
        log.debug("IDE Sidebar add stencil: " + config.getId());
        stencils.add(getStencilJSON(config.getId(), config.getStencilName(), config.getImage()));
        if (confPanels != null) {
            confPanels.add(getConfigureFlexJSON(config.getId()));
        }
        types.add(config.getId());
    }

    /**
     * Adds config panels for types that never come from the palette: sequence flows, image upload
     * and the diagram itself. Set.add returns false for a type already present, so each panel is
     * added at most once.
     */
    protected void addOtherConfigPanel(JSONArray confPanels, Set<String> types) {
        if (types.add("SequenceFlow")) {
            confPanels.add(getConfigureFlexJSON("SequenceFlow"));
        }

        if (types.add("SSCImageUpload")) {
            confPanels.add(getConfigureFlexJSON("SSCImageUpload"));
        }

        if (types.add("Diagram")) {
            confPanels.add(getConfigureFlexJSON("Diagram"));
        }
    }

    /**
     * Palette tile for one stencil: a column flex panel whose id is the stencil type, holding the
     * image and label from getStencilItems; the text map carries the name for each language.
     */
    protected JSONObject getStencilJSON(String type, String name, String imgPath) {
        JSONObject stencil = new JSONObject();
        JSONObject style = new JSONObject();
        JSONObject margin = new JSONObject();
        margin.put("b", "0px");
        margin.put("t", "12px");
        margin.put("l", "5%");
        margin.put("r", "0px");
        JSONObject padding = new JSONObject();
        padding.put("b", "0px");
        padding.put("t", "12px");
        padding.put("l", "0px");
        padding.put("r", "0px");
        JSONObject border = new JSONObject();
        border.put("c", "#EDF4F8");
        style.put("p", padding);
        style.put("m", margin);
        style.put("b", border);
        stencil.put("s", style);
        stencil.put("ai", "center");
        stencil.put("id", type);
        JSONObject text = new JSONObject();
        setLocaleProperties(text, name);
        stencil.put("text", text);
        stencil.put("wr", Boolean.valueOf(true));
        stencil.put("type", "flexpanel");
        stencil.put("items", getStencilItems(type, name, imgPath));
        stencil.put("dr", "column");
        stencil.put("bc", "#F4F8FC");
        JSONObject width = new JSONObject();
        setLocaleProperties(width, "40%");
        stencil.put("w", width);
        stencil.put("wr", "unset");
        log.debug(String.format("getStencilJSON: %s %s", new Object[]{type, name}));
        return stencil;
    }

    /**
     * Builds the image and label children of a tile. Their ids come from DesignerModelUtil, and
     * onGetControl turns keys ending in image or label into clickable controls; click then removes
     * the image or label part of the key to get the stencil type back.
     */
    protected JSONArray getStencilItems(String type, String name, String imgPath) {
        JSONArray items = new JSONArray();
        JSONObject image = new JSONObject();
        image.put("showStyle", Integer.valueOf(0));
        JSONObject width = new JSONObject();
        setLocaleProperties(width, "20px");
        image.put("w", width);
        image.put("imageKey", imgPath);
        image.put("clickable", Boolean.valueOf(true));
        JSONObject height = new JSONObject();
        setLocaleProperties(height, "20px");
        image.put("h", height);
        image.put("id", DesignerModelUtil.getStencilImageKey(type));
        JSONObject text = new JSONObject();
        // The image tooltip is the localized pattern "%s node" filled with the stencil name.
        setLocaleProperties(text, String.format(

                ResManager.loadKDString("%s节点", "WorkflowDesignerIDEPlugin_1", "bos-wf-formplugin", new Object[0]), new Object[]{name}));
        image.put("text", text);
        image.put("type", "image");
        JSONObject label = new JSONObject();
        label.put("showStyle", Integer.valueOf(0));
        JSONObject caption = new JSONObject();
        setLocaleProperties(caption, name);
        label.put("caption", caption);
        label.put("id", DesignerModelUtil.getStencilLabelKey(type));
        label.put("text", caption);
        label.put("fs", "12px");
        label.put("type", "label");
        label.put("text-align", "center");
        label.put("gr", "0");
        label.put("sk", "0");
        JSONObject lableWidth = new JSONObject();
        setLocaleProperties(lableWidth, "50px");
        label.put("w", lableWidth);
        JSONObject style = new JSONObject();
        JSONObject padding = new JSONObject();
        padding.put("t", "8px");
        padding.put("b", "8px");
        style.put("p", padding);
        label.put("s", style);

        items.add(image);
        items.add(label);
        return items;
    }

    @Override
    public void click(EventObject evt) {
        // Routes clicks by control key. Fold and unfold icons are handled first by prefix,
        // category labels are ignored, fixed buttons go through the switch, and every remaining
        // key is treated as a palette tile whose first image or label fragment is removed to get
        // the stencil key for addNodeToDiagram.
        Control ctl = (Control) evt.getSource();
        String key = ctl.getKey();
        //折叠/展开图标:切换分类面板及对应图标的显示
        if (key.startsWith("unfold_")) {
            String value = key.replace("unfold_", "");
            String incon = "fold_" + value;
            getView().setVisible(Boolean.TRUE, new String[]{incon});
            getView().setVisible(Boolean.FALSE, new String[]{value, key});
            return;
        }
        // Clicking fold_X hides that icon and shows panel X and unfold_X again, reopening the
        // group.
        if (key.startsWith("fold_")) {
            String value = key.replace("fold_", "");
            String incon = "unfold_" + value;
            getView().setVisible(Boolean.FALSE, new String[]{key});
            getView().setVisible(Boolean.TRUE, new String[]{value, incon});
            return;
        }
        //label 类型的key不处理
        if (key.startsWith("label")) {
            return;
        }
        switch (key) {
            case "save":
                save(true);
                break;
            case "publish":
                publish();
                break;
            case "processsetup":
                showProcessConfigure();
                break;
            case "checkbtn":
                check();
                break;
            case "autotest":
                // Simulation test needs its own permission item on wf_model for the app id
                // resolved from the view; without it only a tip is shown.
                if (!PermissionServiceHelper.hasSpecificPerm(
                        Long.parseLong(RequestContext.get().getUserId()), getPermissionAppId(),
                        "wf_model", "1//JGEENPGO0")) {
                    getView().showTipNotification(
                            ResManager.loadKDString("您没有流程的“模拟测试”权限。", "WorkflowDesignerIDEPlugin_24",
                                    "bos-wf-formplugin", new Object[0]));
                    return;
                }
                // save(false) skips the success notice; a null result, from missing rights, an
                // unsaved page or a failed save, stops before the test page is opened.
                if (null != save(false)) {
                    publishOrUpdateModel();
                }
                break;
            case "hiddenvector":
                // Collapsing the side menu hides its panel flexpanelap1 and this icon and shows
                // the opposite icon; showvector below reverses all three.
                getView().setVisible(Boolean.FALSE,
                        new String[]{"hiddenvector", "flexpanelap1"});
                getView().setVisible(Boolean.TRUE, new String[]{"showvector"});
                break;
            case "showvector":
                getView().setVisible(Boolean.TRUE,
                        new String[]{"hiddenvector", "flexpanelap1"});
                getView().setVisible(Boolean.FALSE, new String[]{"showvector"});
                break;
            case "refreshicon":
                // 刷新
                refreshStencilsPanel();
                break;
            default:
                // Example: a tile key UserTaskimage becomes UserTask; replaceFirst removes only
                // the first image or label occurrence anywhere in the key.
                key = key.replaceFirst("image|label", "");
                addNodeToDiagram(key);
                break;
        }
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        // Toolbar menu handler: item_ keys mirror the buttons handled in click, gtpdemo opens a
        // modal demo page, autolayout re-lays the graph, and unknown keys go to the superclass.
        String key = evt.getItemKey();
        switch (key) {
            case "exportimage":
                exportImage();
                break;
            case "saveastemplate":
                saveAsTemplate();
                break;
            case "item_save":
                save(true);
                break;
            case "item_publish":
                publish();
                break;
            case "item_checkbtn":
                check();
                break;
            case "item_autotest":
                if (!PermissionServiceHelper.hasSpecificPerm(
                        Long.parseLong(RequestContext.get().getUserId()), getPermissionAppId(),
                        "wf_model", "1//JGEENPGO0")) {
                    getView().showTipNotification(
                            ResManager.loadKDString("您没有流程的“模拟测试”权限。", "WorkflowDesignerIDEPlugin_24",
                                    "bos-wf-formplugin", new Object[0]));
                    return;
                }
                if (null != save(false)) {
                    publishOrUpdateModel();
                }
                break;
            case "gtpdemo":
                // The demo page receives this page id and, when present, the current model id, and
                // opens modally in the sub main tab.
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("wfgptdemo");
                parameter.getOpenStyle().setTargetKey("_submaintab_");
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setCustomParam("pageId", getView().getPageId());
                String modelId = (String) getView().getFormShowParameter().getCustomParam("id");
                if (WfUtils.isNotEmpty(modelId))
                    parameter.setCustomParam("currentModelId", modelId);
                getView().showForm(parameter);
                break;
            case "item_close":
                getView().close();
                break;
            case "autolayout":
                // ELK自动布局
                ElkLayoutEngine elkLayoutEngine = new ElkLayoutEngine();
                // The layout engine moves cells of the live GraphModel in place, so the JSON and
                // XML taken after it carry the new positions.
                GraphModel graphModel = this.getGraphModel();
                // 1.调用布局
                elkLayoutEngine.layout(graphModel);
                // 2.缓存流程数据
                cacheModelJson(graphModel.getBpmnModelJson());
                // 3.清空设计器，重新加载
                BpmnModel bpmnModel = graphModel.getBpmnModel();
                // The designer control is reopened from XML converted from the same BpmnModel,
                // which replaces the canvas content with the laid-out graph.
                String graphXml = GraphCodecUtils.convertBpmnModelToXML(bpmnModel);
                Map<String, Object> openData = new HashMap<>();
                openData.put("graph_xml", graphXml);
                this.getDesigner().open(modelType, openData);
                // The page is marked changed because the new layout exists only in the page state
                // until it is saved.
                this.setDataChanged();
            default:
                super.itemClick(evt);
                break;
        }
    }

    private void saveAsTemplate() {
        // Uses hasPermission, which picks the app id from the form's app, unlike save and publish,
        // which use getPermissionAppId.
        if (!hasPermission("2WFFI0/LTYLT")) {
            getView().showTipNotification(
                    ResManager.loadKDString("您没有“存为模板”的权限。", "WorkflowDesignerIDEPlugin_31",
                            "bos-wf-formplugin", new Object[0]));
            return;
        }

        String id = (String) getView().getFormShowParameter().getCustomParam("id");
        // The id param must be numeric; Long.valueOf throws NumberFormatException otherwise.
        Long modelId = Long.valueOf(id);
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("wf_proctemplate");
        // The template form is opened with WorkflowSaveAsProcTemplatePlugin attached and the model
        // id as a Long custom param.
        parameter.addCustPlugin(WorkflowSaveAsProcTemplatePlugin.class.getCanonicalName());
        parameter.setCaption(
                ResManager.loadKDString("存为模板", "WorkflowDesignerIDEPlugin_32", "bos-wf-formplugin",
                        new Object[0]));
        parameter.setCustomParam("modelId", modelId);
        getView().showForm(parameter);
    }

    /**
     * Queue entry of the breadth-first walk in updateNodeSequence: a cell and the sequence index
     * assigned to it; cells reached from it are given that index plus one.
     */
    private static class GraphCellWraper {
        private int index;// 节点顺序调整依据

        private GraphCell cell;// 节点

        public GraphCellWraper(int index, GraphCell cell) {
            this.index = index;
            this.cell = cell;
        }

        public int getIndex() {
            return index;
        }

        public GraphCell getCell() {
            return cell;
        }

    }

    /**
     * 刷新节点面板
     */
    public void refreshStencilsPanel() {
        // Rebuilds the palette and pushes it to the designer control, passing null for confPanels
        // so the right panel is not regenerated. Instead addNodeConfigurePanelIfNecessary,
        // inherited, receives the collected types. Finally it restores the fold state: only
        // fistCategory is expanded and every other category collapsed.
        JSONArray stencils = new JSONArray();
        Set<String> newTypes = new HashSet<>();
        // Uses the inherited modelType field, whereas initDynamicPanels reads the model_type
        // custom param.
        initStencils(stencils, null, getDomainModelStencils(modelType), newTypes);
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getDesigner().getKey(), "showNodePanel", new Object[] {
            stencils, ModelConfigUtil.getStencilInheritRelation()});
        addNodeConfigurePanelIfNecessary(newTypes);
        //左侧节点展开收起
        String categoryNumberStr = getPageCache().get("categoryNumber");
        // No cached group list means the palette was never built, so there is no fold state to
        // restore.
        if(WfUtils.isNotEmpty(categoryNumberStr)) {
            List<String> categoryNumbers = SerializationUtils.fromJsonStringToList(categoryNumberStr,String.class);
            String fistCategory = getPageCache().get("fistCategory");
            for (String categoryNumber : categoryNumbers) {
                if(WfUtils.isNotEmpty(fistCategory) && fistCategory.equals(categoryNumber)){
                    // For group g1 the expanded state shows g1_category and unfold_g1_category and
                    // hides fold_g1_category; every other group gets the reverse.
                    getView().setVisible(Boolean.TRUE, new String[] {String.format("%s_category", categoryNumber), String.format("%s_%s_category","unfold", categoryNumber)});
                    getView().setVisible(Boolean.FALSE, new String[] {String.format("%s_%s_category","fold", categoryNumber)});
                }else {
                    getView().setVisible(Boolean.FALSE, new String[] { String.format("%s_category", categoryNumber), String.format("%s_%s_category","unfold", categoryNumber) });
                    getView().setVisible(Boolean.TRUE, new String[] { String.format("%s_%s_category","fold", categoryNumber) });
                }
            }
        }
    }

    /**
     * Supplies controls that the form metadata does not contain: keys ending in image become Image
     * controls, keys ending or starting with label become Label controls, and keys starting with
     * fold or unfold become Vector controls, each with this plugin as click listener. Other keys
     * are left to the framework.
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        String key = e.getKey();
        // The image check runs first, so a key that both starts with label and ends with image
        // gets an Image control.
        if (key.endsWith("image")) {
            Image image = new Image();
            image.setKey(key);
            image.setView(getView());
            image.addClickListener(this);
            e.setControl(image);
        } else if (key.endsWith("label") || key.startsWith("label")) {
            Label label = new Label();
            label.setKey(key);
            label.setView(getView());
            label.addClickListener(this);
            e.setControl(label);
        }else {
            //左侧动态可展开栏目需要注册事件
            if(key.startsWith("unfold") || key.startsWith("fold")){
                // Both prefixes include the underscore forms built by getFoldIconJson, so
                // fold_g1_category and unfold_g1_category are covered.
                Vector vector = new Vector();
                vector.setKey(key);
                vector.addClickListener(this);
                e.setControl(vector);
            }
        }
    }

    /**
     * Replaces the form's entity type with a clone that also carries a field for each dynamic
     * palette panel and icon key; if cloning fails, null is set as the new type and no fields are
     * registered.
     */
    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (Exception ex) {
            log.debug(String.format("getEntityType has error;error infomation is: %s", WfUtils.getExceptionStacktrace(ex)));
            newMainType = null;
        }

        // Registration happens on the clone only, so the original entity type stays unchanged.
        registerDynamicProps(newMainType);

        e.setNewEntityType(newMainType);
    }

    private void registerDynamicProps(MainEntityType newMainType) {
        // For each cached group number g registers three fields, g_category, fold_g_category and
        // unfold_g_category, matching the ids from getCategoryNodeJSON and getFoldIconJson;
        // nothing is registered until initStencils has cached the group list.
        if (newMainType == null) {
            return;
        }
        // 注册动态属性
        String categoryNumberStr = getPageCache().get("categoryNumber");
        if(WfUtils.isEmpty(categoryNumberStr)) {
            return;
        }
        List<String> categoryNumbers = SerializationUtils.fromJsonStringToList(categoryNumberStr,String.class);
        for (String categoryNumber : categoryNumbers) {
            FieldProp categoryProp = new FieldProp();
            categoryProp.setName(String.format("%s_category", categoryNumber));
            // setDbIgnore(true) keeps these fields out of the database; they exist only as page
            // fields.
            categoryProp.setDbIgnore(true);
            categoryProp.setAlias("");
            newMainType.registerSimpleProperty(categoryProp);

            FieldProp foldProp = new FieldProp();
            foldProp.setName(String.format("%s_%s_category","fold", categoryNumber));
            foldProp.setDbIgnore(true);
            foldProp.setAlias("");
            newMainType.registerSimpleProperty(foldProp);

            FieldProp unfoldProp = new FieldProp();
            unfoldProp.setName(String.format("%s_%s_category","unfold", categoryNumber));
            unfoldProp.setDbIgnore(true);
            unfoldProp.setAlias("");
            newMainType.registerSimpleProperty(unfoldProp);
        }
    }

    /**
     * Saves the current graph through saveModel after a save-permission check. On success it
     * caches savedModelId and, with showNotification, shows a success message and fires the
     * after-save event with the model key and version. Exceptions are caught and shown with their
     * stack trace. In every path past the permission check the graph is validated afterwards with
     * hideMenu. Returns the saved model, or null.
     */
    @SuppressWarnings("unchecked")
    protected DesignerEntity save(boolean showNotification) {

        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
                getPermissionAppId(), "wf_model", "0=KX5+QVF5+R")) {
            getView().showTipNotification(ResManager.loadKDString("您没有“保存”的权限。",
                    "WorkflowDesignerIDEPlugin_21", "bos-wf-formplugin", new Object[0]));
            return null;
        }
        ModelEntity model = null;
        try {
            model = saveModel(false);
            if (model != null) {
                // Written only on success; publishOrUpdateModel needs this value before it opens
                // the test page.
                getPageCache().put("savedModelId", String.valueOf(model.getId()));
            }
            if (null != model && showNotification) {
                getView().showSuccessNotification(ResManager.loadKDString("保存成功。",
                        "WorkflowDesignerIDEPlugin_2", "bos-wf-formplugin", new Object[0]));
                // The after-save event is fired only with showNotification, so silent saves from
                // the simulation test and aiSave do not fire it.
                fireAfterSaveDigram(model.getKey(), model.getVersion(), "wfdesigner");
            }

            // Reached only when saveModel did not throw.
            showBlock(false, getView());

        } catch (Exception e) {

            // The full stack trace is put into the error detail, while the short exception message
            // is the headline.
            String error = WfUtils.getExceptionStacktrace(e);
            getView().showErrMessage(e.getMessage(),
                    String.format(ResManager.loadKDString("保存失败，原因：%s。", "WorkflowDesignerIDEPlugin_3",
                            "bos-wf-formplugin", new Object[0]), error));

        }

        // 校验流程图
        Map<String, Object> params = new HashMap<String, Object>(1);
        // hideMenu "true" makes validate switch the side panel to the validation view when errors
        // exist.
        params.put("hideMenu", "true");
        // Validation runs even after a failed or refused save, so the designer still shows the
        // current errors.
        validate(params);

        return model;
    }

    /**
     * 更新节点顺序
     *
     * @param graphModel
     */
    public void updateNodeSequence(GraphModel graphModel) {

        // Assigns display sequence numbers by breadth-first walk from the first StartSignalEvent
        // among the root's direct children. The last EndNoneEvent gets 999 and the start 0; each
        // other node gets its distance in nodes from the start, and nodes that already carry a
        // non-zero sequence keep it. Example: Start → f1 → A → f2 → B gives A 1 and B 2.
        GraphCell startCell = null;
        // Only direct children of the root are scanned for start and end, so events inside a pool
        // or lane are not found here; later hops use getGraphCell and reach any cell.
        List<GraphCell> children = graphModel.getRootCell().getChildShapes();
        for (GraphCell cell : children) {
            if ("StartSignalEvent".equals(cell.getStencil().getId())) {
                startCell = cell;
                break;
            }
        }
        GraphCell endCell = null;
        // Scanning backwards picks the last end event in child order.
        for(int i=children.size()-1;i>=0;i--){
            GraphCell cell = children.get(i);
            if ("EndNoneEvent".equals(cell.getStencil().getId())) {
                endCell = cell;
                break;
            }
        }

        if(endCell != null) {
            ProcTemplatePluginUtil.setSequenceProperty(endCell.getProperties(),999);//结束节点的顺序调整为999，最后一个位置显示
        }

        if (startCell != null) {
            Map<String, Integer> seqMap = new HashMap<>(children.size());

            // The start keeps 0 even if it already had another value, unlike the nodes set through
            // updateSequenceProperty.
            ProcTemplatePluginUtil.setSequenceProperty(startCell.getProperties(),0);

            Queue<GraphCellWraper> queue = new LinkedList<>();
            queue.offer(new GraphCellWraper(0, startCell));

            // BFS遍历
            while (!queue.isEmpty()) {

                GraphCellWraper wrapper = queue.poll();

                // Children reached from this entry get one more than the entry's index.
                int index = wrapper.getIndex() + 1;

                // 获取节点出口
                List<GraphItem> outgoings = wrapper.getCell().getOutgoing();

                for (GraphItem item : outgoings) {

                    // Outgoing items without a resource id are skipped because there is no cell to
                    // look up.
                    if (WfUtils.isEmpty(item.getResourceId())) {
                        continue;
                    }

                    GraphCell next = graphModel.getGraphCell(item.getResourceId());
                    String nextResId = next.getResourceId();
                    Integer seq = seqMap.get(nextResId);

                    // A cell already seen is not queued again, which keeps cycles in the graph
                    // from looping.
                    if (seq != null) {

                        // A longer path to a seen node raises its entry in seqMap and retries the
                        // property write, which only takes effect when the node has no non-zero
                        // sequence yet; the node is not re-queued.
                        if (index > seq) {
                            // 存在多个入口节点
                            seqMap.put(nextResId, index);
                            updateSequenceProperty(next, index);
                        }

                    } else {

                        // Recorded before queuing so a second edge into the same cell in this pass
                        // is seen as already visited.
                        seqMap.put(nextResId, index);

                        // 连线单独处理
                        if ("SequenceFlow".equals(next.getStencil().getId())) {
                            // A sequence flow is queued with its source's index, so the node after
                            // it gets source index + 1 rather than + 2.
                            queue.offer(new GraphCellWraper(wrapper.getIndex(), next));
                            continue;
                        }

                        updateSequenceProperty(next, index);
                        queue.offer(new GraphCellWraper(index, next));

                    }
                }

            }
        }

    }

    /**
     * Writes index as the node's sequence only when it has none or 0; start and end events are
     * skipped because their sequence is fixed to 0 and 999.
     */
    private void updateSequenceProperty(GraphCell next, int index) {

        String stencilType = next.getStencil().getId();
        if("StartSignalEvent".equals(stencilType) || "EndNoneEvent".equals(stencilType)){
            return;
        }

        Map<String,Object> props = next.getProperties();
        // The stored value is read through getControlIntensityProperty and cast to Integer.
        Integer sequence = (Integer)ProcTemplatePluginUtil.getControlIntensityProperty(props,"sequence");

        if (sequence == null || sequence == 0) {
            ProcTemplatePluginUtil.setSequenceProperty(props,index);
            return;
        }

    }

    /**
     * Fires the beforeSaveDigram custom event with the top-level shapes so listeners can veto the
     * save. Returns true when there is no graph or root, false when a listener cancels or firing
     * throws (the message is then shown), and true otherwise.
     */
    private boolean fireBeforeSaveDigram() {

        GraphModel graphModel = getGraphModel();
        try {
            if (null == graphModel || null == graphModel.getRootCell()) {
                return true;
            }
            // 构造事件参数
            BeforeSaveDigramEvent evt = new BeforeSaveDigramEvent(this.getView(), "wfdesigner",
                    "beforeSaveDigram", null,
                    graphModel.getRootCell().getChildShapes());

            fireCutomeEvent(evt);

            return !evt.isCancel();

        } catch (Exception e) {
            getView().showErrorNotification(e.getMessage());
        }

        return false;
    }

    /**
     * Publishes after a publish-permission check: it saves with isPublish true, rejects process
     * keys that start with a digit, discarded models and, when configuration requires it, models
     * without a startup condition, then opens wf_modeldeploymentconfirm modally. The deployment
     * result arrives in closedCallBack under modelPublishCallBack.
     */
    @SuppressWarnings("unchecked")
    protected void publish() {

        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
                getPermissionAppId(), "wf_model", "/8M0INTY9FDA")) {
            getView().showTipNotification(ResManager.loadKDString("您没有流程的发布权限。",
                    "WorkflowDesignerIDEPlugin_23", "bos-wf-formplugin", new Object[0]));
            return;
        }

        ModelEntity model = null;
        boolean flag = true;
        try {
            model = saveModel(true);
        } catch (Exception e) {
            getView().showErrMessage(e.getMessage(), ResManager.loadKDString("保存失败。 ",
                    "WorkflowDesignerIDEPlugin_35", "bos-wf-formplugin", new Object[0]));
            flag = false;
        }
        // flag is false only when saveModel threw; a null model from a missing id, a veto, a
        // deleted model, bad pool structure or missing org rights also ends here, saveModel having
        // shown its own message for most of these.
        if (model != null && flag == true) {
            // The pattern needs at least two characters: 1abc and 12 are rejected, a single 1 is
            // not.
            if (model.getKey().matches("^\\d+.+")) {
                getView().showErrorNotification(
                        ResManager.loadKDString("“流程编码”不能以数字开头。", "WorkflowDesignerIDEPlugin_11",
                                "bos-wf-formplugin", new Object[0]));
                return;
            }

            if (model.isDiscard()) {
                getView().showErrorNotification(ResManager.loadKDString("流程已废弃，请“恢复流程”后再发布。",
                        "WorkflowDesignerIDEPlugin_8", "bos-wf-formplugin", new Object[0]));
                return;
            }

            // 校验是否设置启动条件
            if (WfConfigurationUtil.isMustStartupCondition()) {
                GraphModel graphModel = getGraphModel();
                if (!hasStartupCondition(graphModel)) {
                    getView().showTipNotification(ResManager.loadKDString("请先设置“启动条件”后发布。",
                            "WorkflowDesignerIDEPlugin_15", "bos-wf-formplugin", new Object[0]));
                    return;
                }
            }

            // The confirm dialog receives the model's id, name, business id, number (the process
            // key) and version as the message map.
            HashMap<String, Object> map = new HashMap<>();
            map.put("id", model.getId());
            map.put("name", model.getName());
            map.put("businessid", model.getBusinessId());
            map.put("number", model.getKey());
            map.put("version", model.getVersion());
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId("wf_modeldeploymentconfirm");
            parameter.setCustomParam("message", map);
            parameter.setCloseCallBack(new CloseCallBack(this, "modelPublishCallBack"));
            getView().showForm(parameter);
        }
    }

    /***
     * 检查是否设置启动条件
     */
    private boolean hasStartupCondition(GraphModel graphModel) {
        // For BizFlow models the check passes unless a start item with allowstart true, or an
        // event start item with an event number, has an empty condition; missing or empty lists
        // count as satisfied. Other models need a non-null startupcondrule on the root cell.
        // Example: startItems [{allowstart: true, condition: ""}] fails.
        Object processType = graphModel.getRootCellProperty("processType");
        if (ModelType.BizFlow.name().equals(processType)) {

            List<Map<String, Object>> startItems = (List<Map<String, Object>>) graphModel.getRootCellProperty("startItems");

            boolean hasStartCondition = startItems != null && !startItems.isEmpty();

            if (hasStartCondition) {

                // 表单流程
                for (Map<String, Object> item : startItems) {
                    Boolean allowStart = (Boolean) item.get("allowstart");
                    Object condition = item.get("condition");

                    // Items with allowstart false or missing are skipped, whatever their
                    // condition.
                    if (Boolean.TRUE.equals(allowStart) && isConditionEmpty(condition)) {
                        return false;
                    }
                }

            }

            List<Map<String, Object>> eventStartItems = (List<Map<String, Object>>) graphModel
                    .getRootCellProperty("evtStartItems");

            boolean hasEvtStartCondition = eventStartItems != null && !eventStartItems.isEmpty();

            if (hasEvtStartCondition) {

                // 消息启动流程
                for (Map<String, Object> item : eventStartItems) {
                    String eventNumber = (String) item.get("eventNumber");
                    Object condition = item.get("condition");
                    // Event start items without an event number are ignored even if their
                    // condition is empty.
                    if (WfUtils.isNotEmpty(eventNumber) && isConditionEmpty(condition)) {
                        return false;
                    }
                }

            }

            return true;
        }
        return graphModel.getRootCellProperty("startupcondrule") != null;
    }

    private boolean isConditionEmpty(Object condition) {
        // Strings count as empty through WfUtils.isEmpty; any other object, such as a rule map, is
        // empty only when null.
        if (condition instanceof String) {
            return WfUtils.isEmpty((String) condition);
        }
        return condition == null;
    }

    /***
     * 校验当前保存的流程并打开测试页面
     */
    private void publishOrUpdateModel() {

        // Opens the test input page for the last saved model: it needs savedModelId, revalidates
        // the current graph, and stops to show results when ValidatorUtil reports errors. A test
        // page opened earlier and still found is activated instead of opening another; otherwise
        // wf_testinginput opens in a new main tab, inside the designer's tab container view when
        // there is one. Any exception is shown as a message.
        String modelId = getPageCache().get("savedModelId");
        if (modelId == null) {
            getView().showTipNotification(ResManager.loadKDString("请先保存页面。", "WorkflowDesignerIDEPlugin_5",
                    "bos-wf-formplugin", new Object[0]));
            return;
        }
        try {
            Map<String, Object> content = new HashMap<String, Object>();
            content.put("graph_json", getGraphModel().getBpmnModelJson());
            List<ValidationError> result = validateBpmnModel(content);
            // Results without error entries, as judged by ValidatorUtil.hasErrorInfo, let the test
            // go ahead.
            if (null != result && !result.isEmpty() && ValidatorUtil.hasErrorInfo(result)) {
                DesignerModelUtil.showProcessValidateInfoByFrontend(this, result, getDesigner().getKey());
                if (!result.isEmpty()) {
                    getView().setVisible(Boolean.FALSE, new String[] { "flexpanelap1", "hiddenvector" });
                    getView().setVisible(Boolean.TRUE, new String[] { "showvector" });

                }
                return;
            }

            String openedPageId = getPageCache().get("opened_page_id");
            // The stored page id is tried first; when getView finds no view for it, a new test
            // page is opened below.
            if (null != openedPageId) {
                IFormView openedView = getView().getView(openedPageId);
                if (openedView != null) {
                    openedView.activate();

                    getView().sendFormAction(openedView);

                    return;
                }
            }

            // When the designer sits in a tab container view, the test page is opened through that
            // parent with target _submaintab_ and edit status.
            IFormView parentView = DesignerModelUtil.getTabControlView(getView());

            FormShowParameter parameter = new FormShowParameter();
            parameter.setCustomParam("modelId", modelId);
            parameter.setCustomParam("sp", "workflowDesinger");
            // The test page receives the saved model id and sp workflowDesinger as its source
            // marker.
            parameter.setFormId("wf_testinginput");

            if (parentView != null) {
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                parameter.getOpenStyle().setTargetKey("_submaintab_");
                parameter.setStatus(OperationStatus.EDIT);

                parentView.showForm(parameter);

                getView().sendFormAction(parentView);
            } else {
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

                getView().showForm(parameter);
            }

            // Records the new page id so the next simulation test reuses the page.
            getPageCache().put("opened_page_id", parameter.getPageId());

        } catch (Exception e) {

            getView().showMessage(
                    String.format(
                            ResManager.loadKDString("测试出错，详细信息：%s。", "WorkflowDesignerIDEPlugin_12",
                                    "bos-wf-formplugin", new Object[0]),
                            e.getMessage()));

        }
    }

    /***
     * 检查当前保存的流程
     */
    @SuppressWarnings("unchecked")
    private void check() {

        // Validates the current graph on demand after a verify-permission check: results are shown
        // in the designer, the side panel switches to the validation view when there are any, and
        // afterCheckDigram is fired. An exception is shown as a message, and showBlock(false) runs
        // in both cases.
        if (!checkVerificationPermission()) {
            return;
        }

        Map<String, Object> content = new HashMap<String, Object>();
        content.put("graph_json", getGraphModel().getBpmnModelJson());
        try {
            List<ValidationError> result = validateBpmnModel(content);

            DesignerModelUtil.showProcessValidateInfoByFrontend(this, result, getDesigner().getKey());
            if (result != null && !result.isEmpty()) {
                getView().setVisible(Boolean.FALSE, new String[] { "flexpanelap1", "hiddenvector" });
                getView().setVisible(Boolean.TRUE, new String[] { "showvector" });
            }

            fireAfterCheckDigram(result, "wfdesigner");

        } catch (Exception e) {
            getView().showMessage(
                    String.format(
                            ResManager.loadKDString("校验出错，详细信息：%s。", "WorkflowDesignerIDEPlugin_10",
                                    "bos-wf-formplugin", new Object[0]),
                            e.getMessage()));
        }
        showBlock(false, getView());
    }

    /***
     * 校验当前用户是否有“校验”流程的权限
     */
    protected boolean checkVerificationPermission() {

        // Uses a fixed app id rather than getPermissionAppId, unlike save, publish and the
        // simulation test; protected, so a subclass can change the rule.
        if (PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
                "a479ec06000000ac", "wf_model", "47150e89000000ac")) {
            return true;
        }
        getView().showTipNotification(ResManager.loadKDString("您没有流程的“校验”权限。",
                "WorkflowDesignerIDEPlugin_22", "bos-wf-formplugin", new Object[0]));
        return false;
    }

	/**
	 * 初始化完成事件
	 */
	@Override
	public void afterCreateNewData (EventObject e)
	{
		// Form initialization: hides showvector, builds the dynamic panels, applies the fold
		// state, sets button visibility by language, environment and rights, sets up the edit
		// mutex, shows save-as-template on the two IDE designer forms, validates the source model
		// for cross-bill duplicates and hides the AI chat when AI is off.
		super.afterCreateNewData(e);
		// The side menu starts expanded, so only hiddenvector, the collapse icon, is shown at
		// first.
		this.getView ().setVisible (Boolean.FALSE,"showvector");

		try {
			// Failures are logged and shown but not rethrown, so the rest of the initialization
			// still runs with partial panels.
			this.initDynamicPanels ();
		}catch (Exception exception){
			log.error(String.format("Init dynamic panels failed, the exception: {%s}", WfUtils.getExceptionStacktrace(exception)));
			this.getView().showErrorNotification(
					String.format(
							ResManager.loadKDString(
									"左侧节点菜单面板或节点属性配置面板初始化失败，原因：%s。",
									"WorkflowDesignerIDEPlugin_30",
									"bos-wf-formplugin", new Object[0]
							), exception.getMessage()
					)
			);
		}

		// Same fold-state pass as in refreshStencilsPanel: only fistCategory starts expanded.
		String categoryNumberStr = this.getPageCache().get("categoryNumber");
		if(WfUtils.isNotEmpty(categoryNumberStr)) {
			List<String> categoryNumbers = SerializationUtils.fromJsonStringToList(categoryNumberStr, String.class);
			String fistCategory = this.getPageCache().get("fistCategory");
			for (String categoryNumber : categoryNumbers) {
				if (WfUtils.isNotEmpty(fistCategory) && fistCategory.equals(categoryNumber)) {
					this.getView().setVisible(Boolean.TRUE, String.format("%s_category", categoryNumber), String.format("%s_%s_category", "unfold", categoryNumber));
					this.getView().setVisible(Boolean.FALSE, String.format("%s_%s_category", "fold", categoryNumber));
				} else {
					this.getView().setVisible(Boolean.FALSE, String.format("%s_category", categoryNumber), String.format("%s_%s_category", "unfold", categoryNumber));
					this.getView().setVisible(Boolean.TRUE, String.format("%s_%s_category", "fold", categoryNumber));
				}
			}
		}

		// Save and publish are hidden for any UI language other than zh_CN unless other languages
		// are enabled in the workflow configuration.
		if (Lang.zh_CN != Lang.get() && !(WfConfigurationUtil.isEnableOtherLang())) {
			this.getView().setVisible(false, "save", "publish");
		}

		Long userId = Long.valueOf(RequestContext.get().getUserId());
		boolean permFlag = PermissionServiceHelper.hasSpecificPerm(userId, getPermissionAppId(), "wf_model", "1//JGEENPGO0");
		// The simulation test entry appears only for non-BizFlow models outside production, with
		// auto testing allowed and the test permission granted.
		if (!BizFlowPluginUtil.isBizFlow(this.modelType) && !WfConfigurationUtil.isProdEnvironment()
			&& WfConfigurationUtil.canUseAutoTesting() && permFlag) {
			this.getView().setVisible(true, "autotest", "item_autotest");
		} else {
			//非开发环境、业务流程设计器不展示自动化测试入口
			this.getView().setVisible(false, "autotest", "item_autotest");
		}

		initNetMutualExclusion();

		String formId = this.getView().getFormShowParameter().getFormId();
		// Save-as-template is shown only on the two IDE designer forms and under the same language
		// rule as save and publish.
		if ((Lang.zh_CN == Lang.get() || WfConfigurationUtil.isEnableOtherLang()) && ("ide_workflowdesigner".equals(formId) || "ide_bizflowdesigner".equals(formId))) {
			this.getView().setVisible(Boolean.TRUE, "saveastemplate");
		}

		initGpt();

		try {
			Object isCrossBillduplicate = this.getView().getFormShowParameter().getCustomParam("isCrossBillduplicate");
			// The param is compared with the string "true", so a Boolean true param does not
			// match.
			if ("true" .equals(isCrossBillduplicate)) {
				String modelJsonStr = "";
				SqlBuilder sqlBuilder = new SqlBuilder();
				long queryId = 0;
				// A templateId param takes precedence over id; the query reads the stored content
				// from t_wf_gebytearray through the process template's resource id or through the
				// model's bpmnxmlid.
				if(this.getView().getFormShowParameter().getCustomParam("templateId") != null){
					Object templateId = this.getView().getFormShowParameter().getCustomParam("templateId");
					if(templateId!= null){
						// queryId is parsed as a long, so only a number is formatted into the SQL
						// text; a non-numeric param throws and is caught by the outer catch.
						queryId = Long.parseLong(templateId.toString());
					}
					sqlBuilder.append(String.format("select g.fcontent as resource from t_wf_gebytearray g left join t_wf_proctpl p on  g.fid = p.fresourceid where p.fid = %s",queryId) );
				}else if(this.getView().getFormShowParameter().getCustomParam("id") != null){
					Object modelId = this.getView().getFormShowParameter().getCustomParam("id");
					if(modelId!= null){
						queryId = Long.parseLong(modelId.toString());
					}
					sqlBuilder.append(String.format("select g.fcontent as resource from t_wf_gebytearray g left join t_wf_model m on  g.fid = m.fbpmnxmlid where m.fid = %s",queryId) );
				}

				// queryId stays 0 when neither param is present, which skips the query.
				if(queryId >0){
					// try-with-resources closes the DataSet even when conversion or validation
					// throws.
					try (DataSet ds = DB.queryDataSet("WorkflowDesignerIDEPlugin", DBRoute.workflow, sqlBuilder)){
						Iterator<Row> iterator = ds.iterator();
						if (iterator.hasNext()) {
							modelJsonStr = iterator.next().getString("resource");
						}
						if(StringUtils.isEmpty(modelJsonStr)){
							return;
						}
						JsonNode jsonNode = null;
						// The stored content is model JSON; Jackson parses it into a tree that
						// BpmnJsonConverter turns into a BpmnModel for validation.
						jsonNode = new ObjectMapper().readTree(modelJsonStr);
						BpmnModel bpmnModel = new BpmnJsonConverter().convertToBpmnModel(jsonNode);
						// Validation errors of the source model are shown in the designer right
						// after opening.
						List<ValidationError> validationErrorList = getRepositoryService().validateProcesses(bpmnModel, null);
						DesignerModelUtil.showProcessValidateInfoByFrontend(this, validationErrorList, getDesigner().getKey());
					}
				}
			}
		} catch (Exception exception) {
			// Errors in the duplicate check are only logged, so opening the designer is not
			// blocked.
			logger.error(exception);
		}


		// The chat control stays visible only when AI is enabled.
		if (!WfUtils.isAIEnabled()) {
			this.getView().setVisible(false, "wfdesign_chat");
		}
	}

	@Deprecated
	private void initGpt(){
	}

	/**
	 * When the network mutex option is on, requests the donothing mutex on this wf_model record.
	 * If it is refused, save and publish are hidden and the reason collected in failInfo is shown;
	 * if granted, the entity key, operation key and record id are put into the page cache under
	 * MUTEX_ keys.
	 */
	private void initNetMutualExclusion() {
	    if (!WfConfigurationUtil.isNetMutuallyExclusiveOpened()) {
	        return;
        }
        String modelId = (String)this.getView().getFormShowParameter().getCustomParam("id");
        // Without a model id there is no record to lock, so the mutex is skipped with a debug log.
        if (modelId == null) {
            log.debug("id is null.");
            return;
        }
        final StringBuilder failInfo = new StringBuilder();
        boolean isAllowed = MutexHelper.require(this.getView(), "wf_model", modelId, "donothing", false, failInfo);
        if (!isAllowed) {
            getView().setVisible(false, "save", "publish");
            this.getView().showTipNotification(failInfo.toString());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("MUTEX_ENTITY_KEY", "wf_model");
        params.put("MUTEX_OPER_KEY", "donothing");
	    params.put("MUTEX_OBJ_ID", modelId);
        this.getPageCache().put(params);
    }

	/**
	 * Adds a palette node to the canvas: throttle, look up the stencil config, check placement
	 * rules, record the add time, resolve the type and template, let listeners rename through
	 * beforeAddNode, then call the designer control. Example: key T01 with template UserTask adds
	 * type UserTask with template T01.
	 */
	private void addNodeToDiagram (String key)
	{
		long time = WfUtils.now().getTime();
		boolean ret = validateFrequency(time);
		if(!ret){
			return;
		}
		// Looks up by the current model type and the key from the tile; a key with no config shows
		// a failure tip.
		StencilConfig config = DesignerModelUtil.getStencilConfig (this.modelType, key);
		if (config == null){
			this.getView().showTipNotification(String.format(ResManager.loadKDString("添加失败，找不到 %s 的节点配置。", "WorkflowDesignerIDEPlugin_26", "bos-wf-formplugin", new Object[0]), key));
			return;
		}
		String template = config.getTemplate();

		// validateWhenAddNode returns a tip text to block the add, or an empty value to allow it.
		String tip = this.validateWhenAddNode(key, template);
		if (WfUtils.isNotEmpty(tip)) {
			this.getView().showTipNotification(tip, 3000);
			return;
		}
		// The time is stored only after validation passes, so a rejected add does not restart the
		// one-second window.
		this.getPageCache().put("lasttime", String.valueOf(time));

		String stencilType = key;
		String nodeTemplate = null;
		// For a template key the base stencil type becomes the node type and the key the template;
		// the base type's config panel is added if missing, since the palette registered only the
		// template number.
		if (WfUtils.isNotEmpty (config.getTemplate ())){
			nodeTemplate = key;
			stencilType = config.getTemplate ();
			Set<String> newTypes = new HashSet<String> ();
			newTypes.add (stencilType);
			this.addNodeConfigurePanelIfNecessary (newTypes);
		}
		String style = this.getDefaultNodeStyle (key);
		
		Map<String, String> nodeInfo = new HashMap<String, String> ();
		nodeInfo.put ("name", config.getStencilName ());
		nodeInfo.put ("style", style);
		BeforeAddNodeToDigramEvent evt = new BeforeAddNodeToDigramEvent (this.getView (),
				"wfdesigner",
				"beforeAddNode", null,
				nodeInfo);		
		this.fireCutomeEvent(evt);
		
		// A null name from the event keeps the config name; listeners can change only the name,
		// the style passed on is the original one.
		String name = evt.getName () == null?config.getStencilName ():evt.getName ();
		this.getDesigner ().addNodeToDiagram (config.getBaseType (), stencilType, nodeTemplate, name, style, config.isContainer ());
	}
	
	/**
	 * 节点添加频率控制
	 */
	private boolean validateFrequency(long time){
		// Returns true when running synchronously, on the first add (storing the time), or when at
		// least 1000 ms have passed since lasttime; otherwise shows a tip and returns false.
		// Example: lasttime 10000 and now 10600 gives 600, which is rejected.
		if(WfUtils.isSyncRun()){
			return true;
		}
		try{
			String lasttime = this.getPageCache().get("lasttime");
			if(lasttime == null){
				this.getPageCache().put("lasttime", String.valueOf(time));
				return true;
			}
			log.debug(String.format("nowTime:%s, lasttime:%s", time, lasttime));
			if(time - Long.parseLong(lasttime) >= 1000L){
				return true;
			}
			this.getView().showTipNotification(ResManager.loadKDString("操作过于频繁，请稍后再试。", "WorkflowDesignerIDEPlugin_25", "bos-wf-formplugin", new Object[0]));
			return false;
		}catch(Exception e){
			// Any exception, such as an unparsable cached time, lets the add through after
			// logging.
			log.error(WfUtils.getExceptionStacktrace(e));
			return true;
		}		
	}
	
	/**
	 * Canvas style strings: Lane and Pool get swimlane styles, every other type a wrapped-text
	 * style with side spacing; protected so subclasses can restyle nodes.
	 */
	protected String getDefaultNodeStyle (String stencilType){
		if ("Lane".equals (stencilType)) {
			return "html=1;horizontal=0;swimlaneFillColor=white;swimlaneLine=0;strokeColor=#BBBBBB;strokeWidth=1;align=center;";
		} else if ("Pool".equals (stencilType)) {
			return "html=1;horizontal=0;startSize=20;strokeColor=#BBBBBB;strokeWidth=1;align=center;fillColor=#FFF;";
		}
		return "whiteSpace=wrap;spacingLeft=50;spacingRight=10;overflow=hidden;";
	}
	
	@Override
	public void afterRemoveCells(List<GraphCell> cells) {
		// For each removed cell, closes any page cached under the cell's stencil type and removes
		// that cache entry.
		super.afterRemoveCells(cells);
		if(cells != null && !cells.isEmpty()){
			for(GraphCell cell : cells){
				this.removePageIdCache(cell.getStencil().getId());
			}
		}
	}
	
	private void removePageIdCache(String type){
		String data = this.getPageCache().get(type);
		if(WfUtils.isNotEmpty(data)){
			// The cached value starts with a page id and may carry more parts after ';'; for
			// "p123;x" page p123 is closed.
			String pageId = data.split(String.valueOf(';'))[0];
			IFormView view = this.getView().getView(pageId);
			if(view != null){
				view.close();
			}
			this.getPageCache().remove(type);
		}
	}
	
	/**
	 * IDE模式下，节点添加规则校验：“异常分支”只能添加在人工任务、自动节点上，“画布”中只能添加一个“池”
	 */
	protected String validateWhenAddNode(String key, String template){
		// Returns a tip text to block the add, or null to allow it. Pool is blocked when a
		// top-level Pool exists. A boundary error event, by key or by template, is blocked when
		// the selected cell already has a boundary event or is neither a user-task type nor
		// AutoTask. A boundary compensate event, by key only, follows the same rule but also
		// allows CallActivity.
		if("Pool".equals(key)){
			GraphModel graphModel = getGraphModel();
			// Only direct children of the root are checked, which is where a Pool sits.
			List<GraphCell> children = graphModel.getRootCell().getChildShapes();
			for(GraphCell child : children){
				if("Pool".equals(child.getStencil().getId())){
					return ResManager.loadKDString("“画布”中只能添加一个“池”。", "WorkflowDesignerIDEPlugin_13", "bos-wf-formplugin", new Object[0]);
				}
			}
		} else if("BoundaryErrorEvent".equals(key) || "BoundaryErrorEvent".equals(template)){
			GraphModel graphModel = getGraphModel();
			String tip = getBoundaryValidate();
			if(WfUtils.isNotEmpty(tip)){
				return tip;
			}
			
			String parentType = this.getSelectionCellType();//父节点形状id，确保只能添加在“人工、单据、审批、会审、自动节点”上
			if(BpmnModelUtil.instanceofUserTask(parentType) || "AutoTask".equals(parentType)){
				return null;
			}else{
				// BizFlow models get a shorter message listing fewer node kinds; the rule applied
				// is the same.
				if(graphModel != null && "BizFlowModel".equals(graphModel.getModeType())){
					return ResManager.loadKDString("“异常分支”只能添加到人工、单据、自动节点上。", "WorkflowDesignerIDEPlugin_20", "bos-wf-formplugin", new Object[0]);
				}
				return ResManager.loadKDString("“异常分支”只能添加到人工、审批、会审、影像上传、共享审批、自动节点上。", "WorkflowDesignerIDEPlugin_14", "bos-wf-formplugin", new Object[0]);
			}
		}else if("BoundaryCompensateEvent".equals(key)){
			String tip = getBoundaryValidate();
			if(WfUtils.isNotEmpty(tip)){
				return tip;
			}
			
			String parentType = this.getSelectionCellType();//父节点形状id，确保只能添加在人工、单据、子流程、自动节点上
			if(BpmnModelUtil.instanceofUserTask(parentType) || "AutoTask".equals(parentType) || "CallActivity".equals(parentType)){
				return null;
			}else{
				return ResManager.loadKDString("“补偿分支”只能添加到人工、单据、子流程、自动节点上。", "WorkflowDesignerIDEPlugin_27", "bos-wf-formplugin", new Object[0]);
			}
		}
		return null;
	}

	/**
	 * Scans top-level shapes for boundary error or compensate events whose attachedToRefId equals
	 * the selected cell id; one match returns the tip. selectionCellId must be set, since it is
	 * the receiver of equals.
	 */
	public String getBoundaryValidate(){
		List<GraphCell> cells = getGraphModel().getRootCell().getChildShapes();
		for(GraphCell cell : cells){
			String stencilType = cell.getStencil().getId();
			if(!("BoundaryCompensateEvent".equals(stencilType) || "BoundaryErrorEvent".equals(stencilType))){
				continue;
			}
			if(this.selectionCellId.equals(cell.getProperties().get("attachedToRefId"))){
				return ResManager.loadKDString("每个节点只能定义一个“异常分支”节点或“补偿事件”节点。", "WorkflowDesignerIDEPlugin_28", "bos-wf-formplugin", new Object[0]);
			}
		}
		return null;
	}
	
	@Override
	public Map<String, Object> getDesignerInitData (Map<String, Object> params)
	{
		// With a modelId param, loads the model, records its entity number, trims oversized stored
		// JSON, extracts the text for the current language and returns graph_xml, flowType, an
		// animation value and updateProcInstId true. A model without a resource shows an error and
		// returns an empty map. Without modelId, a graphXmlKey map, when present, is copied into
		// the result.
		Object id = params.get("modelId");
		Map<String,Object> result = new HashMap<String,Object>();
		if(id != null){
			RepositoryService service = this.getRepositoryService();
			// The param must be a numeric String; the cast and Long.valueOf fail otherwise.
			Long modelId = Long.valueOf((String)id);
			ModelEntity model = (ModelEntity) service.getModel(modelId);
			// Caches the entity number only if none is cached yet, so the first loaded model wins.
			this.initEntityNumber(model.getEntityNumber());
			if(model.getBPMNXMLID() != null){
				ResourceEntity resource = service.getResourceById(model.getBPMNXMLID());
				String lang = RequestContext.get().getLang().toString();
				// May rewrite and save the stored resource before the language text is extracted
				// from it.
				modelJsonClean(resource);
				// The stored multi-language JSON is reduced to the texts of the request language
				// before conversion to graph XML.
				String modelJson = ExtractMultiLanguageWordsUtil.getMultiLanguageResourceData(resource, lang);
				String graphXml = this.getInitGraphXml (modelId, null, null, modelJson, null);
				result.put ("graph_xml", graphXml);
				result.put ("flowType", model.getType ());
				
				List<DiffElem> diffElements = (List<DiffElem>)params.get("diffElements");
				if (null != diffElements && !diffElements.isEmpty()) {
					// Diff elements become lists of keys grouped by level; without them animation
					// is false.
					Object animationObj = transferAnimationFormat(diffElements);
					result.put ("animation", animationObj);
				}
				else {
					result.put ("animation", false);
				}
				result.put ("updateProcInstId", true);
			}else{
				this.getView().showErrorNotification(ResManager.loadKDString("设计器加载失败，该模型缺少对应的资源。", "WorkflowDesignerIDEPlugin_4", "bos-wf-formplugin", new Object[0]));
			}
		}else if(params.get ("graphXmlKey") != null){
			result.putAll((Map<String,Object>)params.get("graphXmlKey"));
		}
		return result;
	}

	/**
	 * modelJson超过一定大小，清理无用数据
	 */
	private void modelJsonClean(ResourceEntity resource) {
		// When the stored JSON exceeds 1 MiB in UTF-8 bytes, removes every double backslash from
		// each showtext value in the graph and saves the resource back, unless the config center
		// value needFixModelData is the string "false". Errors are logged and not rethrown.
		try{
			if(resource == null){
				return;
			}
			String data = resource.getData();
			if(data == null ){
				return;
			}
			// 1024 * 1024 = 1,048,576 bytes.
			int maxSize = 1024*1024;
			// Measured in UTF-8 bytes, not characters, so text of mostly Chinese characters
			// reaches the limit with about a third as many characters.
			int size = data.getBytes(StandardCharsets.UTF_8).length;
			if(size <= maxSize){
				return;
			}
			log.info("modelJson size > 1m");
			Object needFixModelData = WfConfigurationUtil.getConfigCenterVal("needFixModelData");
			if("false".equals(needFixModelData)){
				return;
			}
			log.info("do clean");
			// The stored JSON is parsed into a GraphModel so the cleaning can walk cells rather
			// than raw text.
			GraphModel graphModel = new GraphModel(modelType, data);
			clearGraphModelShowText(graphModel);
			// The resource is updated in memory before saving, so the caller's later read uses the
			// cleaned data.
			resource.setData(graphModel.getBpmnModelJson());
			getRepositoryService().saveOrUpdateEntity(resource);
			log.info("over clean");
		} catch (Exception e) {
			log.error("modelJson clean error:", e);
		}
	}

	private void clearGraphModelShowText(GraphModel graphModel){
		if(graphModel == null){
			return;
		}
		// Cleaning starts at the root and descends through child shapes.
		clearCellShowTextDeeply(graphModel.getRootCell());
	}

	private void clearCellShowTextDeeply(GraphCell cell){
		if(cell == null){
			return;
		}
		// Both the properties map and the label object of each cell are searched for showtext
		// entries.
		clearShowTextDeeply(cell.getProperties());
		clearShowTextDeeply(cell.getLabel());
		// Children are visited recursively, so cells inside pools and lanes are cleaned too.
		List<GraphCell> children = cell.getChildShapes();
		if(children != null){
			for(GraphCell child : children){
				clearCellShowTextDeeply(child);
			}
		}
	}
    

    //#region Inner Classes - AI Callback Handlers
    /**
     * AI 回调处理器接口
     * <p>
     * 用于统一 AI 打开的弹窗的关闭回调处理。
     * </p>
     */
    private interface AiCallbackHandler {
        /**
         * 获取回调标识符
         *
         * @return 回调ID，如 "aiOrgFilterCallBack"
         */
        String getActionId();

        /**
         * 处理弹窗关闭回调
         *
         * @param evt 弹窗关闭事件
         */
        void handle(ClosedCallBackEvent evt);

        /**
         * 是否需要发送对话消息，默认返回 true
         *
         * @return true-发送消息，false-不发送
         */
        default boolean shouldSendChatResponse() {
            return true;
        }

        /**
         * 获取成功提示消息
         *
         * @return 成功消息，返回 null 则不设置特定消息
         */
        default String getSuccessMessage() {
            return null;
        }
    }

	/**
	 * Maps a callback action id to its handler; filled by initAiRegistries on first use, and each
	 * plugin instance builds its own.
	 */
	private final Map<String, AiCallbackHandler> aiCallbackRegistry = new LinkedHashMap<>();
	/**
	 * Maps a chat eventName to an opener that receives the event's eventData object.
	 */
	private final Map<String, AiPageOpener> aiPageOpenerRegistry = new LinkedHashMap<>();

    /**
     * A functional interface so the openers in initAiRegistries can be written as lambdas.
     */
    @FunctionalInterface
    private interface AiPageOpener {
        void open(JSONObject params);
    }

    /**
     * Walks nested maps and lists: a map entry whose key equals showtext, ignoring case, has its
     * value cleaned in place through entry.setValue and is not descended further; other values are
     * recursed into, and scalars are left alone.
     */
    private void clearShowTextDeeply(Object node) {
        if (node instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) node;

            for (Map.Entry<String, Object> entry : map.entrySet()) {

                // 命中 showtext（忽略大小写）
                if ("showtext".equalsIgnoreCase(entry.getKey())) {
                    // setValue on the entry changes the map in place, which is how the GraphModel
                    // itself is updated without copying.
                    entry.setValue(clearShowTextValue(entry.getValue()));
                } else {
                    // 继续深度遍历
                    clearShowTextDeeply(entry.getValue());
                }
            }
        } else if (node instanceof List) {
            // List elements are recursed into, reaching maps nested inside arrays.
            for (Object item : (List<?>) node) {
                clearShowTextDeeply(item);
            }
        }
    }

    /**
     * A multi-language map has each language value cleaned in place; any other value becomes a
     * cleaned string, and null becomes an empty string.
     */
    private Object clearShowTextValue(Object value) {

        // 多语言 Map
        if (value instanceof Map) {
            // Each language value goes through removeBackslash, so non-string values in the map
            // also become strings.
            Map<String, Object> langMap = (Map<String, Object>) value;

            for (Map.Entry<String, Object> entry : langMap.entrySet()) {
                entry.setValue(removeBackslash(entry.getValue()));
            }
            return langMap;
        }

        // 普通 String
        return removeBackslash(value);
    }

    /**
     * Removes every pair of consecutive backslash characters, for example a\\b becomes ab; null
     * becomes an empty string.
     */
    private String removeBackslash(Object value) {

        if (value == null) {
            return "";
        }
        return value.toString().replace("\\\\", "");
    }


    /**
     * Groups diff element keys by level and returns the groups ordered by ascending level; within
     * a level the input order is kept. Example: (A,2), (B,1), (C,2) gives [[B], [A, C]]. No diffs
     * give false, the same value the caller sends otherwise.
     */
    private Object transferAnimationFormat(List<DiffElem> diffElements) {
        if (diffElements == null || diffElements.isEmpty()) {
            return false;
        }
        Map<Integer, List<String>> t = new HashMap<>();
        for (DiffElem diffElem : diffElements) {
            t.putIfAbsent(diffElem.getLevel(), new ArrayList<>());
            t.get(diffElem.getLevel()).add(diffElem.getKey());
        }

        List<Integer> seq = new ArrayList<>(t.keySet());
        // The keys of the HashMap have no order, so the levels are sorted explicitly.
        Collections.sort(seq);
        List<List<String>> ret = new ArrayList<>(seq.size());
        for (Integer s : seq) {
            ret.add(t.get(s));
        }
        return ret;
    }

    /**
     * Caches the entity number only when the cache holds none; empty input is ignored.
     */
    private void initEntityNumber(String entityNumber) {
        if (WfUtils.isEmpty(entityNumber)) {
            return;
        }
        String t = getPageCache().get("entityNumber");
        if (WfUtils.isEmpty(t)) {
            getPageCache().put("entityNumber", entityNumber);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
         super.confirmCallBack(evt);
    }

    /**
     * 保存流程模型
     */
    @SuppressWarnings("unchecked")
    private ModelEntity saveModel(boolean isPublish) {
        // Saves the canvas into the wf_model record named by the id param. The order is:
        // before-save event, reload the record, pool and lane check, merge client geometry,
        // renumber and cache when the model uses a template, stamp modify time, snapshot JSON,
        // check org rights, copy process properties, save, clear the changed flag. Each refusal
        // returns null, with a message in most cases.
        FormShowParameter showParameter = getView().getFormShowParameter();
        String modelId = (String)showParameter.getCustomParam("id");
        if (modelId == null) {
            getView().showTipNotification(ResManager.loadKDString(
                "请先保存页面。", "WorkflowDesignerIDEPlugin_5", "bos-wf-formplugin", new Object[0]));
            return null;
        }

        // Listeners can veto here, before any part of the graph is touched.
        boolean canSave = fireBeforeSaveDigram();
        if (!canSave) {
            return null;
        }
        
        RepositoryService service = getRepositoryService();
        ModelEntity model = (ModelEntity)service.getModel(Long.valueOf(modelId));
        // The record may have been deleted since the designer opened; that is reported and nothing
        // is written.
        if (model == null) {
            getView().showErrorNotification(ResManager.loadKDString(
                "操作失败，流程已被删除。", "WorkflowDesignerIDEPlugin_6", "bos-wf-formplugin", new Object[0]));
            return null;
        }
        Map<String, Object> content = new HashMap<>();
        GraphModel graphModel = getGraphModel();

        // The structure check runs before any change to the graph, so a refusal leaves the page
        // state untouched.
        String result = validatePoolAndLane(graphModel);
        if (result != null) {
            getView().showTipNotification(result);
            return null;
        }

        // Merges the geometry from the client so the JSON taken below includes the positions on
        // the canvas.
        updateGeometry(graphModel);
        // 模型关联了模板时，更新节点排序并缓存模型 JSON
        if (WfUtils.isNotEmpty(model.getTemplateId())) {
            // Only models created from a template are renumbered; updateNodeSequence keeps
            // sequences that are already set.
            updateNodeSequence(graphModel);
            cacheModelJson();
        } 

        // The timestamp is set before the JSON snapshot so it is part of the stored content.
        graphModel.getRootCell().setModifyTimeStamp(System.currentTimeMillis());
        content.put("graph_json", graphModel.getBpmnModelJson());
        
        Map<String, Object> properties = graphModel.getCellProperties("node_1");
        
        Object orgUnitId = properties.get("orgUnitId");      
        
        // node_1's properties must carry a numeric orgUnitId; a missing one throws out of
        // saveModel, which save reports as a save failure. The rights check uses the bizApp stored
        // before updateProcessProperties below runs.
        if (!canDoOperation(Long.valueOf(orgUnitId.toString()), model.getBizApp(), "wf_model")) {
            getView().showErrorNotification(WFMultiLangConstants.getNotAdminForOperationNew());
            return null;
        }

        updateProcessProperties(model,properties);

        service.saveModel(model, content);
        // Cleared only after a successful save, so a failed save leaves the page marked as
        // changed.
        clearDataChanged();
        
        return model;
    }

    /**
     * Checks top-level shapes: with a Pool, no Lane and no other node may sit outside it and the
     * pool needs at least one child; without a Pool, a top-level Lane is an error. Returns the
     * message or null. Example: [Pool, StartSignalEvent] at the top level gives the
     * nodes-outside-pool message.
     */
    private String validatePoolAndLane(GraphModel graphModel) {
        GraphCell root = graphModel.getRootCell();
        List<GraphCell> cells = root.getChildShapes();
        String poolId = null;
        boolean hasPool = false;
        boolean hasLaneNotInPool = false;
        boolean hasNodesNotInPool = false;
        for (GraphCell cell : cells) {
            if ("Pool".equals(cell.getStencil().getId())) {
                hasPool = true;
                poolId = cell.getResourceId();
                continue;
            }
            if ("Lane".equals(cell.getStencil().getId())) {
                hasLaneNotInPool = true;
                continue;
            }
            hasNodesNotInPool = true;
        }
        if (hasPool) {
            if (hasLaneNotInPool) {
                return ResManager.loadKDString("泳道需要添加到池中。",
                    "WorkflowDesignerIDEPlugin_16", "bos-wf-formplugin", new Object[0]);
            }
            if (hasNodesNotInPool) {
                return ResManager.loadKDString("当前流程中有“池”，节点需要添加到池的“泳道”中。",
                    "WorkflowDesignerIDEPlugin_17", "bos-wf-formplugin", new Object[0]);
            }
            // The id recorded is that of the last top-level Pool; validateWhenAddNode allows only
            // one.
            GraphCell pool = graphModel.getGraphCell(poolId);
            if (pool.getChildShapes().isEmpty()) {
                return ResManager.loadKDString("池中至少需要添加一个泳道。",
                    "WorkflowDesignerIDEPlugin_18", "bos-wf-formplugin", new Object[0]);
            }
        } else if (hasLaneNotInPool) {
            return ResManager.loadKDString("泳道需要添加到池中。",
                "WorkflowDesignerIDEPlugin_16", "bos-wf-formplugin", new Object[0]);
        }
        return null;
    }

    /**
     * Copies name, businessId, documentation as description, entraBill, entraBillId and orgUnitId
     * from the process properties onto the record when non-null; when entraBillId maps to a
     * non-empty application id, both applicationId and bizApp are set to it.
     */
    private void updateProcessProperties(ModelEntity model,Map<String, Object> properties) {
        Object name = properties.get("name");
        Object businessId = properties.get("businessId");
        Object description = properties.get("documentation");
        Object entraBill = properties.get("entraBill");
        Object entraBillId = properties.get("entraBillId");
        Object orgUnitId = properties.get("orgUnitId");

        String applicationId ="";
        
        if (name != null) {
            model.setName(name.toString());
        }
        if (businessId != null) {
            model.setBusinessId(businessId.toString());
        }
        if (description != null) {
            model.setDescription(description.toString());
        }
        if (entraBill != null) {
            model.setEntraBill(entraBill.toString());
        }
        if (entraBillId != null){
            model.setEntraBillId(entraBillId.toString());
            // The application id is derived from the entry bill id; an empty result leaves the
            // record's app fields unchanged.
            applicationId=WfUtils.getApplicationIdByBillId(entraBillId.toString());
        }        
        if (orgUnitId!=null){        
            model.setOrgUnitId(Long.valueOf(orgUnitId.toString()));
        }
        if(!WfUtils.isEmpty(applicationId)){
            model.setApplicationId(applicationId);
            model.setBizApp(applicationId); 
        }
    }
    
    /**
     * 更新前端保存的画布和节点的结构和位置关系到Graph Model中
     */
    public void updateGeometry(GraphModel graphModel) {
        // Reads graph_json from the designer control's content, deserializes it as a GraphCell
        // root and merges its geometry via updateGraphGeometry; missing content or empty JSON
        // leaves the model unchanged.
        Map<String, Object> data = getDesigner().getContent();
        if (data == null) {
            return;
        }

        String graphJson = (String)data.get("graph_json");
        if (StringUtils.isEmpty(graphJson)) {
            return;
        }
        
        GraphCell graphRoot = SerializationUtils.fromJsonString(graphJson, GraphCell.class);
        graphModel.updateGraphGeometry(graphRoot);
    }

    /**
     * 检查模型
     */
    private List<ValidationError> validateBpmnModel(Map<String, Object> content) {
        // Converts graph JSON into a BpmnModel and validates it with the repository service; a
        // conversion failure is logged and validation then receives null.
        String graphJson = (String)content.get("graph_json");
        BpmnModel bpmnModel = null;
        try {
            bpmnModel = DesignerModelUtil.getBpmnModel(graphJson);
        } catch (Exception e) {
            log.error(WfUtils.getExceptionStacktrace(e));
        }
        List<ValidationError> result = getRepositoryService().validateProcesses(bpmnModel, null);
        return result;
    }

    /**
     * Checks a permission item on wf_model with a fixed app id, switching to a second fixed app id
     * when the form's app id is bpm, compared case-insensitively.
     */
    private boolean hasPermission(String permItem) {
        String appId = "a479ec06000000ac";
        if ("bpm".equalsIgnoreCase(getView().getFormShowParameter().getAppId())) {
            appId = "194JD185SVFC";
        }
        return PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(),
            appId, "wf_model", permItem);
    }

    protected void exportImage() {

        // 判断当前是否有导出图片的权限，没有则提示。
        if (!hasPermission("2V75SNJBBCG9")) {
            getView().showTipNotification(ResManager.loadKDString("您没有导出图片的权限。",
                "WorkflowDesignerIDEPlugin_36", "bos-wf-formplugin", new Object[0]));
            return;
        }
        // Needs the id param; without it getDesignerEntity returns null. The exported image is
        // named after the model number.
        DesignerEntity designerEntity = getDesignerEntity();
        getDesigner().exportImage(getView(), designerEntity.getNumber());
    }

    /**
     * 删除节点或线后的提示
     */
    @Override
    public void afterDeleteCells(List<GraphCell> cells, List<GraphCell> selectedCells) {
        //检查是否所有选中的cell都已经被删除了，没删除成功的，弹出提示语
        if (selectedCells.size() != cells.size()) {
            // Fewer deleted than selected cells means some were protected; none deleted gives the
            // plain tip, some deleted the partial-failure tip.
            if (cells.isEmpty()) {
                getView().showTipNotification(ResManager.loadKDString("必选节点或线不能删除。",
                    "WorkflowDesignerIDEPlugin_33", "bos-wf-formplugin", new Object[0]));
            } else {
                getView().showTipNotification(ResManager.loadKDString("必选节点或线不能删除，部分删除失败。",
                    "WorkflowDesignerIDEPlugin_34", "bos-wf-formplugin", new Object[0]));
            }
        }
    }

    @Override
    protected String getDesignerFormId() {
        // The same id is one of the two forms afterCreateNewData checks before showing
        // save-as-template.
        return "ide_workflowdesigner";
    }

    /**
     * 处理关闭回调：AI 回调，以及执行发布流程后后台返回的结果数据。
     */
    @SuppressWarnings("unchecked")
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        
        // Dispatches dialog close callbacks: AI handlers from the registry first, then the publish
        // result under modelPublishCallBack; other action ids are ignored here.
        final String actionId = evt.getActionId();
        final Object returnData = evt.getReturnData();

        // Fills the registries when empty; a no-op after the first call on this instance.
        initAiRegistries();
        AiCallbackHandler handler = aiCallbackRegistry.get(actionId);
        if (handler != null) {
            handler.handle(evt);
            // A reply goes to the chat only when the handler asks for it and has a non-null
            // message; handlers returning false send their own replies or none.
            if (handler.shouldSendChatResponse()) {
                String msg = handler.getSuccessMessage();
                if (msg != null) {
                    sendChatResponse(msg);
                }
            }
            return;
        }

        // The confirm dialog returns a map with status, optional validateResults as JSON text, and
        // deploymentId on success.
        if (null != returnData && "modelPublishCallBack".equals(actionId)) {
            Map<String, Object> param = (Map<String, Object>)returnData;
            List<ValidationError> validateResults;
            Object strResults = param.get("validateResults");
            // Serialized results are shown in the designer; without them an empty list is shown
            // instead.
            if (WfUtils.isNotEmptyString(strResults)) {
                validateResults = (List<ValidationError>)SerializationUtils.fromJsonStringToList(strResults.toString(), ValidationError.class);
                DesignerModelUtil.showProcessValidateInfoByFrontend(this, validateResults, getDesigner().getKey());
                if (validateResults != null && !validateResults.isEmpty()) {
                    getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap1","hiddenvector"});
                    getView().setVisible(Boolean.TRUE, new String[] {"showvector"});
                }
            }else {
                validateResults = null;
                DesignerModelUtil.showProcessValidateInfoByFrontend(this, Collections.EMPTY_LIST, getDesigner().getKey());
            }

            String status = (String)param.get("status");
            // S means success, E+ failure with entity-related validation errors, E a plain
            // failure; any other status shows nothing.
            if ("S".equals(status)) {
                Long deploymentId = (Long)param.get("deploymentId");
                // Success is double-checked by counting wf_processdefinition rows of the
                // deployment; zero rows is reported as a failed publish.
                if(WfUtils.isNotEmpty(deploymentId))
                {
                    QFilter[] filters = new QFilter[] {new QFilter("deploymentid", "=", deploymentId)};
                    Long count = getRepositoryService().getEntityCountByFilter("wf_processdefinition", filters);
                    if(count<1L){
                        getView().showErrorNotification(ResManager.loadKDString("发布失败，未生成流程定义，请联系管理员。",
                            "WorkflowDesignerIDEPlugin_19", "bos-wf-formplugin", new Object[0]));
                        return;
                    }
                }

                getView().showSuccessNotification(
                    ResManager.loadKDString("发布成功。", "WorkflowDesignerIDEPlugin_7", "bos-wf-formplugin", new Object[0]), 3000);
                // The after-publish event receives the whole returned map.
                fireAfterPublishDigram(param, "wfdesigner");
            } else if ("E+".equals(status)) {
                getView().showErrorNotification(spliceErrorNotification(validateResults));
            } else if ("E".equals(status)) {
                getView().showErrorNotification(ResManager.loadKDString("发布失败。",
                    "WorkflowDesignerIDEPlugin_9", "bos-wf-formplugin", new Object[0]));
            }
        }
    }

    /**
     * Joins one localized line per bizflow entity validation error, naming the activity id and
     * entity number, with newlines between entries; other errors are skipped and null or empty
     * input gives empty text.
     */
    private String spliceErrorNotification(List<ValidationError> validateResults) {
        StringBuilder sBuilder = new StringBuilder();
        if (validateResults != null && WfUtils.isNotEmptyForCollection(validateResults)) {
            for (int i = 0; i < validateResults.size(); i++) {
                ValidationError error = validateResults.get(i);
                if(error.isBizFlowEntityValidError()) {
                    sBuilder.append(String.format(ResManager.loadKDString(
                            "“%1$s”节点无“%2$s”实体，不能发布。",
                            "WorkflowDesignerIDEPlugin_29", "bos-wf-formplugin", new Object[0]),
                            error.getActivityId(),error.getEntityNumber()));
                    if(i<validateResults.size()-1) {
                        sBuilder.append("\n");
                    }
                }
            }
        }
        return sBuilder.toString();
    }

    /**
     * 处理WorkflowDesigner组件的事件。
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        // Handles custom events: chat sendMessage calls the agent, chat refreshControl and the
        // refreshDesigner or refreshControl keys reopen the designer from the current model, chat
        // fireCustomEvent goes to handleChatFireCustomEvent, and savemodel saves with a notice.
        if ("wfdesign_chat".equals(e.getKey()) &&  "sendMessage".equals(e.getEventName())) {
            String eventArgs = e.getEventArgs();

            // The client sends a JSON array; its first element is the user's message text.
            List<String> args = (List<String>) SerializationUtils.fromJsonString(eventArgs, List.class);
            CustomControl control = (CustomControl) getView().getControl("wfdesign_chat");
            BpmnModel bpmnModel = this.getGraphModel().getBpmnModel();
            BpmnAgent agent = BpmnAgent.getInstance();
            // The session id is the page id, the same id pageRelease clears and sendChatResponse
            // appends to.
            AgentRequest agentRequest = AgentRequest.builder()
                    .setSessionId(getView().getPageId())
                    .setUserMessage(args.get(0))
                    .setModelProvider("glm")
                    .setFlowContext(FlowContextExtractor.extract(getGraphModel()))
                    .setBpmnModel(bpmnModel)
                    .build();
            AgentResponse response = agent.handleUserRequest(agentRequest);
            // Only when the agent asks for a refresh is its model applied and the canvas reopened.
            if (response.isRefreshCtr()) {
                // The model is read back from the request, so changes the agent made to that
                // object are what gets applied.
                bpmnModel = agentRequest.getBpmnModel();
                afterModeing(bpmnModel);
                aiModingUpdateControl(bpmnModel);
            }
            // The reply goes to the chat control as status true plus the agent's message.
            Map<String, Object> data = new HashMap<>();
            data.put("status", true);
            data.put("message", response.getMessage());
            control.setData(data);
        }else if ("wfdesign_chat".equals(e.getKey()) &&  "refreshControl".equals(e.getEventName())) {
            BpmnModel bpmnModel = this.getGraphModel().getBpmnModel();
            aiModingUpdateControl(bpmnModel);
        }else if ("wfdesign_chat".equals(e.getKey()) && "fireCustomEvent".equals(e.getEventName())) {
            handleChatFireCustomEvent(e);
        } else if ("refreshDesigner".equalsIgnoreCase(e.getKey()) || "refreshControl".equalsIgnoreCase(e.getKey())) {
            // These keys are not tied to the chat control, so the same refresh can come from other
            // controls of the page.
            BpmnModel bpmnModel = this.getGraphModel().getBpmnModel();
            aiModingUpdateControl(bpmnModel);
        } else if ("savemodel".equalsIgnoreCase(e.getKey())) {
            save(true);
        }
    }

    /**
     * 处理来自 wfdesign_chat 控件的 fireCustomEvent 事件，
     * 按 eventName 分派到 registry 中的页面打开器或对应的处理方法。
     */
    private void handleChatFireCustomEvent(CustomEventArgs e) {
        // Parses the first event argument as JSON {eventName, eventData}. Registered openers take
        // precedence; remaining names go to the explicit branches below, and unknown names are
        // ignored.
        String eventArgs = e.getEventArgs();
        List<String> args = (List<String>) SerializationUtils.fromJsonString(eventArgs, List.class);
        if (args == null || args.isEmpty()) {
            return;
        }

        // The argument is itself JSON text inside the outer JSON array.
        JSONObject eventObj = JSONObject.parseObject(args.get(0));
        String eventName = eventObj.getString("eventName");

        initAiRegistries();
        // Openers receive only the eventData object, from which they read nodeId and nodeName.
        AiPageOpener opener = aiPageOpenerRegistry.get(eventName);
        if (opener != null) {
            opener.open(eventObj.getJSONObject("eventData"));
            return;
        }

        // 设置消息接收人（从 eventData 提取节点与目标消息信息）
        if ("setMessageReceiver".equals(eventName)) {
            // Handled here rather than in the opener registry; it also passes targetScope and
            // targetMessageId.
            JSONObject eventData = eventObj.getJSONObject("eventData");
            String nodeId = eventData.getString("nodeId");
            String nodeName = eventData.getString("nodeName");
            String targetScope = eventData.getString("targetScope");
            String targetMessageId = eventData.getString("targetMessageId");
            openMessageReceiverPage(nodeId, nodeName, targetScope, targetMessageId);
        } else if ("confirmSetParticipant".equals(eventName)) {
            // 确认设置参与人
            JSONObject eventData = eventObj.getJSONObject("eventData");
            handleConfirmSetParticipant(eventData);
        } else if ("confirmSetCirculate".equals(eventName)) {
            // 确认设置传阅
            JSONObject eventData = eventObj.getJSONObject("eventData");
            handleConfirmSetCirculate(eventData);
        } else if ("confirmSetMessageReceiver".equals(eventName)) {
            // 确认设置消息接收人
            JSONObject eventData = eventObj.getJSONObject("eventData");
            handleConfirmSetMessageReceiver(eventData);
        } else if ("confirmSetAutoCoordinate".equals(eventName)) {
            JSONObject eventData = eventObj.getJSONObject("eventData");
            handleConfirmSetAutoCoordinate(eventData);
        } else if ("openOrgFilterDimensions".equals(eventName)) {
            JSONObject eventData = eventObj.getJSONObject("eventData");
            openOrgFilterDimensions(eventData);
        } else if ("confirmSetDecisionOptions".equals(eventName)) {
            // 确认设置决策选项
            JSONObject eventData = eventObj.getJSONObject("eventData");
            handleConfirmSetDecisionOptions(eventData);
        } else if ("compressContext".equals(eventName)) {
            // 压缩对话上下文
            handleCompressContext();
        } else if ("getAccessToken".equals(eventName)) {
            // 返回 kapi accessToken
            handleGetAccessToken();
        }
    }

    /**
     * 返回 kapi accessToken 给前端 chat 控件
     */
    private void handleGetAccessToken() {
        // Sends {type: accessToken, token} to the chat control; the token comes from the config
        // center key aimodeling.kapi.access.token, or is empty when unset.
        CustomControl control = (CustomControl) getView().getControl("wfdesign_chat");
        Object tokenObj = WfConfigurationUtil.getConfigCenterVal("aimodeling.kapi.access.token");
        String token = tokenObj != null ? tokenObj.toString() : "";

        Map<String, Object> data = new HashMap<>();
        data.put("type", "accessToken");
        data.put("token", token);
        control.setData(data);
    }

    /**
     * 压缩对话上下文：调用LLM总结历史对话，将摘要替换原始对话记录。
     */
    private void handleCompressContext() {
        // Replaces the chat session's history with a short summary made by the language model.
        // Missing session or empty history does nothing, and any exception ends it without a
        // message.
        try {
            BpmnAgentFactory factory = BpmnAgentFactory.getInstance();
            SessionManager sessionMgr = factory.getSessionManager();
            IFormView formView = getView();
            String sessionId = formView.getPageId();
            SessionContext ctx = sessionMgr.getSession(sessionId);
            if (ctx == null) {
                return;
            }
            List<LLMRequest.Message> history = ctx.getMessageHistory();
            if (history == null || history.isEmpty()) {
                return;
            }
            // Messages with content are formatted as [role]: content lines; messages without
            // content are left out of the prompt.
            StringBuilder historyText = new StringBuilder();
            for (LLMRequest.Message msg : history) {
                String role = msg.getRole();
                String content = msg.getContent();
                if (content != null && !content.isEmpty()) {
                    historyText.append("[").append(role).append("]: ").append(content).append("\n");
                }
            }
            // Uses the same model provider key as the agent request in customEvent.
            LLMClient llmClient = factory.getLlmClientFactory().getClient("glm");
            String prompt = String.format(ResManager.loadKDString("请用简洁的语言总结以下对话的核心内容（不超过200字）：\n\n%s",
                            "WorkflowDesignerIDEPlugin_64", "bos-wf-formplugin", new Object[0]),
                    historyText.toString());
            LLMResponse summaryResp = llmClient.chat(LLMRequest.builder()
                    .messages(Collections.singletonList(new LLMRequest.Message("user", prompt, null, null, null, null))).build());
            // The trimmed reply becomes the summary; when there is none, a localized default title
            // is used instead.
            String summary = summaryResp != null && summaryResp.getContent() != null ? summaryResp.getContent().trim()
                    : ResManager.loadKDString("对话历史摘要", "WorkflowDesignerIDEPlugin_65",
                    "bos-wf-formplugin", new Object[0]);
            ctx.cleanHistoryAndAppendSummary(summary);
            // The session is saved explicitly after the history change so later requests read the
            // shortened history.
            sessionMgr.saveSession(ctx);
        } catch (Exception e) {}
    }

    /**
     * 处理用户确认后的参与人设置：
     * 遍历已解析的参与人 + 用户选择的多个候选人，为每个明确候选人构建独立的参与者数据，
     * 通过策略模式或统一路径写入模型。
     */
    private void handleConfirmSetParticipant(JSONObject eventData) {
        // Collects participant data in four passes, in this order: resolved items, pending
        // follow-up items matched to the user's follow-up selections, selected items carrying a
        // followUpType, then plain selected items. Each is appended to the node's participants
        // with operation_add, nothing being cleared first; the graph is rebuilt and cached, and
        // the chat gets a list of name(type label) pairs.
        String nodeId = eventData.getString("nodeId");
        String nodeName = eventData.getString("nodeName");
        if (WfUtils.isEmpty(nodeId)) {
            return;
        }
        // Org data from the user's org selection takes precedence over org data resolved earlier;
        // both feed role participants.
        JSONObject orgData = eventData.getJSONObject("orgData");
        if (orgData == null) {
            orgData = eventData.getJSONObject("resolvedOrgData");
        }

        List<java.util.Map<String, Object>> allParticipantData = new ArrayList<>(10);

        JSONArray resolvedItems = eventData.getJSONArray("resolvedItems");
        if (resolvedItems != null) {
            for (int i = 0; i < resolvedItems.size(); i++) {
                JSONObject item = resolvedItems.getJSONObject(i);
                java.util.Map<String, Object> pData = buildParticipantDataFromItem(item);
                if (pData != null) {
                    pData.put("_name", item.getString("name"));
                    // Role participants get businessOrgField, a JSON string with entity bos_org
                    // and the org selection's parseInfo, selectType and showName, when org data
                    // exists.
                    if ("role".equals(item.getString("type")) && orgData != null) {
                        // new JSONObject(true) keeps insertion order, so the field's JSON text has
                        // a stable key order.
                        JSONObject businessOrgFieldObj = new JSONObject(true);
                        businessOrgFieldObj.put("entityNumber", "bos_org");
                        businessOrgFieldObj.put("parseInfo", orgData.getString("parseInfo"));
                        businessOrgFieldObj.put("selectType", orgData.getString("selectType"));
                        businessOrgFieldObj.put("showName", orgData.getString("showName"));
                        pData.put("businessOrgField", businessOrgFieldObj.toJSONString());
                    }
                    allParticipantData.add(pData);
                }
            }
        }

        JSONArray selectedItems = eventData.getJSONArray("selectedItems");
        JSONArray pendingFollowUpItems = eventData.getJSONArray("pendingFollowUpItems");

        // Must run before the followUpType pass: it removes the pure selection objects, those with
        // followUpType but no type, from selectedItems so they are not built as participants.
        java.util.Map<String, JSONObject> followUpSelections = extractFollowUpSelections(selectedItems);
        ParticipantTypeStrategyRegistry registry = ParticipantTypeStrategyRegistry.getInstance();

        if (pendingFollowUpItems != null) {
            for (int i = 0; i < pendingFollowUpItems.size(); i++) {
                JSONObject pendingItem = pendingFollowUpItems.getJSONObject(i);
                String followUpType = pendingItem.getString("followUpType");
                if (WfUtils.isEmpty(followUpType)) {
                    continue;
                }
                // Pending items without a matching selection are skipped, since nothing was chosen
                // for them.
                JSONObject followUpSelection = followUpSelections.get(followUpType);
                if (followUpSelection == null) {
                    continue;
                }
                ParticipantTypeStrategy strategy = registry.getStrategyByFollowUpType(followUpType);
                if (strategy == null) {
                    continue;
                }
                java.util.Map<String, Object> pData = strategy.buildParticipantDataFromFollowUp(pendingItem, followUpSelection);
                if (pData != null) {
                    pData.put("_name", pendingItem.getString("name"));
                    allParticipantData.add(pData);
                }
            }
        }

        if (selectedItems != null) {
            List<JSONObject> itemsWithFollowUp = new ArrayList<>(10);
            // Iterates backwards so removing index i does not shift entries not yet visited; the
            // removed items are not built again in the plain pass.
            for (int i = selectedItems.size() - 1; i >= 0; i--) {
                JSONObject item = selectedItems.getJSONObject(i);
                if (WfUtils.isNotEmpty(item.getString("followUpType"))) {
                    itemsWithFollowUp.add(item);
                    selectedItems.remove(i);
                }
            }
            for (JSONObject item : itemsWithFollowUp) {
                String followUpType = item.getString("followUpType");
                ParticipantTypeStrategy strategy = registry.getStrategyByFollowUpType(followUpType);
                if (strategy == null) {
                    continue;
                }
                JSONObject followUpSelection = followUpSelections.get(followUpType);
                // Without a separate selection, the item itself serves as its follow-up selection.
                if (followUpSelection == null) {
                    followUpSelection = item;
                }
                java.util.Map<String, Object> pData = strategy.buildParticipantDataFromFollowUp(item, followUpSelection);
                if (pData != null) {
                    pData.put("_name", item.getString("name"));
                    allParticipantData.add(pData);
                }
            }
        }

        if (selectedItems != null) {
            for (int i = 0; i < selectedItems.size(); i++) {
                JSONObject item = selectedItems.getJSONObject(i);
                java.util.Map<String, Object> pData = buildParticipantDataFromItem(item);
                if (pData != null) {
                    pData.put("_name", item.getString("name"));
                    if ("role".equals(item.getString("type")) && orgData != null) {
                        JSONObject businessOrgFieldObj = new JSONObject(true);
                        businessOrgFieldObj.put("entityNumber", "bos_org");
                        businessOrgFieldObj.put("parseInfo", orgData.getString("parseInfo"));
                        businessOrgFieldObj.put("selectType", orgData.getString("selectType"));
                        businessOrgFieldObj.put("showName", orgData.getString("showName"));
                        pData.put("businessOrgField", businessOrgFieldObj.toJSONString());
                    }
                    allParticipantData.add(pData);
                }
            }
        }

        // Nothing to write means no model change and no chat reply.
        if (allParticipantData.isEmpty()) {
            return;
        }

        String modelJson = getGraphModel().getBpmnModelJson();

        StringBuilder nameDesc = new StringBuilder();
        for (java.util.Map<String, Object> participantData : allParticipantData) {
            // Each entry is stamped with the current time in milliseconds as its id before it is
            // written.
            participantData.put("id", System.currentTimeMillis());
            // Each call returns new JSON that feeds the next call, so the additions accumulate in
            // order.
            modelJson = ParticipantConfigureHelper.saveParticipantToModelJson(
                    modelJson, nodeId, participantData, "operation_add", -1);
            if (nameDesc.length() > 0) {
                nameDesc.append("、");
            }
            // The display name prefers _name, then value, then an empty string; the label comes
            // from getParticipantTypeLabel.
            String displayName = String.valueOf(participantData.getOrDefault("_name",
                    participantData.getOrDefault("value", "")));
            String type = String.valueOf(participantData.getOrDefault("type", ""));
            nameDesc.append(displayName).append("(")
                    .append(getParticipantTypeLabel(type)).append(")");
        }

        // Rebuilds the server graph from the JSON, caches it and marks the page changed; the
        // canvas control is not reopened here.
        this.initGraphModel(modelJson);
        this.cacheModelJson(modelJson);
        this.setDataChanged();

        String message = String.format(
                ResManager.loadKDString("已成功设置%1$s节点的参与人为：%2$s",
                        "WorkflowDesignerIDEPlugin_56", "bos-wf-formplugin", new Object[0]),
                WfUtils.isNotEmpty(nodeName) ? nodeName : nodeId, nameDesc.toString());
        // The reply is also appended to the chat session so later agent turns see the manual
        // change.
        sendChatResponse(message);
    }

    /**
     * 处理用户确认后的传阅参与人设置，逻辑与 handleConfirmSetParticipant 类似，
     * 但调用传阅参与人保存接口（会先清除已有传阅参与，再添加新参与）。
     */
    private void handleConfirmSetCirculate(JSONObject eventData) {
        // Same four-pass collection as handleConfirmSetParticipant, but the node's existing
        // circulate participants are cleared first, so the result replaces rather than extends
        // them.
        String nodeId = eventData.getString("nodeId");
        String nodeName = eventData.getString("nodeName");
        if (WfUtils.isEmpty(nodeId)) {
            return;
        }
        // Selected org data again wins over resolved org data for role participants.
        JSONObject orgData = eventData.getJSONObject("orgData");
        if (orgData == null) {
            orgData = eventData.getJSONObject("resolvedOrgData");
        }

        List<java.util.Map<String, Object>> allParticipantData = new ArrayList<>(10);

        JSONArray resolvedItems = eventData.getJSONArray("resolvedItems");
        if (resolvedItems != null) {
            for (int i = 0; i < resolvedItems.size(); i++) {
                JSONObject item = resolvedItems.getJSONObject(i);
                java.util.Map<String, Object> pData = buildParticipantDataFromItem(item);
                if (pData != null) {
                    pData.put("_name", item.getString("name"));
                    // Role participants get the same businessOrgField JSON as in
                    // handleConfirmSetParticipant.
                    if ("role".equals(item.getString("type")) && orgData != null) {
                        JSONObject businessOrgFieldObj = new JSONObject(true);
                        businessOrgFieldObj.put("entityNumber", "bos_org");
                        businessOrgFieldObj.put("parseInfo", orgData.getString("parseInfo"));
                        businessOrgFieldObj.put("selectType", orgData.getString("selectType"));
                        businessOrgFieldObj.put("showName", orgData.getString("showName"));
                        pData.put("businessOrgField", businessOrgFieldObj.toJSONString());
                    }
                    allParticipantData.add(pData);
                }
            }
        }

        JSONArray selectedItems = eventData.getJSONArray("selectedItems");
        JSONArray pendingFollowUpItems = eventData.getJSONArray("pendingFollowUpItems");

        // Strips the pure follow-up selections out of selectedItems before the passes below read
        // it.
        java.util.Map<String, JSONObject> followUpSelections = extractFollowUpSelections(selectedItems);
        ParticipantTypeStrategyRegistry registry = ParticipantTypeStrategyRegistry.getInstance();

        if (pendingFollowUpItems != null) {
            for (int i = 0; i < pendingFollowUpItems.size(); i++) {
                JSONObject pendingItem = pendingFollowUpItems.getJSONObject(i);
                String followUpType = pendingItem.getString("followUpType");
                if (WfUtils.isEmpty(followUpType)) {
                    continue;
                }
                JSONObject followUpSelection = followUpSelections.get(followUpType);
                if (followUpSelection == null) {
                    continue;
                }
                ParticipantTypeStrategy strategy = registry.getStrategyByFollowUpType(followUpType);
                if (strategy == null) {
                    continue;
                }
                java.util.Map<String, Object> pData = strategy.buildParticipantDataFromFollowUp(pendingItem, followUpSelection);
                if (pData != null) {
                    pData.put("_name", pendingItem.getString("name"));
                    allParticipantData.add(pData);
                }
            }
        }

        if (selectedItems != null) {
            List<JSONObject> itemsWithFollowUp = new ArrayList<>(10);
            // Backward removal keeps indexes valid; removed items are handled by their strategy
            // instead of the plain pass.
            for (int i = selectedItems.size() - 1; i >= 0; i--) {
                JSONObject item = selectedItems.getJSONObject(i);
                if (WfUtils.isNotEmpty(item.getString("followUpType"))) {
                    itemsWithFollowUp.add(item);
                    selectedItems.remove(i);
                }
            }
            for (JSONObject item : itemsWithFollowUp) {
                String followUpType = item.getString("followUpType");
                ParticipantTypeStrategy strategy = registry.getStrategyByFollowUpType(followUpType);
                if (strategy == null) {
                    continue;
                }
                JSONObject followUpSelection = followUpSelections.get(followUpType);
                if (followUpSelection == null) {
                    followUpSelection = item;
                }
                java.util.Map<String, Object> pData = strategy.buildParticipantDataFromFollowUp(item, followUpSelection);
                if (pData != null) {
                    pData.put("_name", item.getString("name"));
                    allParticipantData.add(pData);
                }
            }
        }

        if (selectedItems != null) {
            for (int i = 0; i < selectedItems.size(); i++) {
                JSONObject item = selectedItems.getJSONObject(i);
                java.util.Map<String, Object> pData = buildParticipantDataFromItem(item);
                if (pData != null) {
                    pData.put("_name", item.getString("name"));
                    if ("role".equals(item.getString("type")) && orgData != null) {
                        JSONObject businessOrgFieldObj = new JSONObject(true);
                        businessOrgFieldObj.put("entityNumber", "bos_org");
                        businessOrgFieldObj.put("parseInfo", orgData.getString("parseInfo"));
                        businessOrgFieldObj.put("selectType", orgData.getString("selectType"));
                        businessOrgFieldObj.put("showName", orgData.getString("showName"));
                        pData.put("businessOrgField", businessOrgFieldObj.toJSONString());
                    }
                    allParticipantData.add(pData);
                }
            }
        }

        if (allParticipantData.isEmpty()) {
            return;
        }

        String modelJson = getGraphModel().getBpmnModelJson();
        // Clearing first makes this an overwrite of the node's circulate list.
        modelJson = ParticipantConfigureHelper.clearCirculateParticipantsInModelJson(modelJson, nodeId);

        StringBuilder nameDesc = new StringBuilder();
        for (java.util.Map<String, Object> participantData : allParticipantData) {
            participantData.put("id", System.currentTimeMillis());
            modelJson = ParticipantConfigureHelper.saveCirculateParticipantToModelJson(
                    modelJson, nodeId, participantData, "operation_add", -1);
            if (nameDesc.length() > 0) {
                nameDesc.append("、");
            }
            String displayName = String.valueOf(participantData.getOrDefault("_name",
                    participantData.getOrDefault("value", "")));
            String type = String.valueOf(participantData.getOrDefault("type", ""));
            nameDesc.append(displayName).append("(")
                    .append(getParticipantTypeLabel(type)).append(")");
        }

        // Rebuilds, caches and marks changed without reopening the canvas.
        this.initGraphModel(modelJson);
        this.cacheModelJson(modelJson);
        this.setDataChanged();

        String message = String.format(
                ResManager.loadKDString("已成功设置%1$s节点的传阅参与人为：%2$s",
                        "WorkflowDesignerIDEPlugin_57", "bos-wf-formplugin", new Object[0]),
                WfUtils.isNotEmpty(nodeName) ? nodeName : nodeId, nameDesc.toString());
        sendChatResponse(message);
    }

    /**
     * 从已解析的参与人项构建参与人数据对象
     */
    private java.util.Map<String, Object> buildParticipantDataFromItem(JSONObject item) {
        // Returns null for a missing type or id. A strategy registered for the type builds the
        // data with no follow-up selection; otherwise person uses the id as value, role uses the
        // number as value and the id as roleId, position uses the number as value, and any other
        // type gives null. Example: {type: role, id: "42", number: R01} gives {type: role,
        // property: participant, value: R01, roleId: 42}.
        String type = item.getString("type");
        String id = item.getString("id");
        String name = item.getString("name");
        String number = item.getString("number");
        if (WfUtils.isEmpty(type) || WfUtils.isEmpty(id)) {
            return null;
        }
        ParticipantTypeStrategy strategy = ParticipantTypeStrategyRegistry.getInstance().getStrategy(type);
        if (strategy != null) {
            return strategy.buildParticipantDataFromFollowUp(item, null);
        }
        java.util.Map<String, Object> participantData = new java.util.HashMap<>();
        participantData.put("type", type);
        participantData.put("property", "participant");
        switch (type) {
            case "person":
                participantData.put("value", id);
                participantData.put("roleId", 0);
                break;
            case "role":
                participantData.put("value", number);
                // Role ids must be numeric; Long.parseLong throws otherwise.
                participantData.put("roleId", Long.parseLong(id));
                break;
            case "position":
                participantData.put("value", number);
                participantData.put("roleId", 0);
                break;
            default:
                return null;
        }
        return participantData;
    }

    /**
     * 从 selectedItems 中提取结构化的 followUpSelection 数据。
     * followUpSelection 的特征是：有 followUpType 字段但没有 type 字段
     * （即不是一个带真实 type/id 的候选人对象，而是二次选择的结构化结果）。
     *
     * @return 以 followUpType 为 key 的 followUpSelection 映射，同时从 selectedItems 中移除这些元素
     */
    private java.util.Map<String, JSONObject> extractFollowUpSelections(JSONArray selectedItems) {
        // Backward iteration keeps indexes valid while removing; when two selections share a
        // followUpType, the one nearer the front wins because it is put last.
        java.util.Map<String, JSONObject> selections = new java.util.LinkedHashMap<>();
        if (selectedItems == null) {
            return selections;
        }
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            JSONObject item = selectedItems.getJSONObject(i);
            String followUpType = item.getString("followUpType");
            if (WfUtils.isNotEmpty(followUpType) && !item.containsKey("type")) {
                selections.put(followUpType, item);
                selectedItems.remove(i);
            }
        }
        return selections;
    }

    /**
     * 获取参与人类型的中文标签
     */
    private String getParticipantTypeLabel(String type) {
        // A registered strategy's label wins; the built-in person, role, position and relation
        // types map to Chinese labels, and any other type is returned as given.
        ParticipantTypeStrategy strategy = ParticipantTypeStrategyRegistry.getInstance().getStrategy(type);
        if (strategy != null) {
            return strategy.getTypeLabel();
        }
        switch (type) {
            case "person":
                return "人员";
            case "role":
                return "角色";
            case "position":
                return "岗位";
            case "relation":
                return "关系";
            default:
                return type;
        }
    }

    /**
     * 向 AI 聊天弹窗发送操作结果回执，通知前端设置操作已完成。
     * 同时将结果追加到会话历史，确保后续对话中 AI 状态与实际模型一致。
     */
    private void sendChatResponse(String message) {
        // Sends {status, message, continue: true, ts} to the chat control when it exists, ts being
        // the send time in milliseconds; the session update below happens either way.
        CustomControl chatControl = (CustomControl) getView().getControl("wfdesign_chat");
        if (chatControl != null) {
            java.util.Map<String, Object> responseData = new java.util.HashMap<>();
            responseData.put("status", true);
            responseData.put("message", message);
            responseData.put("continue", true);
            responseData.put("ts", System.currentTimeMillis());
            chatControl.setData(responseData);
        }

        // 将操作结果作为 assistant 消息追加到会话历史
        String sessionId = getView().getPageId();
        SessionManager sessionManager = BpmnAgentFactory.getInstance().getSessionManager();
        // getOrCreate makes a session for this page id if the chat never started one.
        SessionContext sessionContext = sessionManager.getOrCreate(sessionId);
        // The appended localized hint reads: the above is the result of a manual user operation,
        // do not modify it.
        String messageForLLM = message + "\n" + ResManager.loadKDString("(以上为用户手动操作的结果，请勿修改)",
                "WorkflowDesignerIDEPlugin_chatHint", "bos-wf-formplugin", new Object[0]);
        sessionContext.addAssistantMessage(messageForLLM);
        sessionManager.saveSession(sessionContext);
    }

    /**
     * 决策项设置回调处理器
     * <p>
     * 处理 aiSetDecisionOptionsCallBack 回调，设置审批/会审节点的决策项列表。
     * 回调数据格式：{decisionOptions: [{id, number, name, auditType, decisionScene, defaultDecision, rejectOptions}]}
     * </p>
     */
    private class DecisionOptionsCallbackHandler implements AiCallbackHandler {
        /**
         * The registry is keyed by the literal passed in initAiRegistries; closedCallBack does not
         * call getActionId, so the two must be kept equal by hand.
         */
        @Override
        public String getActionId() {
            return "aiSetDecisionOptionsCallBack";
        }

        @Override
        public boolean shouldSendChatResponse() {
            // 消息发送由 handleAiSetDecisionOptionsCallBack 方法处理
            return false;
        }

        @Override
        public String getSuccessMessage() {
            // 消息发送由 handleAiSetDecisionOptionsCallBack 方法处理
            return null;
        }

        @Override
        public void handle(ClosedCallBackEvent evt) {
            handleAiSetDecisionOptionsCallBack(evt);
        }
    }

    /**
     * 组织选择回调处理器
     * <p>
     * 处理 aiOrgFilterCallBack 回调，交由 handleAiOrgFilterCallBack 方法处理。
     * </p>
     */
    private class OrgFilterCallbackHandler implements AiCallbackHandler {
        /**
         * No chat reply here: handleAiOrgFilterCallBack pushes the org result to the chat control
         * itself.
         */
        @Override
        public String getActionId() {
            return "aiOrgFilterCallBack";
        }

        @Override
        public boolean shouldSendChatResponse() {
            return false;
        }

        @Override
        public String getSuccessMessage() {
            return null;
        }

        @Override
        public void handle(ClosedCallBackEvent evt) {
            handleAiOrgFilterCallBack(evt);
        }
    }

    /*
     * 注册 AI 回调处理器与页面打开指令（仅首次调用时注册）
     */
	private void initAiRegistries() {
		// The emptiness check on the callback map guards both registries, since both are filled
		// together here. Map keys must equal the action id given to each CloseCallBack and the
		// eventName sent by the chat.
		if (!aiCallbackRegistry.isEmpty()) {
			return;
		}
		// 参与者设置
		aiCallbackRegistry.put("aiSetParticipantCallBack", new ParticipantCallbackHandler());
		// Circulate and auto-coordinate use the participant handler base with their own cache keys
		// and save calls.
		aiCallbackRegistry.put("aiSetCirculateParticipantCallBack", new CirculateParticipantCallbackHandler());
		aiCallbackRegistry.put("aiSetAutoCoordinateParticipantCallBack", new AutoCoordinateParticipantCallbackHandler());
		// 审批事项完成方式
		aiCallbackRegistry.put("aiSetDecisionOptionsCallBack", new DecisionOptionsCallbackHandler());
		// 组织控制
		aiCallbackRegistry.put("aiOrgFilterCallBack", new OrgFilterCallbackHandler());
		// 设置任务主题：回调返回 {taskSubject:""}
		aiCallbackRegistry.put("aiSetTaskSubjectCallBack", new GenericPropertyCallbackHandler(
				"aiTaskSubjectNodeId", "aiTaskSubjectNodeName", "subject",
				ResManager.loadKDString("已成功设置%1$s节点的任务主题", "WorkflowDesignerIDEPlugin_43",
						"bos-wf-formplugin")) {
			// The task subject dialog returns {taskSubject: ...}; a non-map or a missing key
			// yields null, which makes the handler clear the cache and stop.
			@Override
			protected Object extractPropertyValue(ClosedCallBackEvent evt) {
				Object returnData = evt.getReturnData();
				if (!(returnData instanceof Map)) {
					return null;
				}
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) returnData;
				return data.get("taskSubject");
			}
		});
		// 页面参数：回调返回 List
		aiCallbackRegistry.put("aiSetPageParameterCallBack", new GenericPropertyCallbackHandler(
				"aiPageParameterNodeId", "aiPageParameterNodeName", "pageparameter",
				ResManager.loadKDString("已成功设置%1$s节点的页面参数", "WorkflowDesignerIDEPlugin_44",
						"bos-wf-formplugin")) {
			// The page parameter dialog returns the list itself; validateReturnData rejects
			// anything but a List.
			@Override
			protected Object extractPropertyValue(ClosedCallBackEvent evt) {
				return evt.getReturnData();
			}
			@Override
			protected boolean validateReturnData(Object returnData) {
				return returnData instanceof List;
			}
		});
		// 单据查看修改权限
		aiCallbackRegistry.put("aiSetPcBillAttrConfigCallBack", new BillAttrConfigCallbackHandler(
				"aiPcBillAttrConfigNodeId", "aiPcBillAttrConfigNodeName",
				"pageAttrConfigModel", "pageAttrConfig",
				ResManager.loadKDString("已成功设置%1$s节点的PC端单据修改权限", "WorkflowDesignerIDEPlugin_45",
						"bos-wf-formplugin")));
		// The mobile variant writes mobilePageAttrConfigModel and clears mobilePageAttrConfig,
		// mirroring the PC variant above.
		aiCallbackRegistry.put("aiSetMobileBillAttrConfigCallBack", new BillAttrConfigCallbackHandler(
				"aiMobileBillAttrConfigNodeId", "aiMobileBillAttrConfigNodeName",
				"mobilePageAttrConfigModel", "mobilePageAttrConfig",
				ResManager.loadKDString("已成功设置%1$s节点的移动端单据修改权限", "WorkflowDesignerIDEPlugin_46",
						"bos-wf-formplugin")));
		// 同意提交时校验（String）
		aiCallbackRegistry.put("aiSetSubmitValidationCallBack", new StringPropertyCallbackHandler(
				"aiSubmitValidationNodeId", "aiSubmitValidationNodeName",
				"operationWhenSubmit",
				ResManager.loadKDString("已成功设置%1$s节点的同意提交时校验操作", "WorkflowDesignerIDEPlugin_47",
						"bos-wf-formplugin")));
		// Validation operations are stored as the dialog's return value converted to a string.
		aiCallbackRegistry.put("aiSetRejectValidationCallBack", new StringPropertyCallbackHandler(
				"aiRejectValidationNodeId", "aiRejectValidationNodeName",
				"operationWhenReject",
				ResManager.loadKDString("已成功设置%1$s节点的驳回提交时校验操作", "WorkflowDesignerIDEPlugin_48",
						"bos-wf-formplugin")));
		// 关键字段：回调直接返回 Map
		aiCallbackRegistry.put("aiSetSensitiveFieldCallBack", new MapPropertyCallbackHandler(
				"aiSensitiveFieldNodeId", "aiSensitiveFieldNodeName",
				"sensitiveField",
				ResManager.loadKDString("已成功设置%1$s节点的关键字段", "WorkflowDesignerIDEPlugin_49",
						"bos-wf-formplugin")));
		// 显示信息
		aiCallbackRegistry.put("aiSetDisplayInfoCallBack", new DisplayInfoCallbackHandler());
		// 跳过条件
		aiCallbackRegistry.put("aiSetSkipConditionCallBack", new ConditionalPropertyCallbackHandler(
				"aiSkipConditionNodeId", "aiSkipConditionNodeName",
				"skipCondition",
				ResManager.loadKDString("已成功设置%1$s节点的跳过条件", "WorkflowDesignerIDEPlugin_51",
						"bos-wf-formplugin")));
		// 自动审批条件
		aiCallbackRegistry.put("aiSetAutoAuditConditionCallBack", new ConditionalPropertyCallbackHandler(
				"aiAutoAuditConditionNodeId", "aiAutoAuditConditionNodeName",
				"autoAudit.autoAuditCondition",
				ResManager.loadKDString("已成功设置%1$s节点的自动审批条件", "WorkflowDesignerIDEPlugin_52",
						"bos-wf-formplugin")));
		// 批量同意条件
		aiCallbackRegistry.put("aiSetBatchApproveConditionCallBack", new ConditionalPropertyCallbackHandler(
				"aiBatchApproveConditionNodeId", "aiBatchApproveConditionNodeName",
				"batchApproveCond",
				ResManager.loadKDString("已成功设置%1$s节点的批量同意条件", "WorkflowDesignerIDEPlugin_53",
						"bos-wf-formplugin")));
		// 批量驳回条件
		aiCallbackRegistry.put("aiSetBatchRejectConditionCallBack", new ConditionalPropertyCallbackHandler(
				"aiBatchRejectConditionNodeId", "aiBatchRejectConditionNodeName",
				"batchRejectCond",
				ResManager.loadKDString("已成功设置%1$s节点的批量驳回条件", "WorkflowDesignerIDEPlugin_54",
						"bos-wf-formplugin")));
		// These handlers have their own cache keys and update logic instead of the generic
		// property path.
		aiCallbackRegistry.put("aiSetMessageReceiverCallBack", new MessageReceiverCallbackHandler());
		aiCallbackRegistry.put("aiSetExecutionListenerCallBack", new ExecutionListenerCallbackHandler());
		aiCallbackRegistry.put("aiSetTaskListenerCallBack", new TaskListenerCallbackHandler());
		aiCallbackRegistry.put("aiSetFlowRecordFormatterCallBack", new FlowRecordFormatterCallbackHandler());
		aiCallbackRegistry.put("aiSetAuditPointCallBack", new AuditPointCallbackHandler());
		// Sequence conditions target a flow, not a node, and cache flow id and name.
		aiCallbackRegistry.put("aiSetSequenceConditionCallBack", new SequenceConditionCallbackHandler());
		// 打开指定设置界面的指令分发
		aiPageOpenerRegistry.put("setParticipant", e -> openParticipantPage(e.getString("nodeId"), e.getString("nodeName")));
		// Each opener reads nodeId and nodeName from eventData and opens the matching dialog with
		// its callback id.
		aiPageOpenerRegistry.put("setCirculate", e -> openCirculatePage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setAutoCoordinate", e -> openAutoCoordinatePage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("openDecisionOptions", e -> openDecisionOptionsPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setTaskSubject", e -> openTaskSubjectPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setPageParameter", e -> openPageParameterPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setPcBillAttrConfig", e -> openPcBillAttrConfigPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setMobileBillAttrConfig", e -> openMobileBillAttrConfigPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setSubmitValidation", e -> openSubmitValidationPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setRejectValidation", e -> openRejectValidationPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setSensitiveField", e -> openSensitiveFieldPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setDisplayInfo", e -> openDisplayInfoPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setSkipCondition", e -> openSkipConditionPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setAutoAuditCondition", e -> openAutoAuditConditionPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setBatchApproveCondition", e -> openBatchApproveConditionPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setBatchRejectCondition", e -> openBatchRejectConditionPage(e.getString("nodeId"), e.getString("nodeName")));
		// The execution listener opener also needs the event, start or end; other values do
		// nothing.
		aiPageOpenerRegistry.put("setExecutionListener", e -> openExecutionListenerPage(
				e.getString("nodeId"), e.getString("nodeName"), e.getString("event")));
		aiPageOpenerRegistry.put("setTaskListener", e -> openTaskListenerPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setFlowRecordFormatter", e -> openFlowRecordFormatterPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setAuditPoint", e -> openAuditPointPage(e.getString("nodeId"), e.getString("nodeName")));
		// The sequence condition opener reads flowId and flowName instead of nodeId and nodeName.
		aiPageOpenerRegistry.put("setSequenceCondition", e -> openSequenceConditionPage(e.getString("flowId"), e.getString("flowName")));
	}
 
    /**
     * 执行图形模型更新操作（AI配置专用）
     * 
     * 统一处理AI节点属性配置的通用逻辑：
     * 1. 获取图形模型
     * 2. 验证节点是否存在
     * 3. 执行业务更新操作
     * 4. 应用模型到流程引擎
     * 5. 缓存模型json
     * 6. 标记数据已修改
     * 7. 触发控件更新事件
     * 8. 清理缓存
     * 
     * @param nodeId AI传递的节点ID
     * @param nodeIdCacheKey 节点ID缓存键
     * @param nodeNameCacheKey 节点名称缓存键
     * @param updateAction 业务更新操作（回调函数）
     */
	private void executeGraphModelUpdate(String nodeId,
			String nodeIdCacheKey, String nodeNameCacheKey,
			Consumer<GraphModel> updateAction) {
		// 1. 获取图形模型
		GraphModel graphModel = getGraphModel();
		// An id with no cell clears the cache keys and applies nothing. Otherwise updateAction
		// changes the GraphModel, whose JSON is then re-parsed, cached, marked changed and used to
		// reopen the canvas before the keys are removed.
		GraphCell cell = graphModel.getGraphCell(nodeId);
		
		// 2. 验证节点是否存在
		if (cell == null) {
			cleanupPageCache(nodeIdCacheKey, nodeNameCacheKey);
			return;
		}
		
		// 3. 执行业务更新操作
		updateAction.accept(graphModel);
		
		// 4. 应用模型到流程引擎
		String updatedModelJson = graphModel.getBpmnModelJson();
	        // initGraphModel replaces the server graph from the JSON; the canvas changes only when
	        // aiModingUpdateControl reopens it.
	        initGraphModel(updatedModelJson);
		// 5. 缓存模型json
	        cacheModelJson(updatedModelJson);
		// 6. 标记数据已修改   
        setDataChanged();
		// 7. 更新控件内容
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		aiModingUpdateControl(bpmnModel);
		// 8. 清理缓存
		cleanupPageCache(nodeIdCacheKey, nodeNameCacheKey);
	}
	
    /**
     * 清理页面缓存（批量删除）
     * 
     * 在AI回调处理完成后，清理所有使用过的缓存键，防止缓存泄漏和脏数据。
     * 在各种失败退出场景和成功处理完成后都需要调用。
     * 
     * @param keys 需要清理的缓存键列表
     */
	private void cleanupPageCache(String... keys) {
		// Null keys are skipped, so callers may pass optional keys.
		for (String key : keys) {
			if (key != null) {
				getPageCache().remove(key);
			}
		}
	}
 
    // ==================== AI属性设置回调处理器 ====================
	
    /** 通用属性回调处理器：桥接到 GraphModel.setProperty */
	private abstract class GenericPropertyCallbackHandler implements AiCallbackHandler {
		/**
		 * Cache keys under which the matching open method stored the node id and name; the handler
		 * reads them and removes them on every exit.
		 */
		protected final String nodeIdCacheKey;
		protected final String nodeNameCacheKey;
		/**
		 * Property written via GraphModel.setProperty, passed as given, including dotted names
		 * such as autoAudit.autoAuditCondition.
		 */
		protected final String propertyName;
		/**
		 * Message template with a %1$s slot for the node name, filled by String.format in
		 * getSuccessMessage.
		 */
		protected final String successMessage;

		// 节点名，用于在 getSuccessMessage 中填入提示文本
		protected String resolvedNodeName;

		GenericPropertyCallbackHandler(String nodeIdCacheKey,
				String nodeNameCacheKey,
				String propertyName,
				String successMessage) {
			this.nodeIdCacheKey = nodeIdCacheKey;
			this.nodeNameCacheKey = nodeNameCacheKey;
			this.propertyName = propertyName;
			this.successMessage = successMessage;
		}

		/**
		 * Not used for dispatch; the registry key identifies the handler.
		 */
		@Override
		public String getActionId() {
			return null;
		}
		
		@Override
		public String getSuccessMessage() {
			// Falls back to the unformatted template when no node name was cached.
			if (WfUtils.isNotEmpty(resolvedNodeName)) {
				return String.format(successMessage, resolvedNodeName);
			}
			return successMessage;
		}

		/**
		 * Accepts any return data by default; subclasses narrow it to Map or List.
		 */
		protected boolean validateReturnData(Object returnData) {
			return true;
		}

		protected abstract Object extractPropertyValue(ClosedCallBackEvent evt);

		/**
		 * Flow: validate the data, extract the value (null stops), read the node id from the cache
		 * (empty stops), remember the name, then set the property on the cell's stencil type via
		 * executeGraphModelUpdate. Every stop clears the two cache keys.
		 */
		@Override
		public void handle(ClosedCallBackEvent e) {
			Object returnData = e.getReturnData();
			if (!validateReturnData(returnData)) {
				cleanupPageCache(nodeIdCacheKey, nodeNameCacheKey);
				return;
			}

			Object propertyValue = extractPropertyValue(e);
			if (propertyValue == null) {
				cleanupPageCache(nodeIdCacheKey, nodeNameCacheKey);
				return;
			}

			String nodeId = getPageCache().get(nodeIdCacheKey);
			if (WfUtils.isEmpty(nodeId)) {
				cleanupPageCache(nodeIdCacheKey, nodeNameCacheKey);
				return;
			}
			resolvedNodeName = getPageCache().get(nodeNameCacheKey);

			executeGraphModelUpdate(nodeId, nodeIdCacheKey, nodeNameCacheKey, graphModel -> {
				GraphCell cell = graphModel.getGraphCell(nodeId);
				String stencilType = cell.getStencil().getId();
				// setProperty needs the cell's stencil type, looked up from the same cell the
				// update checks.
				graphModel.setProperty(nodeId, stencilType, propertyName, propertyValue);
			});
		}
	}

	/**
	 * Writes the dialog's id into the new property and clears the paired old property, so the node
	 * keeps one form of the setting.
	 */
	private class BillAttrConfigCallbackHandler extends GenericPropertyCallbackHandler {
		private final String oldPropertyName;

		BillAttrConfigCallbackHandler(String nodeIdCacheKey, String nodeNameCacheKey,
				String propertyName, String oldPropertyName, String successMessage) {
			super(nodeIdCacheKey, nodeNameCacheKey, propertyName, successMessage);
			this.oldPropertyName = oldPropertyName;
		}

		/**
		 * Only a map return carries the id this handler stores.
		 */
		@Override
		protected boolean validateReturnData(Object returnData) {
			return returnData instanceof Map;
		}

		@Override
		protected Object extractPropertyValue(ClosedCallBackEvent e) {
			@SuppressWarnings("unchecked")
			Map<String, Object> data = (Map<String, Object>) e.getReturnData();
			return data != null ? data.get("id") : null;
		}

		/**
		 * Overrides the generic flow to write two properties; unlike the generic path, a null id
		 * is still written.
		 */
		@Override
		public void handle(ClosedCallBackEvent e) {
			Object returnData = e.getReturnData();
			if (!(returnData instanceof Map)) {
				cleanupPageCache(nodeIdCacheKey, nodeNameCacheKey);
				return;
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> data = (Map<String, Object>) returnData;
			Object propertyValue = data.get("id");

			String nodeId = getPageCache().get(nodeIdCacheKey);
			if (WfUtils.isEmpty(nodeId)) {
				cleanupPageCache(nodeIdCacheKey, nodeNameCacheKey);
				return;
			}
			resolvedNodeName = getPageCache().get(nodeNameCacheKey);

			executeGraphModelUpdate(nodeId, nodeIdCacheKey, nodeNameCacheKey, graphModel -> {
				GraphCell cell = graphModel.getGraphCell(nodeId);
				String stencilType = cell.getStencil().getId();
				graphModel.setProperty(nodeId, stencilType, propertyName, propertyValue);
				// Setting the old property to null after the new one is written leaves the node
				// with only the new value.
				graphModel.setProperty(nodeId, stencilType, oldPropertyName, null);
			});
		}
	}

	/**
	 * Stores any non-null return data as its toString text.
	 */
	private class StringPropertyCallbackHandler extends GenericPropertyCallbackHandler {
		StringPropertyCallbackHandler(String nodeIdCacheKey, String nodeNameCacheKey,
				String propertyName, String successMessage) {
			super(nodeIdCacheKey, nodeNameCacheKey, propertyName, successMessage);
		}

		@Override
		protected Object extractPropertyValue(ClosedCallBackEvent e) {
			Object returnData = e.getReturnData();
			return returnData != null ? returnData.toString() : null;
		}
	}

    /**
     * Map 类型属性设置回调处理器
     * <p>
     * 用于处理返回 Map 类型数据的属性设置。
     * 继承 {@link GenericPropertyCallbackHandler}，提供数据验证和提取逻辑。
     * </p>
     * <p>
     * <ul>
     *   <li>{@link #validateReturnData(Object)} - 验证返回数据是否为 Map</li>
     *   <li>{@link #extractPropertyValue(ClosedCallBackEvent)} - 提取 Map 数据</li>
     * </ul>
     * </p>
     */
    private class MapPropertyCallbackHandler extends GenericPropertyCallbackHandler {

        /**
         * Stores the returned map as is; non-map data stops the update.
         */
        MapPropertyCallbackHandler(String nodeIdCacheKey, String nodeNameCacheKey,
                                   String propertyName, String successMessageTemplate) {
            super(nodeIdCacheKey, nodeNameCacheKey, propertyName, successMessageTemplate);
        }

        @Override
        protected boolean validateReturnData(Object returnData) {
            return returnData instanceof Map;
        }

        @Override
        protected Object extractPropertyValue(ClosedCallBackEvent evt) {
            return evt.getReturnData();
        }
    }

    /**
     * 条件属性设置回调处理器：返回空 Map 时清空属性，否则写入 Map 数据
     */
    private class ConditionalPropertyCallbackHandler extends MapPropertyCallbackHandler {

        /**
         * An empty returned map clears the property to null instead of storing {}; a non-empty map
         * is stored whole.
         */
        ConditionalPropertyCallbackHandler(String nodeIdCacheKey, String nodeNameCacheKey,
                                           String propertyName, String successMessageTemplate) {
            super(nodeIdCacheKey, nodeNameCacheKey, propertyName, successMessageTemplate);
        }


        /**
         * Reads the map directly rather than through extractPropertyValue so the empty case can be
         * told apart from a value.
         */
        @Override
        public void handle(ClosedCallBackEvent evt) {
            Object returnData = evt.getReturnData();
            if (!(returnData instanceof Map)) {
                cleanupPageCache(nodeIdCacheKey, nodeNameCacheKey);
                return;
            }

            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) returnData;

            String nodeId = getPageCache().get(nodeIdCacheKey);
            if (WfUtils.isEmpty(nodeId)) {
                cleanupPageCache(nodeIdCacheKey, nodeNameCacheKey);
                return;
            }

            resolvedNodeName = getPageCache().get(nodeNameCacheKey);

            executeGraphModelUpdate(nodeId, nodeIdCacheKey, nodeNameCacheKey, graphModel ->{
                GraphCell cell = graphModel.getGraphCell(nodeId);
                String stencilType = cell.getStencil().getId();
                if (data.isEmpty()) {
                    graphModel.setProperty(nodeId, stencilType, propertyName, null);
                } else {
                    graphModel.setProperty(nodeId, stencilType, propertyName, data);
                }
            });

        }
    }

    /**
     * 显示信息设置回调处理器
     * <p>
     * 处理 aiSetDisplayInfoCallBack 回调，设置节点的参与人显示信息。
     * 数据格式：{settingValue: "displayInfo字符串"}
     * </p>
     * <p>
     * 同时设置 displaySetting 标识为 true。
     * </p>
     */
    private class DisplayInfoCallbackHandler implements AiCallbackHandler {
        /**
         * Node name of the current callback, kept for getSuccessMessage.
         */
        private String resolvedNodeName;

        @Override
        public String getActionId() {
            return "aiSetDisplayInfoCallBack";
        }

        @Override
        public String getSuccessMessage() {
            if (WfUtils.isNotEmpty(resolvedNodeName)) {
                return String.format(
                        ResManager.loadKDString("已成功设置%1$s节点的参与人显示信息",
                                "WorkflowDesignerIDEPlugin_50", "bos-wf-formplugin", new Object[0]),
                        resolvedNodeName);
            }
            return ResManager.loadKDString("已成功设置参与人显示信息",
                    "WorkflowDesignerIDEPlugin_73", "bos-wf-formplugin", new Object[0]);
        }

        /**
         * Updates the graph directly instead of through executeGraphModelUpdate: displayInfo gets
         * the settingValue text and displaySetting true, then the JSON is rebuilt, cached, marked
         * changed and the canvas reopened. A non-map return exits without touching the cache.
         */
        @Override
        public void handle(ClosedCallBackEvent evt) {
            Object returnData = evt.getReturnData();
            if (!(returnData instanceof Map)) {
                return;
            }

            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) returnData;

            // settingValue must be a String or null for this cast.
            String value = (String) data.get("settingValue");
            String nodeId = getPageCache().get("aiDisplayInfoNodeId");

            if (WfUtils.isEmpty(nodeId)) {
                cleanupPageCache("aiDisplayInfoNodeId", "aiDisplayInfoNodeName");
                return;
            }

            resolvedNodeName = getPageCache().get("aiDisplayInfoNodeName");

            GraphModel graphModel = getGraphModel();
            GraphCell cell = graphModel.getGraphCell(nodeId);
            if (cell == null) {
                cleanupPageCache("aiDisplayInfoNodeId", "aiDisplayInfoNodeName");
                return;
            }

            String stencilType = cell.getStencil().getId();
            graphModel.setProperty(nodeId, stencilType, "displayInfo", value);
            // The display flag is set together with the text, so the node shows the configured
            // display info.
            graphModel.setProperty(nodeId, stencilType, "displaySetting", true);

            String updatedModelJson = graphModel.getBpmnModelJson();
            initGraphModel(updatedModelJson);
            cacheModelJson(updatedModelJson);
            setDataChanged();
            BpmnModel bpmnModel = getGraphModel().getBpmnModel();
            aiModingUpdateControl(bpmnModel);

            cleanupPageCache("aiDisplayInfoNodeId", "aiDisplayInfoNodeName");
        }
    }

    /**
     * 参与人基础回调处理器
     * <p>
     * 封装参与人设置的公共逻辑，包括：
     * <ul>
     *   <li>缓存读取和清理（节点ID、名称）</li>
     *   <li>成功消息生成</li>
     *   <li>BpmnModel 更新和保存</li>
     * </ul>
     * </p>
     * <p>
     * 子类需要实现：
     * <ul>
     *   <li>{@link #getNodeIdCacheKey()} - 返回节点ID的缓存键</li>
     *   <li>{@link #getNodeNameCacheKey()} - 返回节点名称的缓存键</li>
     *   <li>{@link #saveToModelJson(String, String, Map)} - 将参与人数据保存到 modelJson</li>
     * </ul>
     * </p>
     */
    private abstract class ParticipantBaseCallbackHandler implements AiCallbackHandler {
        /**
         * 解析后的节点名称，用于成功消息
         */
        protected String resolvedNodeName;

        /**
         * 获取节点ID的缓存键
         *
         * @return 缓存键
         */
        protected abstract String getNodeIdCacheKey();

        /**
         * 获取节点名称的缓存键
         *
         * @return 缓存键
         */
        protected abstract String getNodeNameCacheKey();

        /**
         * 获取成功消息文本模板
         *
         * @return 成功消息模板，可含节点名称占位符
         */
        protected abstract String getSuccessMessageText();

        /**
         * 将参与人数据保存到 modelJson
         *
         * @param modelJson   当前流程模型 JSON
         * @param nodeId      节点ID
         * @param participant 参与人数据
         * @return 更新后的 modelJson
         */
        protected abstract String saveToModelJson(String modelJson, String nodeId, Map<String, Object> participant);

        /**
         * Formats the subclass's template with the cached node name when one was found.
         */
        @Override
        public String getSuccessMessage() {
            if (WfUtils.isNotEmpty(resolvedNodeName)) {
                return String.format(getSuccessMessageText(), resolvedNodeName);
            }
            return getSuccessMessageText();
        }

        /**
         * Appends the returned participant map through saveToModelJson, rebuilds and caches the
         * graph and marks it changed; the canvas is not reopened. A non-map return or a missing
         * node id exits without clearing the cache.
         */
        @Override
        public void handle(ClosedCallBackEvent evt) {
            Object returnData = evt.getReturnData();
            if (!(returnData instanceof Map)) {
                return;
            }

            @SuppressWarnings("unchecked")
            Map<String, Object> participantData = (Map<String, Object>) returnData;

            String nodeId = getPageCache().get(getNodeIdCacheKey());
            if (WfUtils.isEmpty(nodeId)) {
                return;
            }

            resolvedNodeName = getPageCache().get(getNodeNameCacheKey());

            // 获取当前 modelJson
            String modelJson = getGraphModel().getBpmnModelJson();

            // 保存参与人数据
            String updatedModelJson = saveToModelJson(modelJson, nodeId, participantData);

            // 更新图模型
            initGraphModel(updatedModelJson);
            // Caching the rebuilt JSON keeps the page cache in step with the server graph.
            cacheModelJson(updatedModelJson);
            setDataChanged();

            // 清理缓存
            cleanupPageCache(getNodeIdCacheKey(), getNodeNameCacheKey());
        }
    }

    /**
     * 参与人设置回调处理器
     * <p>
     * 处理 aiSetParticipantCallBack 回调，设置节点的审批参与人。
     * </p>
     */
    private class ParticipantCallbackHandler extends ParticipantBaseCallbackHandler {
        @Override
        public String getActionId() {
            return "aiSetParticipantCallBack";
        }

        @Override
        protected String getNodeIdCacheKey() {
            return "aiParticipantNodeId";
        }

        @Override
        protected String getNodeNameCacheKey() {
            return "aiParticipantNodeName";
        }

        @Override
        protected String getSuccessMessageText() {
            return ResManager.loadKDString("已成功设置%1$s节点的参与人",
                    "WorkflowDesignerIDEPlugin_40", "bos-wf-formplugin", new Object[0]);
        }

        /**
         * Adds to the node's approval participants with operation_add.
         */
        @Override
        protected String saveToModelJson(String modelJson, String nodeId, Map<String, Object> participant) {
            return ParticipantConfigureHelper.saveParticipantToModelJson(modelJson, nodeId, participant,
                    "operation_add", -1);
        }
    }

    /**
     * 传阅参与人设置回调处理器
     * <p>
     * 处理 aiSetCirculateParticipantCallBack 回调，设置节点的传阅参与人。
     * </p>
     */
    private class CirculateParticipantCallbackHandler extends ParticipantBaseCallbackHandler {
        @Override
        public String getActionId() {
            return "aiSetCirculateParticipantCallBack";
        }

        @Override
        protected String getNodeIdCacheKey() {
            return "aiCirculateParticipantNodeId";
        }

        @Override
        protected String getNodeNameCacheKey() {
            return "aiCirculateParticipantNodeName";
        }

        @Override
        protected String getSuccessMessageText() {
            return ResManager.loadKDString("已成功设置%1$s节点的传阅参与人",
                    "WorkflowDesignerIDEPlugin_41", "bos-wf-formplugin", new Object[0]);
        }

        /**
         * Adds to the node's circulate participants with operation_add, without clearing the
         * existing ones.
         */
        @Override
        protected String saveToModelJson(String modelJson, String nodeId, Map<String, Object> participant) {
            return ParticipantConfigureHelper.saveCirculateParticipantToModelJson(modelJson, nodeId, participant,
                    "operation_add", -1);
        }
    }

    /**
     * 协办参与人设置回调处理器
     * <p>
     * 处理 aiSetAutoCoordinateParticipantCallBack 回调，设置节点的协办参与人。
     * </p>
     */
    private class AutoCoordinateParticipantCallbackHandler extends ParticipantBaseCallbackHandler {
        @Override
        public String getActionId() {
            return "aiSetAutoCoordinateParticipantCallBack";
        }

        @Override
        protected String getNodeIdCacheKey() {
            return "aiAutoCoordinateParticipantNodeId";
        }

        @Override
        protected String getNodeNameCacheKey() {
            return "aiAutoCoordinateParticipantNodeName";
        }

        @Override
        protected String getSuccessMessageText() {
            // This message has no node slot, so String.format returns it unchanged even when a
            // name is cached.
            return ResManager.loadKDString("已成功设置协办参与人",
                    "WorkflowDesignerIDEPlugin_42", "bos-wf-formplugin", new Object[0]);
        }

        /**
         * Adds to the node's auto-coordinate participants with operation_add.
         */
        @Override
        protected String saveToModelJson(String modelJson, String nodeId, Map<String, Object> participant) {
            return ParticipantConfigureHelper.saveAutoCoordinateParticipantToModelJson(modelJson, nodeId, participant,
                    "operation_add", -1);
        }
    }

    /**
     * 消息接收方设置回调处理器
     * <p>
     * 处理 aiSetMessageReceiverCallBack 回调，设置消息接收方的参与人。
     * 与普通参与人设置不同，此回调需要额外的上下文（节点ID、目标范围、目标消息ID）。
     * </p>
     */
    private class MessageReceiverCallbackHandler implements AiCallbackHandler {
        /**
         * Needs node id, target scope and target message id from the cache, set by
         * openMessageReceiverPage; it stamps an id on the returned data and appends it to that
         * message's receivers. No chat reply is sent for this callback.
         */
        @Override
        public String getActionId() {
            return "aiSetMessageReceiverCallBack";
        }

        @Override
        public String getSuccessMessage() {
            return null;
        }

        @Override
        public boolean shouldSendChatResponse() {
            return false;
        }

        @Override
        public void handle(ClosedCallBackEvent evt) {
            Object returnData = evt.getReturnData();
            if (!(returnData instanceof Map)) {
                return;
            }

            @SuppressWarnings("unchecked")
            Map<String, Object> participantData = (Map<String, Object>) returnData;

            String nodeId = getPageCache().get("aiMessageReceiverNodeId");
            String targetScope = getPageCache().get("aiMessageReceiverTargetScope");
            String targetMessageId = getPageCache().get("aiMessageReceiverTargetMessageId");

            // All three keys are required to locate the message; without them nothing changes and
            // the cache keys remain.
            if (WfUtils.isEmpty(nodeId) || WfUtils.isEmpty(targetScope) || WfUtils.isEmpty(targetMessageId)) {
                return;
            }

            // 获取当前 modelJson
            String modelJson = getGraphModel().getBpmnModelJson();

            // 设置 id
            participantData.put("id", System.currentTimeMillis());

            // 保存参与人数据到 modelJson
            String updatedModelJson = ParticipantConfigureHelper.saveMessageReceiverParticipantToModelJson(
                    modelJson, nodeId, targetScope, targetMessageId, participantData,
                    "operation_add", -1);

            // 更新图模型
            initGraphModel(updatedModelJson);
            cacheModelJson(updatedModelJson);
            setDataChanged();

            cleanupPageCache("aiMessageReceiverNodeId", "aiMessageReceiverNodeName",
                    "aiMessageReceiverTargetScope", "aiMessageReceiverTargetMessageId");
        }
    }


    //#endregion

    private void openDecisionOptionsPage(String nodeId, String nodeName) {
        // Opens wf_decisionitempage for a user task with its current decision options as plain
        // maps and a context of the model JSON and node id; other ids do nothing. Node id and name
        // are cached for handleAiSetDecisionOptionsCallBack.
        BpmnModel bpmnModel = getGraphModel().getBpmnModel();
        FlowElement element = bpmnModel.getFlowElement(nodeId);
        if (!(element instanceof UserTask)) {
            return;
        }
        UserTask userTask = (UserTask) element;

        String modelJson = getGraphModel().getBpmnModelJson();

        // 1. Construct List value
        List<Map<String, Object>> values = new ArrayList<>(10);
        List<DecisionOption> existing = userTask.getDecisionOptions();
        if (existing != null) {
            for (DecisionOption opt : existing) {
                Map<String, Object> item = new HashMap<>();
                item.put("id", opt.getId());
                item.put("number", opt.getNumber());
                item.put("name", opt.getName());
                item.put("auditType", opt.getAuditType());
                item.put("decisionScene", opt.getDecisionScene());
                item.put("defaultDecision", opt.isDefaultDecision());

                // Reject targets are passed as itemId and name pairs, the same shape the callback
                // reads back.
                if (opt.getRejectOptions() != null) {
                    List<Map<String, Object>> rejectList = new ArrayList<>(10);
                    for (SelectNodesModel snm : opt.getRejectOptions()) {
                        Map<String, Object> rMap = new HashMap<>();
                        rMap.put("itemId", snm.getItemId());
                        rMap.put("name", snm.getName());
                        rejectList.add(rMap);
                    }
                    item.put("rejectOptions", rejectList);
                }
                values.add(item);
            }
        }

        // 2. Construct Context
        Map<String, Object> context = new HashMap<>();
        context.put("model", modelJson);

        Map<String, Object> nodeProperties = new HashMap<>();
        nodeProperties.put("itemId", nodeId);
        context.put("nodeProperties", nodeProperties);

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_decisionitempage");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowTitle(true);

        parameter.setCustomParam("context", context);
        parameter.setCustomParam("value", values);
        parameter.setCloseCallBack(new CloseCallBack(this, "aiSetDecisionOptionsCallBack"));

        getPageCache().put("aiDecisionNodeId", nodeId);
        getPageCache().put("aiDecisionNodeName", nodeName);

        getView().showForm(parameter);
    }

    /**
     * 处理决策项设置回调
     *
     * @param evt 弹窗关闭事件
     */
    private void handleAiSetDecisionOptionsCallBack(ClosedCallBackEvent evt) {
        // Replaces the node's decision options with the dialog's decisionOptions list, rebuilt as
        // DecisionOption objects; an empty list changes nothing. The node must be an AuditTask,
        // otherwise the chat gets an error reply. Defaults: a missing id becomes the current time,
        // missing text fields empty strings, and a non-Boolean defaultDecision false.
        Object returnData = evt.getReturnData();
        if (!(returnData instanceof Map)) {
            return;
        }

        String nodeId = getPageCache().get("aiDecisionNodeId");
        String nodeName = getPageCache().get("aiDecisionNodeName");

        if (WfUtils.isEmpty(nodeId)) {
            return;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) returnData;
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> decisionOptionsList = (List<Map<String, Object>>) data.get("decisionOptions");

        if (decisionOptionsList == null || decisionOptionsList.isEmpty()) {
            return;
        }

        BpmnModel bpmnModel = getGraphModel().getBpmnModel();
        FlowElement element = bpmnModel.getFlowElement(nodeId);

        if (!(element instanceof AuditTask)) {
            sendChatResponse(ResManager.loadKDString("只能给审批节点/会审节点设置决策项",
                    "WorkflowDesignerIDEPlugin_55", "bos-wf-formplugin", new Object[0]));
            return;
        }

        AuditTask auditTask = (AuditTask) element;
        List<DecisionOption> newOptions = new ArrayList<>(10);

        StringBuilder nameDesc = new StringBuilder();

        for (Map<String, Object> item : decisionOptionsList) {
            DecisionOption option = new DecisionOption();
            option.setId(String.valueOf(item.getOrDefault("id", String.valueOf(System.currentTimeMillis()))));
            option.setNumber(String.valueOf(item.getOrDefault("number", "")));
            option.setName(String.valueOf(item.getOrDefault("name", "")));
            option.setAuditType(String.valueOf(item.getOrDefault("auditType", "")));
            option.setDecisionScene(String.valueOf(item.getOrDefault("decisionScene", "")));
            // Handle boolean safely
            Object def = item.get("defaultDecision");
            // Only a real Boolean counts; a string "true" gives false.
            option.setDefaultDecision(def instanceof Boolean ? (Boolean) def : false);

            Object rejectOptionsObj = item.get("rejectOptions");
            if (rejectOptionsObj instanceof List) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> rejectList = (List<Map<String, Object>>) rejectOptionsObj;
                List<SelectNodesModel> rejectOptions = new ArrayList<>(10);
                for (Map<String, Object> rMap : rejectList) {
                    SelectNodesModel snm = new SelectNodesModel();
                    snm.setItemId(String.valueOf(rMap.getOrDefault("itemId", "")));
                    snm.setName(String.valueOf(rMap.getOrDefault("name", "")));
                    rejectOptions.add(snm);
                }
                option.setRejectOptions(rejectOptions);
            }

            newOptions.add(option);

            if (nameDesc.length() > 0) {
                nameDesc.append("、");
            }
            nameDesc.append(option.getName());
        }

        // The options are set on the BpmnModel object; they reach the graph only when afterModeing
        // converts that model back to JSON.
        auditTask.setDecisionOptions(newOptions);

        // Update graph model
        afterModeing(bpmnModel);

        // Feedback
        String message = String.format(
                ResManager.loadKDString("已成功设置%1$s节点的决策项：%2$s",
                        "WorkflowDesignerIDEPlugin_59", "bos-wf-formplugin", new Object[0]),
                WfUtils.isNotEmpty(nodeName) ? nodeName : nodeId,
                nameDesc.toString());
        sendChatResponse(message);

        // Cache keys are removed only after a successful update.
        getPageCache().remove("aiDecisionNodeId");
        getPageCache().remove("aiDecisionNodeName");
    }
	
	// ==================== AI 设置打开方法 ====================
	
	/**
	 * 打开任务主题配置页面
	 */
	private void openTaskSubjectPage(String curNodeId, String nodeName) {
		
		// Opens wf_tasksubject for a user task that has an entityNumber property. It passes the
		// node and node_1 properties, the model JSON, the configured subjects as a JSON array (an
		// empty string when none) and whether the node type is an audit task.
		BpmnModel bpmnModel = getGraphModel().getBpmnModel(); 
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		if(!(element instanceof UserTask)) {  // 只有用户任务才能配置任务主题
			return;
		}
		
		UserTask userTask = (UserTask) element;
		
		// 获取流程模型和属性
		String processProps = getGraphModel().getBpmnModelJson();
		// JSON.toJSON turns the property map into a fastjson JSONObject so getString can be used
		// on it.
		JSONObject properties = (JSONObject)JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		JSONObject processElementPro = (JSONObject)JSON.toJSON(getGraphModel().getCellProperties("node_1"));
		
		// 获取 stencilType
		String stencilType = userTask.getType();
		
		// modelType 使用默认值
		String modelType = "AbstractWorkflowModel";
		
		// 获取已配置的 subject，转换为 JSON 数组
		Object customParams = "";
		List<BillSubjectModel> subjects = userTask.getSubject();
		if(subjects != null && !subjects.isEmpty()) {
			JSONArray tasksubject = new JSONArray();
			for(BillSubjectModel sub : subjects) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("id", sub.getId());
				jsonObj.put("timing", sub.getTiming());
				jsonObj.put("type", sub.getType());
				jsonObj.put("customSubject", sub.getCustomSubject());
				if(sub.getRule() != null) {
					jsonObj.put("rule", sub.getRule());
				}
				tasksubject.add(jsonObj);
			}
			customParams = tasksubject;
		}
		
		// 获取单据标识（从 properties 中获取）
		String entityIdentity = properties != null ? properties.getString("entityNumber") : null;
		// Without the node's entity number the dialog is not opened.
		if(WfUtils.isEmpty(entityIdentity)) {
			return;  // entityNumber 为必填参数，必须获取到
		}
		
		// 构建打开页面参数
		Map<String, Object> params = new HashMap<>();
		params.put("openType", "designer");
		params.put("stencilType", stencilType);
		params.put("itemId", curNodeId);
		params.put("properties", properties);
		params.put("modelJson", processProps);
		params.put("processProps", processElementPro);
		params.put("entityNumber", entityIdentity);
		params.put("modelType", modelType);
		params.put("needSourceElement", false);  // 默认不需要源元素
		params.put("value", customParams);  // 已配置的 subject 数据
		params.put("showothersubjecttiming", BpmnModelUtil.instanceofAuditTask(stencilType));  // 是否为审批任务
		
		// 打开任务主题配置页面
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("wf_tasksubject");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setShowTitle(true);
		showParameter.setCustomParams(params);
		showParameter.setCloseCallBack(new CloseCallBack(this, "aiSetTaskSubjectCallBack"));
		
		getPageCache().put("aiTaskSubjectNodeId", curNodeId);
		getPageCache().put("aiTaskSubjectNodeName", nodeName);
		
		this.getView().showForm(showParameter);
	}
	
	/**
	 * 打开页面参数配置页面
	 */
	private void openPageParameterPage(String curNodeId, String nodeName) {
		// Opens wf_pageparameter for a user task that has an entityNumber, passing the configured
		// billSetting.pageParameter.
		BpmnModel bpmnModel = getGraphModel().getBpmnModel(); 
		FlowElement element = bpmnModel.getFlowElement(curNodeId); 
		if(!(element instanceof UserTask )) {
			return;
		}
		
		// 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		String entityIdentity = properties != null ? properties.getString("entityNumber") : null;
		if(WfUtils.isEmpty(entityIdentity)) {
			return;
		}
		
		// 获取已配置的页面参数
		Object pageParameter =  DesignerModelUtil.getProperty(properties,"billSetting.pageParameter");

		// 构建参数
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("entityNumber", entityIdentity);
		params.put("parameters", pageParameter);
		
		// 打开页面参数配置页面
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("wf_pageparameter");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setShowTitle(true);
		showParameter.setCustomParams(params);
		showParameter.setCloseCallBack(new CloseCallBack(this, "aiSetPageParameterCallBack"));
		
		getPageCache().put("aiPageParameterNodeId", curNodeId);
		getPageCache().put("aiPageParameterNodeName", nodeName);
		
		this.getView().showForm(showParameter);
	}
	
	/**
	 * 打开PC单据字段配置页面
	 */
	private void openPcBillAttrConfigPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为用户任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		// Opens wf_billpageattrcfg for the PC form of a user task. It needs the node's
		// entityNumber and billSetting.formkey; the preselected value is pageAttrConfigModel,
		// falling back to pageAttrConfig. fieldModified counts only when it is Boolean TRUE, and
		// false is passed as the mobile flag.
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		if(!(element instanceof UserTask)) {
			return;
		}
		
		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		if(properties == null) {
			return;
		}
		
		// 3. 获取单据标识，单据表单标识
		String entityIdentity = properties.getString("entityNumber");
		if(WfUtils.isEmpty(entityIdentity)) {
			return;
		}
		
		@SuppressWarnings("unchecked")
		Map<String, Object> billSettingMap = (Map<String, Object>) properties.get("billSetting");
		billSettingMap = billSettingMap != null ? billSettingMap : new HashMap<>();
		
		// 4. 获取PC页面属性配置的已选值列表
		Object valueSelected = null;
		Object selectedObj = billSettingMap.get("pageAttrConfigModel");
		if(WfUtils.isEmptyString(selectedObj)) {
			selectedObj = billSettingMap.get("pageAttrConfig");
		}
		if(!WfUtils.isEmptyString(selectedObj)){
			valueSelected = selectedObj;
		}
		
		// 5. 获取PC表单key
		String billFormIdentify = null;
		Object formkeyObj = DesignerModelUtil.getProperty(properties, "billSetting.formkey");
		if(formkeyObj != null) {
			billFormIdentify = formkeyObj.toString();
		}
		if(WfUtils.isEmptyString(billFormIdentify)) {
			return;
		}
		
		// 6. 获取 fieldModified
		Boolean isModifyPageAttrConfig = Boolean.TRUE.equals(billSettingMap.get("fieldModified"));
		
		// 7. 获取参数
		FormShowParameter parentShowParameter = getView().getFormShowParameter();
		Map<String, Object> params = BillPagePluginUtil.getParamstersForBillPageAttrCfg(
				properties.getString("entityName"), 
				entityIdentity, 
				formkeyObj, 
				billFormIdentify, 
				parentShowParameter,
				isModifyPageAttrConfig,
				false,
				valueSelected);
		
		// 8. 显示页面，页面标识: wf_billpageattrcfg
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("wf_billpageattrcfg");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setShowTitle(true);
		showParameter.getCustomParams().putAll(params);
		showParameter.setCloseCallBack(new CloseCallBack(this, "aiSetPcBillAttrConfigCallBack"));
		
		getPageCache().put("aiPcBillAttrConfigNodeId", curNodeId);
		getPageCache().put("aiPcBillAttrConfigNodeName", nodeName);
		
		this.getView().showForm(showParameter);
	}
	
	/**
	 * 打开移动端单据字段配置页面（手机页面属性配置）
	 */
	private void openMobileBillAttrConfigPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为用户任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		// Mobile counterpart of openPcBillAttrConfigPage: it reads mobilePageAttrConfigModel with
		// fallback mobilePageAttrConfig and billSetting.mobilformkey, and passes true as the
		// mobile flag.
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		if(!(element instanceof UserTask)) {
			return;
		}
		
		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		if(properties == null) {
			return;
		}
		
		// 3. 获取单据标识，单据表单标识
		String entityIdentity = properties.getString("entityNumber");
		if(WfUtils.isEmpty(entityIdentity)) {
			return;
		}
		
		@SuppressWarnings("unchecked")
		Map<String, Object> billSettingMap = (Map<String, Object>) properties.get("billSetting");
		billSettingMap = billSettingMap != null ? billSettingMap : new HashMap<>();
		
		// 4. 获取移动端页面属性配置的已选值（优先取model）
		Object mobilValueSelected = null;
		Object selectedObj = billSettingMap.get("mobilePageAttrConfigModel");
		if(WfUtils.isEmptyString(selectedObj)) {
			selectedObj = billSettingMap.get("mobilePageAttrConfig");
		}
		if(!WfUtils.isEmptyString(selectedObj)){
			mobilValueSelected = selectedObj;
		}
		
		// 5. 获取移动表单key
		String billFormIdentify = null;
		Object formkeyObj = DesignerModelUtil.getProperty(properties, "billSetting.mobilformkey");
		if(formkeyObj != null) {
			billFormIdentify = formkeyObj.toString();
		}
		if(WfUtils.isEmptyString(billFormIdentify)) {
			return;
		}
		
		// 6. 获取 fieldModified
		Boolean isModifyPageAttrConfig = Boolean.TRUE.equals(billSettingMap.get("fieldModified"));
		
		// 7. 构建参数
		FormShowParameter parentShowParameter = getView().getFormShowParameter();
		Map<String, Object> params = BillPagePluginUtil.getParamstersForBillPageAttrCfg(
				properties.getString("entityName"),
				entityIdentity,
				formkeyObj,
				billFormIdentify,
				parentShowParameter,
				isModifyPageAttrConfig,
				true,
				mobilValueSelected);
		
		// 8. 显示页面，页面标识: wf_billpageattrcfg
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("wf_billpageattrcfg");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setShowTitle(true);
		showParameter.getCustomParams().putAll(params);
		showParameter.setCloseCallBack(new CloseCallBack(this, "aiSetMobileBillAttrConfigCallBack"));
		
		getPageCache().put("aiMobileBillAttrConfigNodeId", curNodeId);
		getPageCache().put("aiMobileBillAttrConfigNodeName", nodeName);
		
		this.getView().showForm(showParameter);
	}
	
	/**
	 * 打开提交校验配置页面
	 */
	private void openSubmitValidationPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为用户任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		// Opens wf_validationplugin for a user task with the current
		// billSetting.operationWhenSubmit text, the entity id and number, and the node's optional
		// operations.
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		if(!(element instanceof UserTask)) {
			return;
		}
		
		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		if(properties == null) {
			return;
		}
		
		// 3. 获取已配置的提交校验配置（operationWhenSubmit）
		String valueStr = (String) DesignerModelUtil.getProperty(properties,"billSetting.operationWhenSubmit");
		
		// 4. 构建打开页面参数
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("wf_validationplugin");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setShowTitle(true);
		
		String entityId = (String) DesignerModelUtil.getProperty(properties,"entityId");
		String entityNumber = (String) DesignerModelUtil.getProperty(properties,"entityNumber");
		showParameter.setCustomParam("value", valueStr);
		showParameter.setCustomParam("entityId", entityId);
		showParameter.setCustomParam("entityNumber", entityNumber);
		showParameter.setCustomParam("optionalActions", ProcTemplatePluginUtil.getOptionalOperationNumbers(properties));
		showParameter.setCloseCallBack(new CloseCallBack(this, "aiSetSubmitValidationCallBack"));
		
		getPageCache().put("aiSubmitValidationNodeId", curNodeId);
		getPageCache().put("aiSubmitValidationNodeName", nodeName);
		
		this.getView().showForm(showParameter);
	}
	
	/**
	 * 打开驳回校验配置页面
	 */
	private void openRejectValidationPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为用户任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		// Same dialog as for submit validation, filled from billSetting.operationWhenReject and
		// answered under the reject callback id.
		FlowElement element = bpmnModel.getFlowElement(curNodeId); 
		if(!(element instanceof UserTask)) {
			return;
		}
		
		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		if(properties == null) {
			return;
		}
		
		// 3. 获取已配置的驳回校验配置（operationWhenReject）
		String valueStr = (String) DesignerModelUtil.getProperty(properties,"billSetting.operationWhenReject");

		// 4. 构建打开页面参数
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("wf_validationplugin");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setShowTitle(true);
		
		String entityId = (String) DesignerModelUtil.getProperty(properties,"entityId");
		String entityNumber = (String) DesignerModelUtil.getProperty(properties,"entityNumber");
		showParameter.setCustomParam("value", valueStr);
		showParameter.setCustomParam("entityId", entityId);
		showParameter.setCustomParam("entityNumber", entityNumber);
		showParameter.setCustomParam("optionalActions", ProcTemplatePluginUtil.getOptionalOperationNumbers(properties));
		showParameter.setCloseCallBack(new CloseCallBack(this, "aiSetRejectValidationCallBack"));
		
		getPageCache().put("aiRejectValidationNodeId", curNodeId);
		getPageCache().put("aiRejectValidationNodeName", nodeName);
		
		this.getView().showForm(showParameter);
	}
	
	/**
	 * 打开敏感字段配置页面
	 */
	private void openSensitiveFieldPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为用户任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		// Opens wf_sensitiveconfigfield for a user task that has an entityNumber, passing the
		// configured billSetting.sensitiveField.
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		if(!(element instanceof UserTask)) {
			return;
		}
		
		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		String entityIdentity = properties != null ? properties.getString("entityNumber") : null;
		if(WfUtils.isEmpty(entityIdentity)) {
			return;
		}
		
		// 3. 构建打开页面参数
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("wf_sensitiveconfigfield");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setShowTitle(true);
		showParameter.setCustomParam("entityNumber", entityIdentity);
		// 获取已配置的敏感字段
		Object sensitieConfigFields = DesignerModelUtil.getProperty(properties,"billSetting.sensitiveField");
		showParameter.setCustomParam("configfields", sensitieConfigFields);
		showParameter.setCloseCallBack(new CloseCallBack(this, "aiSetSensitiveFieldCallBack"));
		
		getPageCache().put("aiSensitiveFieldNodeId", curNodeId);
		getPageCache().put("aiSensitiveFieldNodeName", nodeName);
		
		this.getView().showForm(showParameter);
	}
	
	/**
	 * 打开展示信息配置页面
	 */
	private void openDisplayInfoPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为用户任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		// Opens wf_participantsetting with the node's displayInfo and entity number and source
		// participantConfigure; the node id and name are cached after the form is shown.
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		if(!(element instanceof UserTask)) {
			return;
		}
		
		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		// 获取已配置的展示信息
		Object displayInfo = DesignerModelUtil.getProperty(properties,"displayInfo");
		String entityIdentity = properties.getString("entityNumber");
		
		// 3. 构建打开页面参数
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setCloseCallBack(new CloseCallBack(this, "aiSetDisplayInfoCallBack"));
		showParameter.setFormId("wf_participantsetting");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCustomParam("value", displayInfo);
		showParameter.setCustomParam("entityNumber", entityIdentity);
		showParameter.setCustomParam("source", "participantConfigure");
		this.getView().showForm(showParameter);
		getPageCache().put("aiDisplayInfoNodeId", curNodeId);
		getPageCache().put("aiDisplayInfoNodeName", nodeName);
	}
	
	/**
	 * 打开跳过条件配置页面
	 */
	private void openSkipConditionPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为用户任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		// Passes the current skipCondition as JSON text; DesignerPluginUtil builds the skip-type
		// conditional rule dialog carrying this plugin and the callback id.
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		if(!(element instanceof UserTask)) {
			return;
		}
		
		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		
		// 3. 获取 modelJson
		String modelJson = getGraphModel().getBpmnModelJson();
		
		// 4. 获取已配置的跳过条件（skipCondition 属性）
		JSONObject skipConditionObj = (JSONObject)DesignerModelUtil.getProperty(properties,"skipCondition");
		String skipConditionStr = skipConditionObj!=null?skipConditionObj.toJSONString():null;
		
		// 5. 调用 DesignerPluginUtil.getConditionalRuleParameter 构建 FormShowParameter
		FormShowParameter formShowParameter = DesignerPluginUtil.getConditionalRuleParameter(
				ConditionalRuleType.skip,
				this.getView(),
				this,
				skipConditionStr,
				modelJson,
				curNodeId,
				"skipCondition",
				"aiSetSkipConditionCallBack"
		);
		// 6. 显示页面
		this.getView().showForm(formShowParameter);
		getPageCache().put("aiSkipConditionNodeId", curNodeId);
		getPageCache().put("aiSkipConditionNodeName", nodeName);
	}
	
	/**
	 * 打开自动审批条件配置页面
	 */
	private void openAutoAuditConditionPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为审批任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		// Only audit tasks; the current autoAudit.autoAuditCondition is passed as JSON text to an
		// auto-approval rule dialog.
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		if(!(element instanceof AuditTask)) {
			return;
		}
		
		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		
		// 3. 获取 modelJson
		String modelJson = getGraphModel().getBpmnModelJson();
		
		// 4. 获取已配置的自动审批条件（autoAudit.autoAuditCondition 属性）
		JSONObject autoAuditCondObj = (JSONObject) DesignerModelUtil.getProperty(properties,"autoAudit.autoAuditCondition");
		String autoAuditCondStr = autoAuditCondObj!=null?autoAuditCondObj.toJSONString():null;
		// 5. 调用 DesignerPluginUtil.getConditionalRuleParameter 构建 FormShowParameter
		FormShowParameter formShowParameter = DesignerPluginUtil.getConditionalRuleParameter(
				ConditionalRuleType.autoApproval,
				this.getView(),
				this,
				autoAuditCondStr,
				modelJson,
				curNodeId,
				"autoAudit.autoAuditCondition",
				"aiSetAutoAuditConditionCallBack"
		);
		
		// 6. 显示页面
		this.getView().showForm(formShowParameter);
		getPageCache().put("aiAutoAuditConditionNodeId", curNodeId);
		getPageCache().put("aiAutoAuditConditionNodeName", nodeName);
	}
	
	/**
	 * 打开批量同意条件配置页面
	 */
	private void openBatchApproveConditionPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为审批任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		// Only audit tasks; builds a batch-operation rule dialog from
		// batchApprove.batchApproveCond and sets its caption before showing it.
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		if(!(element instanceof AuditTask)) {
			return;
		}

		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		
		// 3. 获取 modelJson
		String modelJson = getGraphModel().getBpmnModelJson();
		
		// 4. 获取已配置的批量同意条件（batchApprove.batchApproveCond 属性）
		JSONObject batchApproveCondObj = (JSONObject) DesignerModelUtil.getProperty(properties,"batchApprove.batchApproveCond");
		String batchApproveCondStr = batchApproveCondObj!=null?batchApproveCondObj.toJSONString():null;
		
		// 5. 调用 DesignerPluginUtil.getConditionalRuleParameter 构建 FormShowParameter
		FormShowParameter formShowParameter = DesignerPluginUtil.getConditionalRuleParameter(
				ConditionalRuleType.batchOpRule,
				this.getView(),
				this,
				batchApproveCondStr,
				modelJson,
				curNodeId,
				"batchApprove.batchApproveCond",
				"aiSetBatchApproveConditionCallBack"
		);
		
		// 6. 设置标题
		String caption = ResManager.loadKDString("批量同意条件", "WorkflowAudittaskNodeControlPlugin_4", "bos-wf-formplugin");
		formShowParameter.setCaption(caption);
		
		// 7. 显示页面
		this.getView().showForm(formShowParameter);
		getPageCache().put("aiBatchApproveConditionNodeId", curNodeId);
		getPageCache().put("aiBatchApproveConditionNodeName", nodeName);
	}
	
	/**
	 * 打开批量驳回条件配置页面
	 */
	private void openBatchRejectConditionPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为审批任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		// Only audit tasks; same dialog type as batch approve, read from
		// batchReject.batchRejectCond and captioned for batch reject.
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		if(!(element instanceof AuditTask)) {
			return;
		}
		
		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		
		// 3. 获取 modelJson
		String modelJson = getGraphModel().getBpmnModelJson();
		
		// 4. 获取已配置的批量驳回条件（batchReject.batchRejectCond 属性）
		JSONObject batchRejectCondObj = (JSONObject) DesignerModelUtil.getProperty(properties,"batchReject.batchRejectCond");
		String batchRejectCondStr = batchRejectCondObj!=null?batchRejectCondObj.toJSONString():null;
		// 5. 调用 DesignerPluginUtil.getConditionalRuleParameter 构建 FormShowParameter
		FormShowParameter formShowParameter = DesignerPluginUtil.getConditionalRuleParameter(
				ConditionalRuleType.batchOpRule,
				this.getView(),
				this,
				batchRejectCondStr,
				modelJson,
				curNodeId,
				"batchReject.batchRejectCond",
				"aiSetBatchRejectConditionCallBack"
		);
		
		// 6. 设置标题
		String caption = ResManager.loadKDString("批量驳回条件", "WorkflowAudittaskNodeControlPlugin_5", "bos-wf-formplugin");
		formShowParameter.setCaption(caption);
		
		// 7. 显示页面
		this.getView().showForm(formShowParameter);
		getPageCache().put("aiBatchRejectConditionNodeId", curNodeId);
		getPageCache().put("aiBatchRejectConditionNodeName", nodeName);
	}

    /**
     * 处理用户确认设置决策选项事件
     *
     * @param eventData 前端传来的事件数据（包含 nodeId、nodeName、operationType、decisions 或 pendingDecisions 等）
     */
    private void handleConfirmSetDecisionOptions(JSONObject eventData) {
        // Adds decisions to a user task from chat data; only operationType add is handled.
        // Decisions come from decisions when non-empty, otherwise from resolvedDecisions plus
        // pendingDecisions linked to the user's selected nodes. With overwriteDuplicates,
        // same-name options are removed first. The model is applied and the canvas reopened, and
        // the chat gets the added names.
        String nodeId = eventData.getString("nodeId");
        String nodeName = eventData.getString("nodeName");
        String operationType = eventData.getString("operationType");

        if (WfUtils.isEmpty(nodeId)) {
            return;
        }

        // 1. 获取节点对象
        BpmnModel bpmnModel = getGraphModel().getBpmnModel();
        FlowElement element = bpmnModel.getFlowElement(nodeId);
        if (!(element instanceof UserTask)) {
            return;
        }
        UserTask userTask = (UserTask) element;
        List<DecisionOption> existing = userTask.getDecisionOptions();

        // The type check runs after the node lookup; any other operation type ends without
        // changes.
        if (!"add".equals(operationType)) {
            return;
        }

        // 2. 解析决策数据
        JSONArray decisionsArray = eventData.getJSONArray("decisions");
        boolean overwriteDuplicates = eventData.getBooleanValue("overwriteDuplicates");

        JSONArray resolvedDecisions = eventData.getJSONArray("resolvedDecisions");
        JSONArray pendingDecisions = eventData.getJSONArray("pendingDecisions");
        JSONArray selectedItems = eventData.getJSONArray("selectedItems");

        // 收集所有待添加的决策
        List<JSONObject> allDecisions = new ArrayList<>(10);

        if (decisionsArray != null && !decisionsArray.isEmpty()) {
            for (int i = 0; i < decisionsArray.size(); i++) {
                allDecisions.add(decisionsArray.getJSONObject(i));
            }
        } else {
            // 已解析的决策直接加入
            if (resolvedDecisions != null) {
                for (int i = 0; i < resolvedDecisions.size(); i++) {
                    allDecisions.add(resolvedDecisions.getJSONObject(i));
                }
            }

            // 待解析的决策需要与用户选择的节点关联
            if (pendingDecisions != null && selectedItems != null && !selectedItems.isEmpty()) {
                // One pending decision gets every selected node as reject target; several are
                // matched to selections by index, surplus pendings getting none. Example: pendings
                // P1, P2, P3 with selections n1, n2 give P1 → n1, P2 → n2 and P3 without targets.
                if (pendingDecisions.size() == 1) {
                    // 单个待解析决策：将所有选中节点关联到该决策
                    JSONObject pending = pendingDecisions.getJSONObject(0);
                    JSONArray nodeIds = new JSONArray();
                    for (int i = 0; i < selectedItems.size(); i++) {
                        JSONObject selected = selectedItems.getJSONObject(i);
                        String selectedNodeId = selected.getString("itemId");
                        if (WfUtils.isEmpty(selectedNodeId)) {
                            JSONObject data = selected.getJSONObject("data");
                            if (data != null) {
                                selectedNodeId = data.getString("itemId");
                            }
                        }
                        if (WfUtils.isNotEmpty(selectedNodeId)) {
                            nodeIds.add(selectedNodeId);
                        }
                    }
                    if (!nodeIds.isEmpty()) {
                        pending.put("rejectNodeIds", nodeIds);
                        if (WfUtils.isEmpty(pending.getString("decisionScene"))) {
                            pending.put("decisionScene", "rejectToAllAuditNode");
                        }
                    }
                    allDecisions.add(pending);
                } else {
                    // 多个待解析决策：按索引一一对应
                    for (int i = 0; i < pendingDecisions.size(); i++) {
                        JSONObject pending = pendingDecisions.getJSONObject(i);
                        // A selection's node id is its itemId, or data.itemId when the top-level
                        // field is empty; a pending with targets but no scene gets
                        // rejectToAllAuditNode.
                        if (i < selectedItems.size()) {
                            JSONObject selected = selectedItems.getJSONObject(i);
                            String selectedNodeId = selected.getString("itemId");
                            if (WfUtils.isEmpty(selectedNodeId)) {
                                JSONObject data = selected.getJSONObject("data");
                                if (data != null) {
                                    selectedNodeId = data.getString("itemId");
                                }
                            }
                            if (WfUtils.isNotEmpty(selectedNodeId)) {
                                JSONArray nodeIds = new JSONArray();
                                nodeIds.add(selectedNodeId);
                                pending.put("rejectNodeIds", nodeIds);
                                if (WfUtils.isEmpty(pending.getString("decisionScene"))) {
                                    pending.put("decisionScene", "rejectToAllAuditNode");
                                }
                            }
                        }
                        allDecisions.add(pending);
                    }
                }
            }
        }

        if (allDecisions.isEmpty()) {
            return;
        }

        // 3. 同名决策覆盖逻辑
        if (overwriteDuplicates) {
            Set<String> newNames = new HashSet<>();
            for (JSONObject d : allDecisions) {
                String name = d.getString("name");
                if (WfUtils.isNotEmpty(name)) {
                    newNames.add(name);
                }
            }
            // Same-name options are removed only when overwriteDuplicates is true; otherwise
            // duplicates by name are allowed.
            existing.removeIf(opt -> opt.getName() != null && newNames.contains(opt.getName()));
        }

        // 4. 逐条添加决策
        StringBuilder desc = new StringBuilder();
        for (JSONObject d : allDecisions) {
            DecisionOption option = buildDecisionOptionFromJson(d, existing, bpmnModel);

            // 处理默认决策唯一性
            if (option.isDefaultDecision()) {
                // A new default clears every earlier default, including ones added earlier in this
                // loop, so the last default in the input wins.
                for (DecisionOption opt : existing) {
                    opt.setDefaultDecision(false);
                }
            }
            // Appending to existing also makes the new number visible to
            // buildDecisionOptionFromJson for the next item, so numbers stay distinct within one
            // batch.
            existing.add(option);

            if (desc.length() > 0) {
                desc.append("、");
            }
            desc.append(option.getName());
        }

        // 5. 更新画布
        afterModeing(bpmnModel);
        // afterModeing updates the server graph and aiModingUpdateControl redraws the canvas from
        // the same model.
        aiModingUpdateControl(bpmnModel);

        // 6. 回传成功消息
        String message = String.format(ResManager.loadKDString("已成功为%1$s节点添加决策项：%2$s", "WorkflowDesignerIDEPlugin_58", "bos-wf-formplugin",
                        new Object[0]),
                WfUtils.isNotEmpty(nodeName) ? nodeName : nodeId, desc.toString());
        sendChatResponse(message);
    }

    /**
     * 从 JSON 对象构建 DecisionOption 实体
     * <p>
     * JSON 格式示例：
     * {
     * "name": "通过",
     * "auditType": "approve",
     * "defaultDecision": true,
     * "rejectNodeIds": ["node_001", "node_002"]  // 仅退回类型需要
     * }
     */
    private DecisionOption buildDecisionOptionFromJson(JSONObject json, List<DecisionOption> existing,
                                                       BpmnModel bpmnModel) {
        // Maps chat JSON to a DecisionOption with the current time as id. The scene defaults by
        // auditType: approve → approve, reject → rejectToEditNode, terminate → terminate. Reject
        // targets become SelectNodesModel entries named after their element, or after the id when
        // the element is missing.
        DecisionOption option = new DecisionOption();

        // 1. 基本信息
        option.setId(String.valueOf(System.currentTimeMillis()));
        option.setName(json.getString("name"));

        // 2. 审批类型
        String auditType = json.getString("auditType");
        option.setAuditType(auditType);

        // 3. 是否默认决策
        Boolean defaultDecision = json.getBoolean("defaultDecision");
        option.setDefaultDecision(defaultDecision != null && defaultDecision);

        // 4. 决策场景
        String scene = json.getString("decisionScene");
        if (WfUtils.isEmpty(scene)) {
            if ("approve".equals(auditType)) {
                scene = "approve";
            } else if ("reject".equals(auditType)) {
                scene = "rejectToEditNode";
            } else if ("terminate".equals(auditType)) {
                scene = "terminate";
            }
        }
        option.setDecisionScene(scene);

        // 5. 设置编码
        String baseNumber;
        // Number base: Consent for approve, Terminate for terminate, RejectToEdit when the scene
        // is rejectToEditNode, Reject otherwise.
        if ("approve".equals(auditType)) {
            baseNumber = "Consent";
        } else if ("terminate".equals(auditType)) {
            baseNumber = "Terminate";
        } else if ("rejectToEditNode".equals(scene)) {
            baseNumber = "RejectToEdit";
        } else {
            baseNumber = "Reject";
        }
        // 检查编码唯一性
        Set<String> existingNumbers = new HashSet<>();
        if (existing != null) {
            for (DecisionOption opt : existing) {
                if (opt.getNumber() != null) {
                    existingNumbers.add(opt.getNumber());
                }
            }
        }
        String number = baseNumber;
        if (existingNumbers.contains(number)) {
            // A taken base gets the first free suffix from 2 to 99, e.g. Reject and Reject2 taken
            // gives Reject3; when all are taken the base is reused.
            for (int i = 2; i < 100; i++) {
                String candidate = baseNumber + i;
                if (!existingNumbers.contains(candidate)) {
                    number = candidate;
                    break;
                }
            }
        }
        option.setNumber(number);

        // 6. 退回目标节点（仅退回类型）
        if ("reject".equals(auditType)) {
            // Only reject decisions read rejectNodeIds; targets on other types are ignored.
            JSONArray rejectNodeIds = json.getJSONArray("rejectNodeIds");
            if (rejectNodeIds != null && !rejectNodeIds.isEmpty()) {
                List<SelectNodesModel> rejectOptions = new ArrayList<SelectNodesModel>(10);
                for (int i = 0; i < rejectNodeIds.size(); i++) {
                    String rejectNodeId = rejectNodeIds.getString(i);
                    FlowElement rejectElement = bpmnModel.getFlowElement(rejectNodeId);
                    SelectNodesModel snm = new SelectNodesModel();
                    snm.setItemId(rejectNodeId);
                    snm.setName(rejectElement != null ? rejectElement.getName() : rejectNodeId);
                    rejectOptions.add(snm);
                }
                option.setRejectOptions(rejectOptions);
            }
        }

        return option;
    }

    /**
     * 打开参与者配置页面
     *
     * @param nodeId   节点ID
     * @param nodeName 节点名称（用于后续消息展示）
     */
    private void openParticipantPage(String nodeId, String nodeName) {
        // Builds the participant dialog via ParticipantConfigureHelper from the node and model
        // JSON; the circulate, message receiver and auto-coordinate openers use the same builder
        // and differ only in callback id and cache keys.
        String modelJson = getGraphModel().getBpmnModelJson();
        FormShowParameter parameter = ParticipantConfigureHelper.buildParticipantFormParameter(nodeId, modelJson);
        parameter.setCloseCallBack(new CloseCallBack(this, "aiSetParticipantCallBack"));
        getPageCache().put("aiParticipantNodeId", nodeId);
        getPageCache().put("aiParticipantNodeName", nodeName);
        getView().showForm(parameter);
    }

    /**
     * 打开传阅参与者配置页面
     *
     * @param nodeId   节点ID
     * @param nodeName 节点名称（用于后续消息展示）
     */
    private void openCirculatePage(String nodeId, String nodeName) {
        // Same dialog as the participant page, answered under the circulate callback id.
        String modelJson = getGraphModel().getBpmnModelJson();
        FormShowParameter parameter = ParticipantConfigureHelper.buildParticipantFormParameter(nodeId, modelJson);
        parameter.setCloseCallBack(new CloseCallBack(this, "aiSetCirculateParticipantCallBack"));
        getPageCache().put("aiCirculateParticipantNodeId", nodeId);
        getPageCache().put("aiCirculateParticipantNodeName", nodeName);
        getView().showForm(parameter);
    }

    /**
     * 打开消息接收者配置页面
     *
     * @param nodeId            节点ID
     * @param nodeName          节点名称（用于后续消息展示）
     * @param targetScope       消息作用域："inMsg" 为进入消息，否则为离开消息
     * @param targetMessageId   消息ID
     */
    private void openMessageReceiverPage(String nodeId, String nodeName, String targetScope, String targetMessageId) {
        // Besides node id and name, caches targetScope and targetMessageId, which
        // MessageReceiverCallbackHandler needs to locate the message.
        String modelJson = getGraphModel().getBpmnModelJson();
        FormShowParameter parameter = ParticipantConfigureHelper.buildParticipantFormParameter(nodeId, modelJson);
        parameter.setCloseCallBack(new CloseCallBack(this, "aiSetMessageReceiverCallBack"));
        getPageCache().put("aiMessageReceiverNodeId", nodeId);
        getPageCache().put("aiMessageReceiverNodeName", nodeName);
        getPageCache().put("aiMessageReceiverTargetScope", targetScope);
        getPageCache().put("aiMessageReceiverTargetMessageId", targetMessageId);
        getView().showForm(parameter);
    }

    /**
     * 处理用户确认设置消息接收者事件
     * <p>
     * 根据 targetScope 和 targetMessageId 定位目标消息，并覆盖写入其接收人。
     *
     * @param eventData 前端传来的事件数据（包含 nodeId、targetScope、targetMessageId、selectedItems 等）
     */
    private void handleConfirmSetMessageReceiver(JSONObject eventData) {
        // Requires node id, target scope and target message id. Participants are collected in the
        // same four passes as handleConfirmSetParticipant; the target message's current receivers
        // are cleared and the new ones added, so the result replaces them. The reply names the
        // scope: inMsg is the entering-node message, any other scope the leaving-node message.
        String nodeId = eventData.getString("nodeId");
        String nodeName = eventData.getString("nodeName");
        String targetScope = eventData.getString("targetScope");
        String targetMessageId = eventData.getString("targetMessageId");

        if (WfUtils.isEmpty(nodeId) || WfUtils.isEmpty(targetScope) || WfUtils.isEmpty(targetMessageId)) {
            return;
        }

        // 1. 提取组织数据（用于角色类型的业务组织字段）
        JSONObject orgData = eventData.getJSONObject("orgData");
        if (orgData == null) {
            orgData = eventData.getJSONObject("resolvedOrgData");
        }

        // 2. 收集所有待写入的参与者数据
        List<Map<String, Object>> allParticipantData = new ArrayList<Map<String, Object>>(10);

        // 2.1 已解析的项
        JSONArray resolvedItems = eventData.getJSONArray("resolvedItems");
        if (resolvedItems != null) {
            for (int i = 0; i < resolvedItems.size(); i++) {
                JSONObject item = resolvedItems.getJSONObject(i);
                Map<String, Object> pData = buildParticipantDataFromItem(item);
                if (pData != null) {
                    pData.put("_name", item.getString("name"));
                    // 角色类型注入业务组织字段
                    if ("role".equals(item.getString("type")) && orgData != null) {
                        JSONObject businessOrgFieldObj = new JSONObject(true);
                        businessOrgFieldObj.put("entityNumber", "bos_org");
                        businessOrgFieldObj.put("parseInfo", orgData.getString("parseInfo"));
                        businessOrgFieldObj.put("selectType", orgData.getString("selectType"));
                        businessOrgFieldObj.put("showName", orgData.getString("showName"));
                        pData.put("businessOrgField", businessOrgFieldObj.toJSONString());
                    }
                    allParticipantData.add(pData);
                }
            }
        }

        // 2.2 提取 selectedItems 中各类型的 followUpSelection（用户在 UI 中实际选择的对象）
        JSONArray selectedItems = eventData.getJSONArray("selectedItems");
        JSONArray pendingFollowUpItems = eventData.getJSONArray("pendingFollowUpItems");
        Map<String, JSONObject> followUpSelections = extractFollowUpSelections(selectedItems);

        // 2.3 处理 pendingFollowUpItems（已标记 followUpType 的项），
        //     使用 followUpSelections 中用户的实际选择来处理
        ParticipantTypeStrategyRegistry registry = ParticipantTypeStrategyRegistry.getInstance();
        if (pendingFollowUpItems != null) {
            for (int i = 0; i < pendingFollowUpItems.size(); i++) {
                JSONObject pendingItem = pendingFollowUpItems.getJSONObject(i);
                String followUpType = pendingItem.getString("followUpType");
                if (WfUtils.isEmpty(followUpType)) {
                    continue;
                }
                // 没有用户选择的项跳过
                JSONObject followUpSelection = followUpSelections.get(followUpType);
                if (followUpSelection != null) {
                    ParticipantTypeStrategy strategy = registry.getStrategyByFollowUpType(followUpType);
                    if (strategy != null) {
                        Map<String, Object> pData = strategy.buildParticipantDataFromFollowUp(pendingItem, followUpSelection);
                        if (pData != null) {
                            pData.put("_name", pendingItem.getString("name"));
                            allParticipantData.add(pData);
                        }
                    }
                }
            }
        }

        // 2.4 处理 selectedItems 中标记了 followUpType 的项，并将其从 selectedItems 中移除
        if (selectedItems != null) {
            List<JSONObject> itemsWithFollowUp = new ArrayList<JSONObject>(10);
            for (int i = selectedItems.size() - 1; i >= 0; i--) {
                JSONObject item = selectedItems.getJSONObject(i);
                if (WfUtils.isNotEmpty(item.getString("followUpType"))) {
                    itemsWithFollowUp.add(item);
                    selectedItems.remove(i);
                }
            }
            for (JSONObject item : itemsWithFollowUp) {
                String followUpType = item.getString("followUpType");
                ParticipantTypeStrategy strategy = registry.getStrategyByFollowUpType(followUpType);
                if (strategy == null) {
                    continue;
                }
                // 优先使用 followUpSelections 中用户的实际选择，否则使用项本身
                JSONObject followUpSelection = followUpSelections.get(followUpType);
                if (followUpSelection == null) {
                    followUpSelection = item;
                }
                Map<String, Object> pData = strategy.buildParticipantDataFromFollowUp(item, followUpSelection);
                if (pData != null) {
                    pData.put("_name", item.getString("name"));
                    allParticipantData.add(pData);
                }
            }
        }

        // 2.5 处理剩余的无 followUpType 的 selectedItems 项（构建节点参与者数据）
        if (selectedItems != null) {
            for (int i = 0; i < selectedItems.size(); i++) {
                JSONObject item = selectedItems.getJSONObject(i);
                Map<String, Object> pData = buildParticipantDataFromItem(item);
                if (pData != null) {
                    pData.put("_name", item.getString("name"));
                    // 角色类型注入业务组织字段
                    if ("role".equals(item.getString("type")) && orgData != null) {
                        JSONObject businessOrgFieldObj = new JSONObject(true);
                        businessOrgFieldObj.put("entityNumber", "bos_org");
                        businessOrgFieldObj.put("parseInfo", orgData.getString("parseInfo"));
                        businessOrgFieldObj.put("selectType", orgData.getString("selectType"));
                        businessOrgFieldObj.put("showName", orgData.getString("showName"));
                        pData.put("businessOrgField", businessOrgFieldObj.toJSONString());
                    }
                    allParticipantData.add(pData);
                }
            }
        }

        // Nothing collected means the current receivers stay untouched, since clearing happens
        // only after this check.
        if (allParticipantData.isEmpty()) {
            return;
        }

        String modelJson = getGraphModel().getBpmnModelJson();
        // 3.1 清空目标消息的现有参与者并重新写入（覆盖模式）
        modelJson = ParticipantConfigureHelper.clearMessageReceiverParticipantsInModelJson(
                modelJson, nodeId, targetScope, targetMessageId);

        // 3.2 写入新参与者
        StringBuilder nameDesc = new StringBuilder();
        for (Map<String, Object> participantData : allParticipantData) {
            participantData.put("id", System.currentTimeMillis());
            modelJson = ParticipantConfigureHelper.saveMessageReceiverParticipantToModelJson(
                    modelJson, nodeId, targetScope, targetMessageId, participantData,
                    "operation_add", -1);
            if (nameDesc.length() > 0) {
                nameDesc.append("、");
            }
            String displayName = String.valueOf(participantData.getOrDefault("_name",
                    participantData.getOrDefault("value", "")));
            String type = String.valueOf(participantData.getOrDefault("type", ""));
            nameDesc.append(displayName).append("(").append(getParticipantTypeLabel(type)).append(")");
        }

        // 4. 更新画布
        initGraphModel(modelJson);
        cacheModelJson(modelJson);
        setDataChanged();

        // 5. 回传成功消息
        String scopeLabel = "inMsg".equals(targetScope)
                ? ResManager.loadKDString("进入节点消息", "WorkflowDesignerIDEPlugin_62", "bos-wf-formplugin",
                        new Object[0])
                : ResManager.loadKDString("离开节点消息", "WorkflowDesignerIDEPlugin_63", "bos-wf-formplugin",
                        new Object[0]);
        String message = String.format(
                ResManager.loadKDString("已成功设置%1$s节点的%2$s接收人为：%3$s", "WorkflowDesignerIDEPlugin_60",
                        "bos-wf-formplugin", new Object[0]),
                WfUtils.isNotEmpty(nodeName) ? nodeName : nodeId, scopeLabel, nameDesc.toString());
        sendChatResponse(message);
    }

    /**
     * 打开自动协调参与者配置页面
     *
     * @param nodeId   节点ID
     * @param nodeName 节点名称（用于后续消息展示）
     */
    private void openAutoCoordinatePage(String nodeId, String nodeName) {
        // Same dialog as the participant page, answered under the auto-coordinate callback id.
        String modelJson = getGraphModel().getBpmnModelJson();
        FormShowParameter parameter = ParticipantConfigureHelper.buildParticipantFormParameter(nodeId, modelJson);
        parameter.setCloseCallBack(new CloseCallBack(this, "aiSetAutoCoordinateParticipantCallBack"));
        getPageCache().put("aiAutoCoordinateParticipantNodeId", nodeId);
        getPageCache().put("aiAutoCoordinateParticipantNodeName", nodeName);
        getView().showForm(parameter);
    }

	/**
	 * 获取控件类型
	 */
	@Override
	protected String getType() {
		return "designer";
	}


	private String getPermissionAppId() {
		// Resolved from the view by ProcessInstancePluginUtil; save, publish and the simulation
		// test use it.
		return ProcessInstancePluginUtil.getPermissionAppId(getView());
	}

	/**
	 * 显示执行监听器配置页面
	 */
	private void openExecutionListenerPage(String nodeId, String nodeName, String event) {
		// Only start and end are accepted as the listener event. Opens wf_taskplugin for a user
		// task with type set to that event, and caches node id, name and event for
		// ExecutionListenerCallbackHandler.
		if (!"start".equals(event) && !"end".equals(event)) {
			return;
		}
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		FlowElement element = bpmnModel.getFlowElement(nodeId);
		if (!(element instanceof UserTask)) {
			return;
		}
		UserTask userTask = (UserTask) element;

		com.alibaba.fastjson.JSONObject properties = (com.alibaba.fastjson.JSONObject) JSON.toJSON(getGraphModel().getCellProperties(nodeId));
		if (properties == null) {
			return;
		}

		String entityId = (String) DesignerModelUtil.getProperty(properties, "entityId");
		String stencilType = userTask.getType();
		String modelType = "AbstractWorkflowModel";

		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("wf_taskplugin");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setShowTitle(true);
		parameter.setCustomParam("rowIndex", null);
		parameter.setCustomParam("value", null);
		parameter.setCustomParam("optionalActions", ProcTemplatePluginUtil.getOptionalOperationNumbers(properties));
		parameter.setCustomParam("stencil_type", stencilType);
		parameter.setCustomParam("model_type", modelType);
		parameter.setCustomParam("entityId", entityId);
		parameter.setCustomParam("type", event); // start或end
		parameter.setCloseCallBack(new CloseCallBack(this, "aiSetExecutionListenerCallBack"));

		// 保存当前处理的节点信息
		getPageCache().put("aiExecutionListenerNodeId", nodeId);
		getPageCache().put("aiExecutionListenerNodeName", nodeName);
		getPageCache().put("aiExecutionListenerEvent", event);

		getView().showForm(parameter);
	}

	/**
	 * 显示任务监听器配置页面
	 */
	private void openTaskListenerPage(String nodeId, String nodeName) {
		// Opens wf_taskplugin for a user task with type run and the node's decisions or operations
		// from DesignerModelUtil, caching node id and name for TaskListenerCallbackHandler.
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		FlowElement element = bpmnModel.getFlowElement(nodeId);
		if (!(element instanceof UserTask)) {
			return;
		}
		UserTask userTask = (UserTask) element;

		com.alibaba.fastjson.JSONObject properties = (com.alibaba.fastjson.JSONObject) JSON.toJSON(getGraphModel().getCellProperties(nodeId));
		if (properties == null) {
			return;
		}

		String entityId = (String) DesignerModelUtil.getProperty(properties, "entityId");
		String stencilType = userTask.getType();
		String modelType = "AbstractWorkflowModel";

		// 获取决策点或操作列表
		Object deciOperValue = DesignerModelUtil.getOperationOrDecision(stencilType, properties);

		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("wf_taskplugin");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setShowTitle(true);
		parameter.setCustomParam("rowIndex", null);
		parameter.setCustomParam("value", null);
		parameter.setCustomParam("optionalActions", ProcTemplatePluginUtil.getOptionalOperationNumbers(properties));
		parameter.setCustomParam("stencil_type", stencilType);
		parameter.setCustomParam("model_type", modelType);
		parameter.setCustomParam("entityId", entityId);
		parameter.setCustomParam("type", "run"); // 任务监听器使用run类型
		parameter.setCustomParam("decition_operation_value", deciOperValue);

		parameter.setCloseCallBack(new CloseCallBack(this, "aiSetTaskListenerCallBack"));

		// 保存当前处理的节点信息
		getPageCache().put("aiTaskListenerNodeId", nodeId);
		getPageCache().put("aiTaskListenerNodeName", nodeName);

		getView().showForm(parameter);
	}

	/**
	 * 显示流程记录格式化公式配置页面
	 */
	private void openFlowRecordFormatterPage(String nodeId, String nodeName) {
		// Opens the external interface picker for a user task's flowRecordFormatter: class and
		// script types when the node has an entity id, class only otherwise. hideParameterConfig
		// is set on this designer's own show parameter before opening.
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		FlowElement element = bpmnModel.getFlowElement(nodeId);
		if (!(element instanceof UserTask)) {
			return;
		}

		com.alibaba.fastjson.JSONObject properties = (com.alibaba.fastjson.JSONObject) JSON.toJSON(getGraphModel().getCellProperties(nodeId));
		if (properties == null) {
			return;
		}

		String entityId = properties.getString("entityId");
		String types;
		if (WfUtils.isNotEmpty(entityId)) {
			types = ExternalInterfaceUtil.getTypes(new String[]{"class", "script"});
		} else {
			types = ExternalInterfaceUtil.getTypes(new String[]{"class"});
		}

		String value = (String) DesignerModelUtil.getProperty(properties, "flowRecordFormatter");

		IFormView view = this.getView();
		view.getFormShowParameter().setCustomParam("hideParameterConfig", Boolean.TRUE);
		DesignerPluginUtil.openExternalInterface(view, this, types, entityId, value, false,
				"aiSetFlowRecordFormatterCallBack", "formatFlowRecord");

		// 保存当前处理的节点信息
		getPageCache().put("aiFlowRecordFormatterNodeId", nodeId);
		getPageCache().put("aiFlowRecordFormatterNodeName", nodeName);
	}

	/**
	 * 显示审核点配置页面
	 */
	private void openAuditPointPage(String nodeId, String nodeName) {
		// Opens wf_auditpoint for an audit task with the model JSON, the node id and the entity
		// number, which may be null.
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		FlowElement element = bpmnModel.getFlowElement(nodeId);
		if (!(element instanceof AuditTask)) {
			return;
		}

		String modelJson = getGraphModel().getBpmnModelJson();

		com.alibaba.fastjson.JSONObject properties = (com.alibaba.fastjson.JSONObject) JSON.toJSON(getGraphModel().getCellProperties(nodeId));
		String entityNumber = properties != null ? properties.getString("entityNumber") : null;

		Map<String, Object> params = new HashMap<>();
		params.put("modelJson", modelJson);
		params.put("itemId", nodeId);
		params.put("entityNumber", entityNumber);

		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("wf_auditpoint");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setShowTitle(true);
		parameter.setCustomParams(params);
		parameter.setCloseCallBack(new CloseCallBack(this, "aiSetAuditPointCallBack"));

		// 保存当前处理的节点信息
		getPageCache().put("aiAuditPointNodeId", nodeId);
		getPageCache().put("aiAuditPointNodeName", nodeName);

		getView().showForm(parameter);
	}

	/**
	 * 处理设置协办参与人
	 * 从事件数据中提取参与人信息，保存到模型后向chat端发送确认消息
	 * 
	 * @param eventData 事件数据
	 */
	private void handleConfirmSetAutoCoordinate(com.alibaba.fastjson.JSONObject eventData) {
		// Same four-pass collection as handleConfirmSetParticipant; the node's auto-coordinate
		// participants are cleared first, then the new ones are added and listed in the reply.
		String nodeId = eventData.getString("nodeId");
		String nodeName = eventData.getString("nodeName");

		if (WfUtils.isEmpty(nodeId)) {
			return;
		}

		// 获取选组后的组织数据（用于role类型）
		com.alibaba.fastjson.JSONObject orgData = eventData.getJSONObject("orgData");
		// Selected org data wins over resolved org data for role participants.
		if (orgData == null) {
			// 未提供时使用 resolvedOrgData
			orgData = eventData.getJSONObject("resolvedOrgData");
		}

		List<Map<String, Object>> allParticipantData = new ArrayList<>(10);

		// ===== 处理 resolvedItems =====
		JSONArray resolvedItems = eventData.getJSONArray("resolvedItems");
		if (resolvedItems != null) {
			for (int i = 0; i < resolvedItems.size(); i++) {
				com.alibaba.fastjson.JSONObject item = resolvedItems.getJSONObject(i);
				Map<String, Object> pData = buildParticipantDataFromItem(item);
				if (pData != null) {
					// 标记名称供消息展示
					pData.put("_name", item.getString("name"));

					// 如果是role类型且有orgData，补充businessOrgField
					if ("role".equals(item.getString("type")) && orgData != null) {
						com.alibaba.fastjson.JSONObject businessOrgFieldObj = new com.alibaba.fastjson.JSONObject(true);
						businessOrgFieldObj.put("entityNumber", "bos_org");
						businessOrgFieldObj.put("parseInfo", orgData.getString("parseInfo"));
						businessOrgFieldObj.put("selectType", orgData.getString("selectType"));
						businessOrgFieldObj.put("showName", orgData.getString("showName"));
						pData.put("businessOrgField", businessOrgFieldObj.toJSONString());
					}

					allParticipantData.add(pData);
				}
			}
		}

		// ===== 处理 selectedItems =====
		// 先提取选组选择结果，用于补充 pendingFollowUpItems
		JSONArray selectedItems = eventData.getJSONArray("selectedItems");
		JSONArray pendingFollowUpItems = eventData.getJSONArray("pendingFollowUpItems");
		Map<String, com.alibaba.fastjson.JSONObject> followUpSelections = extractFollowUpSelections(selectedItems);

		// 先通过 pendingFollowUpItems + followUpSelections 生成参与人数据
		ParticipantTypeStrategyRegistry registry = ParticipantTypeStrategyRegistry.getInstance();
		if (pendingFollowUpItems != null) {
			for (int i = 0; i < pendingFollowUpItems.size(); i++) {
				com.alibaba.fastjson.JSONObject pendingItem = pendingFollowUpItems.getJSONObject(i);
				String followUpType = pendingItem.getString("followUpType");
				if (WfUtils.isEmpty(followUpType)) {
					continue;
				}
				com.alibaba.fastjson.JSONObject followUpSelection = followUpSelections.get(followUpType);
				if (followUpSelection == null) {
					continue; // 选组未返回结果，跳过
				}
				ParticipantTypeStrategy strategy = registry.getStrategyByFollowUpType(followUpType);
				if (strategy != null) {
					Map<String, Object> pData = strategy.buildParticipantDataFromFollowUp(pendingItem, followUpSelection);
					if (pData != null) {
						pData.put("_name", pendingItem.getString("name"));
						allParticipantData.add(pData);
					}
				}
			}
		}

		// 再处理 selectedItems 中带 followUpType 的项，并从 selectedItems 中移除
		if (selectedItems != null) {
			List<com.alibaba.fastjson.JSONObject> itemsWithFollowUp = new ArrayList<>(10);
			for (int i = selectedItems.size() - 1; i >= 0; i--) {
				com.alibaba.fastjson.JSONObject item = selectedItems.getJSONObject(i);
				if (WfUtils.isNotEmpty(item.getString("followUpType"))) {
					itemsWithFollowUp.add(item);
					selectedItems.remove(i);
				}
			}

			for (com.alibaba.fastjson.JSONObject item : itemsWithFollowUp) {
				String followUpType = item.getString("followUpType");
				ParticipantTypeStrategy strategy = registry.getStrategyByFollowUpType(followUpType);
				if (strategy == null) {
					continue;
				}
				com.alibaba.fastjson.JSONObject followUpSelection = followUpSelections.get(followUpType);
				if (followUpSelection == null) {
					followUpSelection = item; // 选组未返回结果，使用原始数据
				}
				Map<String, Object> pData = strategy.buildParticipantDataFromFollowUp(item, followUpSelection);
				if (pData != null) {
					pData.put("_name", item.getString("name"));
					allParticipantData.add(pData);
				}
			}
		}

		if (selectedItems != null) {
			for (int i = 0; i < selectedItems.size(); i++) {
				com.alibaba.fastjson.JSONObject item = selectedItems.getJSONObject(i);
				Map<String, Object> pData = buildParticipantDataFromItem(item);
				if (pData != null) {
					pData.put("_name", item.getString("name"));
					if ("role".equals(item.getString("type")) && orgData != null) {
						com.alibaba.fastjson.JSONObject businessOrgFieldObj = new com.alibaba.fastjson.JSONObject(true);
						businessOrgFieldObj.put("entityNumber", "bos_org");
						businessOrgFieldObj.put("parseInfo", orgData.getString("parseInfo"));
						businessOrgFieldObj.put("selectType", orgData.getString("selectType"));
						businessOrgFieldObj.put("showName", orgData.getString("showName"));
						pData.put("businessOrgField", businessOrgFieldObj.toJSONString());
					}
					allParticipantData.add(pData);
				}
			}
		}

		if (allParticipantData.isEmpty()) {
			return;
		}

		// ===== 保存到模型 =====
		String modelJson = getGraphModel().getBpmnModelJson();

		// 先清除该节点已有的所有协办参与人
		modelJson = ParticipantConfigureHelper.clearAutoCoordinateParticipantsInModelJson(modelJson, nodeId);

		// 逐个保存参与人，生成结构化描述
		StringBuilder nameDesc = new StringBuilder();
		// Each participant is written with a time-based id and the JSON fed into the next save.
		for (Map<String, Object> participantData : allParticipantData) {
			participantData.put("id", System.currentTimeMillis());
			modelJson = ParticipantConfigureHelper.saveAutoCoordinateParticipantToModelJson(
					modelJson, nodeId, participantData, "operation_add", -1);

			// 从 participantData 中获取描述
			if (nameDesc.length() > 0) {
				nameDesc.append("、");
			}
			String displayName = String.valueOf(participantData.getOrDefault("_name",
					participantData.getOrDefault("value", "")));
			String type = String.valueOf(participantData.getOrDefault("type", ""));
			nameDesc.append(displayName).append("(").append(getParticipantTypeLabel(type)).append(")");
		}

		// Rebuilds, caches and marks changed without reopening the canvas.
		initGraphModel(modelJson);
		cacheModelJson(modelJson);
		setDataChanged();

		// 发送确认消息
		String message = String.format(ResManager.loadKDString("已成功设置%1$s节点的协办参与人为：%2$s",
				"WorkflowDesignerIDEPlugin_61", "bos-wf-formplugin", new Object[0]),
				WfUtils.isNotEmpty(nodeName) ? nodeName : nodeId, nameDesc.toString());
		sendChatResponse(message);
	}



	/**
	 * 打开组织过滤维度选择窗口
	 */
	private void openOrgFilterDimensions(com.alibaba.fastjson.JSONObject eventData) {
		// Opens the org filter dimension window for the process's entry bill with dimension
		// bos_org, caching node and role details for the callback.
		String nodeId = eventData.getString("nodeId");
		String nodeName = eventData.getString("nodeName");
		String roleId = eventData.getString("roleId");
		String roleNumber = eventData.getString("roleNumber");
		String roleName = eventData.getString("roleName");
		String entraBill = getGraphModel().getBpmnModel().getMainProcess().getEntraBill();
		String modelJson = getGraphModel().getBpmnModelJson();

		FilterDimemsionParam params = new FilterDimemsionParam();
		params.setFilterDimension("bos_org");
		params.setEntityNumber(entraBill);
		params.setModelJson(modelJson);
		params.setControlName(ResManager.loadKDString("参照组织", "WorkflowDesignerIDEPlugin_66",
				"bos-wf-formplugin", new Object[0]));

		// 缓存节点信息和角色信息
		getPageCache().put("aiOrgFilter_nodeId", nodeId);
		getPageCache().put("aiOrgFilter_nodeName", nodeName);
		getPageCache().put("aiOrgFilter_roleId", roleId);
		getPageCache().put("aiOrgFilter_roleNumber", roleNumber);
		getPageCache().put("aiOrgFilter_roleName", roleName);

		WfCustomReportRelationUtil.openWindow(this, params, "aiOrgFilterCallBack");
	}

	/**
	 * 处理组织过滤回调
	 */
	private void handleAiOrgFilterCallBack(ClosedCallBackEvent evt) {
		// The window returns SelectInfo as JSON text; its select type, parse info and show name go
		// to the chat as orgFilterResult for the node. These are the same three fields the confirm
		// handlers read from orgData. The cached node and role keys are then removed.
		Object returnData = evt.getReturnData();
		// Non-string or empty return data, such as a cancelled window, ends without changes.
		if (!WfUtils.isNotEmptyString(returnData)) {
			return;
		}

		FilterDimemsionParam.SelectInfo selectInfo =
				SerializationUtils.fromJsonString(returnData.toString(),
						FilterDimemsionParam.SelectInfo.class);
		if (selectInfo == null) {
			return;
		}

		// 获取缓存的节点信息
		String nodeId = getPageCache().get("aiOrgFilter_nodeId");
		if (WfUtils.isEmpty(nodeId)) {
			return;
		}

		// 构建组织数据
		Map<String, Object> orgData = new HashMap<>();
		orgData.put("selectType", selectInfo.getSelectType());
		orgData.put("parseInfo", selectInfo.getParseInfo());
		orgData.put("showName", selectInfo.getShowName());

		// 通过 wfdesign_chat 控件将组织数据传递给前端
		CustomControl chatControl = getView().getControl("wfdesign_chat");
		if (chatControl != null) {
			Map<String, Object> responseData = new HashMap<>();
			responseData.put("type", "orgFilterResult");
			responseData.put("orgData", orgData);
			responseData.put("nodeId", nodeId);
			chatControl.setData(responseData);
		}

		// 清除临时数据
		getPageCache().remove("aiOrgFilter_nodeId");
		getPageCache().remove("aiOrgFilter_nodeName");
		getPageCache().remove("aiOrgFilter_roleId");
		getPageCache().remove("aiOrgFilter_roleNumber");
		getPageCache().remove("aiOrgFilter_roleName");
	}

	/**
	 * AI建模保存，不显示提示，保存失败或异常时返回false
	 */
	public boolean aiSave() {
		// Silent save for AI flows: true only when save returned a model, and false also when
		// anything throws.
		try {
			DesignerEntity result = save(false);
			return result != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * AI建模完成后刷新模型，并缓存修改前的模型
	 */
	public void afterModeing(BpmnModel bpmnModel) {
		// Converts the BpmnModel to JSON, keeps the previous model_json cache value as
		// model_json_last (one step back), then applies and caches the new JSON and marks the page
		// changed. The canvas is not reopened; callers add aiModingUpdateControl where needed.
		String modifiedModelJson = GraphCodecUtils.convertBpmnModelToJSON(bpmnModel);
		String oldModelJson = getPageCache().get("model_json");
		// A blank previous value does not overwrite an earlier model_json_last.
		if (StringUtils.isNotBlank(oldModelJson)) {
			getPageCache().put("model_json_last", oldModelJson);
		}
		initGraphModel(modifiedModelJson);
		cacheModelJson(modifiedModelJson);
		setDataChanged();
	}

	/**
	 * 使用AI建模结果重新打开设计器控件
	 */
	public void aiModingUpdateControl(BpmnModel bpmnModel) {
		// Reopens the designer control with graph XML converted from the model, the same way auto
		// layout does.
		String graphXml = GraphCodecUtils.convertBpmnModelToXML(bpmnModel);
		Map<String, Object> openData = new HashMap<>();
		openData.put("graph_xml", graphXml);
		getDesigner().open(modelType, openData);
	}

	@Override
	public void handleCustomEvent(String type, Map<String, Object> param) {
		// downloadFlowChart from the designer runs the same permission-checked export as the
		// toolbar item.
		if ("downloadFlowChart".equals(type)) {
			exportImage();
		}
	}

	/**
	 * 页面释放时清除AI会话
	 */
	@Override
	public void pageRelease(EventObject e) {
		// The agent session is keyed by the page id, the same id customEvent uses as session id.
		super.pageRelease(e);
		BpmnAgent agent = BpmnAgent.getInstance();
		agent.clearSession(getView().getPageId());
	}

	/**
	 * 发送AI模式执行结果通知
	 * @param success 是否成功
	 * @param message 执行结果消息
	 * @param addedNodeIds AI模式新增的节点ID列表
	 * @param removedNodeIds AI模式删除的节点ID列表
	 */
	private void notifyAIModelingResult(boolean success, String message, List<String> addedNodeIds, List<String> removedNodeIds) {
		// Sends aiModelingResult to the designer control with success and message, plus added and
		// removed node ids when given.
		Map<String, Object> resultData = new HashMap<>();
		resultData.put("success", success);
		resultData.put("message", message);
		if (addedNodeIds != null) {
			resultData.put("addedNodeIds", addedNodeIds);
		}
		if (removedNodeIds != null) {
			resultData.put("removedNodeIds", removedNodeIds);
		}

		// 发送AI回复结果通知事件到前端
		getDesigner().notify("aiModelingResult", resultData, getView());
	}

	/**
	 * 默认隐藏节点配置菜单
	 */
	@Override
	public void hideNodeMenu(Map<String, Object> params) {
		// Hides the menu panel and both toggle icons, leaving no way to expand it from this state.
		getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap1", "hiddenvector", "showvector"});
	}

	/**
	 * 模型校验
	 */
	@Override
	public void validate(Map<String, Object> params) {
		// Validates the live BpmnModel and passes the errors with flag S (none) or F (some) to the
		// control's validate method; with hideMenu "true" and errors, switches to the validation
		// view. Exceptions are logged only.
		try {
			BpmnModel bpmnModel = this.getGraphModel().getBpmnModel();
			List<ValidationError> validationErrorList = this.getRepositoryService().validateProcesses(bpmnModel, null);
			if (validationErrorList == null) {
				validationErrorList = Collections.emptyList();
			}
			String validateFlag = validationErrorList.isEmpty() ? "S" : "F";

			IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
			proxy.invokeControlMethod(this.getDesigner().getKey(), "validate", new Object[]{validationErrorList, validateFlag});
			if (params != null && "true".equals(params.get("hideMenu")) && validationErrorList != null && !validationErrorList.isEmpty()) {
				//只显示校验信息
				getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap1", "hiddenvector"});
				getView().setVisible(Boolean.TRUE, new String[]{"showvector"});
			}

		} catch (Exception e) {
			logger.error("模型校验异常:", e);
		}
	}

	/**
	 * 关闭视图之前通知设计器并清理缓存
	 */
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		// Tells the designer control the page id is closing before the superclass handles the
		// event, then removes lasttime so a reopened page starts without throttling.
		Map<String, Object> param = new HashMap<>();
		param.put("pageId", this.getView().getPageId());
		this.getDesigner().notify("close", param, this.getView());
		super.beforeClosed(e);
		this.getPageCache().remove("lasttime");
	}

    /**
     * 节点执行监听回调处理器
     * <p>监听器存储在executionListeners字段中</p>
     */
    private class ExecutionListenerCallbackHandler implements AiCallbackHandler {

        /** 成功处理时的节点名称 */
        private String resolvedNodeName;

        @Override
        public String getActionId() {
            return "aiSetExecutionListenerCallBack";
        }

        @Override
        public String getSuccessMessage() {
            if (WfUtils.isNotEmpty(resolvedNodeName)) {
                return String.format(
                        ResManager.loadKDString("已成功设置%1$s节点的节点执行插件", "WorkflowDesignerIDEPlugin_67",
                                "bos-wf-formplugin"), resolvedNodeName);
            }
            return ResManager.loadKDString("已成功设置节点执行插件", "WorkflowDesignerIDEPlugin_74", "bos-wf-formplugin");
        }

        /**
         * The dialog returns {extItf, operation}; an empty extItf stops. A new listener with a
         * time-based id, the cached event, the implementation and its type from
         * ExternalInterfaceUtil, operation defaulting to normal and userDefinied false is appended
         * to a copy of executionListeners, and the copy is written back.
         */
        @Override
        public void handle(ClosedCallBackEvent closedCallBackEvent) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (!(returnData instanceof Map)) {
                cleanupPageCache("aiExecutionListenerNodeId", "aiExecutionListenerNodeName",
                        "aiExecutionListenerEvent");
                return;
            }

            Map<String, String> data = (Map<String, String>) returnData;
            String extItf = data.get("extItf");
            String operation = data.get("operation");

            if (WfUtils.isEmpty(extItf)) {
                cleanupPageCache("aiExecutionListenerNodeId", "aiExecutionListenerNodeName",
                        "aiExecutionListenerEvent");
                return;
            }

            String nodeId = getPageCache().get("aiExecutionListenerNodeId");
            String event = getPageCache().get("aiExecutionListenerEvent");
            if (WfUtils.isEmpty(nodeId)) {
                cleanupPageCache("aiExecutionListenerNodeId", "aiExecutionListenerNodeName",
                        "aiExecutionListenerEvent");
                return;
            }

            // 获取节点名称并缓存（用于成功消息）
            resolvedNodeName = getPageCache().get("aiExecutionListenerNodeName");

            // 使用原子化更新方式添加到executionListeners
            Map<String, Object> newListener = new LinkedHashMap<>(8);
            newListener.put("id", String.valueOf(System.currentTimeMillis()));
            newListener.put("event", event);
            newListener.put("implementation", extItf);
            newListener.put("implementationType", ExternalInterfaceUtil.getExtItfType(extItf));
            newListener.put("operation", operation != null ? operation : "normal");
            newListener.put("userDefinied", false);

            executeGraphModelUpdate(nodeId, "aiExecutionListenerNodeId",
                    "aiExecutionListenerNodeName", graphModel -> {
                        // 获取cell和stencilType
                        GraphCell cell = graphModel.getGraphCell(nodeId);
                        String stencilType = cell.getStencil().getId();

                        // 获取现有的executionListeners列表，如果不存在则创建新列表
                        Object existingObj = graphModel.getProperty(nodeId, stencilType, "executionListeners");
                        List<Object> executionListeners;
                        if (existingObj instanceof List) {
                            // Copying leaves the list object held by the old property unchanged
                            // until setProperty replaces it.
                            executionListeners = new ArrayList<>((List<Object>) existingObj);
                        } else {
                            executionListeners = new ArrayList<>(10);
                        }

                        executionListeners.add(newListener);
                        graphModel.setProperty(nodeId, stencilType, "executionListeners", executionListeners);
                    });

            cleanupPageCache("aiExecutionListenerNodeId", "aiExecutionListenerNodeName",
                    "aiExecutionListenerEvent");
        }
    }

    /**
     * 节点任务监听回调处理器
     */
    private class TaskListenerCallbackHandler implements AiCallbackHandler {

        /** 成功处理时的节点名称 */
        private String resolvedNodeName;

        @Override
        public String getActionId() {
            return "aiSetTaskListenerCallBack";
        }

        @Override
        public String getSuccessMessage() {
            if (WfUtils.isNotEmpty(resolvedNodeName)) {
                return String.format(
                        ResManager.loadKDString("已成功设置%1$s节点的任务处理插件", "WorkflowDesignerIDEPlugin_68",
                                "bos-wf-formplugin"), resolvedNodeName);
            }
            return ResManager.loadKDString("已成功设置任务处理插件", "WorkflowDesignerIDEPlugin_75", "bos-wf-formplugin");
        }

        /**
         * Same flow as the execution listener handler, writing to taskListeners with an event
         * derived from the operation.
         */
        @Override
        public void handle(ClosedCallBackEvent closedCallBackEvent) {

            Object returnData = closedCallBackEvent.getReturnData();
            if (!(returnData instanceof Map)) {
                cleanupPageCache("aiTaskListenerNodeId", "aiTaskListenerNodeName");
                return;
            }

            Map<String, String> data = (Map<String, String>) returnData;
            String extItf = data.get("extItf");
            String operation = data.get("operation");

            if (WfUtils.isEmpty(extItf)) {
                cleanupPageCache("aiTaskListenerNodeId", "aiTaskListenerNodeName");
                return;
            }

            String nodeId = getPageCache().get("aiTaskListenerNodeId");
            if (WfUtils.isEmpty(nodeId)) {
                cleanupPageCache("aiTaskListenerNodeId", "aiTaskListenerNodeName");
                return;
            }

            // 获取节点名称并缓存（用于成功消息）
            resolvedNodeName = getPageCache().get("aiTaskListenerNodeName");

            // 确定事件类型
            String event = "complete";
            // The event is complete unless the operation is a known task event or approverModify;
            // e.g. operation null gives complete, approverModify gives approverModify. A null
            // operation is then stored as the event.
            if (WfUtils.isNotEmpty(operation) && (BaseTaskListener.getAllTaskEvts().contains(operation)
                    || "approverModify".equals(operation))) {
                event = operation;
            }

            // 使用原子化更新方式添加到taskListeners
            final String finalEvent = event;

            Map<String, Object> newListener = new LinkedHashMap<>(8);
            newListener.put("id", String.valueOf(System.currentTimeMillis()));
            newListener.put("event", finalEvent);
            newListener.put("implementation", extItf);
            newListener.put("implementationType", ExternalInterfaceUtil.getExtItfType(extItf));
            newListener.put("operation", operation != null ? operation : finalEvent);
            newListener.put("userDefinied", false);

            executeGraphModelUpdate(nodeId, "aiTaskListenerNodeId", "aiTaskListenerNodeName",
                    graphModel -> {
                        // 获取cell和stencilType
                        GraphCell cell = graphModel.getGraphCell(nodeId);
                        String stencilType = cell.getStencil().getId();

                        // 获取现有的taskListeners列表，如果不存在则创建新列表
                        Object existingObj = graphModel.getProperty(nodeId, stencilType, "taskListeners");
                        List<Object> taskListeners;
                        if (existingObj instanceof List) {
                            taskListeners = new ArrayList<>((List<Object>) existingObj);
                        } else {
                            taskListeners = new ArrayList<>(10);
                        }

                        taskListeners.add(newListener);
                        graphModel.setProperty(nodeId, stencilType, "taskListeners", taskListeners);
                    });

            cleanupPageCache("aiTaskListenerNodeId", "aiTaskListenerNodeName");
        }
    }

    /**
     * 节点流转记录格式化回调处理器
     */
    private class FlowRecordFormatterCallbackHandler implements AiCallbackHandler {

        /** 成功处理时的节点名称 */
        private String resolvedNodeName;

        @Override
        public String getActionId() {
            return "aiSetFlowRecordFormatterCallBack";
        }

        @Override
        public String getSuccessMessage() {
            if (WfUtils.isNotEmpty(resolvedNodeName)) {
                return String.format(
                        ResManager.loadKDString("已成功设置%1$s节点的流转记录格式化插件", "WorkflowDesignerIDEPlugin_69",
                                "bos-wf-formplugin"), resolvedNodeName);
            }
            return ResManager.loadKDString("已成功设置流转记录格式化插件", "WorkflowDesignerIDEPlugin_76", "bos-wf-formplugin");
        }

        /**
         * The picker returns the chosen formatter as a non-empty string; anything else clears the
         * cache and stops.
         */
        @Override
        public void handle(ClosedCallBackEvent closedCallBackEvent) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (!(returnData instanceof String) || WfUtils.isEmpty((String) returnData)) {
                cleanupPageCache("aiFlowRecordFormatterNodeId",
                        "aiFlowRecordFormatterNodeName");
                return;
            }

            String nodeId = getPageCache().get("aiFlowRecordFormatterNodeId");
            if (WfUtils.isEmpty(nodeId)) {
                cleanupPageCache("aiFlowRecordFormatterNodeId",
                        "aiFlowRecordFormatterNodeName");
                return;
            }

            // 获取节点名称并缓存（用于成功消息）
            resolvedNodeName = getPageCache().get("aiFlowRecordFormatterNodeName");

            final String flowRecordFormatter = (String) returnData;

            executeGraphModelUpdate(nodeId, "aiFlowRecordFormatterNodeId",
                    "aiFlowRecordFormatterNodeName", graphModel -> {
                        // 获取cell和stencilType
                        GraphCell cell = graphModel.getGraphCell(nodeId);
                        String stencilType = cell.getStencil().getId();

                        graphModel.setProperty(nodeId, stencilType, "flowRecordFormatter", flowRecordFormatter);
                    });

            cleanupPageCache("aiFlowRecordFormatterNodeId", "aiFlowRecordFormatterNodeName");
        }
    }

    /**
     * 节点审批要点回调处理器
     */
    private class AuditPointCallbackHandler implements AiCallbackHandler {

        /** 成功处理时的节点名称 */
        private String resolvedNodeName;

        @Override
        public String getActionId() {
            return "aiSetAuditPointCallBack";
        }

        @Override
        public String getSuccessMessage() {
            if (WfUtils.isNotEmpty(resolvedNodeName)) {
                return String.format(ResManager.loadKDString("已成功设置%1$s节点的审批要点", "WorkflowDesignerIDEPlugin_71",
                        "bos-wf-formplugin"), resolvedNodeName);
            }
            return ResManager.loadKDString("已成功设置审批要点", "WorkflowDesignerIDEPlugin_77", "bos-wf-formplugin");
        }

        /**
         * Works on parsed model JSON rather than GraphModel.setProperty: it finds the node,
         * creates properties, auditPointModel (auditPointWhenMatch true when new) and auditPoints
         * as needed, appends one point, then rebuilds, caches and redraws. type defaults to
         * textreminder, and displayName, errorMessage, needReason, needMark and bizRule are stored
         * under lower-case names.
         */
        @Override
        public void handle(ClosedCallBackEvent closedCallBackEvent) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (!(returnData instanceof Map)) {
                cleanupPageCache("aiAuditPointNodeId", "aiAuditPointNodeName");
                return;
            }

            Map<String, Object> data = (Map<String, Object>) returnData;
            String nodeId = getPageCache().get("aiAuditPointNodeId");
            if (WfUtils.isEmpty(nodeId)) {
                cleanupPageCache("aiAuditPointNodeId", "aiAuditPointNodeName");
                return;
            }

            // 获取节点名称并缓存（用于成功消息）
            resolvedNodeName = getPageCache().get("aiAuditPointNodeName");

            // 获取当前的bpmnModel
            String modelJson = getGraphModel().getBpmnModelJson();
            JSONObject model = JSONObject.parseObject(modelJson);

            // A node id not found in the JSON clears the cache and stops.
            JSONObject node = BpmnModelUtil.getNodeJSON(model, nodeId);
            if (node == null) {
                cleanupPageCache("aiAuditPointNodeId", "aiAuditPointNodeName");
                return;
            }

            JSONObject properties = node.getJSONObject("properties");
            if (properties == null) {
                properties = new JSONObject();
                node.put("properties", properties);
            }

            // 获取现有的auditPointModel，如果没有则创建
            JSONObject auditPointModel = properties.getJSONObject("auditPointModel");
            if (auditPointModel == null) {
                auditPointModel = new JSONObject();
                properties.put("auditPointModel", auditPointModel);
                auditPointModel.put("auditPointWhenMatch", true);
            }

            // 获取现有的auditPoints数组，如果没有则创建
            JSONArray auditPoints = auditPointModel.getJSONArray("auditPoints");
            if (auditPoints == null) {
                auditPoints = new JSONArray();
                auditPointModel.put("auditPoints", auditPoints);
            }

            // 构建审批要点对象 - 直接使用模型MAP中的字段名
            JSONObject auditPoint = new JSONObject();
            auditPoint.put("id", String.valueOf(System.currentTimeMillis()));
            auditPoint.put("type", data.getOrDefault("type", "textreminder"));
            auditPoint.put("displayname", data.get("displayName"));

            // 可选字段 - 直接透传
            if (data.containsKey("instruction") && data.get("instruction") != null) {
                auditPoint.put("instruction", data.get("instruction"));
            }
            if (data.containsKey("errorMessage") && data.get("errorMessage") != null) {
                auditPoint.put("errormessage", data.get("errorMessage"));
            }
            if (data.containsKey("needReason")) {
                // Only a real Boolean TRUE counts; any other value present is stored as false.
                auditPoint.put("needreason", Boolean.TRUE.equals(data.get("needReason")));
            }
            if (data.containsKey("needMark")) {
                auditPoint.put("needmark", Boolean.TRUE.equals(data.get("needMark")));
            }
            if (data.containsKey("immediately")) {
                auditPoint.put("immediately", Boolean.TRUE.equals(data.get("immediately")));
            }
            // 规则字段 - 需要将JSON字符串转换为JSON对象，并修复key名称
            if (data.containsKey("rule") && data.get("rule") != null) {
                // rule and bizRule arrive as JSON text and are stored as objects; unparsable text
                // is logged and left out, and the point is still added.
                String ruleStr = (String)data.get("rule");
                if (WfUtils.isNotEmpty(ruleStr)) {
                    try {
                        auditPoint.put("rule", JSONObject.parseObject(ruleStr));
                    } catch (Exception e) {
                        log.warn("Failed to parse audit point rule JSON: " + ruleStr, e);
                    }
                }
            }
            if (data.containsKey("bizRule") && data.get("bizRule") != null) {
                String bizRuleStr = (String)data.get("bizRule");
                if (WfUtils.isNotEmpty(bizRuleStr)) {
                    try {
                        auditPoint.put("bizrule", JSONObject.parseObject(bizRuleStr));
                    } catch (Exception e) {
                        log.warn("Failed to parse audit point bizRule JSON: " + bizRuleStr, e);
                    }
                }
            }

            auditPoints.add(auditPoint);
            // 保存更新后的bpmnModel
            String updatedModelJson = model.toJSONString();
            initGraphModel(updatedModelJson);
            cacheModelJson(updatedModelJson);
            setDataChanged();
            BpmnModel bpmnModel = getGraphModel().getBpmnModel();
            aiModingUpdateControl(bpmnModel);
            cleanupPageCache("aiAuditPointNodeId", "aiAuditPointNodeName");
        }
    }

    /**
     * 打开连线条件设置页面
     * @param flowId 连线ID
     * @param flowName 连线名称（用于成功消息）
     */
    private void openSequenceConditionPage(String flowId, String flowName) {
        // Only SequenceFlow cells get the dialog; the current conditionalrule is passed as JSON
        // text and flow id and name are cached.
        GraphModel graphModel = getGraphModel();

        // 检查是否是连线类型
        GraphCell cell = graphModel.getGraphCell(flowId);
        if (cell == null || !"SequenceFlow".equals(cell.getStencil().getId())) {
            return;
        }

        // 打开连线条件设置页面
        JSONObject properties = (JSONObject) JSON.toJSON(graphModel.getCellProperties(flowId));
        String modelJson = graphModel.getBpmnModelJson();

        // 获取当前条件规则
        JSONObject conditionRule = (JSONObject) DesignerModelUtil.getProperty(properties, "conditionalrule");
        String conditionValue = conditionRule != null ? conditionRule.toJSONString() : null;

        FormShowParameter fsp = DesignerPluginUtil.getConditionalRuleParameter(ConditionalRuleType.sequenceFlow,
                getView(), this, conditionValue, modelJson, flowId, "conditionalrule",
                "aiSetSequenceConditionCallBack");

        // 显示条件规则设置页面
        getView().showForm(fsp);

        // 保存连线ID、名称到缓存
        getPageCache().put("aiSequenceConditionFlowId", flowId);
        getPageCache().put("aiSequenceConditionFlowName", flowName);
    }

    /**
     * 连线条件规则设置回调处理器
     */
    private class SequenceConditionCallbackHandler implements AiCallbackHandler {

        /** 成功处理时的连线名称 */
        private String resolvedFlowName;

        @Override
        public String getActionId() {
            return "aiSetSequenceConditionCallBack";
        }

        @Override
        public String getSuccessMessage() {
            if (WfUtils.isNotEmpty(resolvedFlowName)) {
                return String.format(ResManager.loadKDString("已成功设置%1$s连线的条件规则", "WorkflowDesignerIDEPlugin_72",
                        "bos-wf-formplugin"), resolvedFlowName);
            }
            return ResManager.loadKDString("已成功设置连线条件规则", "WorkflowDesignerIDEPlugin_78", "bos-wf-formplugin");
        }

        /**
         * An empty map clears conditionalrule; otherwise it is stored and, when the flow has no
         * name, the flow is named after the condition's showtext in the current locale. The cache
         * keys are cleared inside executeGraphModelUpdate on both of its paths.
         */
        @Override
        public void handle(ClosedCallBackEvent closedCallBackEvent) {

            Object returnData = closedCallBackEvent.getReturnData();
            if (!(returnData instanceof Map)) {
                cleanupPageCache("aiSequenceConditionFlowId", "aiSequenceConditionFlowName");
                return;
            }

            Map<String, Object> data = (Map<String, Object>) returnData;
            String flowId = getPageCache().get("aiSequenceConditionFlowId");
            if (WfUtils.isEmpty(flowId)) {
                cleanupPageCache("aiSequenceConditionFlowId", "aiSequenceConditionFlowName");
                return;
            }

            // 获取连线名称并缓存（用于成功消息）
            resolvedFlowName = getPageCache().get("aiSequenceConditionFlowName");

            executeGraphModelUpdate(flowId, "aiSequenceConditionFlowId",
                    "aiSequenceConditionFlowName", graphModel -> {
                        // 获取cell和stencilType
                        GraphCell cell = graphModel.getGraphCell(flowId);
                        String stencilType = cell.getStencil().getId();

                        // 更新conditionalrule属性（JSON格式）
                        if (data.isEmpty()) {
                            graphModel.setProperty(flowId, stencilType, "conditionalrule", null);
                        } else {
                            graphModel.setProperty(flowId, stencilType, "conditionalrule", data);
                            // 连线未命名时，以条件的showtext作为连线名称
                            BpmnModel bpmnModel = graphModel.getBpmnModel();
                            FlowElement element = bpmnModel.getFlowElement(flowId);
                            if (element instanceof SequenceFlow) {
                                SequenceFlow flow = (SequenceFlow)element;
                                if (WfUtils.isEmptyString(flow.getName())) {
                                    Object value = data.get("showtext");
                                    String showText = DesignerPluginUtil.getLocaleValue(value);
                                    if (WfUtils.isNotEmpty(showText)) {
                                        graphModel.setProperty(flowId, stencilType, "name", showText);
                                    }
                                }
                            }
                        }
                    });
        }
    }

}
