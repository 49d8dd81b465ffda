/*
 * Lets a user bulk-set shared workflow "general" properties on the processes selected in a list.
 * When new data is created, an entry grid is filled from the designer's shared general properties,
 * leaving out submitremarkrequired. The set button checks a permission, a list selection and at
 * least one row changed from "donothing", then asks for confirmation. On Yes it takes a
 * batch-setting mutex lock, turns the changed rows into BatchSettingProperty objects and
 * dispatches a GeneralPropertyBatchSettingTask background job for the selected primary keys. When
 * the job dialog closes with action "taskcloseback" and a true result, the list is refreshed.
 */
package kd.bos.workflow.design.batchsetting.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.lang.Lang;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.plugin.model.ShareConfig;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.management.batchsetting.BatchSettingJobInfo;
import kd.bos.workflow.engine.management.batchsetting.BatchSettingProperty;
import kd.bos.workflow.engine.management.batchsetting.BatchSettingUtil;
import kd.bos.workflow.engine.management.batchsetting.MutexResult;
import kd.bos.workflow.engine.management.batchsetting.task.GeneralPropertyBatchSettingTask;

/**
 * 流程通用属性设置
 */
public class WorkflowGeneralPropertyListPlugin extends AbstractListPlugin {
	//按钮
	protected static final String BTN_SET = "btnset";
	//实体
	protected static final String ENTRYENTITY = "entryentity";
	/**
	 * Field keys of the entry grid. Per row, propertyvalue holds the user's choice: "donothing"
	 * skips the row, "yes" sets true, and any other value sets false.
	 */
	protected static final String ENTRYENTITY_PROPERTYNAME = "propertyname";
	protected static final String ENTRYENTITY_PROPERTYVALUE = "propertyvalue";
	protected static final String ENTRYENTITY_GROUP = "group";
	protected static final String ENTRYENTITY_PROPERTY = "property";
	protected static final String ENTRYENTITY_STENCILTYPES = "stenciltypes";
	//回调ID
	private static final String KEY_CONFIRMOPERATION = "confirm";
	
	@Override
	public void registerListener(EventObject e) {
		// Registering btnset here is what routes its clicks to click().
		super.registerListener(e);
		this.addClickListeners(BTN_SET);
	}
	
