/*
 * Base plugin for a workflow designer form. It connects the designer control with the per-node
 * configuration sub-forms shown in the right-hand panel. Graph edits reported by the control
 * re-cache the model JSON and set a "data_changed" flag in the page cache, and closing the form
 * asks for confirmation while that flag is set. Selecting a cell shows a panel for its stencil
 * type, hides the previous one, and either reuses the cached sub-page for that type or opens a new
 * one. On load, stored participant records are written into the model JSON before it is encoded as
 * graph XML.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.bpmn.graph.codec.GraphCodecContext;
import kd.bos.workflow.bpmn.graph.codec.GraphCodecUtils;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.WhenSamePersonModel;
import kd.bos.workflow.component.WorkflowDesigner;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.design.plugin.event.AfterCheckDigramEvent;
import kd.bos.workflow.design.plugin.event.AfterPublishDigramEvent;
import kd.bos.workflow.design.plugin.event.AfterSaveDigramEvent;
import kd.bos.workflow.design.plugin.model.Directive;
import kd.bos.workflow.design.plugin.model.StencilConfig;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPasteUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntity;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;
import kd.bos.workflow.validation.ValidationError;

/**
 * 流程设计器抽象插件，封装对设计器控件和配置页面的操作。
 */
public abstract class AbstractWorkflowDesignerPlugin extends AbstractWorkflowConfigPlugin implements IWorkflowDesigner{
	
	/**
     * 分隔元素解析参数
     */
    protected static final char SYMBOL_SPLIT = ';';
    /**
     * 节点配置界面容器id的后缀
     */
    protected static final String CONFIGURE = "configure";
    /**
    * 当前节点的状态
    */
    protected static final String CURRENT_NODE = "currentNode";
    /**
     * 设计器绘图模式缓存
     */
    protected static final String DRAW_MODE = "draw";
    /**
     * 关闭标记
     */
    protected static final String CONFIRM_CLOSE = "close";
    /**
     * 右边设计器配置面板
     */
    protected static final String PANEL_RIGHTPANEL = "rightpanel";
    /**
     * 流程设计器
     */
    protected static final String WORKFLOWDESIGNER = "workflowdesigner";
    /**
     * 添加设计器节点配置容器使用
     */
    protected static final String ALLTYPE = "allType";
    
	@Override
	protected void initGraphModel(String modelJson) {
		// A null model JSON leaves the designer control untouched. An empty string is still passed
		// on.
		if(modelJson != null) {
			getDesigner().initGraphModel(modelType, modelJson);
		}
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
	}
	
	protected WorkflowDesigner getDesigner() {
		// The cast assumes the control registered under this key is a WorkflowDesigner. Any other
		// control type throws ClassCastException.
		WorkflowDesigner designer = (WorkflowDesigner) getView().getControl(WORKFLOWDESIGNER);
		return designer;
	}
	
	/**
     * 打开流程配置界面
     */
    protected void showProcessConfigure() {
	    getDesigner().selectProcess(getView());
    }
    
    /**
     * 打开基本配置界面
     *
     * @param itemId
     */
    protected void showNodeConfigure(String itemId) {
    	getDesigner().selectNode(getView(), itemId);
    }
    
	/**
     * 打开节点配置界面
     *
     * @param formId
     * @param targetKey
     * @param itemId
     * @param type
     * @param nodeTplNumber
     * @return 配置页面的pageId
     */
    protected String showNodeConfigure(String formId, String targetKey, String itemId, String type, String nodeTplNumber) {
        // The node id, stencil type, designer form id, model type and node template number go to
        // the sub-form as custom parameters.
        Map<String, Object> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("stencil_type", type);
        params.put("designer_formId", this.getDesignerFormId());
        params.put("model_type", modelType);
        params.put("node_template_number", nodeTplNumber);
        FormShowParameter parameter = this.getShowFormInContainerParameter(formId, targetKey, params);
        // The subclass hook runs after the standard parameters are built and before showForm, so
        // an override can change or add to them.
        initNodeConfigureShowParameter(parameter, formId);
        showForm(parameter);
        String pageId = parameter.getPageId();
        // Only one page per stencil type is remembered, stored as "pageId;itemId". For example,
        // page "p1" for item "task3" of type "UserTask" stores "p1;task3" under key "UserTask".
        // Opening another node of the same type overwrites this entry, and change() splits it on
        // SYMBOL_SPLIT to decide whether the page can be reused.
        getPageCache().put(type, String.format("%s%s%s", pageId, SYMBOL_SPLIT, itemId));
        return pageId;
    }
    
