/*
 * Pushes workflow navigation tree data to the client and passes tree item clicks to registered
 * listeners. setData and refreshNavData each queue a SHOW_WFNAVIGATION client action that carries
 * the items and two feature flags. refreshNavData builds the items itself for the message center
 * view and uses tab and expand hints from the page cache once. Both flags come from a method
 * looked up by reflection in the static block, and they fall back to false when it is missing.
 * itemClick fires beforeItemClick to every listener, and fires itemClick only if no listener
 * cancels.
 */
package kd.bos.workflow.component;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.ControlTypes;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterNavigationEntity;
import kd.bos.workflow.engine.task.center.util.NavigationTreeNode;
import kd.bos.workflow.engine.task.center.util.Navigationutils;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.MCNavigationItemCustomEvent;

@DataEntityTypeAttribute(name = "kd.bos.workflow.component.WFNavigationBar")
public class WFNavigationBar extends Control {

	public static final String ACTION_REFRESH = "refreshWfNavigation";
	public static final String REFRESHDATA = "refreshData";

	/**
	 * Stays null when the class or method cannot be loaded; invokeConfigFeature then returns false
	 * for every key.
	 */
	private static Method configFeatureMethod;

	/**
	 * Holds the last map passed to setData; refreshNavData sends its own map and leaves this field
	 * unchanged.
	 */
	private Map<String, List> data;

	static {

		// Any lookup failure is swallowed, so the control still loads and simply runs with both
		// feature flags off.
		try {
			Class<?> taskFeatureUtil = Class.forName("kd.bos.workflow.autogonext.util.TaskFeatureUtil");
			configFeatureMethod = taskFeatureUtil.getDeclaredMethod("isConfigFeatureEnabled", String.class);
		} catch (Exception e) {

		}

	}

	public WFNavigationBar() {
		ControlTypes.register(this.getClass());
	}

	private String operationKey;
	public String getOperationKey() {
		return this.operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}


	/**
	 * Both fire methods walk this list in registration order, and duplicates are not filtered, so
	 * a listener added twice is called twice.
	 */
	protected List<ItemClickListener> barItemClickListeners = new ArrayList<>();


	/**
	 * 提供给定制化开发的回调接口,可注册多个
	 */
	public void addCustomListListener(ItemClickListener listener) {
		barItemClickListeners.add(listener);
	}

	public Map<String, List> getData() {
		return data;
	}

	public void setData(Map<String, List> data, String selectedTab, String expandItem) {
		this.data = data;
		Map<String, Object> param = new HashMap<>();
		param.put("wfNavigationItems", data);
		param.put("selectedTab", selectedTab);
		param.put("expandItem", expandItem);
		// Also sends the control key, so the client action can be matched to this bar.
		param.put("key", this.getKey());

		// Each flag is computed again through reflection on every call rather than cached.
		param.put("changeoldversion", this.getChangeOldVersion());
		param.put("usethemecolor", this.getUseThemeColor());

		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
		proxy.addAction("SHOW_WFNAVIGATION", param);
	}

	public void itemClick(LinkedHashMap<?, ?> id) {
		// A null operation key means no operation log is written.
		itemClick(id, null);
	}

