/*
 * Dialog plugin that lets a workflow designer choose an execution time point in the
 * "useroperation" combo and an external interface shown in the "extitfpanel" container. On new
 * data it reads the custom params "value", "type", "stencil_type" and "model_type", fills the
 * combo with start, run or end items and selects one, then opens the embedded interface page and
 * keeps its id in the page cache under "pageId". Changing the combo reopens that page for the new
 * event. Clicking btnok asks the embedded page for its result and returns type, rowIndex, extItf
 * and operation to the parent before closing.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.ExtItfPluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.event.EventTypeConstants;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;

/**
 * 任务插件插件
 */
public class WorkflowTaskExtItfPlugin extends AbstractWorkflowPlugin {

	private static final String BUTTON_CONFIRM = "btnok";
	//执行时点下拉列表
	private static final String SELECT_USEROPERATION = "useroperation";
	
	private static final String CONTAINER_EXT_ITF = "extitfpanel";
	
	private static final String PANEL_OPERATION = "operation_panel";

	@Override
	public void initialize() {
		super.initialize();
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(new String[]{BUTTON_CONFIRM});
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		// "value" is read as a map holding "implementation" (the saved interface as a JSON string)
		// and "operation" (the saved time point); any other type leaves both null.
		Object value = parameter.getCustomParam("value");
		Object type = parameter.getCustomParam("type");
		Object stencilType = parameter.getCustomParam("stencil_type");
		Object modelType = parameter.getCustomParam("model_type");

		String extItfVal = null;
		String operation = null;
		if (value instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) value;
			extItfVal = (String) map.get("implementation");
			operation = (String) map.get("operation");
		}

		// The run branch and the fallback branch make the same call.
		// initLeaveAndHandleTaskExecutionTime itself checks for "run" or "end", so any other type
		// gets only decision items.
		if ("start".equals(type)) {// 入口时点
			initEntryExecutionTime(operation,modelType,stencilType);
		} else if ("run".equals(type)) {//运行时点
			Object deciOperValue = parameter.getCustomParam("decition_operation_value");
			initLeaveAndHandleTaskExecutionTime(deciOperValue, operation, (String) stencilType, type,modelType);
		} else {
			Object deciOperValue = parameter.getCustomParam("decition_operation_value");
			initLeaveAndHandleTaskExecutionTime(deciOperValue, operation, (String) stencilType, type,modelType);
		}
		
