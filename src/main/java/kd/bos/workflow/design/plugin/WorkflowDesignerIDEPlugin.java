package kd.bos.workflow.design.plugin;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.bpmn.converter.util.ModelConfigUtil;
import kd.bos.workflow.design.plugin.model.StencilConfig;
import kd.bos.workflow.design.plugin.validate.IValidateResult;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.design.DesignerEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeToolBoxEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeToolBoxEntityConstants;

public class WorkflowDesignerIDEPlugin extends AbstractWorkflowDesignerPlugin implements IValidateResult {
	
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
	private static final String PANEL_SIDEBAR = "flexpanelap3";
	private static final String SAVED_MODEL_ID = "savedModelId";
	private static final String ACTIONID_PUBLISH = "modelPublishCallBack";
	private static final String KEY_OPENED_PAGE_ID = "opened_page_id";
	private static final String KEY_LAST_ADDNODETIME = "lasttime";
	
	public static final String SAVEPERMISSION = "0=KX5+QVF5+R";
	private static final String KEY_CATEGORY = "%s_%s_category";
	private static final String NUMBER_CATEGORY = "%s_category";
	private static final String CATEGORYNUMBER = "categoryNumber";
	private static final String FLEXPANEL = "flexpanel";
	private static final String FOLD = "fold";
	private static final String FOLDUNDERLINE = "fold_";
	private static final String LABEL = "label";
	private static final String NUMBER = "number";
	private static final String NAME = "name";
	private static final String UNFOLD = "unfold";
	private static final String UNFOLDUNDERLINE = "unfold_";
	private static final String NODETEMPLATE = "nodetemplate";
	private static final String REFRESHICON = "refreshicon";
	
	private static final String WF_DESIGNER_CHAT = "wfdesign_chat";
	private static final String EVENT_AI_MODELING = "aiModeling";
	
	@Override
	public void initialize() {
		super.initialize();
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(new String[] {BTN_SAVE, BTN_PUBLISH, "rightpanel", BTN_SETUP, BTN_CHECK,
				BTN_AUTOTEST, 
				HIDDENVECTOR, SHOWVECTOR,REFRESHICON
		});
		addItemClickListeners(new String[]{"toolbarap"});
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		FormShowParameter parameter = (FormShowParameter) e.getSource();
        String source = (String) parameter.getCustomParam("source");
        // Applies only when opened from gpt. The model type is forced, and an empty model is
        // created from entityNumber only when no id was given.
        if(WfUtils.isNotEmpty(source) && "gpt".equalsIgnoreCase(source)){
        	//从gpt打开设计器时，将modelType设置为WorkflowModel，无模型id时按实体创建空模型
            parameter.setCustomParam("model_type", "WorkflowModel");
            String id = (String) parameter.getCustomParam("id");
            String entityNumber = (String) parameter.getCustomParam("entityNumber");
            if(WfUtils.isEmpty(id) && WfUtils.isNotEmpty(entityNumber)){
            	Long t = getRepositoryService().createEmptyModel(entityNumber);
                // 如果创建空模型失败，使用给定的字符串
                id = (t == null) ? "1716752139562276864" : String.valueOf(t);
            }
            // Both the custom and the client parameter are set so the server side and the client
            // see the same model id.
            parameter.setCustomParam("id", id);
            parameter.setClientParam("modelId", id);//设置模型的id
            logger.debug(String.format("modelId:%s",id));
        }
        
	}
	
	/**
	 * Order matters: initStencils fills types and confPanels before addOtherConfigPanel adds to
	 * them. Panels are hidden only after the right panel metadata exists. The full type set is
	 * cached under "allType" for later lookups.
	 */
	protected void initDynamicPanels() {
		FormShowParameter showParameter = getView().getFormShowParameter();
		String modelType = (String) showParameter.getCustomParam("model_type");
		List<StencilConfig> configs = getDomainModelStencils(modelType);
		Set<String> types = new HashSet<>(16);
		
		//===============获取完所有配置后，再初始化左侧节点面板=======
		JSONArray confPanels = new JSONArray();
		// 左侧边栏的节点分组
		JSONArray stencils = new JSONArray();
		
		initStencils(stencils, confPanels, configs, types);
		
		// 更新节点面板
		Map<String, Object> sidebarDatas = new HashMap<>();
		sidebarDatas.put("items", stencils);
		getView().updateControlMetadata(PANEL_SIDEBAR, sidebarDatas);
		// 更新画布上的节点模版信息
		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
		// The canvas gets the same grouped stencils as the sidebar, plus the stencil inheritance
		// relation.
		proxy.invokeControlMethod(getDesigner().getKey(),
				"showNodePanel", new Object[] { stencils ,ModelConfigUtil.getStencilInheritRelation()});
		
		addOtherConfigPanel(confPanels,types);
		// 更新右侧配置面板
		Map<String, Object> datas = new HashMap<>();
		datas.put("items", confPanels);		
		getView().updateControlMetadata("rightpanel", datas);
		
		// 隐藏所有配置面板
	    Set<String> panelIds = new HashSet<>(types.size());
		for (String type : types) {
			panelIds.add(getConfigurePanelId(type));
		}
		getView().setVisible(Boolean.FALSE, panelIds.toArray(new String[0]));
		
		getPageCache().put("allType", SerializationUtils.toJsonString(types));
	}

