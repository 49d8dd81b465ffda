/*
 * Lets the user copy chosen advanced property values of one workflow diagram or node onto other
 * processes picked in an embedded process list, then submits the copy as a background batch job.
 * When the form opens, it reads the cell's properties from the show parameter and caches the
 * entity id, list filter field and stencil type in the page cache. It then opens the process list
 * in a panel and fills the property grid. Ticking a grid row can tick or untick linked rows, and
 * it switches the list between a same-entity filter and no filter. The confirm button checks
 * permission and selections and asks for confirmation; on Yes, it takes a mutex lock and
 * dispatches the job. A successful job reloads the list.
 */
package kd.bos.workflow.design.batchsetting.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.design.batchsetting.filter.BatchSettingPropertyFilter;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.plugin.model.ShareConfig;
import kd.bos.workflow.design.plugin.model.StencilConfig;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.management.batchsetting.BatchSettingJobInfo;
import kd.bos.workflow.engine.management.batchsetting.BatchSettingProperty;
import kd.bos.workflow.engine.management.batchsetting.BatchSettingUtil;
import kd.bos.workflow.engine.management.batchsetting.MutexResult;
import kd.bos.workflow.engine.management.batchsetting.task.AdvancedPropertyBatchSettingTask;

/**
 * 流程共享属性批量设置
 */
public class WorkflowShareProceessConfigPlugin extends AbstractWorkflowPlugin implements IConfirmCallBack{
	/**
	 * 确定
	 */
	private static final String BTN_CONFIRM = "btnconfirm";
	/**
	 * 小标题
	 */
	private static final String LABEL_SUBHEADING = "subheading";
	/**
	 * 属性列表
	 */
	private static final String ENTRYENTITY = "entryentity";
	/**
	 * 属性列表-组名
	 */
	private static final String ENTRYENTITY_GROUPNAME = "groupname";
	/**
	 * 属性列表-共享
	 */
	private static final String ENTRYENTITY_SHARE = "share";
	/**
	 * 属性列表-组
	 */
	private static final String ENTRYENTITY_GROUP = "group";
	/**
	 * 属性列表-属性
	 */
	private static final String ENTRYENTITY_PROPERTY = "property";
	/**
	 * 属性列表-仅同表单
	 */
	private static final String ENTRYENTITY_SAMEENTITY = "sameentity";
	/**
	 * 属性列表-显示属性名
	 */
	private static final String ENTRYENTITY_PROPERTYNAME = "propertyname";
	/**
	 * 属性列表-适用图元
	 */
	private static final String ENTRYENTITY_STENCILTYPES = "stenciltypes";
	/**
	 * 流程列表面板
	 */
	private static final String PANEL_PROCESSLIST = "processlistpanel";
	/**
	 * 无组
	 */
	private static final String KEY_NOGROUP = "noGroup";
	/**
	 * 实体ID
	 */
	protected static final String KEY_ENTITYID = "entityId";
	/**
	 * 图元类型
	 */
	private static final String KEY_STENCILTYPE = "stencilType";
	/**
	 * 所选图元的关联单据过滤字段
	 */
	protected static final String KEY_FILTER_FIELD = "filterField";
	/**
	 * 列表页面ID
	 */
	private static final String KEY_PROCLISTPAGEID = "pageId";
	/**
	 * 状态-仅同表单
	 */
	protected static final String KEY_STATE_SAMEENTITY = "isSameEntity";
	/**
	 * 操作成功的回调
	 */
	private static final String KEY_OPERATION_CALLBACKID = "operationCallBack";
	/**
	 * 确认修改操作的回调
	 */
	private static final String KEY_CONFIRM_CALLBACKID = "confirmCallBack";
	/**
	 * 局部变量，标识属性是否处理过
	 */
	private static final String KEY_PROPERTY_HAS_CHANGED = "hasChanged";
	//属性
	/**
	 * 联动控制-到期设置
	 */
	private static final String PROPERTY_EXPIRETYPE = "expireType";
	/**
	 * Together with expireType, these form a trio that handleExpireControl ticks and unticks as
	 * one.
	 */
	private static final String PROPERTY_EXPIRETIME = "expireTime";
	private static final String PROPERTY_EXPRESSIONTYPE = "expressionType";
	/**
	 * 联动控制-可编辑字段
	 */
	private static final String PROPERTY_FIELDMODIFIED = "fieldModified";
	/**
	 * PC and mobile field linkage configs; ticking either one can also tick the fieldModified row,
	 * and unticking fieldModified unticks them.
	 */
	private static final String PROPERTY_PAGEATTRCONFIG = "pageAttrConfig";
	private static final String PROPERTY_MOBILEPAGEATTRCONFIG = "mobilePageAttrConfig";

