/*
 * Connects a browser-side graph designer to the server-side form and its plugins. Editing events
 * from the client, such as inserting, removing, connecting, splitting, pasting or re-parenting
 * cells, first update the GraphModel held in graphModel. They are then passed to an
 * IWorkflowDesigner plugin on the hosting view. Server-side changes go back to the browser through
 * invokeControlMethod calls addressed by this control's key. Flowchart viewing resolves a process
 * instance or definition, picks a rough or full ("all") view mode, and fetches the chart data from
 * the repository service. It stores the mode and a pre-computation flag in the parent view's page
 * cache and sends the result to the client "open" method. graphModel must be set through
 * setGraphModel or initGraphModel before the cell-editing methods run, because they dereference
 * it.
 */
package kd.bos.workflow.component;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.manager.IConditionEvent;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.control.events.PropertyListener;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.CallActivity;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.design.plugin.ApprovalRecordComponent;
import kd.bos.workflow.design.plugin.IWorkflowDesigner;
import kd.bos.workflow.design.plugin.ViewFlowChartPermComponent;
import kd.bos.workflow.design.plugin.model.Directive;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WFEngineVersion;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.crosstenant.CrossTenantInformationHelper;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.util.BillSummaryType;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.bos.workflow.engine.impl.util.TrdDataSourceProcessUtil;
import kd.bos.workflow.engine.impl.util.ViewFlowchartUtil;
import kd.bos.workflow.exception.WFException;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.sdk.annotation.SdkPublic;

/**
 * 流程设计器控件
 */
@DataEntityTypeAttribute(name="kd.bos.workflow.component.WorkflowDesigner")
@SdkPublic
public class WorkflowDesigner extends TipsSupport {

	/**
	 * Key in the loadData and loadSubProcessData params that names the plugin class getInitData
	 * should ask for initial data. When the key is absent, the first IWorkflowDesigner plugin is
	 * used.
	 */
	private final String INITCLASS = "initClass";

	/**
	 * Model type passed as the first argument of the client "open" call by loadData and
	 * showFlowchart. It does not start with "Mob", so open() treats it as a PC model unless the
	 * document says otherwise.
	 */
	private static final String WORKFLOWMODEL = "WorkflowModel";

	/**
	 * Receives every PropertyEvent built by click, in the order the listeners were added.
	 * Duplicates are not filtered, so a listener added twice is called twice.
	 */
	protected List<PropertyListener> listeners = new ArrayList<>();

	/**
	 * Bound to the runtime class, so log lines from a subclass such as WorkflowBillRelationGraph
	 * carry the subclass name.
	 */
	protected Log log = LogFactory.getLog(getClass());

	/**
	 * Server-side copy of the diagram. removeCells, cellsInserted, connect, splitEdge and
	 * parentChanged change it before calling the plugin hooks. While it is null, those calls fail
	 * inside their try blocks and surface as WFException.
	 */
	private GraphModel graphModel;

	/**
	 * 在js中获取该对象
	 */
	private Map<String, Object> content;

	/**
	 * 构造方法，若为继承的子类则不注册
	 */
	public WorkflowDesigner(){
		// The test uses exact class equality, so only a plain WorkflowDesigner instance registers,
		// and the class it registers is always WorkflowDesigner.class.
		if(isWorkflowDesigner()){
			//注册
			ControlTypes.register(getClass());
		}

	}

	/**
	 * Holds whatever map the client last sent through postBack. It is null until the first
	 * postBack.
	 */
	public Map<String, Object> getContent() {
		return content;
	}

	public GraphModel getGraphModel() {
		return graphModel;
	}

	public void setGraphModel(GraphModel graphModel) {
		this.graphModel = graphModel;
	}

	/**
	 * Replaces any existing model outright. Nothing from the previous model is kept.
	 */
	public void initGraphModel(String modelType, String modelJson) {
		this.setGraphModel(new GraphModel(modelType, modelJson));
	}

	public void addPropertyButtonClickListener(PropertyListener listener) {
		listeners.add(listener);
	}

	/**
	 * Uses equals on the Class rather than instanceof, so it returns false for every subclass.
	 * Both the constructor registration and getComponent rely on that distinction.
	 */
	private boolean isWorkflowDesigner() {
		return WorkflowDesigner.class.equals(getClass());
	}

	/**
	 * 根据formId获取对应扩展的WorkflowDesigner实现类，例如bpm_billrelation_graph对应的WorkflowBillRelationGraph
	 * @return WorkflowDesigner
	 */
	private WorkflowDesigner getComponent(String formId){
		//子类不处理扩展
		if(!isWorkflowDesigner()){
			// A subclass never creates a further delegate. When handleEvent runs on a delegate, it
			// therefore takes the default branch instead of delegating again.
			return null;
		}
		if("bpm_billrelation_graph".equals(formId)){
			// A fresh delegate is built on every event. It shares this control's key and view, so
			// its client calls reach the same browser control, but no state carries over between
			// events.
			return new WorkflowBillRelationGraph(this.getKey(),this.getView());
		}
		return null;
	}

	/**
	 * The cast is unchecked: a value that is not a Map raises ClassCastException. Each postBack
	 * replaces the previous content rather than merging into it.
	 */
	public void postBack(Object value) {
		//From js.
		this.content = (Map<String, Object>) value;
	}

	public void click(String itemId, String metaType, String propertyName, Map<String, Object> param) {
		// The event carries this control as its source, and the listeners are called synchronously
		// before click returns.
		PropertyEvent e = new PropertyEvent(this, itemId, metaType, propertyName, param);
		this.fireClick(e);
	}

	private void fireClick(PropertyEvent e) {
		// listeners is protected, so this guards against a subclass having replaced the list with
		// null.
		if(listeners!=null){
			for(PropertyListener l :listeners){
				l.click(e);
			}
		}
	}

	public void notify(String type, Map<String, Object> param, IFormView currentView) {
		// Wraps the single map in a one-element list, so the client method always receives the
		// list form.
		List<Map<String, Object>> params = new ArrayList<>();
		params.add(param);
		this.notify(type, params, currentView);
	}