	/**
	 * The grid is rebuilt from the designer model each time new data is created, so no user choice
	 * survives a reload.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		//初始化属性列表
		this.initGeneralPropertyList();
	}
	
	//初始化控件
	private void initControlVisibility(){
		//如果不是中文环境，不显示编辑功能
		if(!Lang.get().equals(Lang.zh_CN)){
			this.getView().setVisible(Boolean.FALSE, BTN_SET);
		}
	}

	//从设计器获取通用属性并设置列表数据
	private void initGeneralPropertyList() {
		//获取通用设置属性列表
		List<ShareConfig> shareInfos = DesignerModelUtil.getDomainModelSharedProperties("WorkflowModel", "general");
		//将所有submitremarkrequired属性移除
		shareInfos.removeIf((ShareConfig info) -> "submitremarkrequired".equals(info.getProperty()) || "submitremarkrequired".equals(info.getPropertyName()));
		
		// With no shared properties left after filtering, the method returns before any row is
		// created and the grid stays empty.
		int size = shareInfos.size();
		if(size<1) {
			return;
		}
		// All rows are created first so that setValue can address each one by index i, which
		// follows the order of shareInfos.
		this.getModel().batchCreateNewEntryRow(ENTRYENTITY, size);
		for(int i=0;i<size;i++) {
			ShareConfig shareInfo = shareInfos.get(i);
			this.getModel().setValue(ENTRYENTITY_PROPERTYNAME, shareInfo.getPropertyName(), i);
			this.getModel().setValue(ENTRYENTITY_GROUP, shareInfo.getGroup(), i);
			this.getModel().setValue(ENTRYENTITY_PROPERTY, shareInfo.getProperty(), i);
			//属性值为支持的流程类型，以逗号分隔
			String stencilTypes = WfUtils.listToString(shareInfo.getStencilTypes(), ",");
			this.getModel().setValue(ENTRYENTITY_STENCILTYPES, stencilTypes, i);
		}
	}

	@Override
	public void click(EventObject evt) {
		Control ctrl = (Control) evt.getSource();
		String key = ctrl.getKey();
		if(BTN_SET.equals(key)){
			this.setGeneralProperties();
		}
	}

	private void setGeneralProperties() {
		//校验批量修改权限
		long userId = Long.parseLong(RequestContext.get().getUserId());
	    // The user id comes from the request context as a string and is parsed to a long, so a
	    // non-numeric id throws here before any check runs.
	    if(!PermissionServiceHelper.hasSpecificPerm(userId, "a479ec06000000ac", "wf_processinfo", "1CWJ9Q+=HU64")){
			this.getView().showTipNotification(ResManager.loadKDString("您没有“批量修改”的权限。", "WorkflowGeneralPropertyListPlugin_1", "bos-wf-formplugin"));
			return ;
	    }
	    
		//校验是否选择了流程
		ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
		// Both a null and an empty selection stop the action with a tip.
		if(rows==null||rows.isEmpty()) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择要批量设置的流程或方案。", "WorkflowGeneralPropertyListPlugin_2", "bos-wf-formplugin"));
			return ;
		}
		
		//校验是否设置了要修改的属性
		DynamicObjectCollection collection = this.getModel().getEntryEntity(ENTRYENTITY);
		// The scan stops at the first row not equal to "donothing". A null value also counts as a
		// change, because "donothing".equals(null) is false.
		boolean selected = false;
		for(DynamicObject dynamicObject:collection) {
			String value = dynamicObject.getString(ENTRYENTITY_PROPERTYVALUE);
			if(!"donothing".equals(value)) {
				selected = true;
				break;
			}
		}
		if(!selected) {
			this.getView().showTipNotification(ResManager.loadKDString("请在“可快速设置的常用属性”中修改要批量设置的属性。", "WorkflowGeneralPropertyListPlugin_3", "bos-wf-formplugin"));
			return ;
		}
		
		String message = ResManager.loadKDString("设置的属性将被应用至所选流程的全部节点，此过程中所选流程的动态配置方案不支持修改，确认操作？", "WorkflowGeneralPropertyListPlugin_4", "bos-wf-formplugin");
		// Nothing is applied yet; the work continues in confirmCallBack under the callback id
		// "confirm".
		this.getView().showConfirm(message , MessageBoxOptions.YesNo, new ConfirmCallBackListener(KEY_CONFIRMOPERATION));
    }
	
    //处理回调
    @Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
    	String callBackId = e.getCallBackId();
    	// Other confirm dialogs on this view are ignored here.
    	if(KEY_CONFIRMOPERATION.equals(callBackId)) {
    		this.confirmSetting(e);
    	}
    }
    
    //确认后派发批量设置后台作业
    private void confirmSetting(MessageBoxClosedEvent e) {
    	//判断是否确认是yes
    	if(!MessageBoxResult.Yes.equals(e.getResult())) {
    		return ;
    	}
    	
		//获取批量设置互斥锁
		MutexResult result = BatchSettingUtil.requireBatchSettingMutexLock("batch_setting_properties");
		if(!result.isSuccess()) {
			BatchSettingUtil.showRequireFailedTip(this.getView(), result);
			return ;
		}
		
		//获取列表和实体行数据
		ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
		BatchSettingProperty property = null;
		DynamicObjectCollection collection = this.getModel().getEntryEntity(ENTRYENTITY);
		List<BatchSettingProperty> properties = new ArrayList<>(collection.size());
		for(DynamicObject dynamicObject:collection) {
			String value = dynamicObject.getString(ENTRYENTITY_PROPERTYVALUE);
			if("donothing".equals(value)) {
				continue;
			}
			// Example: a row with "yes" gives value true, "no" gives false, and rows with
			// "donothing" were already skipped above.
			boolean booValue = "yes".equals(value);
			property = new BatchSettingProperty();
			property.setValue(booValue);
			property.setGroup(dynamicObject.getString(ENTRYENTITY_GROUP));
			property.setProperty(dynamicObject.getString(ENTRYENTITY_PROPERTY));
			String stencilTypes = dynamicObject.getString(ENTRYENTITY_STENCILTYPES);
			property.setStencilTypes(BatchSettingUtil.getStencilTypesFormString(stencilTypes));
			
			// Any companion property from defaultSetProperties is added before the row's own
			// property, so it comes first in the list.
			defaultSetProperties(dynamicObject, properties, booValue);
			
			properties.add(property);
		}
		
		List<Long> ids = new ArrayList<>(rows.size());
		for(ListSelectedRow row:rows) {
			// Each primary key is cast to Long, so a list whose keys are of another type throws
			// ClassCastException here.
			ids.add((Long)row.getPrimaryKeyValue());
		}
		
		BatchSettingJobInfo info = new BatchSettingJobInfo();
		String title = ResManager.loadKDString("通用属性批量设置", "WorkflowGeneralPropertyListPlugin_5", "bos-wf-formplugin");
		info.setName(title);
		info.setCaption(title);
		info.setTaskClassname(GeneralPropertyBatchSettingTask.class.getCanonicalName());
		info.setClickClassName(ProcessInfoInitializeTaskClick.class.getCanonicalName());
		info.putParam("ids", ids);
		// Properties travel as a JSON string, and the current request language is passed along
		// with them.
		info.putParam("properties", SerializationUtils.toJsonString(properties));
		info.putParam("language", RequestContext.get().getLang().toString());
		
		// This plugin is passed as the callback target, and closedCallBack handles the dialog's
		// "taskcloseback" action.
		BatchSettingUtil.dispatchJobFormInfo(this.getView(), this, info);
		
		//操作日志
    	WfUtils.addOpLog("wf_processinfo", "batchModify", 
    			new MultiLangEnumBridge("批量修改", "BatchSettingUtil_4", "bos-wf-engine"), 
    			new MultiLangEnumBridge("流程通用属性批量设置", "WorkflowGeneralPropertyListPlugin_7", "bos-wf-formplugin"));
    }
    
    //部分通用属性全局默认设置：开启whenSamePersonBtn时，同时将whenSamePersonPange设置为autoAuditWhenSamePerson
    public void defaultSetProperties(DynamicObject dynamicObject, List<BatchSettingProperty> properties, boolean isSelected) {
    	// Reads the property key column, not the display name, despite the variable's name.
    	String propertyName = dynamicObject.getString(ENTRYENTITY_PROPERTY);
		// Example: when a whenSamePersonBtn row is set to "yes", a whenSamePersonPange entry with
		// the string value "autoAuditWhenSamePerson" is added, using the same group and stencil
		// types. A "no" on that row adds nothing extra.
		if (isSelected && ("whenSamePersonBtn".equals(propertyName))) {
			BatchSettingProperty property = new BatchSettingProperty();
			property.setValue("autoAuditWhenSamePerson");
			property.setGroup(dynamicObject.getString(ENTRYENTITY_GROUP));
			property.setProperty("whenSamePersonPange");
			String stencilTypes = dynamicObject.getString(ENTRYENTITY_STENCILTYPES);
			property.setStencilTypes(BatchSettingUtil.getStencilTypesFormString(stencilTypes));
			properties.add(property);
		}
    }
    
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
    	// Actions other than "taskcloseback" go to the superclass.
    	String actionId = e.getActionId();
    	if("taskcloseback".equals(actionId)) {
    		//批量设置后台作业提示框回调处理
    		this.taskCloseCallBack(e);
    	}else {
    		super.closedCallBack(e);
    	}
    }
    
    //批量设置后台作业提示框回调处理
    private void taskCloseCallBack(ClosedCallBackEvent e) {
    	// The success notification and the list refresh happen only when the helper returns true.
    	boolean result = BatchSettingUtil.batchSettingTaskCloseCallBack(this.getView(), e);
    	if(result) {
			this.getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "WorkflowGeneralPropertyListPlugin_8", "bos-wf-formplugin"));
			this.getView().invokeOperation("refresh");
		}
    }

}
