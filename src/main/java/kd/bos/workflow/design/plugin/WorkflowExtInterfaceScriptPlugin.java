/*
 * Lets the user pick a workflow plugin script for a form. On creation it finds the business app
 * that owns the form named by the "entityId" parameter and caches that app's ID and cloud ID in
 * the page cache. It then fills the grid with type "7" plugin scripts from that app and from apps
 * in the same cloud whose inheritpath contains it, preselecting the script whose ID matches the
 * "id" in the JSON "value" parameter. Confirm or a row double-click returns the chosen row's
 * number and id to the parent, the KDE controls and script-number hyperlinks open the classic
 * designer, and refresh rebuilds the grid.
 */
package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.property.RegistKSPlugin;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;

public class WorkflowExtInterfaceScriptPlugin extends AbstractWorkflowPlugin implements HyperLinkClickListener, RowClickEventListener {

	private static final String COLUMN_BIZCLOUD = "bizcloud";
	/**
	 * ok
	 */
	private static final String BTN_CONFIRM = "confirmbtn";
	/**
	 * 经典设计器文本
	 */
	private static final String KDE_TEXT = "kde";
	/**
	 * 经典设计器图标
	 */
	private static final String KDE_ICON = "icon";
	/**
	 * 刷新
	 */
	private static final String BTN_REFRESH = "refresh";
	/**
	 * 插件脚本列表
	 */
	private static final String GRID = "entryentity";
	/**
	 * 脚本编码
	 */
	private static final String COLUMN_SCRIPTNUMBER = "scriptnumber";
	/**
	 * 脚本名称
	 */
	private static final String COLUMN_SCRIPTNAME = "scriptname";
	/**
	 * 脚本类型
	 */
	private static final String COLUMN_SCRIPTTYPE = "scripttype";
	/**
	 * 业务应用
	 */
	private static final String COLUMN_BIZAPPID = "bizappid";
	/**
	 * 业务云
	 */
	private static final String COLUMN_BIZCLOUDID = "bizcloudid";
	/**
	 * 脚本ID，内存变量
	 */
	private static final String COLUMN_SCRIPTID = "scriptid";
	/**
	 * 业务应用ID, 页面缓存
	 */
	private static final String BIZAPPID = "bizAppId";
	/**
	 * 业务云ID，页面缓存
	 */
	private static final String CLOUDID = "cloudId";
	/**
	 * 经典开发界面标识
	 */
	private static final String KDE_FORMKEY = "bos_devp_kde";

	@Override
	public void registerListener(EventObject e) {
		// Confirm, both classic-designer controls and refresh all go through click; grid
		// hyperlinks and row clicks come back to this plugin too.
		addClickListeners(BTN_CONFIRM, KDE_TEXT, KDE_ICON, BTN_REFRESH);
		EntryGrid entryGrid = getControl(GRID);
		entryGrid.addHyperClickListener(this);
		entryGrid.addRowClickListener(this);
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String appId = getBizAppIdByEntityId((String)parameter.getCustomParam("entityId"));
		// Without an owning app nothing is cached and the grid is not filled, so the KDE buttons
		// later report the missing ID.
		if (appId == null) {
			this.getView().showErrorNotification(ResManager.loadKDString("未找到指定页面所在的应用。", "WorkflowExtInterfaceScriptPlugin_1", "bos-wf-formplugin", new Object[0]));
			return;
		}
		cacheAppData(appId);
		String value = (String)parameter.getCustomParam("value");
		initScriptGrid(value);
	}
	