	/**
	 * Only the confirm button gets a click listener; click() sends every other key to the base
	 * class.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[]{BTN_CONFIRM});
	}

	/**
	 * Order matters here: cacheData must run before initProcessList, and initProcessList must
	 * store the list page id before the check below looks the list view up by that id.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String modelType = (String) parameter.getCustomParam("modelType");
		String stencilType = (String) parameter.getCustomParam(KEY_STENCILTYPE);
		// Resolved from modelType and stencilType; it is only used to build the shared-property
		// rows.
		StencilConfig stencilConfig = DesignerModelUtil.getStencilConfig(modelType, stencilType);

		//元素信息
		@SuppressWarnings("unchecked")
		Map<String, Object> cellProperties = (Map<String, Object>) parameter.getCustomParam("cellProperties");
		//初始化标题
		this.initSubHeading(cellProperties);
		//缓存一些过程中用到的数据
		this.cacheData(stencilType, cellProperties);
		//初始化共享流程列表
		this.initProcessList(stencilType);
		//流程列表页面不存在时，隐藏属性列表
		if (this.getView().getView(this.getPageCache().get(KEY_PROCLISTPAGEID)) == null){
			// If no list view is found under the cached page id, there is nothing to apply
			// settings to, so the grid is hidden and left empty.
			this.getView().setVisible(Boolean.FALSE, ENTRYENTITY);
		}else{
			//初始化允许共享的属性
			this.initSharedProperties(stencilConfig);
		}
	}

	/**
	 * Shows the cell's "name" entry as the subheading; cellProperties must not be null here.
	 */
	private void initSubHeading(Map<String, Object> cellProperties) {
		String name = (String) cellProperties.get("name");
		Label title = (Label) this.getControl(LABEL_SUBHEADING);
		title.setText(name);
	}

	/**
	 * A diagram takes its entity id from "entraBillId" and matches the list on entityid.id, while
	 * a node uses "entityId" and details.activityentityid.id. The entity id is cached only when
	 * non-empty; without it, filterSameEntityData does nothing.
	 */
	private void cacheData(String stencilType, Map<String, Object> cellProperties) {
		String entityId = null;
		String filterField = null;
		if("Diagram".equals(stencilType)){//流程图元
			filterField = "entityid.id";
			entityId = (String) cellProperties.get("entraBillId");
		}else{//节点图元
			filterField = "details.activityentityid.id";
			entityId = (String) cellProperties.get("entityId");
		}
		if(WfUtils.isNotEmpty(entityId)){
			this.getPageCache().put(KEY_ENTITYID, entityId);
		}
		this.getPageCache().put(KEY_FILTER_FIELD, filterField);
		this.getPageCache().put(KEY_STENCILTYPE, stencilType);
	}

	/**
	 * Opens the bos_listf7 list inside the process-list panel and filters out the current
	 * procDefId. For a node, it also keeps only processes that have an activity of the same
	 * stencil type. It is called again after a successful job to reload the list, which stores a
	 * new page id.
	 */
	private void initProcessList(String stencilType) {
		ListShowParameter showParameter = null;
		showParameter = new ListShowParameter();
		showParameter.setFormId("bos_listf7");
		showParameter.setCaption(ResManager.loadKDString("共享流程设计至", "WorkflowShareProceessConfigPlugin_9", "bos-wf-formplugin"));
		showParameter.getOpenStyle().setTargetKey(PANEL_PROCESSLIST);
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		showParameter.setCustomParam("billFormId", "wf_processinfo");
		ListFilterParameter filterParameter = new ListFilterParameter();
		Long procDefId = (Long) this.getView().getFormShowParameter().getCustomParam("procDefId");
		
		QFilter filter = new QFilter("procdefid", "!=", procDefId);
		// Diagrams use the process-share list form with no type filter; every other stencil type
		// uses the node-share form.
		if("Diagram".equals(stencilType)){
			showParameter.setBillFormId("wf_processinfo_procshare");
		}else{
			showParameter.setBillFormId("wf_processinfo_nodeshare");
			//相同类型节点的流程
			filter.and(new QFilter("details.activitytype", "=", stencilType));
		}
		filterParameter.setFilter(filter);
		showParameter.setListFilterParameter(filterParameter);
		// getClassifiedMap and filterListData use this page id to find the list view.
		this.getPageCache().put(KEY_PROCLISTPAGEID, showParameter.getPageId());
		this.getView().showForm(showParameter);
	}

