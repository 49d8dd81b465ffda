package kd.bos.workflow.design.plugin;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.nio.charset.StandardCharsets;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.form.IFormView;
import kd.bos.form.operate.MutexHelper;
import kd.bos.lang.Lang;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.bpmn.converter.BpmnJsonConverter;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.design.plugin.event.BeforeAddNodeToDigramEvent;
import kd.bos.workflow.design.plugin.model.StencilConfig;
import kd.bos.workflow.design.plugin.validate.IValidateResult;
import kd.bos.workflow.design.util.BizFlowPluginUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.model.generate.DiffElem;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.ExtractMultiLanguageWordsUtil;
import kd.bos.workflow.validation.ValidationError;

public class WorkflowDesignerIDEPlugin extends AbstractWorkflowDesignerPlugin implements IValidateResult{

	/**
	 * 初始化完成事件
	 */
	@Override
	public void afterCreateNewData (EventObject e)
	{
		super.afterCreateNewData(e);
		this.getView ().setVisible (Boolean.FALSE,"showvector");

		try {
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

		String categoryNumberStr = this.getPageCache().get("categoryNumber");
		if(WfUtils.isNotEmpty(categoryNumberStr)) {
			List<String> categoryNumbers = SerializationUtils.fromJsonStringToList(categoryNumberStr, String.class);
			String fistCategory = this.getPageCache().get("fistCategory");
			// Only the category equal to fistCategory is shown unfolded. All others are folded,
			// and all are folded when fistCategory is empty.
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

		// Outside Chinese, saving and publishing are allowed only when other languages are
		// enabled. The saveastemplate check below uses the same condition.
		if (Lang.zh_CN != Lang.get() && !(WfConfigurationUtil.isEnableOtherLang())) {
			this.getView().setVisible(false, "save", "publish");
		}

		Long userId = Long.valueOf(RequestContext.get().getUserId());
		boolean permFlag = PermissionServiceHelper.hasSpecificPerm(userId, getPermissionAppId(), "wf_model", "1//JGEENPGO0");
		// The autotest entry needs all four conditions: not a biz flow, not production,
		// autotesting enabled, and the specific permission.
		if (!BizFlowPluginUtil.isBizFlow(this.modelType) && !WfConfigurationUtil.isProdEnvironment()
			&& WfConfigurationUtil.canUseAutoTesting() && permFlag) {
			this.getView().setVisible(true, "autotest", "item_autotest");
		} else {
			//非开发环境、业务流程设计器不展示自动化测试入口
			this.getView().setVisible(false, "autotest", "item_autotest");
		}

		initNetMutualExclusion();

		String formId = this.getView().getFormShowParameter().getFormId();
		if ((Lang.zh_CN == Lang.get() || WfConfigurationUtil.isEnableOtherLang()) && ("ide_workflowdesigner".equals(formId) || "ide_bizflowdesigner".equals(formId))) {
			this.getView().setVisible(Boolean.TRUE, "saveastemplate");
		}

		initGpt();

		try {
			Object isCrossBillduplicate = this.getView().getFormShowParameter().getCustomParam("isCrossBillduplicate");
			if ("true" .equals(isCrossBillduplicate)) {
				String modelJsonStr = "";
				SqlBuilder sqlBuilder = new SqlBuilder();
				long queryId = 0;
				if(this.getView().getFormShowParameter().getCustomParam("templateId") != null){
					Object templateId = this.getView().getFormShowParameter().getCustomParam("templateId");
					if(templateId!= null){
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

				// queryId stays 0 when neither templateId nor id is passed, and then no query
				// runs.
				if(queryId >0){
					try (DataSet ds = DB.queryDataSet("WorkflowDesignerIDEPlugin", DBRoute.workflow, sqlBuilder)){
						Iterator<Row> iterator = ds.iterator();
						if (iterator.hasNext()) {
							modelJsonStr = iterator.next().getString("resource");
						}
						if(StringUtils.isEmpty(modelJsonStr)){
							// This return leaves afterCreateNewData entirely, so the chat
							// visibility check at the end is not reached when the stored resource
							// is empty.
							return;
						}
						JsonNode jsonNode = null;
						jsonNode = new ObjectMapper().readTree(modelJsonStr);
						BpmnModel bpmnModel = new BpmnJsonConverter().convertToBpmnModel(jsonNode);
						List<ValidationError> validationErrorList = getRepositoryService().validateProcesses(bpmnModel, null);
						DesignerModelUtil.showProcessValidateInfoByFrontend(this, validationErrorList, getDesigner().getKey());
					}
				}
			}
		} catch (Exception exception) {
			logger.error(exception);
		}


		if (!WfUtils.isAIEnabled()) {
			this.getView().setVisible(false, "wfdesign_chat");
		}
	}

	@Deprecated
	private void initGpt(){
	}

	private void initNetMutualExclusion() {
	    if (!WfConfigurationUtil.isNetMutuallyExclusiveOpened()) {
	        return;
        }
        // The id custom parameter must be a String here, because any other type fails the cast.
        String modelId = (String)this.getView().getFormShowParameter().getCustomParam("id");
        if (modelId == null) {
            log.debug("id is null.");
            return;
        }
        final StringBuilder failInfo = new StringBuilder();
        // Takes the model lock with the donothing operation. If it is refused, saving and
        // publishing are hidden and the holder's reason from failInfo is shown.
        boolean isAllowed = MutexHelper.require(this.getView(), "wf_model", modelId, "donothing", false, failInfo);
        if (!isAllowed) {
            getView().setVisible(false, "save", "publish");
            this.getView().showTipNotification(failInfo.toString());
            return;
        }

        // Keeps the lock's entity, operation and object id in the page cache for this page.
        Map<String, String> params = new HashMap<>();
        params.put("MUTEX_ENTITY_KEY", "wf_model");
        params.put("MUTEX_OPER_KEY", "donothing");
	    params.put("MUTEX_OBJ_ID", modelId);
        this.getPageCache().put(params);
    }

	private void addNodeToDiagram (String key)
	{
		long time = WfUtils.now().getTime();
		boolean ret = validateFrequency(time);
		if(!ret){
			return;
		}
		StencilConfig config = DesignerModelUtil.getStencilConfig (this.modelType, key);
		if (config == null){
			this.getView().showTipNotification(String.format(ResManager.loadKDString("添加失败，找不到 %s 的节点配置。", "WorkflowDesignerIDEPlugin_26", "bos-wf-formplugin", new Object[0]), key));
			return;
		}
		String template = config.getTemplate();

		String tip = this.validateWhenAddNode(key, template);
		if (WfUtils.isNotEmpty(tip)) {
			this.getView().showTipNotification(tip, 3000);
			return;
		}
		// The timestamp is stored only after the config and rule checks pass, so a refused or
		// invalid add does not restart the 1000 ms window.
		this.getPageCache().put("lasttime", String.valueOf(time));

		// With a template, the node keeps key as its template name and is drawn with the
		// template's stencil type. The configure panel for that type is added first.
		String stencilType = key;
		String nodeTemplate = null;
		if (WfUtils.isNotEmpty (config.getTemplate ())){
			nodeTemplate = key;
			stencilType = config.getTemplate ();
			Set<String> newTypes = new HashSet<String> ();
			newTypes.add (stencilType);
			this.addNodeConfigurePanelIfNecessary (newTypes);
		}
		// The style is looked up by key, not by the resolved stencil type.
		String style = this.getDefaultNodeStyle (key);
		
		Map<String, String> nodeInfo = new HashMap<String, String> ();
		nodeInfo.put ("name", config.getStencilName ());
		nodeInfo.put ("style", style);
		BeforeAddNodeToDigramEvent evt = new BeforeAddNodeToDigramEvent (this.getView (),
				"wfdesigner",
				"beforeAddNode", null,
				nodeInfo);		
		this.fireCutomeEvent(evt);
		
		// Listeners of beforeAddNode may rename the node. A null name falls back to the stencil
		// name.
		String name = evt.getName () == null?config.getStencilName ():evt.getName ();
		this.getDesigner ().addNodeToDiagram (config.getBaseType (), stencilType, nodeTemplate, name, style, config.isContainer ());
	}
	
	/**
	 * 节点添加频率控制
	 */
	private boolean validateFrequency(long time){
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
			// Adds closer than 1000 ms apart are refused, e.g. last 10000 and now 10999 is
			// refused, while 11000 is allowed.
			if(time - Long.parseLong(lasttime) >= 1000L){
				return true;
			}
			this.getView().showTipNotification(ResManager.loadKDString("操作过于频繁，请稍后再试。", "WorkflowDesignerIDEPlugin_25", "bos-wf-formplugin", new Object[0]));
			return false;
		}catch(Exception e){
			log.error(WfUtils.getExceptionStacktrace(e));
			return true;
		}		
	}
	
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
			// The cached value starts with the page id before the first ';'. The page is closed
			// before its cache entry is dropped.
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
		// Only the root's direct children are checked, so a single Pool is enforced at the top
		// level of the canvas.
		if("Pool".equals(key)){
			GraphModel graphModel = getGraphModel();
			List<GraphCell> children = graphModel.getRootCell().getChildShapes();
			for(GraphCell child : children){
				if("Pool".equals(child.getStencil().getId())){
					return ResManager.loadKDString("“画布”中只能添加一个“池”。", "WorkflowDesignerIDEPlugin_13", "bos-wf-formplugin", new Object[0]);
				}
			}
		} else if("BoundaryErrorEvent".equals(key) || "BoundaryErrorEvent".equals(template)){
			GraphModel graphModel = getGraphModel();
			// The duplicate check runs before the parent type check, so a second boundary event on
			// a node reports the duplicate message.
			String tip = getBoundaryValidate();
			if(WfUtils.isNotEmpty(tip)){
				return tip;
			}
			
			String parentType = this.getSelectionCellType();//父节点形状id，确保只能添加在“人工、单据、审批、会审、自动节点”上
			if(BpmnModelUtil.instanceofUserTask(parentType) || "AutoTask".equals(parentType)){
				return null;
			}else{
				// Biz flow models get a message listing only the node kinds valid there.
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
	 * Returns null when the selected node has no boundary event. Error and compensate events share
	 * one slot per node. Requires selectionCellId to be non-null.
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
		Object id = params.get("modelId");
		Map<String,Object> result = new HashMap<String,Object>();
		if(id != null){
			RepositoryService service = this.getRepositoryService();
			// modelId must arrive as a String.
			Long modelId = Long.valueOf((String)id);
			ModelEntity model = (ModelEntity) service.getModel(modelId);
			this.initEntityNumber(model.getEntityNumber());
			if(model.getBPMNXMLID() != null){
				ResourceEntity resource = service.getResourceById(model.getBPMNXMLID());
				String lang = RequestContext.get().getLang().toString();
				// Cleaning runs before multi-language extraction, so the extracted JSON reflects
				// the cleaned and saved data.
				modelJsonClean(resource);
				String modelJson = ExtractMultiLanguageWordsUtil.getMultiLanguageResourceData(resource, lang);
				String graphXml = this.getInitGraphXml (modelId, null, null, modelJson, null);
				result.put ("graph_xml", graphXml);
				result.put ("flowType", model.getType ());
				
				List<DiffElem> diffElements = (List<DiffElem>)params.get("diffElements");
				if (null != diffElements && !diffElements.isEmpty()) {
					Object animationObj = transferAnimationFormat(diffElements);
					result.put ("animation", animationObj);
				}
				else {
					// The animation entry is always present: false when there are no diff
					// elements.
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
		try{
			if(resource == null){
				return;
			}
			String data = resource.getData();
			if(data == null ){
				return;
			}
			// The limit is in UTF-8 bytes, not characters: 1024*1024 = 1048576. Multi-byte text
			// reaches it with fewer characters.
			int maxSize = 1024*1024;
			int size = data.getBytes(StandardCharsets.UTF_8).length;
			if(size <= maxSize){
				return;
			}
			log.info("modelJson size > 1m");
			Object needFixModelData = WfConfigurationUtil.getConfigCenterVal("needFixModelData");
			// Cleaning is skipped only when the config value is exactly the string "false".
			if("false".equals(needFixModelData)){
				return;
			}
			log.info("do clean");
			GraphModel graphModel = new GraphModel(modelType, data);
			clearGraphModelShowText(graphModel);
			resource.setData(graphModel.getBpmnModelJson());
			// The cleaned JSON is written back to the repository, so the size reduction persists
			// for later loads.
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
		clearCellShowTextDeeply(graphModel.getRootCell());
	}

	/**
	 * Clears properties and label text, then recurses into children. The recursion depth equals
	 * the nesting depth of shapes.
	 */
	private void clearCellShowTextDeeply(GraphCell cell){
		if(cell == null){
			return;
		}
		clearShowTextDeeply(cell.getProperties());
		clearShowTextDeeply(cell.getLabel());
		List<GraphCell> children = cell.getChildShapes();
		if(children != null){
			for(GraphCell child : children){
				clearCellShowTextDeeply(child);
			}
		}
	}

}
