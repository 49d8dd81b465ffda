/*
 * Extends the bill-flow attribute settings form with four settings: a business trace number, a
 * push-status plugin, a permissions plugin and a card-click-opens-list flag. setPageData copies a
 * BillSubjectModelEntity into the form model. Button clicks on three text fields open selector
 * dialogs, and closedCallBack routes each dialog's result back into the model by action id.
 * setBillSubjectModelEntityData writes the model back into the entity and merges the flag into its
 * JSON config string. Each plugin is kept as a pair of fields: a display text and a hidden raw
 * value, and only the raw value is saved.
 */
package kd.bos.workflow.management.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.workflow.bizflow.graph.util.BizFlowGraphUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.persistence.entity.management.BillSubjectModelEntity;

public class BpmBillFlowAttrSettingPlugin extends BillFlowAttrSettingsPlugin {

	/**
	 * Also serves as the close-callback action id of the trace-number dialog, so the literal
	 * "biztraceno" in showSelectBizTraceNoPage must stay equal to it.
	 */
	private static final String BIZTRACENO = "biztraceno";
	private static final String BIZTRACENODESC = "biztracenodesc";
	private static final String PUSHSTATUSPLUGIN = "pushstatusplugin";
	private static final String PUSHSTATUSPLUGINVALUE = "pushstatuspluginvalue";
	private static final String PERMISSIONSPLUGIN = "permissionsplugin";
	private static final String PERMISSIONSPLUGINVALUE = "permissionspluginvalue";
	private static final String CARDCLICKOPENLIST = "cardclickopenlist";

	/**
	 * Action ids passed to the interface selector let closedCallBack tell which of the two plugin
	 * dialogs has closed.
	 */
	private static final String ACTIONID_PUSHSTATUSPLUGIN = "pushStatusPlugin";
	private static final String ACTIONID_PERMISSIONSPLUGIN = "permissionsPlugin";

	@Override
	public void registerListener(EventObject e) {
		// Button listeners make click() receive the three fields' button clicks; any other key
		// falls through to the parent class.
		super.registerListener(e);
		TextEdit bizTraceNo = this.getControl(BIZTRACENO);
		bizTraceNo.addButtonClickListener(this);
		TextEdit plugin = this.getControl(PUSHSTATUSPLUGIN);
		plugin.addButtonClickListener(this);
		TextEdit permissionsPlugin = this.getControl(PERMISSIONSPLUGIN);
		permissionsPlugin.addButtonClickListener(this);
	}

	@Override
	protected void setPageData(BillSubjectModelEntity entity) {
		super.setPageData(entity);
		this.getModel().setValue(BIZTRACENO, entity.getBizTraceNo());
		this.getModel().setValue(BIZTRACENODESC, entity.getBizTraceNoDesc());
		this.setPushStatusPluginValue(entity.getPushStatusPlugin());
		this.setPermisionsPluginValue(entity.getPermissionsPlugin());
		// A config string that cannot be parsed is ignored and leaves the checkbox as it was. A
		// missing key gives null, which is stored as false.
		try {
			Boolean configVal = BizFlowGraphUtil.getConfigBoolean(entity.getConfigStr(), CARDCLICKOPENLIST);
			this.getModel().setValue(CARDCLICKOPENLIST, configVal != null && configVal.booleanValue());
		} catch(Exception ignored) {
		}
	}
	
	/**
	 * Writes only values that pass isValidValue. The formatted text goes to the display field and
	 * the raw string to the value field that is saved. An invalid value leaves both fields
	 * unchanged.
	 */
	private void setPushStatusPluginValue(String plugin) {
		if(ExternalInterfaceUtil.isValidValue(plugin)) {
			this.getModel().setValue(PUSHSTATUSPLUGIN, ExternalInterfaceUtil.getFormattedShowValue(plugin));
			this.getModel().setValue(PUSHSTATUSPLUGINVALUE, plugin);
		}
	}
	