	/**
	 * Groups the filtered advanced shared properties by display group and writes them into the
	 * grid. Ungrouped rows come first, then each group in HashMap iteration order, so the order of
	 * groups is not fixed. Example: two ungrouped rows and a group of three give rows 0–1
	 * ungrouped and rows 2–4 for the group, with the group name set only on row 2.
	 */
	@SuppressWarnings("unchecked")
	private void initSharedProperties(StencilConfig stencilConfig) {
		BatchSettingPropertyFilter propertyFilter = new BatchSettingPropertyFilter();
		Map<String, Object> cellProperties = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("cellProperties");
		Map<String, ShareConfig> advSharedProps = propertyFilter.filterProperties(stencilConfig.getId(), stencilConfig.getAdvancedSharedProps(), cellProperties);
		int size = advSharedProps.size();
		//将数据按组分类，无组的默认为：KEY_NOGROUP
		Map<String, List<ShareConfig>> groupedProps = new HashMap<>(size);
		ShareConfig config = null;
		List<ShareConfig> props = null;
		// For a sub-process cell, the five keys listed below are left out of the grid.
		boolean isSubProcess = cellProperties != null && Boolean.TRUE.equals(cellProperties.get("subProcess"));// 子流程
		List<String> hidePropertiesList = new ArrayList<>(5);// 子流程不应该设置的属性列表
		Collections.addAll(hidePropertiesList, "withdrawProcInAuditing", "suspendRemindSubmitter",
				"allowNextPersonWhenMatch", "allowNextPersonSetting", "billExceptionOp");
		for (Map.Entry<String, ShareConfig> entry : advSharedProps.entrySet()) {
			if (isSubProcess && hidePropertiesList.contains(entry.getKey())) {// 子流程不应该设置的属性
				continue;
			}
			config = entry.getValue();
			// A null display group goes into the KEY_NOGROUP bucket.
			String group = config.getDisplayGroup() != null ? config.getDisplayGroup() : KEY_NOGROUP;
			props = groupedProps.get(group);
			if(props == null){
				props = new ArrayList<>();
				groupedProps.put(group, props);
			}
			props.add(config);
		}
		//将分组数据更新到视图中
		int index = 0;
		// index is the next row to fill; batchCreateNewEntryRow appends rows, so index must always
		// equal the rows created so far.
		List<ShareConfig> noGroupConfigs = groupedProps.get(KEY_NOGROUP);
		if(noGroupConfigs != null && !noGroupConfigs.isEmpty()){
			size = noGroupConfigs.size();
			this.getModel().batchCreateNewEntryRow(ENTRYENTITY, size);
			for(ShareConfig noGroupConfig : noGroupConfigs){
				initSharedPropertyRow(noGroupConfig, index);
				index++;
			}
		}
		for(Map.Entry<String, List<ShareConfig>> entry : groupedProps.entrySet()){
			String key = entry.getKey();
			if(KEY_NOGROUP.equals(key)){
				continue;
			}
			List<ShareConfig> configs = entry.getValue();
			size = configs.size();
			this.getModel().batchCreateNewEntryRow(ENTRYENTITY, size);
			for(int i = 0; i < size; i++){
				config = configs.get(i);
				// The group name is written only on a group's first row, so it reads as a heading
				// for the rows below it.
				if(i == 0){
					this.getModel().setValue(ENTRYENTITY_GROUPNAME, config.getGroupName(), index + i);
				}
				initSharedPropertyRow(config, index + i);
			}
			index += size;
		}
	}
	/**
	 * Fills one grid row from a ShareConfig; stencil types are joined with commas and parsed back
	 * in confirmSetting.
	 */
	private void initSharedPropertyRow(ShareConfig config, int index){
		this.getModel().setValue(ENTRYENTITY_GROUP, config.getGroup(), index);
		this.getModel().setValue(ENTRYENTITY_PROPERTY, config.getProperty(), index);
		this.getModel().setValue(ENTRYENTITY_SAMEENTITY, config.isSameEntity(), index);
		this.getModel().setValue(ENTRYENTITY_PROPERTYNAME, config.getPropertyName(), index);
		String stencilTypes = WfUtils.listToString(config.getStencilTypes(), ",");
		this.getModel().setValue(ENTRYENTITY_STENCILTYPES, stencilTypes, index);
	}

