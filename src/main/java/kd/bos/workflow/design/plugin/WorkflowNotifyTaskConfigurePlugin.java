/*
 * Configures a notify-task node in the workflow designer. On create it hides flexpanelap inside
 * the node config view, loads the bound bill name into entrybill inside begin/complete init
 * markers, and hides the extended-attributes tab when the stencil type has no extension templates.
 * Tab selection lazily embeds the message and extended-attribute subforms once each, keeping their
 * page ids in the page cache. Clicking entrybill opens an entity picker, and its return writes the
 * entity name to the field and the entity id, name and number to the node's properties; clearing
 * the field clears those three properties.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.workflow.api.NodeTemplate;
import kd.bos.workflow.design.plugin.nodetemplatelibrary.util.NodeTemplateLibraryUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;

/**
 * 设计器上 通知任务  配置插件
 *
 */
public class WorkflowNotifyTaskConfigurePlugin extends AbstractWorkflowConfigurePlugin implements TabSelectListener {
	
	private final String TAB_MESSAGE = "msgtab";
	private final String MESSAGE_PANEL = "task_msg_panel";
	
	private static final String ENTITYNAME = "entityName";
	private static final String ENTITYID = "entityId";
	private static final String ENTRYBILL = "entrybill";
	private static final String ENTITYNUMBER = "entityNumber";
	
	/**
	 * Page-cache key for the embedded message form; beforeClosed removes it so the next open
	 * embeds the form again.
	 */
	private final String KEY_MESSAGE_PAGEID = "message_pageId";
	
	private static final String ENTITY_NUMBER = "entityNumber";
	private static final String ENTITY_NAME = "entityName";

	private static final String EXTENDED_ATTRIBUTES_TAB = "extendedattributestab";
	private final String KEY_EXPEND_INFO_PAGEID = "expend_info_pageid";
	private final String EXPEND_PANEL = "task_expend_panel";
	
	@Override
	public void initialize() {
		super.initialize(); 
	} 

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		Tab tab = (Tab) this.getControl("tabap");
		tab.addTabSelectListener(this);
		addClickListeners(new String[] {ENTRYBILL});
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		IFormView parentView = this.getView().getParentView();
		if(parentView != null && parentView.getFormShowParameter() != null && 
				"wf_nodeconfigview".equals(parentView.getFormShowParameter().getFormId())){
			//在节点配置视图中打开时隐藏flexpanelap
			this.getView().setVisible(Boolean.FALSE, "flexpanelap");
		}
		try {
			// The finally block calls initComplete even when initialization throws, after the
			// error has been shown.
			this.beginInit();//初始化开始标志
			super.afterCreateNewData(e);
			initBillProprertis();
			List<NodeTemplate> nodeTemplateExpendDatas = NodeTemplateLibraryUtil.getExtendNodeTemplateBystencilType(stencilType);
			// A null or empty list of extension templates for this stencil type hides the
			// extended-attributes tab.
			if(nodeTemplateExpendDatas == null || nodeTemplateExpendDatas.isEmpty()){
				getView().setVisible(false, "extendedattributestab");//若无扩展属性则使其不可见
			}
		} catch (Exception ex) {
			showInitErrorMessage(ex);
			return ;
		} finally {
			this.initComplete(WorkflowNotifyTaskConfigurePlugin.class);//初始化结束标志
		}
	}
	@Override
	public void tabSelected(TabSelectEvent evt) {
		String key = evt.getTabKey();
		if (TAB_MESSAGE.equals(key)) {
			loadMessagePage();
		}else if(EXTENDED_ATTRIBUTES_TAB.equals(key)) {//扩展属性需要专门加载一下
			String pageId = this.getPageCache().get(KEY_EXPEND_INFO_PAGEID);
			// The subform is embedded only on the first selection; dynParams carries the model
			// JSON as it is at that moment, and later selections reuse the cached page.
			if (pageId == null) {
				Map<String, Object> dynParams = new HashMap<>(1);
				dynParams.put("modelJson", this.getModelJsonString());
				pageId = this.showFormInTabContainer("wf_expendinfo_configure", EXPEND_PANEL, dynParams);
				this.getPageCache().put(KEY_EXPEND_INFO_PAGEID, pageId);
			}
		}
	}

	protected void loadMessagePage() {
		String pageId = this.getPageCache().get(KEY_MESSAGE_PAGEID);
		// As with the extended tab, the message form is embedded once per cached page id.
		if (pageId == null) {
			pageId = this.showFormInTabContainer("wf_msgnotify_configure", MESSAGE_PANEL);
			this.getPageCache().put(KEY_MESSAGE_PAGEID, pageId);
		}
	}
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		this.getPageCache().remove(KEY_MESSAGE_PAGEID);
	}
	private void initBillProprertis() {
		JSONObject properties = getCellProperties();
		String entityName = (String) properties.get(ENTITYNAME);
		// A node without entityName leaves entrybill unchanged.
		if(entityName != null){
			this.getModel().setValue(ENTRYBILL, entityName);
		}
	}
	/**
	 * 响应控件的单击事件
	 * 
	 * @param evt 控件单击事件
	 */
	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		switch (key) {
		case ENTRYBILL:
			showPageForEntryBill();
			break;
		default:
			super.click(evt);
		}
	}

	private void showPageForEntryBill() {
		//显示选择页面
		Map<String, Object> map = new HashMap<>(17);
		// The picker receives the bill entity numbers already used by the graph model for this
		// item.
		map.put("NodeEntityNumbers", DesignerModelUtil.getNodeBill(getGraphModel(), itemId));
		DesignerModelUtil.openSelectEntitiesPageByCunstomerParams(this.getView(), this, ENTRYBILL, map);
	}
	
	@Override
	protected void propertyChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
		if (WorkflowNotifyTaskConfigurePlugin.ENTRYBILL.equals(propName)) {
			// Blank or whitespace-only input, e.g. "  ", clears the entity id, number and name
			// instead of passing the change to the parent class.
			if (newValue == null || "".equals(newValue.toString().trim())) {
				setProperties(ENTITYID, null, ENTITYNUMBER, null, ENTITYNAME, null);
			} else {
				super.propertyChanged(propName, newValue, oldValue, rowIndex);
			}
		} else {
			super.propertyChanged(propName, newValue, oldValue, rowIndex);
		}
	}
	
	/**
	 * 弹出框选择后回调函数
	 * 
	 * @param evt 选择值回调事件
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent evt){
		String actionId = evt.getActionId();
		Object returnData = evt.getReturnData();
		// A null return, such as closing the picker without choosing, stops here, so the parent
		// class never sees it either.
		if (returnData == null) {
			return;
		}
		switch (actionId) {
		case ENTRYBILL:
			setCloseDataForEntryBill(returnData);
			break;
		default:
			super.closedCallBack(evt);
		}
	}

	private void setCloseDataForEntryBill(Object returnData) {
		if (returnData instanceof Map<?, ?>) {
			@SuppressWarnings("unchecked")
			Map<String, Object> data = (Map<String, Object>) returnData;
			// The field shows the entity name, while the properties store id, name and number as
			// name-value pairs.
			getModel().setValue(ENTRYBILL, data.get("name"));
			String entityId = (String)data.get("id");
			setProperties(ENTITYID, entityId, ENTITYNAME, data.get("name"), ENTITYNUMBER, data.get("number"));
		}
	}
	
}