		//默认使用外部插件
		openExtItfInContainer(extItfVal,operation);
	}
	
	/**
	 * 设置入口时点属性
	 */
	private void initEntryExecutionTime(String value, Object modelType, Object stencilType) {
		// Without a stencil type the combo keeps its designed items and no value is set.
		if(stencilType == null) {
			return;
		}
		
		ComboEdit select = (ComboEdit) this.getControl(SELECT_USEROPERATION);
		String stencilTypeStr = (String) stencilType;
		select.setComboItems(DesignerPluginUtil.getEntryPluginExecutionTime(modelType, stencilTypeStr));
		// A null or empty saved operation falls back to "normal".
		this.getModel().setValue(SELECT_USEROPERATION,
				WfUtils.isNotEmpty(value) ? value : "normal");
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		IDataEntityProperty property = e.getProperty();
		String name = property.getName();
		if (SELECT_USEROPERATION.equals(name)) {
			updateType(e);
		}
	}
	
	/**
	 * Reopens the embedded page for the newly chosen time point, reusing the implementation from
	 * the show parameter. Only the first change entry is used, and an empty change set does
	 * nothing.
	 */
	public void updateType(PropertyChangedArgs e) {
		ChangeData[] changeSet = e.getChangeSet();
		if (WfUtils.isEmptyForArrays(changeSet)) {
			return;
		}
		
		FormShowParameter parameter = this.getView().getFormShowParameter();
		Object value = parameter.getCustomParam("value");

		String extItfVal = null;
		if (value instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) value;
			extItfVal = (String) map.get("implementation");
		}
		
		if (!WfUtils.isNullObject(changeSet[0])) {
			// The new value is passed as the event. A non-string value becomes "" in
			// openExtItfInContainer, which gives the "notify" trigger when an entityId is present.
			this.openExtItfInContainer(extItfVal,changeSet[0].getNewValue());
		}
	}

	/**
	 * 根据事件动态提示
	 */
	private void initLeaveAndHandleTaskExecutionTime(Object value, String operation, String stencilType, Object type, Object modelType) {
		List<ComboItem> items = new ArrayList<ComboItem>();
		if ("run".equals(type)) {
			List<ComboItem> runItems = null;
			// && binds tighter than ||, so every BillTask matches, while a UserTask matches only
			// when the model type is BizFlowModel.
			if ("BillTask".equals(stencilType) || "UserTask".equals(stencilType) &&
							"BizFlowModel".equals(modelType)) {
				runItems = DesignerPluginUtil.getRunPluginForBillTaskComboItems();
			} else {
				runItems = DesignerPluginUtil.getRunPluginComboItems();
			}
			
			items.addAll(runItems);
			// With no saved operation, the first run item becomes the selection.
			operation = operation == null?runItems.get(0).getValue():operation;
		} else if ("end".equals(type)) {
			items.add(DesignerPluginUtil.getDefaultPluginComboItem());
		}
		
		String defaultDecision = null;
		// value为提交或驳回等操作列表值
		if (value instanceof JSONArray && !"BillTask".equals(stencilType)) {
			JSONArray opers = (JSONArray) value;
			int size = opers.size();
			JSONObject oper = null;
			String name = null;
			String number = null;
			for (int i = 0; i < size; i++) {
				oper = opers.getJSONObject(i);
				number = oper.getString("number");
				
				if(defaultDecision==null && Boolean.TRUE.equals(oper.getBoolean("defaultDecision"))) {
					defaultDecision = number;
				}
				name = oper.getString("name");
				items.add(new ComboItem(new LocaleString(String.format(
						ResManager.loadKDString("%s时", "WorkflowTaskExtItfPlugin_1", "bos-wf-formplugin", new Object[0]), name)), number));
			}
		}

		ComboEdit select = (ComboEdit) this.getControl(SELECT_USEROPERATION);
		select.setComboItems(items);
		
		if (WfUtils.isNotEmpty(operation)) {
			this.getModel().setValue(SELECT_USEROPERATION,operation);
		}else if(defaultDecision!=null) {
			this.getModel().setValue(SELECT_USEROPERATION,defaultDecision);
		}else {
			this.getModel().setValue(SELECT_USEROPERATION, "end");
		}
	}
	
	/**
	 * 从外部加载插件到表单的容器控件中
	 */
	private void openExtItfInContainer(String value, Object event) {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String entityId = (String) parameter.getCustomParam("entityId");
		
		// Without an entityId only "class" is offered and the trigger stays "". With one,
		// calculate_participant allows class and script with "filterParticipant". Other events
		// also allow operation, with "afterHandleTask" when the event is in TYPE_AFTERHandleTask
		// and "notify" otherwise.
		String types = "";
		String eventType = event instanceof String?(String)event:"";
		boolean isCalculateParticipant = StringUtils.equals("calculate_participant", eventType);
		String triggerCondition = "";
		if(WfUtils.isNotEmpty(entityId)) {
			if(!isCalculateParticipant) {
				types = ExternalInterfaceUtil.getTypes(new String[]{"class", "script", "operation"});
				
				if(EventTypeConstants.TYPE_AFTERHandleTask.contains(eventType)) {
					triggerCondition = "afterHandleTask";
				}else {
					triggerCondition = "notify";
				}
			}else {
				types = ExternalInterfaceUtil.getTypes(new String[]{"class", "script"});
				
				triggerCondition = "filterParticipant";
			}
		}else {
			types = "class";
		}
		
		String type = null;
		// The saved interface is parsed only to read its "type", which decides below whether it is
		// passed on.
		if(value != null) {
			Map<String, String> parsedValue = (Map<String, String>) SerializationUtils.fromJsonString(value, Map.class);
			type = parsedValue.get("type");
		}
		// An "operation" interface is not among the types offered for calculate_participant, so in
		// that case null is passed instead of the saved value.
		String pageId = DesignerPluginUtil.openExtItfInContainer(this.getView(),this,types,entityId,isCalculateParticipant && "operation".equals(type)?null:value,CONTAINER_EXT_ITF,triggerCondition);
		
		// confirm needs this id to reach the embedded page, and each reopen replaces it.
		this.getPageCache().put("pageId", pageId);
	}
	
	@Override
	public void click(EventObject evt){
		super.click(evt);
		Control ctl = (Control) evt.getSource();
        // Keys are lower-cased before matching, so BUTTON_CONFIRM must stay lower case.
        String key = ctl.getKey().toLowerCase();
        switch (key) {
        case BUTTON_CONFIRM:
            this.confirm();
            break;
        default:
            break;
        }
    }
	
	private void confirm() {
		// Calls the embedded page's confirm method with this view as its argument. An empty result
		// leaves the dialog open and returns nothing.
		String value = ExtItfPluginUtil.invokeConfirmMethod(this.getView(),this.getPageCache().get("pageId"),new Object[]{this.getView()});
		
		if (WfUtils.isEmpty(value)) {
			return;
		}
		
		Map<String, String> data = new HashMap<String, String>();
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Object rowIndex = parameter.getCustomParam("rowIndex");
		data.put("type", (String) parameter.getCustomParam("type"));
		// rowIndex is sent as a string, or as null when the parent supplied none.
		data.put("rowIndex", rowIndex == null?null:rowIndex +"");
		data.put("extItf", value);
		data.put("operation", (String)this.getModel().getValue(SELECT_USEROPERATION));
		this.getView().returnDataToParent(data);
		this.getView().close();
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// Removes the cached embedded page id as the dialog closes.
		this.getPageCache().remove("pageId");
	}
}