	private String getBizAppIdByEntityId(String entityId) {
		// Null or empty entityId returns null without querying the unit-form relation.
		if (WfUtils.isEmpty(entityId)) return null;
		DynamicObject dynObj = QueryServiceHelper.queryOne("bos_devportal_unitrelform", "bizapp", new QFilter[] {new QFilter("form", "=", entityId)});
		if (dynObj == null) return null;
		return dynObj.getString("bizapp");
	}
	
	
	/**
	 * The app is expected to exist in bos_devportal_bizapp; its bizcloud field supplies the cloud
	 * ID. Both IDs go into the page cache in one put, and getPluginScripts and the KDE click read
	 * them later.
	 */
	private void cacheAppData(String appId) {
		DynamicObject dynObj = QueryServiceHelper.queryOne("bos_devportal_bizapp", "bizcloud", new QFilter[] {new QFilter("id", "=", appId)});
		Map<String, String> data = new HashMap<String, String>();
		data.put(BIZAPPID, appId);
		data.put(CLOUDID, dynObj.getString("bizcloud"));
		this.getPageCache().put(data);
	}

	private void initScriptGrid(String value) {
		IDataModel model = getModel();
		List<ScriptInfo> infos = getPluginScripts();
		// With no scripts the grid stays empty and a tip is shown for 6000 ms.
		if (infos.isEmpty()) {
			//N-描述：单据所在应用下没有流程插件脚本，请先进入KDE新建插件。
			this.getView().showTipNotification(ResManager.loadKDString("单据所在应用下没有流程插件脚本，请先进入KDE新建插件。",
												"WorkflowExtInterfaceScriptPlugin_2",
												"bos-wf-formplugin", new Object[0]),
												6000);
			return;
		}
		// All rows are created up front and then filled by index, so row i always holds
		// infos.get(i).
		model.batchCreateNewEntryRow(GRID, infos.size());
		ScriptInfo info = null;
		// The "id" key of the parsed JSON picks which row to preselect.
		HashMap<String, Object> valMap = (HashMap<String, Object>)ExternalInterfaceUtil.castJSONToMap(value);
		Object scriptId = valMap.get("id");
		Integer selectedRow = null;
		for (int i=0; i<infos.size(); ++i) {
			info = infos.get(i);
			// The lower-cased class name shown here is what confirm returns as "number".
			model.setValue(COLUMN_SCRIPTNUMBER, info.getClassname().toLowerCase(), i);
			model.setValue(COLUMN_SCRIPTNAME, info.getName(), i);
			// Every row gets the type name for index "7", matching the cbox_script_type filter
			// used when querying.
			model.setValue(COLUMN_SCRIPTTYPE, RegistKSPlugin.getScriptNameByIndex("7"), i);
			model.setValue(COLUMN_BIZAPPID, info.getAppId(), i);
			model.setValue(COLUMN_BIZCLOUDID, info.getCloudId(), i);
			model.setValue(COLUMN_SCRIPTID, info.getId(), i);
			// Only the first row whose script ID equals the raw map value is kept; a non-String id
			// never matches.
			if (selectedRow == null) {
				if (info.getId().equals(scriptId)) {
					selectedRow = Integer.valueOf(i);
				}
			}
		}

		// 初始化时选中
		if (selectedRow != null) {
			EntryGrid grid = getControl(GRID);
			grid.selectRows(selectedRow);
		}
	}