    /**
	* 供子类在打开节点配置界面前调整显示参数
	* @param parameter
	* @param formId
	*/
	protected void initNodeConfigureShowParameter(FormShowParameter parameter, String formId) {
	}
    
    @Override
	public GraphModel getGraphModel() {
		return getDesigner().getGraphModel();
	}
    
    /**
     * 返回流程设计器的表单名
     * 
     * @return
     */
    protected abstract String getDesignerFormId();
    
    protected String getInitGraphXml(Long modelId, Long procDefId, Long schemeId, String modelJson, GraphCodecContext context) {
    	// The steps run in a fixed order: participant values are refreshed from stored records,
    	// WhenSamePerson settings are applied, and the result is cached. Only then is it parsed to
    	// a BpmnModel and encoded, so the cached JSON and the XML both reflect the updates.
    	String newModelJson = dynamicUpdateGraphModel(modelId, procDefId, schemeId, modelJson);
    	newModelJson = WhenSamePersonModel.setWhenSamePersonByModelJson(newModelJson);
		cacheModelJson(newModelJson);
		BpmnModel bpmnModel = ProcessDefinitionUtil.getBpmnModel(newModelJson);
		// Without a codec context the one-argument encoder is used.
		if (context == null) {
			return GraphCodecUtils.convertBpmnModelToXML(bpmnModel);
		}
		return GraphCodecUtils.convertBpmnModelToXML(bpmnModel, context);
    }
    
    /**
     * 根据参与者定义更新模型定义中的参与者信息
     * @param modelId
     * @param procDefId
     * @param schemeId
     * @param modelJson
     * @return
     */
    private String dynamicUpdateGraphModel(Long modelId, Long procDefId, Long schemeId, String modelJson) {
		// Only records of type "person" are read. When a model id is present, the query is by
		// model id alone and the process definition and scheme ids are ignored. Otherwise it
		// filters by process definition, and also by scheme when a scheme id is given.
		QFilter filter1 = null;
		QFilter filter2 = new QFilter("type", "=", "person");
		QFilter filter3 = null;
		if (!WfUtils.isEmpty(modelId)) {
			filter1 = new QFilter("modelid", "=", modelId);
		} else {
			filter1 = new QFilter("procdefId", "=", procDefId);
	        if(!WfUtils.isEmpty(schemeId)) {
	        	filter3 = new QFilter("schemeId", "=", schemeId);
	        }
		}
		QFilter[] filters = new QFilter[]{filter1, filter2, filter3};
		List<ParticipantModelEntity> participantModels = getRepositoryService().findEntitiesByFilters("wf_participantmodel", filters);
		//参与者定义存在则更新，否则直接返回modelJson
		if (participantModels!= null && !participantModels.isEmpty()) {
			GraphModel graphModel = new GraphModel(this.modelType, modelJson);
			for (ParticipantModelEntity participantModel : participantModels) {
				String itemId = participantModel.getTaskActivityId();
				//获取图形类别
				GraphCell graphCell = graphModel.getGraphCell(itemId);
				String stencilType = "";
				// If the activity id no longer matches a cell, the stencil type stays empty and
				// the property lookups below still run with it.
				if (graphCell != null) {
					stencilType = graphCell.getStencil().getId();
				}
				String participantModelValue = participantModel.getValue();
				Long modelJsonPartId = participantModel.getModelJsonPartId();
				String property = participantModel.getProperty();
				// A null property throws NullPointerException here, because the switch is on a
				// String. Any property not listed below is skipped. Each case maps the record
				// property to the graph property that holds the participant list.
				switch (property) {
				//审批人
				case "participant":
					updateParticipants(graphModel, itemId, stencilType, 
								"participant", participantModelValue, modelJsonPartId);
					break;
				//白名单
				case "allowlistor":
					updateParticipants(graphModel, itemId, stencilType, 
											"participantAllow", participantModelValue, modelJsonPartId);
					break;
				//黑名单
				case "blacklistor":
					updateParticipants(graphModel, itemId, stencilType, 
											"participantBlackList", participantModelValue, modelJsonPartId);
					break;
				//抄送人
				case "circulator":
					updateCirculatorCoordinator(graphModel, itemId, stencilType, 
												"circulate", participantModelValue, modelJsonPartId);
					break;
				case "coordinator":
					//加签人
					updateCirculatorCoordinator(graphModel, itemId, stencilType, 
												"autoCoordinate", participantModelValue, modelJsonPartId);
					break;
				case "inMsg.receiver":
					//消息(入)接收人
					updateMsgReceiver(graphModel, itemId, stencilType, participantModelValue, "inMsg", modelJsonPartId);
					break;
				case "outMsg.receiver":
					//消息(出)接收人
					updateMsgReceiver(graphModel, itemId, stencilType, participantModelValue, "outMsg", modelJsonPartId);
				}
			}
			// All records are applied to one GraphModel, which is serialized once at the end.
			return graphModel.getBpmnModelJson();
		}
    	return modelJson;
    }
    