	@Override
	public void click(EventObject evt) {
		Control ctrl = (Control) evt.getSource();
		String key = ctrl.getKey();
		if(BTN_CONFIRM.equals(key)){
			this.confirm();
		}else{
			super.click(evt);
		}
	}

	/**
	 * Runs three checks in turn: the batch-setting permission, at least one ticked share row, and
	 * at least one selected list row. Only then does it ask for confirmation; the real work runs
	 * in confirmSetting when the dialog returns under KEY_CONFIRM_CALLBACKID.
	 */
	private void confirm() {
		if(!BatchSettingUtil.hasAdvancedSettingPermission()){
			this.getView().showTipNotification(ResManager.loadKDString("您没有“流程批量设置”的“属性批量设置”权限。", "WorkflowShareProceessConfigPlugin_1", "bos-wf-formplugin"));
			return;
		}
		//校验
		//至少选中一项属性
		boolean selectedProps = false;
		Object value = null;
		int count = this.getModel().getEntryRowCount(ENTRYENTITY);
		// Stops at the first ticked row; one is enough to pass.
		for(int i = 0; i < count; i++){
			value = this.getModel().getValue(ENTRYENTITY_SHARE, i);
			if(Boolean.TRUE.equals(value)){
				selectedProps = true;
				break;
			}
		}
		if(!selectedProps){
			this.getView().showTipNotification(ResManager.loadKDString("请在“流程共享属性”中勾选要批量设置的属性。", "WorkflowShareProceessConfigPlugin_2", "bos-wf-formplugin"));
			return;
		}
		Map<Long, List<Long>> idsMap = this.getClassifiedMap();
		if(idsMap.isEmpty()){
			this.getView().showTipNotification(ResManager.loadKDString("请选择要批量设置的流程或方案。", "WorkflowShareProceessConfigPlugin_3", "bos-wf-formplugin"));
			return;
		}
		//二次确认，后台job提交，提示
		this.getView().showConfirm(ResManager.loadKDString("设置的属性将应用到所选流程的节点中，此过程中流程动态配置方案不支持修改，是否确认操作？", "WorkflowShareProceessConfigPlugin_4", "bos-wf-formplugin"), 
				MessageBoxOptions.YesNo, new ConfirmCallBackListener(KEY_CONFIRM_CALLBACKID));
	}

	/**
	 * Groups the list's selected rows by primary key and collects their entry primary keys.
	 * Example: rows (10,101), (10,102), (11,201) give {10:[101,102], 11:[201]}. Returns an empty
	 * map when nothing is selected.
	 */
	private Map<Long, List<Long>> getClassifiedMap() {
		List<Long> ids = null;
		Map<Long, List<Long>> idsMap = new HashMap<>();
		//列表中选择的流程
		String pageId = this.getPageCache().get(KEY_PROCLISTPAGEID);
		IListView listView = (IListView) this.getView().getView(pageId);
		ListSelectedRowCollection rows = listView.getSelectedRows();
		for(ListSelectedRow row : rows){
			ids = idsMap.get(row.getPrimaryKeyValue());
			if(ids == null){
				ids = new ArrayList<>();
				idsMap.put((Long) row.getPrimaryKeyValue(), ids);
			}
			ids.add((Long) row.getEntryPrimaryKeyValue());
		}
		return idsMap;
	}