	//获取业务应用插件脚本
	private List<ScriptInfo> getPluginScripts() {
		String appId = this.getPageCache().get(BIZAPPID);
		String cloudId = this.getPageCache().get(CLOUDID);
		// Matches apps whose inheritpath begins with appId or contains ",appId", e.g. appId "A1"
		// matches path "A1" and path "X,A1,Y".
		QFilter filter = new QFilter("inheritpath", "like", appId + "%").or("inheritpath", "like", "%," + appId + "%");
		// The inheritpath match is limited to apps in the cached cloud.
		QFilter[] filters = new QFilter[] {new QFilter("bizcloud", "=", cloudId).and(filter)};
		DynamicObjectCollection ret = QueryServiceHelper.query("bos_devportal_bizapp", "id", filters);
		/// 当前业务应用，子业务应用ID -----filter
		List<ScriptInfo> scripts = new ArrayList<ScriptInfo>();
		// The set drops duplicate IDs and keeps the current app even when the query returns no
		// rows.
		Set<String> appIds = new HashSet<String>();
		appIds.add(appId);

		if (ret != null && !ret.isEmpty()) {
			for (DynamicObject dynObj : ret) {
				appIds.add(dynObj.getString("id"));
			}
		}
		filters = new QFilter[] {new QFilter("bizappid", "in", appIds), new QFilter("cbox_script_type", "=", "7")};
		// Scripts come back ordered by classname, which sets the grid row order.
		DynamicObjectCollection scriptInfos = QueryServiceHelper.query("ide_pluginscript",
																			"id,txt_scriptname,txt_scriptnumber,cbox_script_type,classname,bizunitid,bizappid",
																			filters,
																			"classname");
		if (scriptInfos.isEmpty())
			return scripts;
		ScriptInfo info = null;
		for (DynamicObject scriptInfo : scriptInfos) {
			//info不能重复利用，需要在循环里面重新创建，否则都是一样的
			String className = scriptInfo.getString("classname");
			// A blank classname is built from app and unit metadata instead; scripts whose unit
			// cannot be found are skipped.
			if (className == null || className.trim().length() == 0) {
				className = getClassNameByBizUnitId(scriptInfo.getString("bizappid"),
													scriptInfo.getString("bizunitid"),
													scriptInfo.getString("txt_scriptnumber"));
				if (className == null) continue;
			}
			// A fresh ScriptInfo per row, since every list entry must be a separate object.
			info = new ScriptInfo();
			info.setId(scriptInfo.getString("id"));
			info.setAppId(scriptInfo.getString("bizappid"));
			// The cloud ID is always the cached one, whichever app the script belongs to.
			info.setCloudId(cloudId);
			info.setName(scriptInfo.getString("txt_scriptname"));
			info.setType(scriptInfo.getString("cbox_script_type"));
			info.setClassname(className);
			scripts.add(info);
		}
		return scripts;
	}