	public void notify(String type, List<Map<String, Object>> params, IFormView currentView) {
		// Calls the client method named by type on this control, passing the whole list as one
		// argument.
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), type, new Object[]{params});
		// Only when the request is handled by a different view is currentView.sendFormAction
		// called with this control's view. A null view or the same view skips this step.
		if(currentView != null && !(currentView.equals(this.getView()))) {
			currentView.sendFormAction(this.getView());
		}
	}

	public void change(String formId, String type, String itemId, Map<String, Object> param) {
		// Plugin failures are logged and shown as an error notification, not rethrown, so the rest
		// of the request still completes.
		try {
			this.getDesigner(formId, null).change(type, itemId, param);
		} catch (Exception e) {
			log.error(String.format("切换节点出错！ %s",  WfUtils.getExceptionStacktrace(e)));
			this.getView().showErrorNotification(String.format(ResManager.loadKDString("节点切换失败，原因：%s。", "WorkflowDesigner_8", "bos-wf-formplugin", new Object[0]), e.getMessage()));
		}
	}

	public void printModelJson(String formId,String itemId) {
		try {
			Map<String, Object> params = new HashMap<>();
			// Asks the plugin for the JSON of itemId and pushes it to the client "print" method.
			// Failures are only logged.
			params.put("json", this.getDesigner(formId, null).getModelJson(itemId));
			notify("print", params, this.getView());
		} catch (Exception e) {
			log.error(String.format("获取%s节点JSON出错！ %s", itemId, WfUtils.getExceptionStacktrace(e)));
		}
	}

	public void removeCells(String formId, Map<String, Object> param) {
		// The order is: plugin before-hook, then model removal, then after-hook. An exception in
		// the before-hook leaves graphModel untouched. Any failure is logged at warn level and
		// rethrown as a localized WFException that wraps the cause.
		try {
			// "cells" is a JSON string holding an array of GraphCell objects.
			String cellsJson = (String) param.get("cells");
			List<GraphCell> cells = SerializationUtils.fromJsonStringToList(cellsJson, GraphCell.class);
			this.getDesigner(formId, null).beforeRemoveCells(cells);
			this.graphModel.removeCells(cells);
			this.getDesigner(formId, null).afterRemoveCells(cells);
		} catch (Exception e) {
			log.warn(WfUtils.getExceptionStacktrace(e));
			throw new WFException(String.format(ResManager.loadKDString("节点删除失败，原因：%s。", "WorkflowDesigner_1", "bos-wf-formplugin", new Object[0]), e.getMessage()), e);
		}
	}
	
	/**
	 * There is no try block here: parse errors or a missing plugin propagate as they are. The
	 * plugin receives both the deleted cells and the client's current selection.
	 */
	public void afterDeleteCells(String formId, Map<String, Object> param) {		
		String cellsJson = (String) param.get("cells");
		String selectedCellsJson = (String) param.get("selectedCells");
		List<GraphCell> cells = SerializationUtils.fromJsonStringToList(cellsJson, GraphCell.class);
		List<GraphCell> selectedCells = SerializationUtils.fromJsonStringToList(selectedCellsJson, GraphCell.class);
		this.getDesigner(formId, null).afterDeleteCells(cells, selectedCells);
	}

	public void cellsInserted(String formId, Map<String, Object> param) {
		// Handles two payload shapes. If "cell" is present, it is a plain insert. Otherwise the
		// payload holds an edge, an existing sourceId and a new target cell, which are added and
		// connected in one step.
		try {
			String cellJson = (String) param.get("cell");
			if(cellJson != null) {
				GraphCell cell = SerializationUtils.fromJsonString(cellJson, GraphCell.class);
				this.graphModel.addCell(cell);
				this.getDesigner(formId, null).afterInsertCells(cell);
			} else {
				String edgeJson = (String) param.get("edge");
				GraphCell edge = SerializationUtils.fromJsonString(edgeJson, GraphCell.class);
				String sourceId = (String) param.get("sourceId");
				String targetJson = (String) param.get("target");
				GraphCell target = SerializationUtils.fromJsonString(targetJson, GraphCell.class);
				// The type string returned by connectAddCell is passed unchanged to the plugin's
				// afterInsertCells overload.
				String type = this.graphModel.connectAddCell(edge, sourceId, target);
				this.getDesigner(formId, null).afterInsertCells(edge, sourceId, target, type);
			}
		} catch (Exception e) {
			throw new WFException(String.format(ResManager.loadKDString("新增节点出错，原因：%s。", "WorkflowDesigner_2", "bos-wf-formplugin", new Object[0]), e.getMessage()), e);
		}
	}

	public void connect(String formId, Map<String, Object> param) {
		// graphModel is connected before the plugin hook runs. If the hook throws, the model keeps
		// the new connection and the caller receives a WFException.
		try {
			String edgeJson = (String) param.get("edge");
			String sourceId = (String) param.get("sourceId");
			String targetId = (String) param.get("targetId");
			GraphCell edge = SerializationUtils.fromJsonString(edgeJson, GraphCell.class);
			this.graphModel.connect(edge, sourceId, targetId);
			this.getDesigner(formId, null).connect(edge, sourceId, targetId);
		} catch (Exception e) {
			throw new WFException(String.format(ResManager.loadKDString("节点连接出错，原因：%s。", "WorkflowDesigner_3", "bos-wf-formplugin", new Object[0]), e.getMessage()), e);
		}
	}

	public void splitEdge(String formId, Map<String, Object> param) {
		// edge is the existing edge and newEdge the one created by the split. The failure message
		// reuses the same resource key as connect.
		try {
			String edgeJson = (String) param.get("edge");
			String newEdgeJson = (String) param.get("newEdge");
			GraphCell edge = SerializationUtils.fromJsonString(edgeJson, GraphCell.class);
			GraphCell newEdge = SerializationUtils.fromJsonString(newEdgeJson, GraphCell.class);
			this.graphModel.splitEdge(edge, newEdge);
			this.getDesigner(formId, null).afterSplitEdge(edge, newEdge);
		} catch (Exception e) {
			throw new WFException(String.format(ResManager.loadKDString("节点连接出错，原因：%s。", "WorkflowDesigner_3", "bos-wf-formplugin", new Object[0]), e.getMessage()), e);
		}
	}

	public void updateProperty(Directive directive) {
		// Wraps a single directive so it goes through the same one-call path as updateProperties.
		List<Directive> directives = new ArrayList<>();
		directives.add(directive);
		this.updateProperties(directives);
	}

	public void updateProperties(List<Directive> directives) {
		// All directives travel to the client in one "updateProperty" call. The view passed to
		// notify comes from the last directive, so the views of earlier directives are ignored. An
		// empty list sends an empty list with a null view.
		IFormView view = null;
		List<Map<String, Object>> params = new ArrayList<>(directives.size());
		for(Directive directive : directives) {
			view = directive.getCurrentView();
			Map<String, Object> param = new HashMap<>();
			param.put("itemId", directive.getItemId());
			param.put("group", directive.getGroup());
			param.put("property", directive.getProperty());
			param.put("value", directive.getValue());
			params.add(param);
		}
		notify("updateProperty", params, view);
	}

	public void addNodeToDiagram(String baseType, String type, String template, String text, String style, boolean isContainer) {
		// The node label goes under "value" and isContainer under "containable". These are the
		// names the client method reads.
		Map<String, Object> param = new HashMap<>();
		param.put("baseType", baseType);
		param.put("type", type);
		param.put("template", template);
		param.put("value", text);
		param.put("style", style);
		param.put("containable", isContainer);
		// A null currentView means the call is never forwarded to another view.
		notify("addNodeToDiagram", param, null);
	}
	public void shrinkConfigurePanel(IFormView view) {
		notify("shrinkConfigurePanel", new HashMap<>(), view);
	}

	public void exportImage(IFormView view, String fileName) {
		Map<String, Object> param = new HashMap<>();
		param.put("fileName", fileName);
		notify("exportImage", param, view);
	}

	public void changeStyle(String itemId, IFormView view, String newStyle) {
		// Only the client call can fail here. Such a failure is logged and swallowed.
		try {
			Map<String, Object> params = new HashMap<>();
			params.put("itemId", itemId);
			params.put("newStyle", newStyle);
			notify("changeStyle", params, view);
		} catch (Exception e) {
			log.error(String.format("获取%s节点JSON出错！ %s", itemId,  WfUtils.getExceptionStacktrace(e)));
		}
	}
	
	public void selectProcess(IFormView view) {
		notify("selectProcess", new HashMap<>(), view);
	}

	public void selectNode(IFormView view, String itemId) {
		// The client expects the item ID under the key "cellId".
		Map<String, Object> param = new HashMap<>();
		param.put("cellId", itemId);
		notify("selectNode", param, view);
	}
	
	public void pasteUICells(IFormView view) {
		// Only triggers the paste on the client. beforePasteCells and afterPasteCells call the
		// plugin but never touch graphModel.
		notify("paste", new HashMap<>(), view);
	}
	
	public void beforePasteCells(String formId, Map<String, Object> param) {
		// A failure in the plugin hook becomes a WFException using the same message as
		// afterPasteCells.
		try {
			String cellsJson = (String) param.get("cells");
			List<GraphCell> cells = SerializationUtils.fromJsonStringToList(cellsJson, GraphCell.class);
			this.getDesigner(formId, null).beforePasteCells(cells);
		} catch (Exception e) {
			throw new WFException(String.format(ResManager.loadKDString("复制失败，原因：%s。", "WorkflowDesigner_5", "bos-wf-formplugin", new Object[0]), e.getMessage()), e);
		}
	}

	public void afterPasteCells(String formId, Map<String, Object> param) {
		try {
			String cellsJson = (String) param.get("cells");
			List<GraphCell> cells = SerializationUtils.fromJsonStringToList(cellsJson, GraphCell.class);
			this.getDesigner(formId, null).afterPasteCells(cells);
		} catch (Exception e) {
			throw new WFException(String.format(ResManager.loadKDString("复制失败，原因：%s。", "WorkflowDesigner_5", "bos-wf-formplugin", new Object[0]), e.getMessage()), e);
		}
	}
	
	public void parentChanged(String formId, Map<String, Object> param) {
		try {
			String parentId = (String) param.get("parentId");
			// The cast is unchecked: the client must send "changed" as an object with string
			// values. The same map goes to the model first, then to the plugin.
			Map<String, String> changed = (Map<String, String>) param.get("changed");
			this.graphModel.parentChanged(parentId, changed);
			this.getDesigner(formId, null).afterParentChanged(parentId, changed);
		} catch (Exception e) {
			throw new WFException(String.format(ResManager.loadKDString("节点移动失败，原因：%s。", "WorkflowDesigner_9", "bos-wf-formplugin", new Object[0]), e.getMessage()), e);
		}
	}

	public void handleEvent(String formId, String type, Map<String, Object> param) {
		// A delegate exists only when this is the base class and formId is
		// "bpm_billrelation_graph". That delegate then handles the event entirely through its own
		// handleEvent.
		WorkflowDesigner component =this.getComponent(formId);
		if(component != null){
			//卡片控件个性化处理
			component.handleEvent(formId, type, param);
			return;
		}else{
			// Only expandedConfigurePanel errors are logged and swallowed. Errors from
			// handleCustomEvent propagate to the caller.
			if("expandedConfigurePanel".equals(type)) {
				try {
					this.getDesigner(formId, null).expandedConfigurePanel(param);
				} catch (Exception e) {
					log.error(String.format("展开%s节点属性面板出错！ %s", type, WfUtils.getExceptionStacktrace(e)));
				}
			} else {
				this.getDesigner(formId, null).handleCustomEvent(type, param);
			}
		}
	}

	public void open(String modelType, Map<String, Object> doc) {
		// A model type starting with "Mob" means mobile. For example, "MobWorkflowModel" gives
		// isPC false, while WORKFLOWMODEL gives true. A Boolean "isPC" in doc overrides this.
		boolean isPC = !modelType.startsWith("Mob");
		Object val = doc.get("isPC");
		if(val instanceof Boolean) {
			isPC = ((Boolean)val).booleanValue();
		}
		// doc is changed in place: version, support and a normalized procInstId are written into
		// the caller's map.
		doc.put("version", WFEngineVersion.getVersion());
		boolean support = true;
		Object procInstIdObj = doc.get("procInstId");
		// Accepts the instance ID under either casing. "procInstId" wins when it is present and
		// non-empty.
		if(procInstIdObj == null || WfUtils.isEmpty(String.valueOf(procInstIdObj))) {
			procInstIdObj = doc.get("procinstid");
		}
		if(procInstIdObj != null && WfUtils.isNotEmpty(String.valueOf(procInstIdObj))) {
			try {
				// A non-numeric ID throws NumberFormatException, which the catch below logs,
				// leaving support true.
				Long procInstId = Long.valueOf(String.valueOf(procInstIdObj));
				ExecutionEntity entity = ServiceFactory.getService(WorkflowService.class).getRuntimeService().getProcessInstance(procInstId);
				if(entity != null) {
					// support becomes false only for an existing instance whose state code differs
					// from ACTIVE's, compared without case. A missing instance keeps it true.
					support = ManagementConstants.ACTIVE.getStateCode().equalsIgnoreCase(entity.getSuspensionState());
				}
			} catch (Exception e) {
				log.warn("获取流程实例挂起状态失败: " + e.getMessage());
			}
		}
		doc.put("support", support);
		// procinstid与procInstId含义一致，统一以procInstId为key
		if(procInstIdObj != null && WfUtils.isNotEmpty(String.valueOf(procInstIdObj))) {
			// Normalizes the key. For example, {"procinstid": 123} becomes {"procInstId": "123"},
			// and the lowercase key is removed.
			doc.remove("procinstid");
			doc.put("procInstId", String.valueOf(procInstIdObj));
		}
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		// The client "open" method receives three arguments in this order: model type, PC flag,
		// document.
		proxy.invokeControlMethod(this.getKey(), "open", new Object[]{modelType, isPC, doc});
	}

	public void afterLoadData(String formId, Map<String, Object> params) {
		// Plain forwarding to the plugin. Exceptions propagate to the caller.
		this.getDesigner(formId, null).afterLoadInitData(params);
	}

	public void loadData(String formId, Map<String, Object> params) {
		try {
			// 标识是否需要进行前置计算，存入父页面缓存
			Object preComputatorObj = params.get("preComputator");
			// Only a real Boolean.TRUE turns the flag on. A string "true" is stored as "false".
			boolean isPreComputator = preComputatorObj != null && Boolean.TRUE.equals(preComputatorObj);
			// fetchPanoramaData reads this value back from the same parent page cache. If there is
			// no parent view, the exception lands in the catch below and is only logged.
			this.getView().getParentViewNoPlugin().getPageCache().put("preComputator", String.valueOf(isPreComputator)) ;
			Map<String, Object> result = this.getInitData(formId, params);
			String flowType = result != null ? (String) result.get("flowType") : null;
			// For the four flowchart viewer forms, the configured default view mode applies unless
			// the plugin data reports flowType "BizFlow". Other forms, and BizFlow data, open the
			// plugin result directly.
			if(isViewFlowchartForm(formId) && !StringUtils.equals("BizFlow", flowType)) {
				String viewMode = WfConfigurationUtil.getDefaultViewMode();
				this.getView().getParentViewNoPlugin().getPageCache().put("viewMode", viewMode);
				if(StringUtils.equalsIgnoreCase("rough", viewMode)) {
					// In rough mode, the already fetched result is not used. showFlowchart
					// rebuilds the chart from params, and may fall back to "all" on its own.
					this.showFlowchart("rough", params);
				} else if(result != null) {
					result.put("viewMode", viewMode);
					this.open(WORKFLOWMODEL, result);
				}
			} else if(result != null) {
				this.open(WORKFLOWMODEL, result);
			}
		} catch (Exception e) {
			log.error("load initData failed! " + WfUtils.getExceptionStacktrace(e));
		}
	}
	
	private boolean isViewFlowchartForm(String formId) {
		// The form ID is compared without regard to case against four fixed IDs.
		return StringUtils.equalsIgnoreCase("wf_viewflowchart", formId)
				|| StringUtils.equalsIgnoreCase("wf_viewflowchartmobile", formId)
				|| StringUtils.equalsIgnoreCase("wf_nocode_viewflowchart", formId)
				|| StringUtils.equalsIgnoreCase("bpm_viewflowchart", formId);
	}

	private Map<String, Object> getInitData(String formId, Map<String, Object> params) {
		// A non-null initClass value is converted with toString and used to pick the plugin by
		// class name.
		IWorkflowDesigner designer = this.getDesigner(formId, params.get(INITCLASS) != null ? params.get(INITCLASS).toString() : null);
		// Reached only when a named class is not found by the plugin proxy. Without a name,
		// getDesigner throws instead of returning null.
		if(designer == null) {
			return null;
		}
		try {
			return designer.getDesignerInitData(params);
		} catch (Exception e) {
			log.warn(WfUtils.getExceptionStacktrace(e));
			// The error is shown to the user and null is returned, so loadData and
			// loadSubProcessData skip opening anything.
			this.getView().showErrorNotification(String.format(ResManager.loadKDString("初始化数据获取失败，原因：%s。", "WorkflowDesigner_11", "bos-wf-formplugin", new Object[0]), e.getMessage()));
		}
		return null;
	}

	private IWorkflowDesigner getDesigner(String formId, String className) {
		IFormView view = this.getView();
		FormViewPluginProxy proxy = view.getService(FormViewPluginProxy.class);
		// With a class name, the plugin is looked up by name and cast. A plugin that does not
		// implement IWorkflowDesigner raises ClassCastException.
		if(WfUtils.isNotEmpty(className)) {
			return (IWorkflowDesigner)proxy.getPlugin(className);
		}
		List<IFormPlugin> plugins = proxy.getPlugIns();
		// Without a name, the first plugin in proxy order that implements IWorkflowDesigner is
		// used. formId serves only to build the error message.
		for(IFormPlugin plugin : plugins) {
			if(plugin instanceof IWorkflowDesigner) {
				return (IWorkflowDesigner)plugin;
			}
		}
		throw new WFException(String.format(ResManager.loadKDString("未找到合适的IWorkflowDesigner实现类。表单ID：%1$s，类名：%2$s。", "WorkflowDesigner_4", "bos-wf-formplugin", new Object[0]), formId, className));
	}

	public void loadSubProcessData(String formId, Map<String, Object> params) {
		// A null result, meaning no plugin or failed init data, sends nothing to the client.
		Map<String, Object> result = this.getInitData(formId, params);
		if(result == null) {
			return;
		}
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "loadSubProcessData", new Object[]{result});
	}

	@Override
	public Map<String, Object> createClientConfig() {
		// Returns the parent's client configuration unchanged. No designer-specific keys are added
		// here.
		return super.createClientConfig();
	}

	@Override
	protected boolean isNotOverride(Class<?> clazz, String methodName, IConditionEvent conditionEvent,
			Class<?>... parameterTypes) {
		return super.isNotOverride(clazz, methodName, conditionEvent, parameterTypes);
	}
	
	public void loadApprovalRecords(String cellId, String procInstId, String billId, boolean historic) {
		// A new helper is built for each call, bound to this view and control key. The same
		// pattern applies to the other record methods below.
		ApprovalRecordComponent approvalRecordComponent = new ApprovalRecordComponent(this.getView(),this.getKey());
		approvalRecordComponent.loadApprovalRecords(cellId, procInstId, billId, historic);
	}

	public void showAttachmentInfo(String attacheId, String downloadUrl, String attachmentIds) {
		ApprovalRecordComponent approvalRecordComponent = new ApprovalRecordComponent(this.getView(),this.getKey());
		approvalRecordComponent.showAttachmentInfo(attacheId, downloadUrl, attachmentIds);
	}

	public void showChildProcessInfo(String procInstId, String formId) {
		try {
			// Order matters here. The permission check runs first, then archive route info is
			// injected, then the plugin may fill params. Only after that are the view mode and ID
			// added. A non-numeric ID is caught below and shown as the no-info message.
			ViewFlowChartPermComponent permComponent = new ViewFlowChartPermComponent().setView(this.getView());
			Long processInstanceId = Long.valueOf(procInstId);
			boolean instanceHasPerm = permComponent.processInstanceHasPerm(processInstanceId);
			if (!instanceHasPerm) {
				String tips = ResManager.loadKDString("没有查看对应流程图的权限", "WorkflowViewFlowchartPlugin_13", "bos-wf-formplugin", new Object[0]);
				this.getView().showTipNotification(tips);
				return;
			}
			this.injectArchiveRouteInfo();
			Map<String, Object> params = new HashMap<>();
			// The plugin may add entries to params. procInstId is set afterwards, so it overrides
			// any plugin value under that key.
			this.getDesigner(formId, null).updateProcInstId(procInstId, params);

			// The mode comes from the parent page cache, so moving to a sub-process keeps the mode
			// last written by showFlowchart, loadData or switchViewMode. If nothing is cached, the
			// configured default is used.
			String viewMode = this.getView().getParentViewNoPlugin().getPageCache().get("viewMode");
			if (viewMode == null) {
				viewMode = WfConfigurationUtil.getDefaultViewMode();
			}
			params.put("procInstId", procInstId);
			this.showFlowchart(viewMode, params);
		} catch (Exception e) {
			this.getView().showErrorNotification(String.format(WFMultiLangConstants.getProcessNodeNoInfo(), e.getMessage()));
			log.warn(WfUtils.getExceptionStacktrace(e));
		}
	}

	// 查看子流程：存在调用执行ID时按跨租户方式打开子流程图
	public void showChildProcessInfo(String procInstId, String formId, String callExecutionId) {
		// A non-empty callExecutionId always takes the cross-tenant path. If no third-party record
		// exists, the method returns without any local fallback. parseLong throws on a non-numeric
		// value, and nothing here catches it.
		if (WfUtils.isNotEmpty(callExecutionId)) {
			HistoricTrdDataSourceRecordEntity trdSource =
					TrdDataSourceProcessUtil.getTrdDataSourceProcessInfoByCallExecutionId(Long.parseLong(callExecutionId),
					"parent");
			if(trdSource != null) {
				CrossTenantInformationHelper.getCrossTenantViewFlowChartHandler(null,
						trdSource.getSourceType()).openCrossTenantSubViewFlowChart(this.getView(),
						trdSource);
			}
			return;
		}

		showChildProcessInfo(procInstId, formId);
	}

	public void backToParentProcess(String procInstId, String formId) {
		// 存在第三方数据源记录时按跨租户方式打开父流程图，否则在本地打开
		HistoricTrdDataSourceRecordEntity trdSource
				= TrdDataSourceProcessUtil.getTrdDataSourceProcessInfoBySuperProcInstId(Long.valueOf(procInstId),
				"sub");
		if(trdSource != null) {
			// The cross-tenant handler is chosen by the record's source type, with null as the
			// first argument.
			CrossTenantInformationHelper.getCrossTenantViewFlowChartHandler(null,
					trdSource.getSourceType()).openCrossTenantParentViewFlowChart(this.getView(), trdSource);
			return;
		}
		ViewFlowChartPermComponent viewFlowChartPermComponent = new ViewFlowChartPermComponent(this.getView());
		// The permission check also runs outside the try block. Without permission, only a tip is
		// shown.
		if (!viewFlowChartPermComponent.processInstanceHasPerm(Long.valueOf(procInstId))) {
			String tips = ResManager.loadKDString("您没有“父流程”的“查看”权限。", "WorkflowViewFlowchartPlugin_15", "bos-wf-formplugin", new Object[0]);
			this.getView().showTipNotification(tips);
			return;
		}
		try {
			this.injectArchiveRouteInfo();
			Map<String, Object> params = new HashMap<>();
			// Same sequence as showChildProcessInfo: the plugin fills params, procInstId is set
			// last, and the mode comes from the page cache or the configured default.
			this.getDesigner(formId, null).updateProcInstId(procInstId, params);

			String viewMode = this.getView().getParentViewNoPlugin().getPageCache().get("viewMode");
			if (viewMode == null) {
				viewMode = WfConfigurationUtil.getDefaultViewMode();
			}
			params.put("procInstId", procInstId);
			this.showFlowchart(viewMode, params);
		} catch (Exception e) {
			this.getView().showErrorNotification(String.format(WFMultiLangConstants.getViewFlowChartErrorInfo(), e.getMessage()));
			log.warn(WfUtils.getExceptionStacktrace(e));
		}
	}

	public void showAutoCoordinateInfo(String groupId) {
		ApprovalRecordComponent approvalRecordComponent = new ApprovalRecordComponent(this.getView(),this.getKey());
		approvalRecordComponent.showAutoCoordinateInfo(groupId);
	}

	public void showCoordinateInfoByProcInstIsd(String procInstId, String cellId) {
		ApprovalRecordComponent approvalRecordComponent = new ApprovalRecordComponent(this.getView(),this.getKey());
		approvalRecordComponent.showCoordinateInfoByProcInstIsd(procInstId, cellId);
	}

	public void showCoordinateInfo(String taskId, String userId) {
		ApprovalRecordComponent approvalRecordComponent = new ApprovalRecordComponent(this.getView(),this.getKey());
		approvalRecordComponent.showCoordinateInfo(taskId,userId);
	}

	public void showTransferRecord(String taskId, String userId, boolean coordinate) {
		ApprovalPluginUtil.showTransferRecord(this.getView(), taskId, userId, coordinate);
	}

	public void listTransferRecordInfo(String taskId, String userId, boolean coordinate) {
		ApprovalRecordComponent approvalRecordComponent = new ApprovalRecordComponent(this.getView(),this.getKey());
		approvalRecordComponent.listTransferRecordInfo(taskId,userId,coordinate);
	}

	public void cleanRecordsState() {
		// Tells the client control to reset its approval-record state. No arguments are sent.
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "cleanRecordsState", new Object[0]);
	}

	/**
	 * 渲染tooltip数据
	 *
	 * @param param
	 */
	public void renderTooltipData(Map<String,Object> param) {
		// A null currentView means no forwarding to another view.
		this.notify("renderTooltipData", param, null);
	}

	/**
	 * 打开云之家，进行群聊
	 * @param openIds
	 */
	public void openYzjChat(List<String> openIds, String groupName){
		// Mutates the caller's list, which must therefore be modifiable. List.remove(Object)
		// removes only the first occurrence of the current user's ID.
		String currentOpenId = RequestContext.get().getUserOpenId();
		//去掉自己，不然打开云之家也找不到群成员
		openIds.remove(currentOpenId);
		// If the current user was the only member, no chat is opened.
		if (!openIds.isEmpty()) {
			YzjChat chat = new YzjChat();
			chat.setView(this.getView());
			LinkedHashMap param = new LinkedHashMap(1);
			//点击场景，和前端约定，群聊是chat
			param.put("clickScene", "chat");
			chat.openChat(openIds.toArray(new String[openIds.size()]),groupName, param);
		}
	}

	public void clickCustomizeLink(Map<String, String> params){
		DesignerPluginUtil.showCustomizedForm(this.getView(), params);
	}

	public void showFormByTips(String params,String elementId,String triggerType) {
		// params must be JSON text. If it is empty, an error naming this control's key is shown
		// and nothing opens.
		if (WfUtils.isEmpty(params)) {
			this.getView().showErrorNotification(String.format(ResManager.loadKDString("控件“%s”显示tips属性params不能为空。","WorkflowDesigner_12","bos-wf-formplugin",new Object[0]), this.getKey()));
			return;
		}
		//创建事件对象
		BeforeShowTipsEvent event = new BeforeShowTipsEvent(this);
		//获取表单显示参数
		FormShowParameter formShowParameter = event.getFormshowParameter();
		if (formShowParameter == null) {
			formShowParameter = new FormShowParameter();
		}
		//该参数用于判断：该tips面板是从哪个控件上弹出的
		HashMap<String, String> custParam = new HashMap<String, String>();
		custParam.put("elementId", elementId);
		// The text must parse to a JSON object: an array raises ClassCastException here, and
		// malformed text throws from parse.
		JSONObject map = (JSONObject) JSONObject.parse(params);
		HashMap<String, Object> param = new HashMap<>();
		param.put("cellId", map.getString("cellId"));
		param.put("pageId", map.getString("pageId"));
		// The custom params are replaced with cellId and pageId. The page-specific methods then
		// add further entries.
		formShowParameter.setCustomParams(param);
		String type = map.getString("type");
		// Any type other than "billSummary" or "floatLayer" shows nothing.
		if ("billSummary".equals(type)) {
			showBillSummaryPage(formShowParameter, custParam, map);
		}else if ("floatLayer".equals(type)) {
			showFloatLayerPage(formShowParameter, custParam, map);
		}
	}

	private void showBillSummaryPage(FormShowParameter formShowParameter, HashMap<String, String> custParam, JSONObject map) {
		// 配置显示为tips面板
		OpenStyle style = new OpenStyle();
		StyleCss cssStyle = new StyleCss();
		// The height string from the JSON is used directly as the panel's CSS height.
		cssStyle.setHeight(map.getString("height"));
		style.setInlineStyleCss(cssStyle);
		style.setShowType(ShowType.ToolTips);

		formShowParameter.setOpenStyle(style);
		// custParam records which element opened the panel. targetKey anchors the tooltip to this
		// control.
		formShowParameter.getOpenStyle().setCustParam(custParam);
		formShowParameter.getOpenStyle().setTargetKey(this.getKey());
		initBillSummaryInfo(map, formShowParameter);
	}

	private void initBillSummaryInfo(JSONObject map, FormShowParameter formShowParameter) {
		Long historicActivityInstanceId = map.getLong("historicActivityInstanceId");
		Long procInstId = map.getLong("procInstId");
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		HistoricActivityInstanceEntity hiActInst = wfService.getHistoryService()
				.getHistoricActivityByProcessInstanceIdAndActivityInstId(procInstId, historicActivityInstanceId);
		Long procdefId = hiActInst.getProcessDefinitionId();
		String cellId = hiActInst.getActivityId();
		String entityNumber = hiActInst.getEntityNumber();
		String businessKey = hiActInst.getBusinessKey();
		// The BPMN model is resolved from both the definition ID and the instance ID of the
		// historic activity.
		BpmnModel bpmnModel = wfService.getRepositoryService().getBpmnModel(procdefId, procInstId);
		FlowElement flowElement = bpmnModel.getFlowElement(cellId);
		// Reads the summary number configured on the node for this entity. If it is empty, an
		// error is shown and no panel opens.
		String bizFlowBillSumary = ViewFlowchartUtil.getBizFlowBillSummary(bpmnModel, flowElement, entityNumber);
		if (WfUtils.isEmpty(bizFlowBillSumary)) {
			this.getView().showErrorNotification(ResManager.loadKDString("请按要求配置节点上的“业务流侧边栏单据摘要”。", "WorkflowDesigner_0", "bos-wf-formplugin", new Object[0]));
			return;
		}
		QFilter billTypeFilter = new QFilter("billtype", "=", entityNumber);
		QFilter enableFilter = new QFilter("number", "=", bizFlowBillSumary);
		QFilter sceneFilter = new QFilter("scene", "=", BillSummaryType.flowchartSummary.name());
		//使用billtype、number、scene能保证唯一，故使用loadSingleFromCache
		DynamicObject billSummaryInfo = BusinessDataServiceHelper.loadSingleFromCache("wf_mbillsummary_cfg", new QFilter[]{billTypeFilter, enableFilter, sceneFilter});
		if (billSummaryInfo == null) {
			this.getView().showErrorNotification(String.format(ResManager.loadKDString("节点上的业务流侧边栏单据摘要(%s)不存在或使用场景不匹配，请自行检查。", "WorkflowDesigner_10", "bos-wf-formplugin", new Object[0]), bizFlowBillSumary));
			return;
		}

		formShowParameter.setCustomParam("bizFlowBillSummary", bizFlowBillSumary);
		formShowParameter.setCustomParam("businessKey", businessKey);
		formShowParameter.setCustomParam("entityNumber", entityNumber);
		// The form to open is the template number stored in the summary configuration, not a fixed
		// form.
		formShowParameter.setFormId(billSummaryInfo.getString("summarytplnum"));
		this.getView().showForm(formShowParameter);
	}

	private void showFloatLayerPage(FormShowParameter formShowParameter, HashMap<String, String> custParam, JSONObject map) {
		String cellId = map.getString("cellId");
		String procInstId = map.getString("procInstId");
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		// A null definition ID makes the repository resolve the model from the instance alone.
		BpmnModel bpmnModel = wfService.getRepositoryService().getBpmnModel(null, Long.valueOf(procInstId));
		FlowElement flowElement = bpmnModel.getFlowElement(cellId);
		String floatLayerBillSummary = null;
		// Only UserTask and CallActivity elements carry a float-layer summary. Every other element
		// type returns silently.
		if (flowElement instanceof UserTask) {
			floatLayerBillSummary = ((UserTask) flowElement).getFloatLayerBillSummary();
		}else if (flowElement instanceof CallActivity) {
			floatLayerBillSummary = ((CallActivity) flowElement).getFloatLayerBillSummary();
		}
		if (WfUtils.isEmpty(floatLayerBillSummary)) {
			return;
		}
		if(StringUtils.isBlank(procInstId)){
			return;
		}
		List<HistoricActivityInstanceEntity> historicActivityInstanceEntities = wfService.getHistoryService()
				.getHistoricActivityByProcessInstanceIdAndActivityId(Long.valueOf(procInstId), cellId);
		// If the node has no historic activity in this instance, nothing is shown.
		if (!CollectionUtil.isNotEmpty(historicActivityInstanceEntities)){
			return;
		}
		List<String> filterEntityNumbers = ViewFlowchartUtil.getFilterEntityNumbers(Long.valueOf(procInstId),cellId);
		boolean needShowFlowFloatLayer = false;
		// The panel is needed if any activity's entity number is in the filter list and
		// WfUtils.exist confirms a record for that entity and business key. For example, with two
		// activities where only the second passes both tests, the flag becomes true and the loop
		// stops at the second.
		for(HistoricActivityInstanceEntity historicActivityInstanceEntity:historicActivityInstanceEntities){
			if(filterEntityNumbers.contains(historicActivityInstanceEntity.getEntityNumber())
					&&WfUtils.exist(historicActivityInstanceEntity.getEntityNumber(),historicActivityInstanceEntity.getBusinessKey())){
				needShowFlowFloatLayer = true;
				break;
			}
		}
		if(needShowFlowFloatLayer){
			OpenStyle style = new OpenStyle();
			style.setShowType(ShowType.ToolTips);
			// procInstId is added to the custom params next to cellId and pageId.
			formShowParameter.getCustomParams().put("procInstId", procInstId);
			formShowParameter.setOpenStyle(style);
			formShowParameter.getOpenStyle().setCustParam(custParam);
			formShowParameter.getOpenStyle().setTargetKey(this.getKey());
			// Unlike the bill summary, the float layer always opens the same fixed template form.
			formShowParameter.setFormId("bpm_floatlayertpl_default");
			this.getView().showForm(formShowParameter);
		}
	}

	public void showBillSummaryInfo(Map<String, Object> data) {
		// Pushes the data unchanged to the client method of the same name.
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "showBillSummaryInfo", new Object[]{data});
	}

	private Map<String, Object> getFlowchartInitData(Long procInstId) {
		// Shorthand that turns pre-computation off.
		return this.getFlowchartInitData(procInstId, false);
	}

	/**
	 * 获取流程图初始化数据
	 * @param procInstId：流程实例ID
	 * @param preComputator：是否需要前置计算
	 * @return java.util.Map<java.lang.String,java.lang.Object>
	 */
	private Map<String, Object> getFlowchartInitData(Long procInstId, boolean preComputator) {
		RepositoryService repositoryService = ServiceFactory.getService(WorkflowService.class).getRepositoryService();
		// Loads the historic instance and asks the repository for chart data, passing
		// preComputator as the third argument.
		HistoricProcessInstanceEntity hisProInst = (HistoricProcessInstanceEntity) repositoryService.findEntityById(procInstId, "wf_hiprocinst");
		Map<String, Object> data = repositoryService.getFlowchartInitDataByProcInstId(hisProInst,true, preComputator,false);
		// Empty data is returned as it is, without the instance keys added below.
		if(data == null || data.isEmpty()) {
			return data;
		}
		// The parent ID may be replaced by a cross-tenant one; see getSuperProcInstId. Both IDs
		// are stored as strings, or null when empty.
		Long superProcInstId = this.getSuperProcInstId(procInstId);
		data.put("updateProcInstId", true);
		data.put("superProcInstId", WfUtils.isEmpty(superProcInstId) ? null : (String.valueOf(superProcInstId)));
		data.put("procInstId", WfUtils.isEmpty(procInstId) ? null : (String.valueOf(procInstId)));
		return data;
	}

	private void injectArchiveRouteInfo() {
		// Delegates to the archive service for this view. It is called before loading a sub or
		// parent chart.
		ArchiveFormService.create().injectArchiveRouteInfo(this.getView());
	}

	public void hideNodeMenu(String formId, Map<String, Object> params) {
		// Plugin errors are only logged.
		try {
			this.getDesigner(formId, null).hideNodeMenu(params);
		} catch (Exception e) {
			log.error("隐藏左侧菜单失败:", e);
		}
	}

	public void validate(String formId, Map<String, Object> params) {
		// Validation exceptions are only logged, so the client receives no error from this call.
		try {
			this.getDesigner(formId, null).validate(params);
		} catch (Exception e) {
			log.error("流程校验异常:", e);
		}
	}

	public void showNodePanel(String formId, Map<String, Object> params) {
		// No try block here: plugin exceptions propagate.
		this.getDesigner(formId, null).showNodePanel(params);
	}

	public void switchViewMode(String viewMode) {
		// Stores the mode chosen on the client in the parent page cache. showChildProcessInfo and
		// backToParentProcess read it later.
		this.getView().getParentViewNoPlugin().getPageCache().put("viewMode", viewMode);
	}

	/**
	 * 显示缩略图、或全景图
	 * @param isThumbnail 是否为缩略图
	 * @param procInstIdStr 流程实例ID的字符串，可以为空；为空则根据流程定义ID获取流程图
	 */
	public void showWorkflowThumbnail(boolean isThumbnail, String procInstIdStr) {
		// Whatever happens, the client receives exactly one "showWorkflowThumbnail" call: either
		// the chart data or an empty map that clears the view.
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		Map<String, Object> data;
		if(WfUtils.isEmpty(procInstIdStr)) {
			// Without an instance ID, the definition ID comes from the form's custom params,
			// matched case-insensitively. If neither ID exists, an empty map is sent.
			Object procDefIdObj = getCustomParamIgnoreCase("procDefId");
			String procDefIdStr = procDefIdObj != null ? String.valueOf(procDefIdObj): null;
			if(WfUtils.isEmpty(procDefIdStr)) {
				log.debug( "流程实例ID和流程定义ID均为空，无法获取流程图数据。");
				proxy.invokeControlMethod(this.getKey(), "showWorkflowThumbnail", new Object[]{new HashMap<>()});
				return;
			}
			Long procDefId = Long.valueOf(procDefIdStr);
			DynamicObject billObj = this.getThumbnailBillObj();
			data = this.getRepositoryService().getThumbnailInitDataByProcDefId(procDefId, billObj, isThumbnail);
		} else {
			Long procInstId = Long.valueOf(procInstIdStr);
			// The instance path always passes pre-compute and immediate as true; only isThumbnail
			// varies.
			data = this.getThumbnailFlowchartInitData(procInstId, true, isThumbnail, true);
		}
		if(data == null || data.isEmpty()) {
			log.debug( "该单据所在流程没有节点流转信息。");
			proxy.invokeControlMethod(this.getKey(), "showWorkflowThumbnail", new Object[]{new HashMap<>()});
			return;
		}
		Object tips = data.get("tips");
		// A tips entry replaces the chart. It is shown as a notification and the client receives
		// an empty map.
		if(tips != null) {
			this.getView().showTipNotification(tips.toString());
			proxy.invokeControlMethod(this.getKey(), "showWorkflowThumbnail", new Object[]{new HashMap<>()});
			return;
		}
		// procInstId and flowType are added only on the instance path.
		if(WfUtils.isNotEmpty(procInstIdStr)) {
			Long procInstId = Long.valueOf(procInstIdStr);
			data.put("procInstId",  String.valueOf(procInstId));
			data.put("flowType", ViewFlowchartUtil.getWorkFlowType(procInstId));
		}
		proxy.invokeControlMethod(this.getKey(), "showWorkflowThumbnail", new Object[]{data});
	}

	public void showFlowchart(String viewMode, Map<String, Object> params){
		Object procInstIdObj = params.get("procInstId");
		Long procInstId = null;
		// A missing or non-numeric ID becomes null and is handled like no instance at all.
		// fetchPanoramaData then falls back to billId or procDefId.
		if (WfUtils.isNotEmptyString(procInstIdObj)) {
			try {
				procInstId = Long.valueOf(procInstIdObj.toString());
			} catch (NumberFormatException e) {
				procInstId = null;
			}
		}
		boolean support = this.checkSuspensionState(procInstId);
		// A non-active instance cannot use rough mode. For example, a "rough" request for a
		// suspended instance becomes "all".
		String effectiveViewMode = (!support && "rough".equals(viewMode)) ? "all" : viewMode;
		Map<String, Object> doc;
		if ("rough".equals(effectiveViewMode)) {
			doc = this.fetchThumbnailData(procInstId, params);
			// An empty thumbnail falls back to the full chart, and the mode recorded is "all".
			if (doc == null || doc.isEmpty()) {
				doc = this.fetchPanoramaData(procInstId, params);
				effectiveViewMode = "all";
			}
		} else {
			doc = this.fetchPanoramaData(procInstId, params);
		}
		// When neither fetch yields data, nothing is sent and the cached mode is left unchanged.
		// The fetch methods have already shown any tip.
		if (doc == null || doc.isEmpty()) {
			return;
		}
		doc.put("viewMode", effectiveViewMode);
		doc.put("support", support);
		// Records the mode actually used, so later sub or parent navigation reuses it.
		this.getView().getParentViewNoPlugin().getPageCache().put("viewMode", effectiveViewMode);
		String modelType = WORKFLOWMODEL;
		// Unlike open(), the PC flag defaults to true regardless of model type. Only a Boolean
		// "isPC" in doc changes it.
		boolean isPC = true;
		Object val = doc.get("isPC");
		if (val instanceof Boolean) {
			isPC = ((Boolean) val).booleanValue();
		}
		doc.put("version", WFEngineVersion.getVersion());
		Object docProcInstIdObj = doc.get("procInstId");
		// Same key normalization as open(): the value ends up as a string under "procInstId".
		if (docProcInstIdObj == null || WfUtils.isEmpty(String.valueOf(docProcInstIdObj))) {
			docProcInstIdObj = doc.get("procinstid");
		}
		if (docProcInstIdObj != null && WfUtils.isNotEmpty(String.valueOf(docProcInstIdObj))) {
			doc.remove("procinstid");
			doc.put("procInstId", String.valueOf(docProcInstIdObj));
		}
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "open", new Object[]{modelType, isPC, doc});
	}

	public void showFlowchart(Map<String, Object> params) {
		// Uses the configured default view mode.
		final String defaultViewMode = WfConfigurationUtil.getDefaultViewMode();
		this.showFlowchart(defaultViewMode, params);
	}

	private boolean checkSuspensionState(Long procInstId) {
		// Returns true when the ID is empty, when the instance is active, when the lookup throws,
		// or when no wf_execution record exists. It returns false only for an existing record in a
		// non-active state.
		if (WfUtils.isEmpty(procInstId)) {
			return true;
		}
		ExecutionEntity entity;
		try {
			RepositoryService repositoryService = ServiceFactory.getService(WorkflowService.class).getRepositoryService();
			// Loads only the suspensionState and processtype fields of the execution record.
			entity = (ExecutionEntity) repositoryService.findEntityById(procInstId,
					"wf_execution", String.format("%s,%s", "suspensionState", "processtype"));
			if (entity != null && ManagementConstants.ACTIVE.getStateCode().equalsIgnoreCase(entity.getSuspensionState())) {
				return true;
			}
		} catch (Exception e) {
			log.warn("检查挂起状态异常: " + e.getMessage());
			return true;
		}
		return entity == null;
	}

	private Map<String, Object> fetchPanoramaData(Long procInstId, Map<String, Object> params) {
		// 从父页面缓存中读取是否需要进行前置计算
		boolean preComputator = false;
		IFormView  parentView = this.getView().getParentViewNoPlugin();
		// The flag written by loadData is read back here. A missing parent view or page cache
		// leaves it false.
		if (parentView != null && parentView.getPageCache() != null) {
			String preComputatorStr = parentView.getPageCache().get("preComputator");
			preComputator = "true".equals(preComputatorStr);
		}
		// Resolution order: the instance ID argument, then a billId from params or the custom
		// params (mapped to the latest top-level instance), then a procDefId from params or the
		// custom params. If none is found, a tip is shown and null is returned.
		if (WfUtils.isEmpty(procInstId)) {
			Object billIdObj = params.get("billId");
			if (billIdObj == null) {
				billIdObj = this.getCustomParamIgnoreCase("billId");
			}
			if (WfUtils.isNotEmptyString(billIdObj)) {
				procInstId = getLatestProcInstId(billIdObj);
			}
		}
		if (WfUtils.isNotEmpty(procInstId)) {
			try {
				Map<String, Object> data = getFlowchartInitData(procInstId, preComputator);
				// An empty result shows the no-info tip and returns null, so showFlowchart sends
				// nothing.
				if(data == null || data.isEmpty()) {
					this.getView().showTipNotification(WFMultiLangConstants.getProcessNodeNoInfo());
					return null;
				}
				if (data.get("tips") != null) {
					// Tips here are shown for 3000 ms, but the chart is still returned. The
					// thumbnail path instead drops the chart when tips exist.
					this.getView().showTipNotification((String) data.get("tips"), Integer.valueOf(3000));
				}
				data.put("flowType", ViewFlowchartUtil.getWorkFlowType(procInstId));
				return data;
			} catch (Exception e) {
				this.getView().showErrorNotification(String.format(WFMultiLangConstants.getViewFlowChartErrorInfo(), e.getMessage()));
				log.warn(WfUtils.getExceptionStacktrace(e));
				return null;
			}
		}
		Object procDefIdObj = params.get("procDefId");
		if (procDefIdObj == null) {
			procDefIdObj = this.getCustomParamIgnoreCase("procDefId");
		}
		if (procDefIdObj != null && WfUtils.isNotEmptyString(procDefIdObj)) {
			try {
				// A non-numeric definition ID throws inside the try block and is reported as a
				// view error.
				Long procDefId = Long.valueOf(procDefIdObj.toString());
				DynamicObject billObj = this.getThumbnailBillObj();
				Map<String, Object> data = this.getRepositoryService().getFlowchartInitDataByProcDefId(procDefId, billObj);
				if (data != null && data.get("tips") != null) {
					this.getView().showTipNotification(String.valueOf(data.get("tips")), Integer.valueOf(3000));
				}
				return data;
			} catch (Exception e) {
				this.getView().showErrorNotification(String.format(WFMultiLangConstants.getViewFlowChartErrorInfo(), e.getMessage()));
				log.warn(WfUtils.getExceptionStacktrace(e));
				return null;
			}
		}
		this.getView().showTipNotification(WFMultiLangConstants.getProcessNodeNoInfo());
		return null;
	}

	private Map<String, Object> fetchThumbnailData(Long procInstId, Map<String, Object> params) {
		// Every "nothing to show" case returns an empty map rather than null. showFlowchart treats
		// both alike and falls back to the full chart.
		if (WfUtils.isNotEmpty(procInstId)) {
			Map<String, Object> data = this.getThumbnailFlowchartInitData(procInstId, true, true, true);
			if (data == null || data.isEmpty()) {
				log.debug("该单据所在流程没有节点流转信息。");
				return new HashMap<>();
			}
			Object tips = data.get("tips");
			if (tips != null) {
				this.getView().showTipNotification(tips.toString());
				return new HashMap<>();
			}
			data.put("procInstId", String.valueOf(procInstId));
			data.put("flowType", ViewFlowchartUtil.getWorkFlowType(procInstId));
			// The parent ID may be a cross-tenant one; see getSuperProcInstId.
			Long superProcInstId = this.getSuperProcInstId(procInstId);
			data.put("superProcInstId", WfUtils.isEmpty(superProcInstId) ? null : (String.valueOf(superProcInstId)));
			return data;
		}
		// Unlike fetchPanoramaData, the definition ID is read only from the form's custom params,
		// never from params.
		Object procDefIdObj = this.getCustomParamIgnoreCase("procDefId");
		String procDefIdStr = procDefIdObj != null ? String.valueOf(procDefIdObj) : null;
		if (WfUtils.isEmpty(procDefIdStr)) {
			log.debug("流程实例ID和流程定义ID均为空，无法获取流程图数据。");
			return new HashMap<>();
		}
		Long procDefId = Long.valueOf(procDefIdStr);
		DynamicObject billObj = this.getThumbnailBillObj();
		Map<String, Object> data = this.getRepositoryService().getThumbnailInitDataByProcDefId(procDefId, billObj, true);
		if (data == null || data.isEmpty()) {
			log.debug("该单据所在流程没有节点流转信息。");
			return new HashMap<>();
		}
		Object tips = data.get("tips");
		if (tips != null) {
			this.getView().showTipNotification(tips.toString());
			return new HashMap<>();
		}
		return data;
	}

	private Map<String, Object> getThumbnailFlowchartInitData(Long procInstId, Boolean isPreCompute, Boolean isThumbnail, Boolean isImmediate) {
		// The repository takes the flags in a different order from this helper: pre-compute,
		// immediate, thumbnail, then the historic instance.
		return getRepositoryService().getThumbnailInitDataByProcInstId(isPreCompute, isImmediate, isThumbnail, getHisProInstById(procInstId));
	}

	private <T> T getCustomParamIgnoreCase(String key) {
		// The exact key is tried first, then a case-insensitive scan. For example, "procDefId"
		// also matches "procdefid". If several keys differ only in case, the first in map
		// iteration order wins.
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		if(customParams == null || customParams.isEmpty()){
			return null;
		}
		Object val = customParams.get(key);
		if(val != null) {
			// The cast is unchecked. A type mismatch surfaces as ClassCastException at the
			// caller's assignment, for example where entityname is assigned to a String.
			return (T)val;
		}
		for(Map.Entry<String, Object> entry : customParams.entrySet()){
			if(entry.getKey() != null && entry.getKey().equalsIgnoreCase(key)){
				return (T)entry.getValue();
			}
		}
		return null;
	}

	private DynamicObject getThumbnailBillObj() {
		DynamicObject billObj = null;
		try {
			String entityName = this.getCustomParamIgnoreCase("entityname");
			Object billNoObj = this.getCustomParamIgnoreCase("billno");
			// "billno" is tried first, then "billId". Either one is used together with entityname
			// to look up the bill.
			if (billNoObj == null || WfUtils.isEmpty(String.valueOf(billNoObj))) {
				billNoObj = this.getCustomParamIgnoreCase("billId");
			}
			if (WfUtils.isNotEmpty(entityName)
					&& billNoObj != null && WfUtils.isNotEmpty(String.valueOf(billNoObj))) {
				billObj = WfUtils.findBusinessObject(String.valueOf(billNoObj), entityName);
			}
			// Falls back to the data entity of the parent page, but only when that page is a bill
			// view.
			if (billObj == null) {
				FormShowParameter parameter = this.getView().getFormShowParameter();
				String parentViewId = parameter.getParentPageId();
				if (WfUtils.isNotEmpty(parentViewId)) {
					IFormView parentView = this.getView().getView(parentViewId);
					if (parentView instanceof IBillView) {
						billObj = parentView.getModel().getDataEntity();
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged and yields null, so the thumbnail loads without bill context.
			log.warn("获取缩略图单据对象失败: " + e.getMessage());
		}
		return billObj;
	}

	private HistoricProcessInstanceEntity getHisProInstById(Long procInstId) {
		// Looks up the historic instance by ID in wf_hiprocinst and casts it.
		return (HistoricProcessInstanceEntity) this.getRepositoryService().findEntityById(procInstId, "wf_hiprocinst");
	}

	private Long getSuperProcInstId(Long procInstId) {
		HistoricProcessInstanceEntity hisProInst = getHisProInstById(procInstId);
		if (hisProInst == null) {
			// An unknown instance has no parent.
			return null;
		}
		Long superProcInstId = hisProInst.getSuperProcessInstanceId();
		if (WfUtils.isNotEmpty(superProcInstId)) {
			// When the instance has a parent and a "sub" third-party record, the parent ID is
			// replaced by the one the cross-tenant handler supplies for viewing.
			HistoricTrdDataSourceRecordEntity trdSource = TrdDataSourceProcessUtil.getTrdDataSourceProcessInfo(procInstId, "sub");
			if (trdSource != null){
				superProcInstId = CrossTenantInformationHelper.getCrossTenantViewFlowChartHandler(null, trdSource.getSourceType()).getCrossTenantSuperProcInstIdForView(this.getView(), trdSource);
			}
		}
		return superProcInstId;
	}

	private RepositoryService getRepositoryService() {
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		return wfService.getRepositoryService();
	}

	private Long getLatestProcInstId(Object billId) {
		if (WfUtils.isNotEmptyString(billId)) {
			// Selects instances of this bill that are top-level (superProcessInstanceId 0) and
			// whose endType is not "20".
			QFilter[] hisProcInstfilters = new QFilter[] {
					new QFilter("businessKey", "=", billId.toString()),
					new QFilter("endType", "!=", "20"),
					new QFilter("superProcessInstanceId", "=", 0),
			};
			// Ordering by createDate descending makes the first entity the newest, which is the
			// one returned. If none match, the result is null.
			String orderBy = String.format("%s desc", "createDate");
			List<HistoricProcessInstanceEntity> hisProcEntities = getRepositoryService()
					.findEntitiesByFilters("wf_hiprocinst", hisProcInstfilters, null, orderBy);
			if (!WfUtils.isEmptyForCollection(hisProcEntities)) {
				return hisProcEntities.get(0).getProcessInstanceId();
			}
		}
		return null;
	}
}
