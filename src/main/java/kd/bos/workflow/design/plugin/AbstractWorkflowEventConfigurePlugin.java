/*
 * Base form plugin for configuring an event on a workflow node or edge. The user picks an entity,
 * a built-in event or a custom event id, and edits event parameters, and each choice is written
 * into the model fields and into the selected cell's properties. Clicks on the three picker fields
 * open modal forms, each tagged with that field's key as the close-callback action id.
 * closedCallBack uses the same key to route returned data back into the model and the cell. Model
 * edits arrive at propertyChanged, which clears dependent values before handing them to the
 * parent. The message and plugin tabs load their embedded forms lazily and keep the page ids in
 * the page cache.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessEventEntity;

/**
 * 节点、边事件配置页面基础插件，
 * 包含目标消息、事件类型、事件编码、实体、事件参数、插件等配置。
 */
public abstract class AbstractWorkflowEventConfigurePlugin extends AbstractWorkflowConfigurePlugin
	implements TabSelectListener {

    protected static final String KEY_ID = "id";

    protected static final String KEY_NAME = "name";

    protected static final String KEY_NUMBER = "number";

    protected static final String EVENT = "event";

    /**
     * Holds either EVTTYPE_BECEVENT or EVTTYPE_CUSEVENT; initEventControlVisible uses it to choose
     * which event controls are shown.
     */
    protected static final String EVENT_TYPE = "eventType";// 节点、边事件类型：系统事件（becevent）、自定义事件（cusevent）

    protected static final String EVENTNAME = "eventName";

    protected static final String EVENTID = "eventId";

    protected static final String ENTITYID = "entityId";

    protected static final String ENTITYNAME = "entityName";

    protected static final String ENTITYNUMBER = "entityNumber";

    /**
     * Built-in events are chosen by name through the event list picker, while custom events use
     * the event id field and its parameters.
     */
    protected static final String EVTTYPE_BECEVENT = "becevent";// 工作流内置事件
    protected static final String EVTTYPE_CUSEVENT = "cusevent";

    // 与前端交互，获取/设置所需
    protected static final String PROPERTY_EVENTPARAMS = "eventParams";

    protected static final String FIELD_EVENTNAME = "eventname";

    protected static final String FIELD_ENTITYNAME = "entityname";

    protected static final String FIELD_EVENTTYPE = "eventtype";

    // 事件编码
    protected static final String FIELD_EVENTNUMBER = "event";

    // 事件参数，只在自定义事件时才需要
    protected static final String FIELD_EVENTPARAMS = "evtparams";
    /**
     * Field for the custom event; eventIdChanged reads a user selection as a DynamicObject with
     * "id" and "eventnumber", while initProcessEvent writes a plain Long id into it.
     */
    protected static final String FIELD_EVEVTID = "eventid";

    // 事件配置的tab相关
    protected static final String TAB = "tabap";// 事件配置tab
    protected static final String TAB_MESSAGE = "msgtab";// 目标消息
    // 目标消息Panel
    protected static final String PANEL_MSG = "msg_panel";
    // 插件tab
    protected static final String TAB_PLUGIN = "plugintab";
    // 插件Panel
    protected static final String PANEL_PLUGIN = "plugin_panel";

    /**
     * Page cache keys for the page ids of the embedded message and plugin forms, so each form is
     * loaded only once per page.
     */
    protected static final String KEY_MESSAGE_PAGEID = "message_pageId";
    protected static final String KEY_PLUGIN_PAGEID = "plugin_pageId";

    @Override
    public void registerListener(EventObject e) {
	// Parent listeners are registered first, then this class adds its own click listeners and the
	// tab listener.
	super.registerListener(e);
	// 这里添加各个tab需要使用到的按钮监听、或其他监听

	// 注册按钮监听
	this.addClickListeners(new String[] {FIELD_EVENTNAME, FIELD_ENTITYNAME, FIELD_EVENTPARAMS});

	// 注册tab签页切换事件监听
	Tab tab = this.getControl(TAB);
	tab.addTabSelectListener(this);
    }

    @Override
    public void click(EventObject evt) {
	Control ctrl = (Control)evt.getSource();
	String key = ctrl.getKey();

	// The same keys serve as close-callback action ids, which is how closedCallBack knows which
	// picker returned the data.
	switch (key) {
	    case FIELD_ENTITYNAME:
		DesignerModelUtil.openSelectEntitiesPage(getView(), this, FIELD_ENTITYNAME);
		break;
	    case FIELD_EVENTNAME:
		this.openSelectEventPage();
		break;
	    case FIELD_EVENTPARAMS:
		this.openEventParamsPage();
		break;
	    default:
		super.click(evt);
		break;
	}
    }



    private void openEventParamsPage() {
	FormShowParameter parameter = new FormShowParameter();

	// Action id FIELD_EVENTPARAMS routes the dialog result to eventParamsCallBack, which accepts
	// only a JSONArray.
	parameter.setCloseCallBack(new CloseCallBack(this, FIELD_EVENTPARAMS));
	parameter.setFormId("wf_nodeeventparams");
	parameter.getOpenStyle().setShowType(ShowType.Modal);
	// Custom params come from an overridable method, so subclasses can add or change what the
	// parameter dialog receives.
	parameter.getCustomParams().putAll(getOpenEvtParamsCustomParams());
	getView().showForm(parameter);
    }

    /**
     * 获取事件参数配置页面打开传递参数。
     * 
     * @return
     */
    protected Map<String, Object> getOpenEvtParamsCustomParams() {
	Map<String, Object> params = new HashMap<>();
	JSONObject props = getCellProperties();
	// 参数配置
	Object evtParams = DesignerModelUtil.getProperty(props, PROPERTY_EVENTPARAMS);
	// 实体ID
	String entityId = (String)DesignerModelUtil.getProperty(props, ENTITYID);
	// "value" is the currently stored parameter array and may be null when nothing has been
	// configured yet.
	params.put("value", evtParams);
	params.put("entityId", entityId);
	params.put("modelJson", getModelJsonString());
	// The event id is read raw from the cell properties rather than through
	// DesignerModelUtil.getProperty.
	params.put(EVENTID, getCellProperties().get(EVENTID));
	return params;
    }

    /**
     * 打开事件选择页面
     */
    private void openSelectEventPage() {
	FormShowParameter param = new FormShowParameter();

	// Opens the generic F7 list over the event list form; eventCallBack expects a Map carrying
	// "name" and "number".
	param.setFormId("wf_common_f7list");
	param.setCustomParam("billFormId", "wf_evt_eventlist");
	param.setShowTitle(false);
	param.getOpenStyle().setShowType(ShowType.Modal);
	param.setCloseCallBack(new CloseCallBack(this, FIELD_EVENTNAME));
	this.getView().showForm(param);
    }

    @Override
    protected void propertyChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
	// Each handler decides whether to clear related values or delegate; keys not listed here go
	// straight to the parent.
	switch (propName) {
	    case FIELD_EVENTNAME:
		eventChanged(propName, newValue, oldValue, rowIndex);
		break;
	    case FIELD_ENTITYNAME:
		entityChanged(propName, newValue, oldValue, rowIndex);
		break;
	    case FIELD_EVENTTYPE:
		// 选择事件类型
		eventTypeChanged(propName, newValue, oldValue, rowIndex);
		break;
	    case FIELD_EVENTPARAMS:
		// 清空参数
		eventParamsChanged(newValue);
		break;
	    case FIELD_EVEVTID:
		eventIdChanged(propName, newValue, oldValue, rowIndex);
		break;
	    default:
		super.propertyChanged(propName, newValue, oldValue, rowIndex);
		break;
	}
    }

    private void eventIdChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
	// An empty selection removes the event number, id and parameters from the cell and blanks both
	// model fields.
	if (WfUtils.isEmptyString(newValue)) {
	    setProperties(EVENT, null, EVENTID, null, PROPERTY_EVENTPARAMS, null);
	    // 同时清空事件参数
	    this.getModel().setValue(FIELD_EVENTPARAMS, null);
	    this.getModel().setValue(EVENTID, null);
	} else {
	    // Only the Long id is passed to the parent, and the selection's "eventnumber" is copied to
	    // the EVENT property; parameters are reset because they belonged to the previous event.
	    Long eventId = (Long)((DynamicObject)newValue).get("id");
	    super.propertyChanged(propName, eventId, oldValue, rowIndex);

	    this.getModel().setValue(FIELD_EVENTPARAMS, null);
	    setProperty(this.getCellProperties(), EVENT, ((DynamicObject)newValue).get("eventnumber"));
	}
    }

    private void eventParamsChanged(Object newValue) {
	// Only blank text clears the stored parameters; non-blank text is ignored here because the
	// real array is stored by eventParamsCallBack.
	if (newValue == null || "".equals(newValue.toString().trim())) {
	    setProperty(PROPERTY_EVENTPARAMS, null);
	}
    }

    private void entityChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
	// An empty entity removes the stored id and name; in both branches the parameter field is then
	// cleared, since parameters depend on the entity.
	if (WfUtils.isEmptyString(newValue)) {
	    setProperties(ENTITYID, null, ENTITYNAME, null);
	} else {
	    super.propertyChanged(propName, newValue, oldValue, rowIndex);
	}
	// 切换实体同时清除事件参数
	this.getModel().setValue(FIELD_EVENTPARAMS, null);
    }

    private void eventTypeChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
	// The new type is stored first, then visibility is switched, then the event name, number and
	// id are cleared so that no selection from the other type remains.
	super.propertyChanged(propName, newValue, oldValue, rowIndex);
	// 可见性变更。
	initEventControlVisible(newValue);

	// 清空事件
	this.getModel().setValue(FIELD_EVENTNAME, null);
	this.getModel().setValue(FIELD_EVENTNUMBER, null);
	this.getModel().setValue(FIELD_EVEVTID, null);
    }

    /**
     * @param eventType 事件类型
     */
    protected void initEventControlVisible(Object eventType) {
	// 工作流系统自带事件
	if (EVTTYPE_BECEVENT.equals(eventType)) {
	    // "becevent" shows only the name picker, "cusevent" shows the id and parameter fields; any
	    // other value, including null, leaves visibility unchanged.
	    this.getView().setVisible(Boolean.FALSE, new String[] {FIELD_EVEVTID, FIELD_EVENTPARAMS});
	    this.getView().setVisible(Boolean.TRUE, new String[] {FIELD_EVENTNAME});
	}
	// 自定义事件
	else if (EVTTYPE_CUSEVENT.equals(eventType)) {
	    this.getView().setVisible(Boolean.FALSE, new String[] {FIELD_EVENTNAME});
	    this.getView().setVisible(Boolean.TRUE, new String[] {FIELD_EVEVTID, FIELD_EVENTPARAMS});
	}
    }

    private void eventChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
	// An empty event clears both the event number and the event name in the cell; otherwise the
	// parent stores the value.
	if (WfUtils.isEmptyString(newValue)) {
	    setProperties(EVENT, null, EVENTNAME, null);
	} else {
	    super.propertyChanged(propName, newValue, oldValue, rowIndex);
	}
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
	String actionId = evt.getActionId();
	Object returnData = evt.getReturnData();

	// Null return data changes nothing, whatever picker sent it.
	if (returnData == null) {
	    return;
	}

	switch (actionId) {
	    case FIELD_ENTITYNAME:
		entityCallBack(returnData);
		break;
	    case FIELD_EVENTNAME:
		eventCallBack(returnData);
		break;
	    case FIELD_EVENTPARAMS:
		eventParamsCallBack(returnData);
		break;
	    default:
		super.closedCallBack(evt);
		break;
	}
    }

    @SuppressWarnings("unchecked")
    protected void entityCallBack(Object returnData) {
	// Non-Map data is ignored; the name goes to the model field, while the id and number go only
	// to the cell properties.
	if (returnData instanceof Map) {
	    Map<String, Object> data = (Map<String, Object>)returnData;
	    Object id = data.get("id");
	    Object name = data.get("name");
	    this.getModel().setValue(FIELD_ENTITYNAME, name);
	    setProperty(ENTITYID, id);
	    setProperty(ENTITYNUMBER, data.get("number"));
	}
    }

    @SuppressWarnings("unchecked")
    protected void eventCallBack(Object returnData) {
	if (returnData instanceof Map) {
	    Map<String, Object> data = (Map<String, Object>)returnData;
	    Object name = data.get("name");
	    Object number = data.get("number");
	    // The display name goes to the model and the event number to the EVENT property.
	    this.getModel().setValue(FIELD_EVENTNAME, name);
	    setProperty(EVENT, number);
	}
    }

    protected void eventParamsCallBack(Object returnData) {
	// The parameters are kept twice: readable text in the field and the raw array in the cell
	// property.
	if (returnData instanceof JSONArray) {
	    JSONArray params = (JSONArray)returnData;
	    this.getModel().setValue(FIELD_EVENTPARAMS, DesignerPluginUtil.getNodeParamsShowText(params));

	    setProperty(PROPERTY_EVENTPARAMS, params);
	}
    }

    /**
     * 初始化事件参数文本框内容
     */
    protected void initEventParamsText() {
	// The text is filled only when at least one parameter has a non-null "value"; otherwise the
	// field is left as it is, and each element must be a JSONObject or the cast fails.
	Object value = DesignerModelUtil.getProperty(getCellProperties(), PROPERTY_EVENTPARAMS);
	if (value instanceof JSONArray) {
	    JSONArray params = (JSONArray)value;

	    // 判断参数是否有配置值
	    for (int i = 0; i < params.size(); i++) {
		JSONObject objects = (JSONObject)params.get(i);
		if (objects.get("value") != null) {
		    // 设置参数文本
		    this.getModel().setValue(FIELD_EVENTPARAMS, DesignerPluginUtil.getNodeParamsShowText(params));
		    break;
		}
	    }
	}
    }

    public void initProcessEvent(Object eventNumber) {
	// A null or empty number returns early; a cell without an EVENTID gets a process event created
	// from the number, the cell "name" and the stored parameters, and the new id is saved to the
	// cell so the next call reuses it.
	if (eventNumber == null || WfUtils.isEmpty((String)eventNumber)) {
	    return;
	}

	JSONObject properties = getCellProperties();

	// With a stored id, nothing is created and only the model field is filled.
	Long eventId = properties.get(EVENTID) != null ? properties.getLong(EVENTID) : null;
	if (eventId == null) {
	    // 没有事件ID时按事件编码创建事件
	    // 事件参数
	    JSONArray eventParams = properties.getJSONArray(this.PROPERTY_EVENTPARAMS);
	    ProcessEventEntity processEventEntity = getRepositoryService().createProcessEvent((String)eventNumber,
		properties.getString("name"), eventParams);
	    eventId = processEventEntity.getId();

	    setProperty(getCellProperties(), EVENTID, eventId);
	}
	this.getModel().setValue(FIELD_EVEVTID, eventId);
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
	String key = evt.getTabKey();

	if (TAB_MESSAGE.equals(key)) {
	    loadMessagePage();
	} else if (TAB_PLUGIN.equals(key)) {
	    loadPluginPage();
	}
    }

    /**
     * 加载消息页面
     */
    protected void loadMessagePage() {
	// A cache miss means the form has not been shown yet; it is then embedded in PANEL_MSG and its
	// page id is stored.
	String pageId = this.getPageCache().get(KEY_MESSAGE_PAGEID);
	// 只load一次
	if (pageId == null) {
	    // 动态加载目标消息动态表单
	    pageId = this.showFormInTabContainer("wf_msgnotify_configure", PANEL_MSG);
	    // 保存页面ID
	    getPageCache().put(KEY_MESSAGE_PAGEID, pageId);
	}
    }

    /**
     * Same lazy-load pattern as loadMessagePage, using the plugin panel and its own cache key.
     */
    protected void loadPluginPage() {
	String pageId = this.getPageCache().get(KEY_PLUGIN_PAGEID);
	// 只load一次
	if (pageId == null) {
	    pageId = this.showFormInTabContainer("wf_task_plugins", PANEL_PLUGIN);
	    // 保存页面ID
	    getPageCache().put(KEY_PLUGIN_PAGEID, pageId);
	}
    }
}