	/**
	 * Only the first entry of the change set is used, and only the share column is handled.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		IDataEntityProperty property = e.getProperty();
		String propName = property.getName();
		ChangeData[] changeData = e.getChangeSet();
		Object newValue = changeData[0].getNewValue();
		int rowIndex = changeData[0].getRowIndex();
		//选中/取消选中共享属性
		if(ENTRYENTITY_SHARE.equals(propName)){
			this.shareCheckBoxChanged(rowIndex, newValue);
		}
	}

	/**
	 * 选中/取消共享属性时，选中/取消选中相应的属性。
	 * 数据过滤：根据属性是否与本流程同一单据控制流程列表中的显示。
	 * @param rowIndex
	 * @param newValue
	 */
	private void shareCheckBoxChanged(int rowIndex, Object newValue){
		//如果已处理过则不再处理，正常已处理到位
		if("true".equals(this.getPageCache().get(KEY_PROPERTY_HAS_CHANGED))){
			// changeGangedProperty writes share cells, which calls propertyChanged again. This
			// flag makes those nested calls return at once, so linked changes do not cascade and
			// only the outer call filters the list.
			return;
		}
		try{
			this.getPageCache().put(KEY_PROPERTY_HAS_CHANGED, "true");
			//联动勾选/取消勾选
			this.changeGangedProperty(rowIndex, newValue);
		}finally{
			// Removed in finally so that an exception does not leave later checkbox changes
			// ignored.
			this.getPageCache().remove(KEY_PROPERTY_HAS_CHANGED);
		}
		//过滤数据：至少选择了一个仅同单据属性则过滤数据
		//取消选择了仅同单据属性，则检查是否有其它仅同单据属性，没有则清除过滤数据
		int count = this.getModel().getEntryRowCount(ENTRYENTITY);
		Object value = null;
		for(int i = 0; i < count; i++){
			value = this.getModel().getValue(ENTRYENTITY_SHARE, i);
			if(Boolean.FALSE.equals(value)){
				continue;
			}
			value = this.getModel().getValue(ENTRYENTITY_SAMEENTITY, i);
			if(Boolean.TRUE.equals(value)){
				//过滤相同单据的流程
				this.filterSameEntityData();
				return;
			}
		}
		//清除过滤条件，不需要过滤
		this.resetFilter();
	}
	
	/**
	 * 选中/取消某个节点属性共享时，联动至其它属性
	 * 审批单据设置--单据到期状态，到期动作，到期时间
	 * 审批单据设置--可编辑字段
	 * 审批单据设置--审批人签名
	 * @param rowIndex
	 * @param newValue
	 */
	private void changeGangedProperty(int rowIndex, Object newValue){
		// Links rows as follows: the three expiry rows move together, ticking a page-attr config
		// may tick fieldModified, unticking fieldModified unticks the page-attr configs, unticking
		// allowSignature unticks forceSignature, and ticking forceSignature ticks allowSignature.
		String property = (String) this.getModel().getValue(ENTRYENTITY_PROPERTY, rowIndex);
		switch(property){
		case PROPERTY_EXPIRETYPE:
		case PROPERTY_EXPIRETIME:
		case PROPERTY_EXPRESSIONTYPE:
			this.handleExpireControl(property, newValue);
			break;
		case PROPERTY_PAGEATTRCONFIG:
		case PROPERTY_MOBILEPAGEATTRCONFIG:
			this.handlePageAttrConfig(property, newValue);
			break;
		case PROPERTY_FIELDMODIFIED:
			this.handleFieldModified(newValue);
			break;
		case "allowSignature":
			this.handleSignature("forceSignature", Boolean.FALSE, newValue);
			break;
		case "forceSignature":
			this.handleSignature("allowSignature", Boolean.TRUE, newValue);
			break;
		default:
			//不处理
			break;
		}
	}
	
	/**
	 * 处理联动控制--到期设置
	 * 到期时间，到期动作，到期状态
	 * 勾选/取消勾选其中一项时，其余两项同步勾选/取消勾选
	 * 
	 * @param newValue
	 */
	private void handleExpireControl(Object property, Object newValue){
		// Finds the two other expiry rows and gives them the new value, but only when both are in
		// the grid. Example: ticking expireTime ticks the expireType and expressionType rows.
		int index1 = -1;
		int index2 = -1;
		if(PROPERTY_EXPIRETYPE.equals(property)){
			index1 = this.getPropertyIndex(PROPERTY_EXPIRETIME);
			index2 = this.getPropertyIndex(PROPERTY_EXPRESSIONTYPE);
		}else if(PROPERTY_EXPIRETIME.equals(property)){
			index1 = this.getPropertyIndex(PROPERTY_EXPIRETYPE);
			index2 = this.getPropertyIndex(PROPERTY_EXPRESSIONTYPE);
		}else{
			index1 = this.getPropertyIndex(PROPERTY_EXPIRETYPE);
			index2 = this.getPropertyIndex(PROPERTY_EXPIRETIME);
		}
		if(index1 > -1 && index2 > -1){
			this.getModel().setValue(ENTRYENTITY_SHARE, newValue, index1);
			this.getModel().setValue(ENTRYENTITY_SHARE, newValue, index2);
		}
	}
	