	@Override
	public void showNodePanel(Map<String, Object> params) {
		refreshStencilsPanel();
	}
	
	protected List<StencilConfig> getDomainModelStencils(String modelType){
		List<StencilConfig> configs = DesignerModelUtil.getStencilConfigs(modelType, true);
		return configs;
	}
	
	/**
	 * 获取模型记录
	 */
	protected DesignerEntity getDesignerEntity() {
		String modelId = (String) getView().getFormShowParameter().getCustomParam("id");
		if (StringUtils.isEmpty(modelId)) {
			return null;
		}
		String fields = String.format("%s,%s,%s,%s", "bpmnxmlid", "entrabillid",
				"entrabill", "key");
		DesignerEntity designerEntity = (DesignerEntity) getRepositoryService()
				.findEntityById(Long.valueOf(modelId), "wf_model", fields);
		return designerEntity;
	}

	protected void initStencils( JSONArray stencils, JSONArray confPanels,List<StencilConfig> configs,Set<String> types) {
		// 获取节点模板
		List<Long> nodeTemplateIds = getNodeTemplateIdsForToolBox();
		
		logger.debug(nodeTemplateIds == null?"nodeTemplateIds is null":"nodeTemplateIds:" + nodeTemplateIds);
		List<NodeTemplateEntity> nodeTemplateEntitys = new ArrayList<>(10);
		// Skips the query when there are no ids; an empty list then leaves every later map empty.
		if(nodeTemplateIds != null && nodeTemplateIds.size() > 0){
			nodeTemplateEntitys = getNodeTemplateEntitys(nodeTemplateIds);
		}
		
		Map<String, NodeTemplateEntity> toolNodeTemplateMap = getToolNodeTemplateMap(nodeTemplateEntitys);
		Map<String, StencilConfig> stencilMap = getStencilMap(configs, nodeTemplateEntitys);
		Map<String, List<StencilConfig>> groupStencilMap  = new LinkedHashMap<>();
		Map<String, DynamicObject> groupMap = new LinkedHashMap<>();
		initGroupingInformation(stencilMap, toolNodeTemplateMap, groupStencilMap, groupMap);
		
		List<String> categoryNumbers = new ArrayList<>(10);
		nodeDataFormat(stencils, confPanels, types, groupStencilMap, groupMap, categoryNumbers);
		
		getPageCache().put(CATEGORYNUMBER, SerializationUtils.toJsonString(categoryNumbers));
	}
	
	protected void nodeDataFormat(JSONArray stencils, JSONArray confPanels,Set<String> types,
			Map<String, List<StencilConfig>> groupStencilMap,Map<String, DynamicObject> groupMap,
			List<String> categoryNumbers){
		if(groupMap == null){
			return;
		}
		
		// A list created here is not seen by the caller, so initStencils caches only what it
		// passed in.
		if(categoryNumbers == null){
			categoryNumbers = new ArrayList<>(groupMap.size());
		}
		
		// categoryNumbers keeps the groups in their groupMap order. The first group's number is
		// also cached under "fistCategory"; the key is read under that exact spelling.
		for(DynamicObject group:groupMap.values()){
			if(group == null){
				continue;
			}
			if(categoryNumbers.isEmpty()){
				getPageCache().put("fistCategory", group.getString(NUMBER));
			}
			categoryNumbers.add(group.getString(NUMBER));
			JSONObject groupJson=new JSONObject();
			groupJson.put("id", group.getString(NUMBER));
			ILocaleString nameLocaleString = group.getLocaleString(NAME);
			
			groupJson.put("name", (nameLocaleString != null ? nameLocaleString.getLocaleValue() : ""));
			groupJson.put("nodeItems", getNodeItemsByGroupKey(group.getString(NUMBER), groupStencilMap, confPanels, types));
			
			stencils.add(groupJson);
		}
	}
	
