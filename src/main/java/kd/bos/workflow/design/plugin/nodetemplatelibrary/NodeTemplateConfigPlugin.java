/*
 * Edits an existing node template: it loads the template record named by the form's "number"
 * parameter, builds a two-entry (process plus node) model JSON for it, and embeds the node's
 * configuration form in the content panel. `initialize` caches the selected cell and derives
 * `modelType` from the record's process type before calling the base initialize.
 * `afterCreateNewData` stores the model JSON in the page cache under "model_json" and then opens
 * the child form. `initGraphModel` wraps a model JSON in the `graphModel` field. On OK, `click`
 * reads the node's current cell properties from that graph model and submits them to the
 * repository with the "copy" strategy.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.bpmn.graph.codec.GraphCodecUtils;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.design.plugin.AbstractWorkflowConfigPlugin;
import kd.bos.workflow.design.plugin.model.StencilConfig;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WfUtils;

/**
 * 定制流程--节点模板维护插件
 */
public class NodeTemplateConfigPlugin extends AbstractWorkflowConfigPlugin {
	
	/**
	 * Assigned only through `initGraphModel` and `setGraphModel`; `click` reads cell properties
	 * from it, so it must hold a model before OK is pressed.
	 */
	private GraphModel graphModel = null;

	private static final String CONTENTPANEL = "contentpanel";
	private static final String NODENUMBER = "nodenumber";
	private static final String BTNOK = "btnok";
	
	/**
	 * Cached template record (number, name, stenciltype, processtype, properties, entityid);
	 * `getNodeTemplateInfo` queries it once and returns the cached object after that.
	 */
	protected DynamicObject nodeTemplateInfo;
	
	@Override
	public void registerListener(EventObject e) {
		//绑定确认按钮的点击事件
		this.addClickListeners(BTNOK);
	}
	
	@Override
	public void initialize() {
		// The record is loaded first because the selection cell's stencil type and number, and
		// `modelType`, are all read from it.
		nodeTemplateInfo = getNodeTemplateInfo();
		
		//initSelectCell
        JSONObject jSONObject = new JSONObject();
        // The mapped stencil type is used as both id and type of the cached selection cell; for
        // example, a stored "Gateway" is cached as "InclusiveGateway".
        String stencilType = getStencilType(nodeTemplateInfo.getString("stenciltype"));
        jSONObject.put("id",stencilType );
        jSONObject.put("type",stencilType );
        jSONObject.put("number",nodeTemplateInfo.getString("number"));
        getPageCache().put("selection_cell",
                JSON.toJSONString(jSONObject));
        
        String processType = nodeTemplateInfo.getString("processtype");
		// `modelType` is derived here from the record's process type, before the base `initialize`
		// call that follows.
		modelType = GraphCodecUtils.getModelTypeByProcessType(processType);
        
		super.initialize();
	}
	
	/**
	 * Uses the form's "number" parameter when the record's stencil type is empty, then maps three
	 * generic types to concrete ones: Gateway to InclusiveGateway, BoundaryEvent to
	 * BoundaryErrorEvent, Process to Diagram. Any other value is returned unchanged.
	 */
	private String getStencilType(String stencilType) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String number = (String) formShowParameter.getCustomParam("number");
		stencilType = WfUtils.isEmpty(stencilType) ? number : stencilType;
		switch (stencilType) {
		case "Gateway":
			stencilType = "InclusiveGateway";
			break;
		case "BoundaryEvent":
			stencilType = "BoundaryErrorEvent";
			break;
		case "Process":
			stencilType = "Diagram";
			break;
		default:
			break;
		}