	private void setPermisionsPluginValue(String plugin) {
		if(ExternalInterfaceUtil.isValidValue(plugin)) {
			this.getModel().setValue(PERMISSIONSPLUGIN, ExternalInterfaceUtil.getFormattedShowValue(plugin));
			this.getModel().setValue(PERMISSIONSPLUGINVALUE, plugin);
		}
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		switch (key) {
		case BIZTRACENO:
			this.showSelectBizTraceNoPage();
			break;
		case PUSHSTATUSPLUGIN:
			this.showPushStatusPluginPage();
			break;
		case PERMISSIONSPLUGIN:
			this.showPermissionsPluginPage();
			break;
		default:
			super.click(evt);
			break;
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		IDataEntityProperty property = e.getProperty();
		String propName = property.getName();
		ChangeData[] changeData = e.getChangeSet();
		// Only the first entry of the change set is read.
		Object newValue = changeData[0].getNewValue();
		if (PUSHSTATUSPLUGIN.equals(propName)) {
			this.pushStatusPluginChanged(newValue);
		} else if (PERMISSIONSPLUGIN.equals(propName)) {
			this.permissionsPluginChanged(newValue);
		}
	}

	/**
	 * Clearing the display text, for example to "  " which trims to empty, nulls the raw value so
	 * that saving stores null. A non-empty edit leaves the raw value untouched, so only the
	 * selector dialog can set it.
	 */
	private void pushStatusPluginChanged(Object newValue) {
		if (newValue == null || "".equals(newValue.toString().trim())) {
			this.getModel().setValue(PUSHSTATUSPLUGINVALUE, null);
		}
	}

	private void permissionsPluginChanged(Object newValue) {
		if (newValue == null || "".equals(newValue.toString().trim())) {
			this.getModel().setValue(PERMISSIONSPLUGINVALUE, null);
		}
	}

	/**
	 * All three dialogs need an entity name first. Without one this shows a 3-second tip asking
	 * the user to select the entity name and returns false.
	 */
	private boolean validate() {
		String entityName = (String) this.getModel().getValue("entrabillname");
		if (WfUtils.isEmpty(entityName)) {
			this.getView().showTipNotification(
					ResManager.loadKDString("请选择“实体名称”。", "BpmBillFlowAttrSettingPlugin_1",
							"bos-wf-formplugin",
							new Object[0]),
					3000);
			return false;
		}
		return true;
	}

	private void showPushStatusPluginPage() {
		if (!this.validate()) {
			return;
		}
		// The entity id is read from the page cache, not from the model.
		String entityId = this.getPageCache().get("entrabillid");
		String pluginValue = (String) this.getModel().getValue(PUSHSTATUSPLUGINVALUE);
		String types = ExternalInterfaceUtil
				.getTypes(new String[] { "class", "script" });
		IFormView view = this.getView();
		// Sets hideParameterConfig on this form's own show parameter before the selector opens.
		view.getFormShowParameter().setCustomParam("hideParameterConfig", Boolean.TRUE);
		// Passing this plugin and the action id makes the selector's result come back through
		// closedCallBack.
		DesignerPluginUtil.openExternalInterface(view, this, types, entityId, pluginValue, true,
				ACTIONID_PUSHSTATUSPLUGIN);
	}

	private void showPermissionsPluginPage() {
		if (!this.validate()) {
			return;
		}
		String entityId = this.getPageCache().get("entrabillid");
		String pluginValue = (String) this.getModel().getValue(PERMISSIONSPLUGINVALUE);
		String types = ExternalInterfaceUtil
				.getTypes(new String[] { "class", "script" });
		IFormView view = this.getView();
		view.getFormShowParameter().setCustomParam("hideParameterConfig", Boolean.TRUE);
		DesignerPluginUtil.openExternalInterface(view, this, types, entityId, pluginValue, true,
				ACTIONID_PERMISSIONSPLUGIN);
	}

	private void showSelectBizTraceNoPage() {
		if (!this.validate()) {
			return;
		}
		Object entityNumber = this.getPageCache().get("entrabillnumber");
		String bizTraceNo = (String) this.getModel().getValue(BIZTRACENO);
		// Opens the modal subject form with the current trace number as "value", and with the
		// entity number and FROM marker as custom parameters.
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("wf_billsubject_light");
		parameter.setCloseCallBack(new CloseCallBack(this, "biztraceno"));
		parameter.setCaption(
				ResManager.loadKDString("业务跟踪号", "BpmBillFlowAttrSettingPlugin_2", "bos-wf-formplugin", new Object[0]));
		parameter.setCustomParam("entityNumber", entityNumber);
		parameter.setCustomParam("FROM", "MSG");
		parameter.setCustomParam("value", bizTraceNo);
		PluginUtil.addShowDateFormatFunc(parameter);
		this.getView().showForm(parameter);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		Object returnData = evt.getReturnData();
		String actionId = evt.getActionId();
		// A result is routed by action id; an unrecognised id is handled by the parent class.
		switch (actionId) {
		case BIZTRACENO:
			bizTraceNoCallBack(returnData);
			break;
		case ACTIONID_PUSHSTATUSPLUGIN:
			this.pushStatusPluginCallback(returnData);
			break;
		case ACTIONID_PERMISSIONSPLUGIN:
			this.permissionsPluginCallback(returnData);
			break;
		default:
			super.closedCallBack(evt);
			break;
		}
	}
	
	private void pushStatusPluginCallback(Object returnData) {
		// A null result, such as from a cancelled dialog, keeps the previous plugin values.
		if(returnData == null) {
			return;
		}
		this.setPushStatusPluginValue(returnData.toString());
	}
	
	private void permissionsPluginCallback(Object returnData) {
		if(returnData == null) {
			return;
		}
		this.setPermisionsPluginValue(returnData.toString());
	}

	private void bizTraceNoCallBack(Object returnData) {
		// The dialog's result must be a Map, and its "customSubject" entry becomes the trace
		// number. A non-map result is ignored. A map without that key sets the field to null.
		if (returnData instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, String> data = (Map<String, String>) returnData;
			String value = data.get("customSubject");
			this.getModel().setValue(BIZTRACENO, value);
		}
	}

	/**
	 * Adds the trace-number length check only when the parent's checks pass. For example, 100
	 * characters pass, while 101 return the limit message.
	 */
	@Override
	protected String validate(String entraBillName, String svCustomSubject) {
		String msg = super.validate(entraBillName, svCustomSubject);
		if(msg == null) {
			String bizTraceNo =  (String) this.getModel().getValue(BIZTRACENO);
			if(bizTraceNo != null && bizTraceNo.length() > 100) {
				return ResManager.loadKDString("“业务跟踪号”最多可设置100个字符。", "BpmBillFlowAttrSettingPlugin_3",
						"bos-wf-formplugin", new Object[0]);
			}
		}
		return msg;
	}

	@Override
	protected BillSubjectModelEntity setBillSubjectModelEntityData(BillSubjectModelEntity entity) {
		BillSubjectModelEntity modelEntity = super.setBillSubjectModelEntityData(entity);
		// A null result from the parent is returned as is, without copying any field.
		if (modelEntity == null) {
			return modelEntity;
		}
		String bizTraceNo = (String)this.getModel().getValue(BIZTRACENO);
		ILocaleString bizTraceNoDesc = (ILocaleString)this.getModel().getValue(BIZTRACENODESC);
		modelEntity.setBizTraceNo(bizTraceNo);
		modelEntity.setBizTraceNoDesc(bizTraceNoDesc);
		modelEntity.setPushStatusPlugin((String)this.getModel().getValue(PUSHSTATUSPLUGINVALUE));
		modelEntity.setPermissionsPlugin((String)this.getModel().getValue(PERMISSIONSPLUGINVALUE));
		Object cardClickOpenListVal = this.getModel().getValue(CARDCLICKOPENLIST);
		boolean cardClickOpenList = cardClickOpenListVal != null && Boolean.TRUE.equals(cardClickOpenListVal);
		
		// Merges the flag into the existing config so that other keys survive. For example,
		// {"a":1} becomes {"a":1,"cardclickopenlist":true}, and an empty config starts from a new
		// object.
		String configStr=modelEntity.getConfigStr();
		JSONObject config=WfUtils.isEmpty(configStr) ? new JSONObject(): JSON.parseObject(configStr);	
		
		config.put(CARDCLICKOPENLIST, cardClickOpenList);

		
		modelEntity.setConfigStr(config.toJSONString());
		
		return modelEntity;
	}
}