	protected JSONArray getNodeItemsByGroupKey(String groupNumber,Map<String, List<StencilConfig>> groupStencilMap,JSONArray confPanels,Set<String> types){
		JSONArray nodeItems=new JSONArray();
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
			// For a template node the client needs the base stencil as "type" and the template
			// number as "template". Example: id "T1" built from stencil "UserTask" gives type
			// "UserTask", template "T1". A plain stencil keeps its id as type and an empty
			// template.
			String stencilType = nodeId; 
			if(StringUtils.isNotEmpty(template)){ //如果非空，则将id换到template中
				stencilType = template;
				template = nodeId;
			}
			nodeItem.put("type", stencilType);
			nodeItem.put("template", template);
			nodeItem.put("value", stencilConfig.getStencilName());
			nodeItem.put("style", getDefaultNodeStyle(nodeId));
			nodeItem.put("containable", stencilConfig.isContainer());
			
			nodeItems.add(nodeItem);
			if (types != null) {
				// Collects the stencil id, which is the template number for template nodes.
				// initDynamicPanels derives the config panel ids to hide from these.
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
		QFilter nodeTemplateFilter1 = new QFilter("id", "in", nodeTemplateIds);
		QFilter nodeTemplateFilter2 = new QFilter("enable", "=", "1");
		QFilter[] nodeTemplateFilters = new QFilter[] { nodeTemplateFilter1, nodeTemplateFilter2 };
		List<NodeTemplateEntity> nodeTemplateEntitys = getRepositoryService().findEntitiesByFilters("wf_nodetemplate",
				nodeTemplateFilters);
		
		Map<Long, NodeTemplateEntity> nodeTemplateEntitysMap = new HashMap<>(nodeTemplateEntitys.size());
		for (NodeTemplateEntity nodeTemplateEntity : nodeTemplateEntitys) {
			nodeTemplateEntitysMap.put(nodeTemplateEntity.getId(), nodeTemplateEntity);
		}
		// 按照nodeTemplateIds的加入顺序，重新设置nodeTemplateEntitys的顺序，跳过未查到的模板
		List<NodeTemplateEntity> orderedNodeTemplateEntitys = new ArrayList<>(nodeTemplateIds.size());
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
		Map<String, StencilConfig> stencilConfigMap = new HashMap<>(nodeTemplateEntitys.size());
		for (StencilConfig config : configs) {
			stencilConfigMap.put(config.getId(), config);
		}
		
		for (NodeTemplateEntity nodeTemplateEntity : nodeTemplateEntitys) {
			StencilConfig config = stencilConfigMap.get(nodeTemplateEntity.getStencilType());
			
			if (config == null){
				log.debug(String.format("The config of %s is null.",nodeTemplateEntity.getStencilType()));
				continue;
			}
			// Cloned so the shared base config is left unchanged; several templates may derive
			// from the same stencil type.
			StencilConfig clone = config.clone();
			clone.setId(nodeTemplateEntity.getNumber());
			clone.setStencilName(nodeTemplateEntity.getName());
			clone.setTemplate(nodeTemplateEntity.getStencilType()); // 原始的stencilType放在新建的节点模板的template中
			clone.setVisible(true);
			// A template number equal to a base stencil id replaces that base entry in this map.
			stencilConfigMap.put(nodeTemplateEntity.getNumber(), clone);
		}
		
		// 按节点模板顺序整理
		Map<String, StencilConfig> stencilMap = new LinkedHashMap<>(stencilConfigMap.size());
		for (NodeTemplateEntity nodeTemplateEntity : nodeTemplateEntitys) {
			stencilMap.put(nodeTemplateEntity.getNumber(), stencilConfigMap.get(nodeTemplateEntity.getNumber()));
		}
		return stencilMap;
	}
	
	private void addStencilsJsonObject(JSONArray stencils, JSONArray confPanels, Set<String> types,
			Map<String, List<StencilConfig>> groupInfoMap, Map<String, DynamicObject> categoryMap,
			List<String> categoryNumbers) {
		Set<Map.Entry<String, List<StencilConfig>>> groupInfoEntrySet = groupInfoMap.entrySet();
		for (Map.Entry<String, List<StencilConfig>> groupInfo : groupInfoEntrySet) {
			DynamicObject category = categoryMap.get(groupInfo.getKey());
			// A category is recorded, and may become the first category, before the emptiness
			// check. A group with no items is therefore still listed in categoryNumbers but gets
			// no panel.
			if (categoryNumbers.isEmpty()) {
				getPageCache().put("fistCategory", category.getString(NUMBER));
			}
			categoryNumbers.add(category.getString(NUMBER));
			JSONArray items = new JSONArray();
			initStencils(groupInfo.getKey(), items, confPanels, types, groupInfo.getValue());
			if (items.isEmpty()) {
				continue;
			}
			// 分类面板：标签、折叠/展开图标和节点面板
			JSONObject wholePanel = getWholePanel(category.getString(NUMBER));
			JSONObject categoryPanel = getCategoryNodeJSON(category);
			categoryPanel.put("items", items);
			// Child order within the category panel: label, fold icon, unfold icon, then the node
			// panel.
			JSONArray array = new JSONArray();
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
		Set<Map.Entry<String, StencilConfig>> entrySet = stencilMap.entrySet();
		for (Map.Entry<String, StencilConfig> entry : entrySet) {
			String key = entry.getKey();
			NodeTemplateEntity nodeTemplate = toolNodeTemplateMap.get(key);
			if(nodeTemplate == null){
				logger.debug(String.format("nodeTemplate is null. %s", key));
				continue;
			}
			DynamicObject group = nodeTemplate.getGroup();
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
		RepositoryService repositoryService = getRepositoryService();
		List<Long> nodeTemplateIds = new ArrayList<>();
		List<NodeTemplateEntity> customNodeTemplates = new ArrayList<>();
		
		DesignerEntity model = getDesignerEntity();
		
		AppInfo appInfo = null;
		if(model != null && WfUtils.isNotEmpty(model.getEntityId())){
			String appId = MetadataDao.getAppIdByFormId(model.getEntityId());
			log.debug(String.format("appId is %s",appId));
			appInfo = AppMetadataCache.getAppInfo(appId);
		}
		if(appInfo != null){
			QFilter filter = new QFilter("cloudid", "=", appInfo.getCloudId())
					.and(new QFilter("stenciltype", "=",
							"HRActivity"));
			
			// A non-null filter from getNodeTemplateFilter replaces the cloud/HRActivity filter
			// entirely; the two are not combined.
			QFilter templateFilter = getNodeTemplateFilter(model);
			if (templateFilter != null) {
				filter = templateFilter;
			}
			QFilter[] filters = new QFilter[] { filter };
			customNodeTemplates = repositoryService.findEntitiesByFilters("wf_nodetemplate", filters);
		}else{
			log.debug("AppInfo is null.");
		}
		
		// With no app info, customNodeTemplates stays empty and only toolbox templates are used.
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
		// Without the default toolbox record, only custom template ids are returned, with no
		// enable or entity filtering.
		if (nodeToolBoxEntity == null) {
			return nodeTemplateIds;
		}
		// 加载节点模板明细
		DynamicObjectCollection nodeTemplateEntrys = nodeToolBoxEntity
				.getNodeTemplateEntry();
		
		for (DynamicObject nodeTemplateEntry : nodeTemplateEntrys) {
			DynamicObject nodeTemplate = nodeTemplateEntry
					.getDynamicObject(NODETEMPLATE);
			if (nodeTemplate == null) {
				continue;
			}
			// Keeps the first occurrence, so a custom template also present in the toolbox keeps
			// its earlier position.
			if(nodeTemplateIds.contains(nodeTemplate.getLong("id"))){
				continue;
			}
			nodeTemplateIds.add(nodeTemplate.getLong("id"));
		}

		// With no model there is no entity number to filter by, so ids are returned as collected.
		if(model == null){
			return nodeTemplateIds;
		}
		
		log.debug(String.format("WorkflowDesignerIDEPlugin:getNodeTemplateIdsForToolBox nodeTemplateIds is :%S",
				Arrays.toString(nodeTemplateIds.toArray()) ));

		// 按实体和启用状态过滤节点模板，保持原有顺序
		String number = model.getEntityNumber();
		QFilter filter1 = new QFilter("id", "in", nodeTemplateIds);
		QFilter filter2 = new QFilter("enable", "=", "1");
		QFilter filter3 = new QFilter("entityid", "=", number).or(new QFilter("entityid", "is null", null))
				.or(new QFilter("entityid", "=", "")).or(new QFilter("entityid", "=", " "));

		QFilter[] filters = new QFilter[] { filter1, filter2, filter3 };
		List<NodeTemplateEntity> nodeTemplates = getRepositoryService().findEntitiesByFilters("wf_nodetemplate",
				filters);

		// Used only as a lookup of ids the query returned. Iterating nodeTemplateIds below
		// restores the toolbox order that the query result does not keep.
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

}