	/**
	 * Builds a lower-case dotted name
	 * cloudNumber.appNumber[.parentUnitNumber].unitNumber.scriptNumber; e.g. cloud "c", app "a",
	 * unit "u", no parent, script "S" gives "c.a.u.s". Returns null only when the unit itself
	 * cannot be found.
	 */
	private String getClassNameByBizUnitId(String bizAppId, String bizUnitId, String scriptNumber) {
		AppFunctionPacketElement bizUnitInfo = AppMetaServiceHelper.getFunctionPacketById(bizUnitId, bizAppId, false);
		if (bizUnitInfo == null) {
			return null;
		}
		String bizUnitNumber = bizUnitInfo.getNumber();
		String parentUnitNumber = null;
		// A parent unit is added only when the parent ID is non-blank; getParentId is assumed
		// non-null.
		if (bizUnitInfo != null && bizUnitInfo.getParentId().trim().length() != 0) {
			String parentBizUnitId = bizUnitInfo.getParentId();
			AppFunctionPacketElement parentBizUnitInfo = AppMetaServiceHelper.getFunctionPacketById(parentBizUnitId, bizAppId, false);
			parentUnitNumber = parentBizUnitInfo.getNumber();
		}
		AppMetadata appInfo = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);
		String bizAppNumber = appInfo.getNumber();
		String bizCloudId = appInfo.getBizCloudID();
		// The cloud number is read through the cache from bos_devportal_bizcloud using the app
		// metadata's cloud ID.
		String bizCloudNumber = (String)BusinessDataServiceHelper.loadSingleFromCache(bizCloudId, "bos_devportal_bizcloud", "number").get("number");
		String className = null;
		if (parentUnitNumber == null) {
			className = bizCloudNumber + "." + bizAppNumber + "." + bizUnitNumber + "." + scriptNumber;
		} else {
			className = bizCloudNumber + "." + bizAppNumber + "." + parentUnitNumber + "." + bizUnitNumber + "." + scriptNumber;
		}
		return className.toLowerCase();
	}

	@Override
	public void click(EventObject e) {
		Control c = (Control)e.getSource();
		String key = c.getKey();
		switch (key) {
		case BTN_CONFIRM:
			confirm();
			break;
		case KDE_TEXT:
		case KDE_ICON:
			// Opening the designer needs the app ID cached by afterCreateNewData; it is empty when
			// no owning app was found.
			String bizAppId = this.getPageCache().get(BIZAPPID);
			if (WfUtils.isEmpty(bizAppId)) {
				this.logger.debug("NodeTemplate,There is't entityId");
				//N-描述：无法打开，entityID不能为空
				this.getView().showErrorNotification(ResManager.loadKDString("无法打开，entityID不能为空。",
																				"WorkflowBasicInfoPlugin_10",
																				"bos-wf-formplugin",
																				new Object[0]));
				return;
			}
			// The cloud ID is looked up again from the app rather than read from the page cache.
			String bizCloudId = BizCloudServiceHelp.getBizCloudByAppID(bizAppId).getString("id");
			// A null script ID opens the designer without a specific script.
			openKDE(bizAppId, bizCloudId, null);
			break;
		case BTN_REFRESH:
			// Old rows are deleted first because initScriptGrid appends new rows instead of
			// replacing them.
			getModel().deleteEntryData(GRID);
			FormShowParameter parameter = this.getView().getFormShowParameter();
			String value = (String)parameter.getCustomParam("value");
			// Falls through into default, which only breaks.
			initScriptGrid(value);
		default:
			break;
		}
	}

	private void confirm() {
		EntryGrid grid = this.getControl(GRID);
		int[] rows = grid.getEntryState().getSelectedRows();
		// 设置编号
		if (rows.length > 0) {
			IDataModel model = getModel();
			// Only the first selected row is used. E.g. number "c.a.u.s" and id "123" return
			// {"number":"c.a.u.s", "id":"123"}.
			int index = rows[0];
			String scriptId = (String)model.getValue(COLUMN_SCRIPTID, index);
			String fullNumber = (String)model.getValue(COLUMN_SCRIPTNUMBER, index);
			String template = "{\"number\":\"%s\", \"id\":\"%s\"}";
			this.getView().returnDataToParent(String.format(template, fullNumber, scriptId));
			this.getView().close();
		} else {
			// 请按要求选择“脚本”
			this.getView().showTipNotification(ResManager.loadKDString("请按要求选择“脚本”。",
														"WorkflowExtInterfaceScriptPlugin_3",
														"bos-wf-formplugin", new Object[0]));
		}
	}

	private void openKDE(String bizAppId, String bizCloudId, String scriptId) {
		// Returns silently when either ID is empty, so no form is opened.
		if (WfUtils.isEmpty(bizAppId) || WfUtils.isEmpty(bizCloudId)) {
			return;
		} else {
			FormShowParameter parameter = new FormShowParameter();
			parameter.getOpenStyle().setShowType(ShowType.NonModal);
			parameter.setFormId(KDE_FORMKEY);
			// bizapp - 业务应用内码
			parameter.setCustomParam("bizappid", bizAppId);
			// bizcloud - 业务云内码
			parameter.setCustomParam("bizcloudid", bizCloudId);
			// Only the hyperlink path passes a script ID; the KDE buttons pass null.
			if (scriptId != null)
				parameter.setCustomParam("bizscriptid", scriptId);
			this.getView().showForm(parameter);
			return;
		}
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent evt) {
		String fieldName = evt.getFieldName();
		// Only script-number hyperlinks open the designer, using that row's app, cloud and script
		// IDs.
		if (COLUMN_SCRIPTNUMBER.equals(fieldName)) {
			int i = evt.getRowIndex();
			IDataModel model = getModel();
			openKDE((String)model.getValue(COLUMN_BIZAPPID, i), (String)model.getValue(COLUMN_BIZCLOUDID, i), (String)model.getValue(COLUMN_SCRIPTID, i));
		}
	}
	
	
	public void entryRowDoubleClick(RowClickEvent evt) {
		// A double-click acts as confirm on the current selection.
		confirm();
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// Clears the IDs stored by cacheAppData.
		this.getPageCache().remove(BIZAPPID);
		this.getPageCache().remove(CLOUDID);
	}
	
}