	/**
	 * 刷新导航树
	 */
	public void refreshData(IFormView view) {
		Map<String, Object> param = new HashMap<>();
		param.put("key", this.getKey());
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);
		// Sends only the control key, with no item data, unlike refreshNavData.
		proxy.addAction(ACTION_REFRESH, param);
	}

	/**
	 * 刷新导航树
	 */
	public void refreshNavData() {
		String uid = RequestContext.get().getUserId();
		// A user id that is null or not numeric makes parseLong throw NumberFormatException.
		long userId = Long.parseLong(uid);
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		Map<String, Object> param = new HashMap<>();
		Map<String, List<?>> data = new HashMap<>();
		// 目前只有消息中心使用
		if (this.getView().getEntityId().equals("wf_msg_center")) {
			HashMap<String,List<TaskCenterNavigationEntity>> taskData = wfService.getTaskService().getMCNavigationData(userId);
			List<NavigationTreeNode> taskNodes = Navigationutils.getNavigationNodes(taskData.get("task"));
			List<NavigationTreeNode> transfer = Navigationutils.getNavigationNodes(taskData.get("transfer"));
			// Task, transfer, delegate and custom nodes are merged, in that order, into the single
			// "task" list.
			taskNodes.addAll(transfer);
			List<NavigationTreeNode> delegate = Navigationutils.getNavigationNodes(taskData.get("delegate"));
			taskNodes.addAll(delegate);
			List<NavigationTreeNode> customs = Navigationutils.getNavigationNodes(taskData.get("custom"));
			taskNodes.addAll(customs);
			data.put("task",taskNodes);
			List<NavigationTreeNode> msgNodes = Navigationutils.getNavigationNodes(taskData.get("message"));
			data.put("message",msgNodes);
			List<NavigationTreeNode> autoSettingNodes = Navigationutils.getNavigationNodes(taskData.get("autoSetting"));
			data.put("autoSetting",autoSettingNodes);
			// The init event is fired after the node lists are built and before the client action
			// is queued.
			MCNavigationItemCustomEvent args = new MCNavigationItemCustomEvent(this.getView(),"MCNavigationItemInit","MCNavigationItemInitEvent",null,userId,taskNodes,msgNodes);
			FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
			proxy.fireCustomEvent(args);
		}
		param.put("wfNavigationItems", data);
		// Uses a fixed key here, while setData and refreshData use getKey().
		param.put("key", "wfnavigationbarap");
		param.put("changeoldversion", this.getChangeOldVersion());
		param.put("usethemecolor", this.getUseThemeColor());
		IPageCache pageCache = this.getView().getPageCache();
		// The cached JSON may hold selectedTab and expandItem, and blank values are skipped. The
		// entry is then removed, so the hints apply to one refresh only.
		if (pageCache.get(REFRESHDATA) != null) {
			Map<String, String> refreshData = (Map<String, String>) SerializationUtils.fromJsonString(pageCache.get(REFRESHDATA), Map.class);
			if (WfUtils.isNotEmpty(refreshData.get("selectedTab"))) {
				param.put("selectedTab", refreshData.get("selectedTab"));
			}
			if (WfUtils.isNotEmpty(refreshData.get("expandItem"))) {
				param.put("expandItem", refreshData.get("expandItem"));
			}
			pageCache.remove(REFRESHDATA);
		}
		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
		proxy.addAction("SHOW_WFNAVIGATION", param);
	}

	/**
	 * 树节点点击、增减文件夹事件
	 * @param operationKey 操作标识，删除文件夹（deleteCustomFolder）时记录操作日志，其他可传null
	 */
	public void itemClick(LinkedHashMap<?, ?> id, String operationKey) {
		// The log is written before the listeners run, so a click that a listener cancels is still
		// logged.
		if ("deleteCustomFolder".equals(operationKey)) {
			WfUtils.addOpLog("",  "delete", new MultiLangEnumBridge("删除", "WFNavigationBar_2", "bos-wf-formplugin"),
				new MultiLangEnumBridge("文件夹删除成功，number：%s。", "WFNavigationBar_1", "bos-wf-formplugin"), new Object[]{id.get("number")});
		}
		// 触发beforeItemClick事件
		BeforeItemClickEvent evt = new BeforeItemClickEvent(this, SerializationUtils.toJsonString(id), operationKey);
		this.fireBeforeItemClick(evt);
		if (!evt.isCancel()) {
			// 不取消操作的情况下，触发item点击事件
			// 将获得的新的intemKey设置返回
			ItemClickEvent itemEvent = new ItemClickEvent(this, evt.getItemKey(), operationKey);
			this.fireItemClick(itemEvent);
		}
	}
	
	private void fireBeforeItemClick(BeforeItemClickEvent e) {
		for (ItemClickListener l : barItemClickListeners) {
			l.beforeItemClick(e);
		}
	}
	
	private void fireItemClick(ItemClickEvent e) {
		for (ItemClickListener l : barItemClickListeners) {
			l.itemClick(e);
		}
	}

	/*
	 * 判断是否启用变更版导航栏
	 */
	private boolean getChangeOldVersion() {
		return invokeConfigFeature("changeoldversion");
	}

	/**
	 * 判断是否修改配色
	 */

	private boolean getUseThemeColor() {
		return invokeConfigFeature("usethemecolor");
	}

	private boolean invokeConfigFeature(String configKey) {
		try {
			if (configFeatureMethod == null) {
				return false;
			}
			// Invoked with a null target, so the method must be static. A null or non-Boolean
			// result fails the cast, and the catch turns that into false.
			return (boolean) configFeatureMethod.invoke(null, configKey);
		} catch (Exception e) {
			return false;
		}
	}

}