	/**
	 * 处理联动控制--联动-可编辑字段
	 * 勾选时，若联动控制中已勾选了可编辑项，则同时勾选可编辑字段
	 * @param newValue
	 */
	private void handlePageAttrConfig(Object property, Object newValue){
		// Acts only on ticking. It ticks fieldModified only if the cell's billSetting config for
		// this property has an item with modify true.
		if(Boolean.TRUE.equals(newValue)){
			//检查是否有字段联动配置，是否有打开的：联动控制-可编辑字段
			Map<String, Object> cellProperties = this.getCellProperties();
			//没有勾选可编辑字段，不处理
			if(this.isAttrConfigHasModifyTrueItem(cellProperties, (String) property)){
				int index = this.getPropertyIndex(PROPERTY_FIELDMODIFIED);
				this.getModel().setValue(ENTRYENTITY_SHARE, newValue, index);
			}
		}
	}
	
	/**
	 * 处理联动控制-可编辑字段
	 * 取消勾选时，相应的联动控制取消
	 * @param newValue
	 */
	private void handleFieldModified(Object newValue){
		// Acts only on unticking, and checks the PC and mobile configs separately.
		if(Boolean.FALSE.equals(newValue)){
			//检查是否有字段联动配置，是否有打开的：联动控制-可编辑字段
			Map<String, Object> cellProperties = this.getCellProperties();
			//PC
			this.setAttrConfigPropertyNotChecked(cellProperties, PROPERTY_PAGEATTRCONFIG);
			//移动
			this.setAttrConfigPropertyNotChecked(cellProperties, PROPERTY_MOBILEPAGEATTRCONFIG);
		}
	}

	/**
	 * Acts only when the new value equals isTrue, and then sets the named row's share to isTrue.
	 */
	private void handleSignature(String propName, boolean isTrue, Object newValue) {
		if (Objects.equals(Boolean.valueOf(isTrue), newValue)) {
			int forceSignatureIdx = this.getPropertyIndex(propName);
			this.getModel().setValue(ENTRYENTITY_SHARE, Boolean.valueOf(isTrue), forceSignatureIdx);
		}
	}
	
	/**
	 * 将联动控制-可编辑字段中的项设置成取消勾选状态
	 * @param cellProperties
	 * @param property
	 */
	private void setAttrConfigPropertyNotChecked(Map<String, Object> cellProperties, String property){
		// Unticks the row only if its config has a modify item, the row exists, and it is
		// currently ticked, so no needless change events are raised.
		if(this.isAttrConfigHasModifyTrueItem(cellProperties, property)){
			int index = this.getPropertyIndex(property);
			if(index > -1 && Boolean.TRUE.equals(this.getModel().getValue(ENTRYENTITY_SHARE, index))){
				this.getModel().setValue(ENTRYENTITY_SHARE, Boolean.valueOf(false), index);
			}
		}
	}
	
	/**
	 * 检查联动-可编辑字段中是否已勾选了一些项
	 * billSetting.pageAttrConfig.modify
	 * billSetting.mobilePageAttrConfig.modify
	 * @param cellProperties
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private boolean isAttrConfigHasModifyTrueItem(Map<String, Object> cellProperties, String property){
		// Looks up e.g. billSetting.pageAttrConfig. Any value that is not a List returns false, as
		// does a list with no item whose "modify" is Boolean TRUE.
		String path = String.format("billSetting.%s", property);
		Object value = BpmnModelUtil.getProperty(cellProperties, path);
		if(value instanceof List){
			List<Map<String, Object>> items = (List<Map<String, Object>>) value;
			for(Map<String, Object> item : items){
				if(Boolean.TRUE.equals(item.get("modify"))){
					return true;
				}
			}
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, Object> getCellProperties(){
		return (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("cellProperties");
	}
	
	/**
	 * Linear scan that returns the first row whose property matches, or -1 when there is none.
	 */
	private int getPropertyIndex(String property){
		IDataModel model = this.getModel();
		int count = model.getEntryRowCount(ENTRYENTITY);
		for(int i = 0; i < count; i++){
			if(property.equals(model.getValue(ENTRYENTITY_PROPERTY, i))){
				return i;
			}
		}
		return -1;
	}