    private void updateParticipants(GraphModel graphModel, String itemId, String stencilType, 
    		String propName, String participantModelValue, Long modelJsonPartId) {
    	//通过propName来判断是哪种参与者
		Object participantObject = graphModel.getProperty(itemId, stencilType, propName);
		//参与者是一个列表
		if (participantObject instanceof List) {
			List<Map<String, Object>> participants = updateGraphModelParticipantValue(participantObject, modelJsonPartId, participantModelValue);
			graphModel.setProperty(itemId, stencilType, propName, participants);
		}
    }
    
    private void updateCirculatorCoordinator(GraphModel graphModel, String itemId, String stencilType, 
    		String propName, String participantModelValue, Long modelJsonPartId) {
		//传阅或加签人
		Object coordinateObject = graphModel.getProperty(itemId, stencilType, propName);
		if(coordinateObject instanceof Map) {
			Map<String, Object> coordinate = (Map)coordinateObject;
			//如果是传阅或加签人
			Object coordinatorObject = coordinate.get("participant");
			if (coordinatorObject instanceof List) {
				updateGraphModelParticipantValue(coordinatorObject, modelJsonPartId, participantModelValue);
			}
			graphModel.setProperty(itemId, stencilType, propName, coordinate);
		}
    }
    
    private void updateMsgReceiver(GraphModel graphModel, String itemId, String stencilType, 
    		String participantModelValue, String propName, Long modelJsonPartId) {
		// The message property is a list of message maps, each with its own "receiver" list. Every
		// message's receivers are matched against the same record id.
		Object inMsgObject = graphModel.getProperty(itemId, stencilType, propName);
		if (inMsgObject instanceof List) {
			List<Map<String, Object>> inMsgs = (List<Map<String, Object>>)inMsgObject;
			for (Map<String, Object> inMsg : inMsgs) {
				Object inMsgReceiverObject = inMsg.get("receiver");
				if (inMsgReceiverObject instanceof List) {
					updateGraphModelParticipantValue(inMsgReceiverObject, modelJsonPartId, participantModelValue);
				}
			}
			graphModel.setProperty(itemId, stencilType, propName, inMsgs);
		}
    	
    }
    
    /**
     * 更新模型定义中的参与者列表中参与者的真实对象值
     * @param participantObject
     * @param modelJsonPartId
     * @param participantModelValue
     * @return
     */
    private List<Map<String, Object>> updateGraphModelParticipantValue(Object participantObject, Long modelJsonPartId, String participantModelValue){
    	@SuppressWarnings("unchecked")
		List<Map<String, Object>> participants = (List<Map<String, Object>>)participantObject;
		for (Map<String, Object> participant : participants) {
			if (WfUtils.getLongValueFromObj(participant.get("id")).equals(modelJsonPartId)) {
				if (!participant.get("value").equals(participantModelValue)) {
					participant.put("value", participantModelValue);
				}
			}
		}
		return participants;
    }
    