		return stencilType;
	}
	
	@Override
	public void click(EventObject evt) {
		Control ctl = (Control)evt.getSource();
		String key = ctl.getKey();
		
		//处理自己写的按钮点击事件
		if (BTNOK.equals(key)) {
			// 判断当前人员有没有权限来编辑节点模板
			boolean hasSpecificPerm = PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), 
					"a479ec06000000ac", "wf_nodetemplate", "4715a0df000000ac");
			// The permission check comes before any data is gathered; without the permission only
			// an error is shown and nothing is submitted.
			if (!hasSpecificPerm) {
				this.getView().showErrorNotification(ResManager.loadKDString("您没有修改的权限。", 
						"NodeTemplateLibraryTablePlugin_11", "bos-wf-formplugin", new Object[0]));
				return;
			}

			// The payload has basic information, the newest cell properties, the model type, the
			// stencil type, the entity id, the process type and the property whitelist.
			Map<String, Object> nodeInformationMap = new HashMap<>();

			String number = nodeTemplateInfo.getString("number");

			Map<String, Object> resultMap = new HashMap<>();
			resultMap.put(NODENUMBER, number);
			// This path always updates an existing template, so `isNewAdd` is false and
			// bill-related properties are always kept, unlike the copy dialog where a checkbox
			// decides.
			resultMap.put("isNewAdd", false);
			Boolean isRetainBillInfo = Boolean.TRUE;
			resultMap.put("isRetainBillInfo", isRetainBillInfo);
			nodeInformationMap.put("basicInformation", resultMap);

			// The cell is looked up by the template number, which is also the node id given to it
			// in `getModelJson`.
			Map<String, Object> newestProperties = graphModel.getCellProperties(number);
			nodeInformationMap.put("newestProperties", newestProperties);
			nodeInformationMap.put("modelType", modelType);
			String stencilType = getStencilType(nodeTemplateInfo.getString("stenciltype"));
			nodeInformationMap.put("stenciltype", stencilType);
			String entityId = null;
			//等待任务和自动任务只有在设置了实体名称时才取实体编码
			if (!("WaitTask".equals(stencilType) || "AutoTask".equals(stencilType)) || !WfUtils.isEmpty((String) DesignerModelUtil.getProperty(newestProperties, "entityName"))) {
				entityId = (String) DesignerModelUtil.getProperty(newestProperties, "entityNumber");
			}
			
			// For AutoTask a non-empty `service.entityId` overrides the value above with the
			// number looked up from metadata; when it is empty, the earlier value stays.
			if ("AutoTask".equals(stencilType)) {
				//自动任务的实体标识为业务服务中的业务实体
				String entityIdReal = (String) DesignerModelUtil.getProperty(newestProperties,
						"service.entityId");
				if (StringUtils.isNotEmpty(entityIdReal)) {
					entityId = MetadataDao.getNumberById(entityIdReal);
				}
			}
			nodeInformationMap.put("entityid", entityId);

			String processType = (String) this.getView().getFormShowParameter().getCustomParam("processType");
			nodeInformationMap.put("processType", processType);

			// 获取自定义属性白名单
			String customWhiteListStr = getPageCache().get("customWhiteProperties");
			// If the cached whitelist is absent or fails to parse, null is sent; a parse failure
			// is only logged.
			List<String> customWhiteList = null;
			if (StringUtils.isNotEmpty(customWhiteListStr)) {
				try {
					customWhiteList = SerializationUtils.fromJsonStringToList(customWhiteListStr, String.class);
				} catch (Exception e) {
					logger.error("白名单解析失败:", e);
				}
			}
			nodeInformationMap.put("customWhiteProperties", customWhiteList);

			String result = getRepositoryService().addNodeTemplateByStrategy("copy", nodeInformationMap);
			// An empty result means success; any non-empty result is the failure reason and is
			// inserted into the error message.
			if (WfUtils.isEmpty(result)) {
				// On success the cached extended map for this number and model type is dropped,
				// TRUE is returned to the parent, and the dialog closes.
				DesignerModelUtil.removeModelExtendedMapByNumber(number, modelType);
				this.getView().returnDataToParent(Boolean.TRUE);
				this.getView().close();
			} else {
				this.getView().showErrorNotification(String.format(ResManager.loadKDString("节点模板修改失败，原因：%s。",
						"NodeTemplateConfigPlugin_3", "bos-wf-formplugin", new Object[] {}), result));
			}
		}
	}
	
    private DynamicObject getNodeTemplateInfo() {
    	// The query runs only while nothing is cached; it looks up the template whose number
    	// equals the form's "number" parameter and loads only the listed fields.
    	if (nodeTemplateInfo == null) {
    		FormShowParameter formShowParameter = getView().getFormShowParameter();
    		String number = (String)formShowParameter.getCustomParam("number");
    		QFilter[] filters = new QFilter[] { new QFilter("number", "=", number) };
    		nodeTemplateInfo = BusinessDataServiceHelper.loadSingle("wf_nodetemplate",
    				"number,name,stenciltype,processtype,properties,entityid", filters);
    	}
		return nodeTemplateInfo;
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
	    nodeTemplateInfo = getNodeTemplateInfo();
		//modelType
	    String processType = nodeTemplateInfo.getString("processtype");
		modelType = GraphCodecUtils.getModelTypeByProcessType(processType);
		
		String number = nodeTemplateInfo.getString("number");
		String stencilType = getStencilType(nodeTemplateInfo.getString("stenciltype"));
		// The stencil config is looked up by template number under the current model type; if none
		// is found, an error is shown and no child form opens.
		StencilConfig config = DesignerModelUtil.getStencilConfig(modelType, number);
		if (config == null) {
			this.getView().showErrorNotification(ResManager.loadKDString("请检查是否存在对应模型。",
					"NodeTemplateConfigPlugin_1", "bos-wf-formplugin", new Object[] {}));
			return;
		}
		String formId =config.getFormId();
		
		//获取表单，并设置相应的显示参数
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		parameter.setShowTitle(false);
		// The child form is shown inside this form's content panel rather than as a separate
		// window.
		parameter.getOpenStyle().setShowType(ShowType.InContainer);
		parameter.getOpenStyle().setTargetKey(CONTENTPANEL);
		
		//增加自定义参数
		parameter.setCustomParam("designer_formId", "wf_nodeconfigview");
		parameter.setCustomParam("model_type",modelType);
		parameter.setCustomParam("stencil_type", stencilType);
		// A template numbered "Diagram" gets the item id "node_1"; every other template uses its
		// own number.
		parameter.setCustomParam("itemId","Diagram".equals(number)? "node_1":number);
		parameter.setCustomParam("node_template_number",number);
		parameter.setCustomParam("entityid",nodeTemplateInfo.getString("entityid"));
		// Both the entity id parameter and the entity number parameter receive the record's
		// `entityid` value.
		parameter.setCustomParam("entitynumber",nodeTemplateInfo.getString("entityid"));
		
		// 实现节点配置-扩展属性编辑面板-无单据动态控制插件
		parameter.addCustPlugin(NodeTemplateNoBillPropertyControlPlugin.class.getCanonicalName());
		
		//定制插件
        Map<String,String> map = new HashMap<>();
        // Maps configuration sub-form keys to template-specific plugins; the basic-info and
        // node-control entries each cover two sub-forms.
        map.put("wf_basicinfo_configure",NodeTemplateBasicInformationPlugin.class.getCanonicalName());
        map.put("wf_audittask_basicinfo",NodeTemplateBasicInformationPlugin.class.getCanonicalName());
        map.put("wf_msgnotify_configure",NodeTemplateMessagePlugin.class.getCanonicalName());
        map.put("wf_nodecontrol_configure",NodeTemplateNodeControlPlugin.class.getCanonicalName());
        map.put("wf_audittask_nodecontrol",NodeTemplateNodeControlPlugin.class.getCanonicalName());
        parameter.setCustomParam("dynamic_config_plugin",map);
        parameter.setCustomParam("openByNodeTemplate", "true");

		//生成节点模板的模型json
		String modelJson = getModelJson();
		
  	  	//保存到pagecache里面去
  	  	getPageCache().put("model_json", modelJson);
		
		//显示表单
		showForm(parameter);
	}
	
	/**
	 * 获取基本模型
	 * @return 基本json
	 */
	private String getModelJson() {
		// Builds a default BPMN model from two configs, the process first and then the node. It
		// then replaces the properties of the first entry in `childShapes` with the template's
		// stored properties JSON, when that value is non-empty.
		String modelJson ="";
		nodeTemplateInfo = getNodeTemplateInfo();
		String stencilType = getStencilType(nodeTemplateInfo.getString("stenciltype"));
		String number = nodeTemplateInfo.getString("number");
		String process = "Process";
		List<Map<String,Object>> configs = new ArrayList<>(1);
		Map<String,Object> processConfig = new HashMap<>();
		processConfig.put("type",process);
		processConfig.put("number",process);
		processConfig.put("itemId",process);
		processConfig.put("ModelType","WorkflowModel");
		configs.add(processConfig);
		
		Map<String,Object> nodeConfig = new HashMap<>();
		nodeConfig.put("type",stencilType);
		nodeConfig.put("number",number);
		nodeConfig.put("itemId",number);
		// Here the model type comes from the stencil type through `getModelType`, not from the
		// process-type-based `modelType` field.
		nodeConfig.put("ModelType",getModelType(stencilType));
		nodeConfig.put("nodeId", number);
		nodeConfig.put("name", this.nodeTemplateInfo.getString("name"));
		configs.add(nodeConfig);
		
		BpmnModel bpmnModel = GraphCodecUtils.getDefaultBpmnModel(getModelType(stencilType), configs);
		modelJson = GraphCodecUtils.convertBpmnModelToJSON(bpmnModel);
		JSONObject modelJsonJsonObject = JSON.parseObject(modelJson);
		JSONArray childShapes = modelJsonJsonObject.getJSONArray("childShapes");
		// If there are no child shapes, or the stored properties are empty, the generated default
		// JSON is returned as built.
		if(childShapes!=null && !childShapes.isEmpty()) {
			JSONObject childShape = (JSONObject)childShapes.get(0);
			if(WfUtils.isNotEmpty((String)this.getNodeTemplateInfo().get("properties"))) {
				childShape.put("properties", JSON.parseObject((String)this.getNodeTemplateInfo().get("properties")));
			}
			
		}
		
		modelJson = SerializationUtils.toJsonString(modelJsonJsonObject);
		return modelJson;
	}
	
	/**
	 * Maps SSCApprove and SSCImageUploadNew to SSCModel and HRActivity to HRModel; every other
	 * stencil type maps to WorkflowModel.
	 */
	private String getModelType(String stencilType) {
		String modelType = "WorkflowModel";
		if("SSCApprove".equals(stencilType) || "SSCImageUploadNew".equals(stencilType) ) {
			modelType = "SSCModel";
		}
		if("HRActivity".equals(stencilType)) {
			modelType = "HRModel";
		}
		
		return modelType;
	}
	
	/**
	 * Derives `modelType` from the process type when it has not been set yet, so that the
	 * `GraphModel` is never built with a null type.
	 */
	@Override
    protected void initGraphModel(String modelJson) {
    	//设计器只有模型类型，但这边需要直接获取流程类型，因此都把流程类型转换为设计器里面的模型类型
    	if (this.modelType == null)
    	{
    		String processType = nodeTemplateInfo.getString("processtype");
    		this.modelType = GraphCodecUtils.getModelTypeByProcessType(processType);
    	}
        this.setGraphModel(new GraphModel(modelType, modelJson));
    }
	
	public void setGraphModel(GraphModel graphModel) {
		this.graphModel = graphModel;
	}
	
	@Override
	public GraphModel getGraphModel() {
		return this.graphModel;
	}
	
	/**
	 * Identifies this plugin's designer type as "nodeTemplate".
	 */
	@Override
	protected String getType() {
		return "nodeTemplate";
	}
	

}