	/**
	 * 清除过滤条件
	 */
	private void resetFilter(){
		//如果原来的过滤条件为true，则清除
		String isSameEntity = this.getPageCache().get(KEY_STATE_SAMEENTITY);
		if(isSameEntity != null && "false".equals(isSameEntity)){
			return;
		}
		this.getPageCache().put(KEY_STATE_SAMEENTITY, "false");
		//创建一个过滤全部的过滤条件
		QFilter filter = new QFilter("1", "=", 1);
		this.filterListData(filter);
	}

	private void filterSameEntityData() {
		// Skips when no entity id was cached, or when the same-entity filter is already active.
		String entityId = this.getPageCache().get(KEY_ENTITYID);
		if(entityId == null){
			return;
		}
		//如果原来的过滤条件是true，则不处理
		String isSameEntity = this.getPageCache().get(KEY_STATE_SAMEENTITY);
		if(isSameEntity != null && "true".equals(isSameEntity)){
			return;
		}
		this.getPageCache().put(KEY_STATE_SAMEENTITY, "true");
		String filterField = this.getPageCache().get(KEY_FILTER_FIELD);
		this.filterListData(new QFilter(filterField, "=", entityId));
	}

	/**
	 * 过滤列表中的数据
	 * 
	 * @param filter
	 */
	private void filterListData(QFilter filter) {
		// Replaces the billlistap filter and clears the selection, since getClassifiedMap reads
		// the selection and hidden rows must not stay selected. The view is then refreshed and the
		// form action is sent to the list view.
		String pageId = this.getPageCache().get(KEY_PROCLISTPAGEID);
		IListView listView = (IListView) this.getView().getView(pageId);
		BillList list = (BillList) listView.getControl("billlistap");
		list.setFilter(filter);
		listView.clearSelection();
		listView.updateView("billlistap");
		this.getView().sendFormAction(listView);
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		// The operation callback closes the form, and the confirm callback runs the setting; any
		// other id goes to the base class.
		String callBackId = e.getCallBackId();
		switch(callBackId){
		case KEY_OPERATION_CALLBACKID:
			this.getView().close();
			break;
		case KEY_CONFIRM_CALLBACKID:
			this.confirmSetting(e);
			break;
		default:
			super.confirmCallBack(e);
		}
	}

	/**
	 * Proceeds only on Yes and only once the "batch_setting_properties" mutex lock is granted. It
	 * builds one BatchSettingProperty per ticked row, taking its value from the cell's own
	 * properties, and puts the properties, the selected processes and the language into the job
	 * parameters.
	 */
	private void confirmSetting(MessageBoxClosedEvent e) {
		if (!MessageBoxResult.Yes.equals(e.getResult())) {
			return;
		}
		MutexResult result = BatchSettingUtil.requireBatchSettingMutexLock("batch_setting_properties");
		if(!result.isSuccess()){
			BatchSettingUtil.showRequireFailedTip(this.getView(), result);
			return;
		}
		//属性列表
		BatchSettingProperty property = null;
		DynamicObjectCollection collection = this.getModel().getEntryEntity(ENTRYENTITY);
		List<BatchSettingProperty> properties = new ArrayList<>(collection.size());
		@SuppressWarnings("unchecked")
		Map<String, Object> cellProperties = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("cellProperties");
		for(DynamicObject dynamicObject : collection){
			if(!dynamicObject.getBoolean(ENTRYENTITY_SHARE)){
				continue;
			}
			property = new BatchSettingProperty();
			property.setGroup(dynamicObject.getString(ENTRYENTITY_GROUP));
			property.setProperty(dynamicObject.getString(ENTRYENTITY_PROPERTY));
			String stencilTypes = dynamicObject.getString(ENTRYENTITY_STENCILTYPES);
			property.setValue(BatchSettingUtil.getPropertyValue(cellProperties, property));
			property.setStencilTypes(BatchSettingUtil.getStencilTypesFormString(stencilTypes));
			properties.add(property);
			// Adds any companion property right after the current one, so a pageAttrConfigModel
			// entry is followed by its pageAttrConfig entry.
			this.handleRelaOldPropertys(property, properties, cellProperties);
		}
		String stencilType = this.getPageCache().get(KEY_STENCILTYPE);
		BatchSettingJobInfo info = new BatchSettingJobInfo();
		String title = ResManager.loadKDString("高级属性批量设置", "WorkflowShareProceessConfigPlugin_5", "bos-wf-formplugin");
		info.setName(title);
		info.setCaption(title);
		info.setTaskClassname(AdvancedPropertyBatchSettingTask.class.getCanonicalName());
		info.setClickClassName(ProcessInfoInitializeTaskClick.class.getCanonicalName());
		info.putParam(KEY_STENCILTYPE, stencilType);
		info.putParam("properties", SerializationUtils.toJsonString(properties));
		// Re-reads the list selection now, so it reflects any filtering done since confirm().
		info.putParam("classifiedMap", this.getClassifiedMap());
		info.putParam("language", RequestContext.get().getLang().toString());
		BatchSettingUtil.dispatchJobFormInfo(this.getView(), this, info);
		WfUtils.addOpLog("wf_processinfo", "propertyBatchSetting", 
				new MultiLangEnumBridge("属性批量设置", "BatchSettingUtil_5", "bos-wf-engine"), 
				new MultiLangEnumBridge("流程高级属性批量设置", "WorkflowShareProceessConfigPlugin_7", "bos-wf-formplugin"));
	}