    /**
     * 得到节点配置界面容器的id
     *
     * @param stencilType
     * @return
     */
    protected String getConfigurePanelId(String stencilType) {
        // Example: "UserTask" gives "usertask_configure". The stencil type must be non-null.
        return String.format("%s_%s", stencilType.toLowerCase(), CONFIGURE);
    }
    
	@Override
	public void afterRemoveCells(List<GraphCell> cells) {
		// Every structural edit does the same two things: refresh the cached model JSON, then set
		// the flag that makes closing ask for confirmation.
		cacheModelJson();
		setDataChanged();
	}
	
	@Override
	public void afterInsertCells(GraphCell cell) {
		setCellTemplateId(cell);
		cacheModelJson();
		setDataChanged();
	}

	/**
	 * Properties of the cell already held by the graph model under the same resource id take
	 * precedence over the passed cell's own properties. The template id is therefore written into
	 * whichever map was chosen.
	 */
	protected void setCellTemplateId(GraphCell cell) {
		if (cell == null) {
			return;
		}
		Map<String, Object> props = cell.getProperties();
		GraphCell modelCell = this.getGraphModel().getGraphCell(cell.getResourceId());
		if (modelCell != null) {
			props = modelCell.getProperties();
		}
		String templateNumber = (String)DesignerModelUtil.getProperty(props, "template");
		Long templateId = (Long)DesignerModelUtil.getProperty(props, "templateId");
		// A lookup runs only when the template id is absent and a template number is present. The
		// first matching node template supplies the id, and no match leaves the properties
		// unchanged. Values of other types than String and Long throw ClassCastException at the
		// casts above.
		if (kd.bos.workflow.engine.WfUtils.isEmpty(templateId) && kd.bos.workflow.engine.WfUtils.isNotEmpty(templateNumber)) {
			//按节点模板编码查询模板id
			QFilter filters[] = new QFilter[] {new QFilter("number", "=", templateNumber)};
			List<NodeTemplateEntity> templates = getRepositoryService().findEntitiesByFilters("wf_nodetemplate", filters, "id", null);
			if (!templates.isEmpty()) {
				NodeTemplateEntity template = templates.get(0);
				DesignerModelUtil.setProperty(props, "templateId", template.getId());
			}
		}
	}
	
	@Override
	public void afterInsertCells(GraphCell edge, String sourceId, GraphCell target, String type) {
		// In this variant only the target node gets a template id. The edge is not checked.
		setCellTemplateId(target);
		cacheModelJson();
		setDataChanged();
	}
	
	@Override
	public void connect(GraphCell edge, String sourceId, String targetId) {
		cacheModelJson();
		setDataChanged();
	}
	
	@Override
	public void afterSplitEdge(GraphCell edge, GraphCell newEdge) {
		cacheModelJson();
		setDataChanged();
	}

	@Override
	public void beforePasteCells(List<GraphCell> cells) {
		try {
			GraphModel graphModel = this.getGraphModel();
			String entraBillId = (String)graphModel.getRootCellProperty("entraBillId");
			// The paste is validated against the root cell's "entraBillId". A null tip means the
			// paste is allowed, and only then is the control told to paste. Any exception is
			// logged and shown as an error instead of propagating.
			String tip = DesignerPasteUtil.pasteValidate(cells, entraBillId, getView());
			if (tip == null) {
				getDesigner().pasteUICells(getView());
			} else {
				getView().showErrorNotification(tip);
			}
		} catch (Exception e) {
			log.error(WfUtils.getExceptionStacktrace(e));
			getView().showErrorNotification(String.format(ResManager.loadKDString("复制失败，原因：%s。", "AbstractWorkflowDesignerPlugin_3", "bos-wf-formplugin"), e.getMessage()));
		}
	
	}

	@Override
	public void afterPasteCells(List<GraphCell> cells) {
		GraphModel graphModel = this.getGraphModel();
		// cloneAndAddCells returns a message or null. The JSON is cached after cloning so the
		// pasted cells are included, and the data is marked changed even when a message is shown.
		String result = graphModel.cloneAndAddCells(cells, getView());
		cacheModelJson(graphModel.getBpmnModelJson());
		if (result != null) {
			getView().showTipNotification(result);
		}
		setDataChanged();
		
	}

	@Override
	public void afterParentChanged(String parentId, Map<String, String> changed) {
		// This only re-caches the JSON. Unlike the other edit callbacks, it does not set the
		// data-changed flag.
		cacheModelJson(getGraphModel().getBpmnModelJson());
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void change(String type, String itemId, Map<String, Object> params) {
		// In draw mode (DRAW_MODE "true", set by shrinkConfigurePanel) only the block layer is
		// hidden. No panel is opened and the selection is not recorded.
		String drawMode = getPageCache().get(DRAW_MODE);
		if ("true".equals(drawMode)) {
			showBlock(false, getView());
			return;
		}
		StencilConfig config = DesignerModelUtil.getStencilConfig(modelType, type);
		String targetKey = getConfigurePanelId(type);
		log.debug(String.format("--designer->change--: 上次打开的节点是 %s，本次是 %s[%s]，Panel: %s", 
				getPageCache().get(CURRENT_NODE), itemId, type, targetKey));
		//添加节点配置Panel
		Set<String> newTypes = new HashSet<>();
		newTypes.add(type);
		addNodeConfigurePanelIfNecessary(newTypes);
        //隐藏上一个configure
		hideCurrentConfigurePanel();
        getView().setVisible(Boolean.TRUE, new String[]{targetKey});
        String data = getPageCache().get(type);
        String pageId = null;
        String nodeId = null;
        if (data != null) {
        	// For example, "p1;task3" splits into page id "p1" and node id "task3".
        	String[] datas = data.split(String.valueOf(SYMBOL_SPLIT));
        	pageId = datas[0];
        	nodeId = datas[1];
        }
        getView().setVisible(true, new String[] {PANEL_RIGHTPANEL});
        String nodeTplNumber = (String) params.get("template");
        // A new page opens when none is cached for this type or its view no longer exists. A live
        // page is replaced only if isNodeChanged says so; otherwise only the block layer is
        // removed.
        if (pageId == null || getView().getView(pageId) == null) {
        	showNodeConfigure(config.getFormId(), targetKey, itemId, type, nodeTplNumber);
        	log.debug(String.format("--designer->change--: 重新打开页面 %s [%s]", config.getFormId(), targetKey));
        } else {
        	if (isNodeChanged(type, itemId, nodeId)) {
        		//打开了其它节点，重新设置pageId
        		showNodeConfigure(config.getFormId(), targetKey, itemId, type, nodeTplNumber);
        		log.debug(String.format("--designer->change--: 节点改变，重新打开页面 %s [%s]", config.getFormId(), targetKey));
        	} else {
        		//双击了当前没有变化的节点，只隐藏阻塞层
        		this.showBlock(false, getView());
        		log.debug("--designer->change--: 未发生变化，只隐藏阻塞层");
        	}
        	
        }
        // This is recorded after every branch, so the next hideCurrentConfigurePanel hides this
        // type's panel. The selection is kept in fields and also cached as JSON, for example
        // {"type":"UserTask","id":"task3"}.
        getPageCache().put(CURRENT_NODE, type);
        this.selectionCellId = itemId;
        this.selectionCellType = type;
        JSONObject value = new JSONObject();
        value.put("type", type);
        value.put("id", itemId);
        getPageCache().put("selection_cell", JSON.toJSONString(value));
	}
	
	protected boolean isNodeChanged(String type, String id, String nodeId) {
		// The "Diagram" type never counts as changed, so its page is always reused. For other
		// types the item ids are compared. Example: type "UserTask", id "task4", cached "task3"
		// gives true.
		return !"Diagram".equals(type) && !id.equals(nodeId);
	}
	
	protected void addNodeConfigurePanelIfNecessary(Set<String> newTypes) {
		String alltype = getPageCache().get(ALLTYPE);
		// Nothing is added when ALLTYPE is absent or empty.
		if (WfUtils.isNotEmpty(alltype)) {
			@SuppressWarnings("unchecked")
			Set<String> types = (Set<String>) SerializationUtils.fromJsonString(alltype, Set.class);
			// The difference is a view of the new types not yet known. Example: known {"UserTask"}
			// and new {"AuditTask"} add one panel "audittask_configure", and the cache becomes
			// {"AuditTask","UserTask"}.
			Sets.SetView<String> ts = Sets.difference(newTypes, types);
			if (!ts.isEmpty()) {
				//要新增容器
				List<Map<String, Object>> controls = new ArrayList<>(ts.size());
				Set<String> panelIds = new HashSet<>(ts.size());
				for (String type : ts) {
					FlexPanelAp panel = getConfigureFlexPanel(type);
					controls.add(panel.createControl());
					panelIds.add(getConfigurePanelId(type));
				}
				Container container = (Container) getControl(PANEL_RIGHTPANEL);
				container.addControls(controls);
				// New panels start hidden. change() makes the needed one visible right after this
				// call.
				getView().setVisible(Boolean.FALSE, panelIds.toArray(new String[0]));
				// Known types are merged into newTypes only after the loop over the view is
				// finished, and the union is stored back.
				newTypes.addAll(types);
				getPageCache().put(ALLTYPE, SerializationUtils.toJsonString(newTypes));
			}
		}
	}
	
	protected FlexPanelAp getConfigureFlexPanel(String type) {
		// The panel stretches, grows with weight 1, wraps, and is 100% high. getConfigureFlexJSON
		// describes the same layout and key in its short-key JSON form.
		FlexPanelAp panel = new FlexPanelAp();
		panel.setKey(this.getConfigurePanelId(type));
		panel.setAlignItems("stretch");
		panel.setAlignSelf("stretch");
		panel.setGrow(1);
		panel.setWrap(true);
		panel.setHeight(new LocaleString("100%"));
		return panel;
	}
	
	protected void setLocaleProperties(Map<String, Object> obj, String ... args) {
        //简体中文
        String zhCN = null;
        //繁体中文
        String zhTW = null;
        //英文
        String en = null;
        // With one argument, all three locales get it. With two, the first goes to simplified
        // Chinese and English and the second to traditional Chinese. With three, they go in zh_CN,
        // zh_TW, en order. With zero or more than three arguments, all three keys are written with
        // null.
        switch (args.length) {
        case 1:
        	zhCN = (en = (zhTW = args[0]));
        	break;
        case 2:
        	zhCN = (en = args[0]);
        	zhTW = args[1];
        	break;
        case 3:
        	zhCN = args[0];
        	zhTW = args[1];
        	en = args[2];
        	break;
    	default:
        }
        obj.put(Locale.SIMPLIFIED_CHINESE.toString(), zhCN);
        obj.put(Locale.TRADITIONAL_CHINESE.toString(), zhTW);
        obj.put(Locale.ENGLISH.toString(), en);
    }
	
	protected JSONObject getConfigureFlexJSON(String type) {
		JSONObject panel = new JSONObject();
		panel.put("type", "flexpanel");
		panel.put("ai", "stretch");
		panel.put("as", "stretch");
		panel.put("vi", 55);
		panel.put("id", getConfigurePanelId(type));
		panel.put("wr", Boolean.TRUE);
		panel.put("gr", 1);
		JSONObject height = new JSONObject();
        // The height becomes {"zh_CN":"100%","zh_TW":"100%","en":"100%"}.
        this.setLocaleProperties(height, "100%");
        panel.put("h", height);
		return panel;
	}
	
	public void showBlock(boolean block, IFormView view) {
		Map<String, Object> params = new HashMap<>();
		params.put("block", block);
		// The flag goes to the designer control as a "showBlock" notification for the given view.
		// False removes the block layer.
		this.getDesigner().notify("showBlock", params, view);
	}
	
	@Override
	public void updatePageCount(boolean increment, IFormView view) {
		Map<String, Object> params = new HashMap<>();
		params.put("increment", increment);
		this.getDesigner().notify("updatePageCount", params, view);
	}
	
	@Override
	public void updateCellName(String itemId, IFormView view, String value) {
    	// A null group writes the cell's top-level "name". The bind flags below are written inside
    	// the "controlIntensity" group instead.
    	this.getDesigner().updateProperty(new Directive(itemId, null, "name", value, view));
	}
	
	@Override
	public void updateBindToNodeProperty(boolean bindToPrev, String itemId, IFormView view, boolean value) {
    	String property = bindToPrev ? "bindToPrevNode" : "bindToNextNode";
    	getDesigner().updateProperty(new Directive(itemId, "controlIntensity", property, value, view));
	}

	@Override
	public void changeStyle(String itemId, IFormView view, String newStyle) {
		getDesigner().changeStyle(itemId, view, newStyle);
	}
	
	@Override
	public void expandedConfigurePanel(Map<String, Object> param) {
		// DRAW_MODE must be "false" before change() runs, or change() would return early. The map
		// must carry "type" and "itemId", and its "template" entry becomes the node template
		// number.
		this.getPageCache().put(DRAW_MODE, "false");
		this.change((String)param.get("type"), (String)param.get("itemId"), param);
	}
	
	@Override
	public void shrinkConfigurePanel(IFormView view) {
		// The panel is hidden and the control shrunk first. Draw mode is then set, so later
		// change() calls only remove the block layer.
		this.hideCurrentConfigurePanel();
		getDesigner().shrinkConfigurePanel(view);
		this.getPageCache().put(DRAW_MODE, "true");
	}
	
	protected void hideCurrentConfigurePanel() {
		String current = getPageCache().get(CURRENT_NODE);
    	if (current != null) {
    		getView().setVisible(Boolean.FALSE, new String[]{getConfigurePanelId(current)});
    	}
	}

	public void loadDesigner(Map<String, Object> params){
		try {
			getDesigner().open("WorkflowModel", getDesignerInitData(params));
		} catch (Exception e) {
			// Load failures are not rethrown. The full stack trace is put into both the
			// notification and the log.
			String msg = String.format(ResManager.loadKDString("页面加载出错，原因：%s。", "AbstractWorkflowDesignerPlugin_1", "bos-wf-formplugin"), WfUtils.getExceptionStacktrace(e));
			getView().showErrorNotification(msg);
			log.error(msg);
		}
	}

	@Override
	public String getModelJson(String itemId) {
		GraphModel graphModel = getGraphModel();
		// There is no model before the designer is initialized, so null is returned. With an item
		// id only that cell is serialized; otherwise the whole BPMN JSON is returned.
		if (graphModel == null) {
			return null;
		}
		if (WfUtils.isNotEmpty(itemId)) {
			return JSON.toJSONString(graphModel.getGraphCell(itemId));
		}
		return graphModel.getBpmnModelJson();
	}
	
	@Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
		super.confirmCallBack(evt);
		if ("data_changed".equals(evt.getCallBackId()) && MessageBoxResult.Yes.equals(evt.getResult())) {
			// CONFIRM_CLOSE makes isDataChanged false, so the beforeClosed call triggered by
			// close() lets the form close instead of asking again.
			getPageCache().put(CONFIRM_CLOSE, "true");
			getView().close();
		}
	}
	