	/**
	 * For pageAttrConfigModel and mobilePageAttrConfigModel rows, appends a billSetting
	 * pageAttrConfig or mobilePageAttrConfig property whose value is read from the cell. Other
	 * properties add nothing.
	 */
	private void handleRelaOldPropertys(BatchSettingProperty property, List<BatchSettingProperty> properties,
			Map<String, Object> cellProperties) {
		if(property.getProperty().equals("pageAttrConfigModel")){
			BatchSettingProperty relaproperty = new BatchSettingProperty();
			relaproperty.setGroup("billSetting");
			relaproperty.setProperty("pageAttrConfig");
			relaproperty.setValue(BatchSettingUtil.getPropertyValue(cellProperties, relaproperty));
			properties.add(relaproperty);
		} else if(property.getProperty().equals("mobilePageAttrConfigModel")){
			BatchSettingProperty relaproperty = new BatchSettingProperty();
			relaproperty.setGroup("billSetting");
			relaproperty.setProperty("mobilePageAttrConfig");
			relaproperty.setValue(BatchSettingUtil.getPropertyValue(cellProperties, relaproperty));
			properties.add(relaproperty);
		}
		
	}

	/**
	 * Only "taskcloseback", the close of the batch task, is handled here; other actions go to the
	 * base class.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		String actionId = e.getActionId();
		if("taskcloseback".equals(actionId)){
			this.taskCloseCallBack(e);
		}else{
			super.closedCallBack(e);
		}
	}

	/**
	 * On success, shows a message, clears the filter state so the next filter call applies again,
	 * and reopens the list. That reopen stores a new page id and starts without any same-entity
	 * filter.
	 */
	private void taskCloseCallBack(ClosedCallBackEvent e) {
		boolean result = BatchSettingUtil.batchSettingTaskCloseCallBack(this.getView(), e);
		if(result){
			this.getView().showSuccessNotification(ResManager.loadKDString("设置成功。", "WorkflowShareProceessConfigPlugin_8", "bos-wf-formplugin"));
			FormShowParameter parameter = this.getView().getFormShowParameter();
			String stencilType = (String) parameter.getCustomParam(KEY_STENCILTYPE);
			this.getPageCache().remove(KEY_STATE_SAMEENTITY);
			this.initProcessList(stencilType);
		}
	}

	/**
	 * Removes the page-cache keys this form set; the hasChanged flag is already removed in
	 * shareCheckBoxChanged.
	 */
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		//清理缓存中的一些数据
		this.getPageCache().remove(KEY_ENTITYID);
		this.getPageCache().remove(KEY_STENCILTYPE);
		this.getPageCache().remove(KEY_FILTER_FIELD);
		this.getPageCache().remove(KEY_PROCLISTPAGEID);
		this.getPageCache().remove(KEY_STATE_SAMEENTITY);
		
	}

}