	public String getSelectionCellType() {
		return this.selectionCellType;
	}
	
	public String getSelectionCellId() {
		return this.selectionCellId;
	}
	
    public void clearDataChanged() {
    	// Without the flag, closing no longer asks for confirmation.
    	this.getPageCache().remove("data_changed");
    }
	
	protected void setDataChanged() {
		getPageCache().put("data_changed", "true");
	}
	
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		if (this.isDataChanged()) {
			// The close is cancelled and a confirmation is shown. A "Yes" reaches confirmCallBack,
			// which closes again with CONFIRM_CLOSE set.
			getView().showConfirm(ResManager.loadKDString("数据已经改变，退出后将不保存修改，是否继续？", "AbstractWorkflowDesignerPlugin_2", "bos-wf-formplugin"), MessageBoxOptions.YesNo, new ConfirmCallBackListener("data_changed"));
			e.setCancel(true);
		} else {
			super.beforeClosed(e);
			// After a permitted close, the shared page-cache keys of this class are removed. The
			// per-type "pageId;itemId" entries are left in place.
			getPageCache().remove(CURRENT_NODE);
			getPageCache().remove("model_json");
			getPageCache().remove(DRAW_MODE);
			getPageCache().remove(CONFIRM_CLOSE);
			getPageCache().remove("selection_cell");
			getPageCache().remove("data_changed");
			getPageCache().remove(ALLTYPE);
		}
	}
	
	protected boolean isDataChanged() {
		// Both conditions must hold: edits were flagged, and the user has not already confirmed
		// closing.
		return "true".equals(getPageCache().get("data_changed")) && !"true".equals(getPageCache().get(CONFIRM_CLOSE));
	}
	
	protected void fireAfterSaveDigram(String processNumber, String processVersion, String scene) {
		GraphModel graphModel = this.getGraphModel();
		try {
			// The event fires only when a model with a root cell exists. Here the scene is passed
			// both as the second and as the last constructor argument, and errors are shown to the
			// user but not logged.
			if (graphModel != null && graphModel.getRootCell() != null) {
				AfterSaveDigramEvent evt = new AfterSaveDigramEvent(getView(), scene, "afterSaveDigram", null, graphModel, processNumber, processVersion, scene);
				this.fireCutomeEvent(evt);
			}
		} catch (Exception e) {
			getView().showErrorNotification(String.format(ResManager.loadKDString("触发模型保存事件失败，原因：%s。", "AbstractWorkflowDesignerPlugin_5", "bos-wf-formplugin"), e.getMessage()));
		}
	}
	
	protected void fireAfterPublishDigram(Map<String, Object> param, String scene) {
		// The map must hold a Long "modelId" and String number and version. Wrong types throw
		// ClassCastException here, outside the try, so they are not caught.
		Long modelId = (Long)param.get("modelId");
		String processNumber = (String)param.get("processNumber");
		String processVersion = (String)param.get("processVersion");
		GraphModel graphModel = this.getGraphModel();
		try {
			if (graphModel != null && graphModel.getRootCell() != null) {
				AfterPublishDigramEvent evt = new AfterPublishDigramEvent(getView(), scene, "afterPublishDigram", null, graphModel, modelId, processNumber, processVersion);
				this.fireCutomeEvent(evt);
			}
		} catch (Exception e) {
			logger.warn(WfUtils.getExceptionStacktrace(e));
			getView().showErrorNotification(String.format(ResManager.loadKDString("触发模型发布事件失败，原因：%s。", "AbstractWorkflowDesignerPlugin_6", "bos-wf-formplugin"), e.getMessage()));
		}
	}
	
	protected void fireAfterCheckDigram(List<ValidationError> result, String scene) {
		GraphModel graphModel = this.getGraphModel();
		try {
			// A root cell is required, as for the save and publish events. Failures are logged as
			// warnings and shown to the user.
			if (graphModel != null && graphModel.getRootCell() != null) {
				AfterCheckDigramEvent evt = new AfterCheckDigramEvent(getView(), scene, "afterCheckDigram", null, graphModel, result, scene);
				this.fireCutomeEvent(evt);
			}
		} catch (Exception e) {
			logger.warn(WfUtils.getExceptionStacktrace(e));
			getView().showErrorNotification(String.format(ResManager.loadKDString("触发模型校验事件失败，原因：%s。", "AbstractWorkflowDesignerPlugin_4", "bos-wf-formplugin"), e.getMessage()));
		}
	} 
	
	protected void fireCutomeEvent(CustomEventArgs evt) {
		// The event is dispatched through the view's plugin proxy, so it goes out to the plugins
		// registered on this form.
		FormViewPluginProxy proxy = getView().getService(FormViewPluginProxy.class);
		proxy.fireCustomEvent(evt);
	}

}
