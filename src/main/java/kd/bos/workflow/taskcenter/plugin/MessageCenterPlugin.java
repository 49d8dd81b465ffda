/*
 * Drives a combined task and message center page: a navigation bar on the left, a tab container
 * whose main tab holds a list page opened inside the "flexpanelright" panel, and extra tabs for
 * task-handling pages. afterCreateNewData raises two page-cache flags; afterBindData then runs
 * updateNavAndList, which reads the entry parameters (tabType, openPage, messageId), loads the
 * navigation tree through setNavigationData and routes to generalNavClick, openViewByApi or
 * openRigthPage. openRigthPage either handles a task referenced by a message id or opens or
 * refreshes the list, whose page id is kept in the page cache under MENUPAGEID and compared by
 * isNeedOpenNewPage. Navigation bar events arrive through itemClick, tab events through
 * tabSelected, tabClose and tabReOpen, and dialog closes through closedCallBack. Team-work, share
 * and help features gather data and push client actions through IClientViewProxy.
 */
package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;

import kd.bos.common.BaseAppParameterServiceHelper;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TabCloseEvent;
import kd.bos.form.control.events.TabCloseListener;
import kd.bos.form.control.events.TabOperationEvent;
import kd.bos.form.control.events.TabOperationListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.license.api.ILicenseService;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.ParametersUtils;
import kd.bos.login.utils.StringUtils;
import kd.bos.message.config.WorkflowNetworkConfigProperties;
import kd.bos.message.menuconfig.MenuConfigUtil;
import kd.bos.message.menuconfig.MessageMenuConfigEnum;
import kd.bos.message.menuconfig.MessageMenuConfigObject;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListUserConfig;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.service.VersionService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.sysint.servicehelper.KnowledgeServiceHelper;
import kd.bos.sysint.servicehelper.constant.LocationConst;
import kd.bos.sysint.servicehelper.dto.KnowledgeSearchParams;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;
import kd.bos.util.RevProxyUtil;
import kd.bos.workflow.component.WFNavigationBar;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterNavigationEntity;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.center.util.NavigationTreeNode;
import kd.bos.workflow.engine.task.center.util.Navigationutils;
import kd.bos.workflow.message.service.MessageCenterService;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.task.utils.TaskModelUtils;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.MCNavigationItemCustomEvent;
import kd.bos.workflow.taskcenter.plugin.util.WorkflowTCDataPluginUtil;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * Description: 消息中心页面插件
 */
public class MessageCenterPlugin extends AbstractFormPlugin implements ItemClickListener, IConfirmCallBack,
		TabSelectListener, TabCloseListener, TabOperationListener {

	/**
	 * Key for the selected message type id, both in this page's cache (compared by
	 * isNeedOpenNewPage) and as a custom parameter of the opened list.
	 */
	private static final String MSG_TYPE = "msgType";

	/**
	 * Key for the entity number, used in the page cache, in list custom parameters, and when
	 * reading another view's cache in getBillFormIdFromView.
	 */
	private static final String ENTITY_NUMBER = "entityNumber";

	/**
	 * Key for the custom folder id, stored in the page cache and passed to the list so folder
	 * lists can be told apart.
	 */
	private static final String FOLDER_ID = "folderId";

	/**
	 * Flag set in afterCreateNewData; while present, setNavigationData does a full load of the
	 * navigation tree and then removes it, so later calls only refresh the bar.
	 */
	private static final String INITMCENTER = "initMCenter";

	/**
	 * Flag set in afterCreateNewData and removed in pageRelease; openRigthPage opens business
	 * tasks in a browser tab only while it is present.
	 */
	private static final String INITOPENURL = "initOpenUrl";

	/**
	 * Set by tabClick so that the tabSelected event that follows a navigation click does not
	 * refresh the list a second time; tabSelected clears it.
	 */
	private static final String ISCLICKNAVGATION = "isClickNavgation";

	/**
	 * Key of the tab page that hosts the list; tabSelected, refresh and team-work logic treat it
	 * differently from task-handling tabs.
	 */
	private static final String APPMIANTAB = "appmiantab";

	/**
	 * Used three ways: as a page-cache key, as the value stored under it, and as the navigation
	 * node number that opens transfer lists.
	 */
	private static final String TRANSFER = "transfer";

	/**
	 * Both the navigation operation key and the close-callback id of the rule dialog, so
	 * closedCallBack can refresh the list when it closes.
	 */
	private static final String SET_AUTO_RULER = "setAutoRuler";

	/**
	 * 自定义文件夹
	 */
	private static final String ADD_CUSTOM_FOLDER = "addCustomFolder";

	/**
	 * Key in the navigation parameter map carrying a message or task id; openRigthPage reads it as
	 * the task id to handle and openNewPage uses it to preselect a row.
	 */
	private static final String MESSAGEID = "messageid";

	/*
	 * 常量
	 */
	private static final String NUMBER = "number";

	/**
	 * Read-state value sent to message lists; also the openPage value that asks for the unread
	 * message list instead of a message type id.
	 */
	private static final String UNREAD = "unread";

	/**
	 * Parameter key whose value "message" routes a navigation click to the message list entity
	 * rather than to a task list.
	 */
	private static final String PARENTID = "parentid";

	/**
	 * Cache key for the first navigation node's name, written by setNavigationData and used as the
	 * default caption in updateNavAndList.
	 */
	private static final String DEFAULT_MSG_TYPE_NAME = "defaultMsgTypeName";

	/**
	 * Cache key for the first navigation node's id, written alongside the default name by
	 * setNavigationData.
	 */
	private static final String DEFAULT_MSG_TYPE_ID = "defaultMsgTypeId";

	/*************************** openPage **************************/

	/**
	 * 右侧列表页面id的缓存key
	 */
	public static final String MENUPAGEID = "menupageid";

	/**
	 * Control key of the navigation bar, used to register listeners and to push or refresh its
	 * data.
	 */
	private static final String WFNAVIGATIONBARAP = "wfnavigationbarap";

	/**
	 * Navigation group and parent id value for message nodes; also the key of the message node
	 * list given to the bar.
	 */
	private static final String MESSAGE = "message";

	/**
	 * 参数key，打开方式，值为 hideNavigation 时不显示导航
	 */
	public static final String OPENTYPE = "openType";

	/**
	 * 参数key，入口指定要打开的页面
	 */
	public static final String OPENPAGE = "openPage";

	/**
	 * 参数值 ：隐藏导航
	 */
	public static final String HIDENAVIGATION = "hideNavigation";

	/**
	 * Metadata flag sent to the tab container in afterBindData, taken from the account's common
	 * parameter "is_enable_team_work".
	 */
	public static final String SHOW_TEAM_WORK = "showTeamWork";


	/**
	 * Tab类型的id
	 */
	public static final String SUBMAINTAB = "_submaintab_";

	/**
	 * 列表头像展示字段
	 */
	public static final String PICTUREFIELD = "picturefield";

	/**
	 * 远程页面的id
	 */
	public static final String PAGE_ID = "pageId";

	/**
	 * 分享/团队空间 单据formId
	 */
	public static final String BILL_FORM_ID = "billFormId";

	/**
	 * Map key for the bill display name, possibly suffixed with "-" and the bill number in
	 * showTeamWork.
	 */
	public static final String BILL_NAME = "billName";

	public static final String USERNAME = "username";

	/**
	 * Page-cache key holding the share data JSON written by showTeamWork and read by
	 * showShareForm.
	 */
	public static final String TO_SHARE_FORM = "toShareForm";

	/**
	 * Custom parameter keys of the share form built in showTeamWork: the form id, the record id
	 * and the bill name.
	 */
	public static final String SHARE_FORM_ID = "shareFormId";

	public static final String SHARE_PK_ID = "sharePkId";

	public static final String SHARE_BILL_NAME = "shareBillName";

	/**
	 * 访问来源
	 */
	public static final String CONTROL_KEY = "controlKey";

	/**
	 * tabtype 1 任务 2 消息
	 */
	public static final String TABTYPE = "tabType";

	/*******************************************************/

	/*************************** openType **************************/

	/**
	 * 消息id
	 */
	public static final String MSGID = "messageId";

	/**
	 * 待办任务
	 */
	public static final String TOHANDLE = "toHandle";

	/**
	 * 已办任务
	 */
	public static final String HANDLED = "handled";

	/**
	 * 我的申请
	 */
	public static final String TOAPPLY = "toApply";

	/**
	 * 我的已办
	 */
	public static final String APPLYED = "applyed";

	/**
	 * 我的申请 新
	 */
	public static final String TOAPPLYNEW = "toapplynew";

	/**
	 * 我的已办 新
	 */
	public static final String APPLYEDNEW = "applyednew";

	/**
	 * 自动设置规则
	 */
	public static final String AUTOSETTING = "autoSetting";

	/*******************************************************/
	/*************************** bill formId **************************/
	/**
	 * 消息
	 */
	public static final String ENTITY_MESSAGE = "wf_msg_message";

	/**
	 * 任务
	 */
	public static final String TASK = "wf_task";

	/**
	 * 已办
	 */
	public static final String HITASKINST = "wf_hitaskinst";

	/**
	 * 我的已办
	 */
	public static final String HIPROCINST = "wf_hiprocinst";

	/**
	 * 我的申请
	 */
	public static final String EXECUTION = "wf_execution";

	/**
	 * 我的申请（任务中心）
	 */
	public static final String EXECUTIONTC = "wf_execution_tc";

	/**
	 * 自定义
	 */
	public static final String TASK_NAVIGATION = "wf_tasknavigation";

	/**
	 * 委托
	 */
	public static final String DELEGATESETTING = "wf_delegatesetting_ext";

	/*******************************************************/
	/*************************** eventSouce **************************/

	/**
	 * 委托
	 */
	private static final String DELEGATE = "delegate";

	/**
	 * 一级导航
	 */
	public static final String PSONE = "psOne";

	/**
	 *  二级导航
	 */
	public static final String PSMORE = "psMore";

	/**
	 *  待办、 我的申请、自定义菜单页签
	 */
	public static final String CARD = "card";

	/**
	 * 映射
	 */
	public static final String API = "api";

	/**
	 * eventsource
	 */
	public static final String EVENTSOURCE = "eventSource";

	/**
	 * Set to "1" by updateNavAndList after it loaded the navigation itself, so that the next
	 * no-argument setNavigationData skips its reload once.
	 */
	private static final String HASFLUSHNAVIGATIONDATA = "hasFlushNavigationData";

	/**
	 * Parameter key carrying the read state; openNewPage copies it into the list's "readstate"
	 * custom parameter.
	 */
	private static final String READSTATE = "readState";

	/**
	 * Custom parameter key on the approval form parameter that carries error text; when it is set,
	 * the error is shown instead of the form.
	 */
	private static final String ERRORINFO = "errorInfo";

	/**
	 * Metadata flag telling the tab container whether to offer the help entry, computed by
	 * isShowHelp.
	 */
	private static final String SHOW_HELP = "showHelp";

	private static final String TYPE_NAME = "typeName";

	private static final String TITLE = "title";

	/**
	 * Read once when the class is loaded; getEntityUrl returns this or COSMIC_ATLAS_URL depending
	 * on the license mode and version count.
	 */
	private static final String CCS_ATLAS_URL = WorkflowNetworkConfigProperties.getCcsAtlasUrl();

	private static final String COSMIC_ATLAS_URL = WorkflowNetworkConfigProperties.getCosmicAtlasUrl();

	/**
	 * Static, so the pool is shared by all instances of this plugin; knowledgeSearch uses it to
	 * fetch the special entry while the main search runs.
	 */
	private static ThreadPool threadPool = ThreadPools.newCachedThreadPool("messagecenter-pagehelper-pools");

	/**
	 * Log
	 */
	private Log logger = LogFactory.getLog(MessageCenterPlugin.class);

	/**
	 * Prefix for cached navigation names, joined with the node number; a node numbered wf_task is
	 * cached under "navName_wf_task".
	 */
	private static final String NAV_NAME_CACHE_PREFIX = "navName_";

	/********************** oa融合 *******************/
	private static final String ISTILEMENUMODEL = "isTileMenuModel";

	/****************************************/
	public enum TabTypeEnum {

		/**
		 * The keys match the integer tabType entry parameter (1 for tasks, 2 for messages); the
		 * values are the tab names given to the navigation bar.
		 */
		TASKTYPEENUM(1, "task"), MSG(2, "message");

		private int key;

		private String value;

		private TabTypeEnum(int key, String value) {
			this.key = key;
			this.value = value;
		}

		public int getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Wires the navigation bar's custom events to itemClick and the tab container's select, click,
	 * close and reopen events to this plugin; the click listener is what lets click() receive
	 * team-work, share and help actions from the tab.
	 */
	@Override
	public void registerListener(EventObject e) {

		WFNavigationBar bar = this.getView().getControl(WFNAVIGATIONBARAP);
		bar.addCustomListListener(this);
		Tab apptabs = this.getView().getControl(SUBMAINTAB);
		apptabs.addTabSelectListener(this);
		apptabs.addClickListener(this);
		// 绑定tab关闭事件
		apptabs.addTabCloseListener(this);
		apptabs.addTabReOpenListener(this);
	}

	/**
	 * Loads navigation and the first list before sending client metadata, so the flags below reach
	 * the tab container after the list route has been chosen.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		updateNavAndList();
		Map<String, Object> map = new HashMap<>();
		// "hideNav" is added only when this page is embedded in the home page; otherwise the key
		// is left out of the map.
		if (this.getView().getMainView() != null
				&& WfUtils.getHomePage().equals(this.getView().getMainView().getEntityId())) {
			map.put("hideNav", true);
		}
		// The team-work flag is always sent, as true or false, so the client never keeps a stale
		// value.
		if (isShowTeamWork()) {
			map.put(SHOW_TEAM_WORK, true);
		} else {
			map.put(SHOW_TEAM_WORK, false);
		}

		map.put(SHOW_HELP, isShowHelp());
		this.getView().updateControlMetadata(SUBMAINTAB, map);
	}

	/**
	 * Returns false only when the "knowledge_search" parameter exists and does not parse as true;
	 * an unset parameter shows help. For example "TRUE" gives true, while "false" or "yes" give
	 * false.
	 */
	private boolean isShowHelp() {
		Object isSearch = BaseAppParameterServiceHelper.getParameterFromCache("knowledge_search");
		if (isSearch != null) {
			if (!Boolean.parseBoolean(isSearch + "")) {
				return false;
			}
		}
		logger.debug("isShowHelp isSearch: " + isSearch);
		return true;
	}

	/**
	 * True only when the account's common parameters hold a real Boolean true under
	 * "is_enable_team_work"; a string "true" or a missing map yields false.
	 */
	private boolean isShowTeamWork() {
		Account currentCenter = AccountUtils.getAccountById(RequestContext.get().getAccountId());
		Map<String, Object> params = ParametersUtils.getCommonParameters(currentCenter);
		if (params != null && params.get("is_enable_team_work") instanceof Boolean) {
			if ((Boolean) params.get("is_enable_team_work")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles only click events from the tab container that carry parameters; controlKey selects
	 * team work, share or help, and only team work and help write a debug line.
	 */
	@Override
	public void click(EventObject evt) {
		if (!(evt instanceof ClickEvent)) {
			return;
		}
		ClickEvent clickEvent = (ClickEvent) evt;
		Map<String, Object> paramsMap = clickEvent.getParamsMap();
		Control c = (Control) evt.getSource();
		String clickKey = c.getKey();
		if (SUBMAINTAB.equals(clickKey) && null != paramsMap) {
			Object controlKey = paramsMap.get(CONTROL_KEY);
			String log = " ";
			if ("pageTeamWork".equals(controlKey)) {
				log = "MessageCenterPlugin_click: go to showteamwork";
				this.showTeamWork();
			} else if ("clickShare".equals(controlKey)) {
				this.showShareForm();
			} else if ("pageHelp".equals(controlKey)) {
				log = "MessageCenterPlugin_click: go to pageHelp";
				this.getHelpInfo("wftask");
			}
			logger.debug(log);
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		// 修改主页缓存 homepage_tabap_count 的值
		IFormView mainPageView = this.getView().getMainView();
		// The counter is kept in the main page's cache; when this page closes inside a main view,
		// it is parsed and written back one lower, for example "3" becomes "2".
		if (mainPageView != null) {
			IPageCache mainPageCahce = mainPageView.getService(IPageCache.class);
			String homepageTabapCount = mainPageCahce.get("homepage_tabap_count");
			if (homepageTabapCount != null) {
				// Integer.parseInt throws if the cached counter is not numeric, and the exception
				// leaves this method before the cache cleanup below.
				int count = Integer.parseInt(homepageTabapCount);
				StringBuilder builder = new StringBuilder();
				mainPageCahce.put("homepage_tabap_count",
						(builder.append(Integer.toString(--count)).append("")).toString());
			}

		}
		// 清理菜单缓存
		this.getPageCache().remove(MENUPAGEID);
		// These flags steer how the next load chooses and refreshes the list, so they are removed
		// with the menu page id when the page closes.
		this.getPageCache().remove(HASFLUSHNAVIGATIONDATA);
		this.getPageCache().remove(ISCLICKNAVGATION);
		this.getPageCache().remove(INITMCENTER);
	}

	/**
	 * Closes the server-side view of each closed tab where one exists, but still sends a
	 * "closeWindow" action for every key so the client drops the tab either way.
	 */
	@Override
	public void tabClose(TabCloseEvent evt) {
		// 清理tab，关闭页签并发送事件
		List<String> tabKeys = evt.getTabKeys();
		List<Map<String, String>> tabListClose = new ArrayList<>(tabKeys.size());
		for (String tabKey : tabKeys) {
			// 获取页面对象
			IFormView formView = SessionManager.getCurrent().getViewNoPlugin(tabKey);
			if (formView != null) {
				formView.close();
			}
			// Each entry is a one-key map {pageId: tabKey}, the shape the client "closeWindow"
			// action receives here.
			HashMap<String, String> arg = new HashMap<>(1);
			arg.put(PAGE_ID, tabKey);
			tabListClose.add(arg);
		}
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		clientViewProxy.addAction("closeWindow", tabListClose);
	}

	/**
	 * Reopens a closed tab by copying the form id, custom parameters, caption, show type, target
	 * key and close callback of the old view into a new parameter; other settings of the old
	 * parameter are not carried over.
	 */
	@Override
	public void tabReOpen(TabOperationEvent tabOperationEvent) {
		// 重新打开一个页面：根据tabKey获取页面原来的参数重新打开
		String pageId = tabOperationEvent.getTabKey();
		logger.debug("tabReOpen: " + pageId);
		// Without a retained view there are no parameters to copy, so the reopen is skipped after
		// logging.
		IFormView formView = this.getView().getViewNoPlugin(pageId);
		if (formView == null) {
			logger.debug("tabReOpen: formView is null, pageId=" + pageId);
			return;
		}
		String menuPageId;
		String mainPageId = this.getView().getPageId();
		// Page ids holding this page's id and "root" are cut before the first "root" and the main
		// page id is appended: for main id "M" and tab id "xrootM1", the base becomes "xM";
		// otherwise the old id is the base, and StringUtils.randomNumber(16) is appended to give
		// the new page id.
		if (pageId.contains(mainPageId) && pageId.contains("root")) {
			menuPageId = pageId.substring(0, pageId.indexOf("root")) + mainPageId;
		} else {
			menuPageId = pageId;
		}
		// 获取旧页面参数
		FormShowParameter srcParam = formView.getFormShowParameter();
		// 创建新页面参数
		FormShowParameter newParam = new FormShowParameter();
		// 拷贝属性{ formId、customParap、caption、showType，targerkey}。
		newParam.setFormId(srcParam.getFormId());
		newParam.setCustomParams(srcParam.getCustomParams());
		newParam.setCaption(srcParam.getCaption());
		newParam.getOpenStyle().setShowType(srcParam.getOpenStyle().getShowType());
		newParam.getOpenStyle().setTargetKey(srcParam.getOpenStyle().getTargetKey());
		newParam.setCloseCallBack(srcParam.getCloseCallBack());
		// 设置新的页面id
		newParam.setPageId(menuPageId + StringUtils.randomNumber(16));
		// 显示页面
		this.getView().showForm(newParam);
	}

	/**
	 * 更新动作的加载
	 */
	private void updateNavAndList() {
		// Any exception in the routing below is logged and its message shown, so a bad entry
		// parameter does not stop the page from opening.
		try {
			FormShowParameter fsp = this.getView().getFormShowParameter();
			// The tabType parameter must be an Integer; another type throws ClassCastException,
			// which the catch below reports.
			Integer tabType = (Integer) fsp.getCustomParam(TABTYPE);
			String tabSelected = "";
			if (tabType != null) {
				// tabType 2 selects the message tab with nothing expanded; tabType 1 selects the
				// task tab and expands either the to-do node or the node named by billFormId.
				if (TabTypeEnum.MSG.getKey() == tabType) {
					tabSelected = TabTypeEnum.MSG.getValue();
					setNavigationData(tabSelected, "");
				} else if (TabTypeEnum.TASKTYPEENUM.getKey() == tabType) {
					tabSelected = TabTypeEnum.TASKTYPEENUM.getValue();
					if (kd.bos.dataentity.utils.StringUtils.isBlank((CharSequence) fsp.getCustomParam(BILL_FORM_ID))) {
						setNavigationData(tabSelected, TASK);
					} else {
						String billFormId = (String) fsp.getCustomParam(BILL_FORM_ID);
						// wf_execution_tc is mapped back to wf_execution because the navigation
						// tree numbers that node wf_execution, while generalNavClick maps the
						// other way.
						setNavigationData(tabSelected, EXECUTIONTC.equals(billFormId) ? EXECUTION : billFormId);
					}
				}
				// Navigation was just loaded, so the setNavigationData() call inside openRigthPage
				// must not reload it; that call consumes this flag.
				getPageCache().put(HASFLUSHNAVIGATIONDATA, "1");
			} else {
				tabSelected = TabTypeEnum.TASKTYPEENUM.getValue();
				setNavigationData(tabSelected, TASK);
				getPageCache().put(HASFLUSHNAVIGATIONDATA, "1");
			}
			String openType = (String) fsp.getCustomParam(OPENTYPE);
			// The navigation panel is made visible unless openType equals hideNavigation ignoring
			// case; this code never hides it.
			if (kd.bos.dataentity.utils.StringUtils.isBlank(openType) || !HIDENAVIGATION.equalsIgnoreCase(openType)) {
				this.getView().setVisible(Boolean.TRUE, new String[] { "flexpanelap1" });
			}
			// 如果在入口参数中带有明确的指向信息，则打开对应的业务界面。
			String key = (String) fsp.getCustomParam(OPENPAGE);
			// An openPage holding at least one "-" is an API mapping handled by openViewByApi; for
			// example "toHandle-list" splits into two parts.
			if (key != null && key.split("-").length > 1) {
				// api
				openViewByApi(fsp, tabType);
			} else {
				if (kd.bos.dataentity.utils.StringUtils.isBlank(key)) {
					Object messageId = fsp.getCustomParam(MSGID);
					if (messageId != null) {
						// The message id may arrive as a number or as text; it is parsed from its
						// string form, and a non-numeric value throws into the catch below.
						Long msgId = Long.parseLong(String.valueOf(messageId));
						Map<String, Object> params = new HashMap<>();
						// Defaults come from the first navigation node cached by setNavigationData
						// and are replaced below when a more specific type is found.
						params.put("id", getPageCache().get(DEFAULT_MSG_TYPE_ID));
						params.put("name", getPageCache().get(DEFAULT_MSG_TYPE_NAME));
						if (tabType != null && TabTypeEnum.MSG.getKey() == tabType) {
							params.put(PARENTID, MESSAGE);
							// 已存在的消息类型
							if (msgId != 0L) {
								// A non-zero id is looked up as a message to find its message
								// type; when found, the list opens on that type, otherwise the
								// cached default type stays.
								MessageCenterService messageService = ServiceFactory
										.getService(MessageCenterService.class);
								DynamicObject msgTypeObj = messageService.getMessageTypeById(msgId);
								// 关联消息到消息类型的关系
								if (msgTypeObj != null) {
									params.put("id", msgTypeObj.getString("id"));
									params.put("name",
											msgTypeObj.getLocaleString("name").getLocaleValue());
								}
								// Message lists opened from an entry message always show unread
								// messages, and psOne marks a single-item entry.
								params.put(READSTATE, UNREAD);
								params.put(EVENTSOURCE, PSONE);
							} else {
								// 不存在的消息类型
								params.put("id", "");
								// id为空强制打开未读
								params.put(READSTATE, UNREAD);
								// An id of 0 opens all messages under a fixed localized caption,
								// with psMore so openRigthPage always reopens the list.
								params.put("name", ResManager.loadKDString("\u6d88\u606f",
										"MessageCenterPlugin_1", "bos-wf-formplugin", new Object[] {}));
								params.put(EVENTSOURCE, PSMORE);
							}
						} else if (tabType == null || TabTypeEnum.TASKTYPEENUM.getKey() == tabType) {
							params.put(PARENTID, "task");
							params.put(NUMBER, TASK);
							if (msgId != 0L) {
								params.put(EVENTSOURCE, PSONE);
							} else {
								params.put(EVENTSOURCE, PSMORE);
							}
						}
						// Only a non-zero id is passed on, so an id of 0 opens the plain list
						// without preselecting or handling a task.
						if (msgId != 0L) {
							params.put(MESSAGEID, msgId);
						}
						generalNavClick(params);
					} else {
						// With neither openPage nor messageId the plain to-do list opens, without
						// navigation parameters.
						openRigthPage(TASK, "", "", "", "", null);
					}
				} else {
					// 如果参数为下面的值则显示对应菜单对应单据的列表
					if (TOHANDLE.equals(key) || HANDLED.equals(key) || TOAPPLY.equals(key) || APPLYED.equals(key)
							|| TOAPPLYNEW.equalsIgnoreCase(key) || APPLYEDNEW.equalsIgnoreCase(key)) {
						// The six fixed keys open their task lists as card entries; the check
						// accepts the two new keys in any case, but the switch matches case
						// exactly, so "ToApplyNew" reaches default and opens the to-do list.
						Map<String, Object> params = new HashMap<>();
						params.put(EVENTSOURCE, CARD);
						switch (key) {
							case TOHANDLE:
								openRigthPage(TASK, "", "", "", "", params);
								break;
							case HANDLED:
								openRigthPage(HITASKINST, "", "", "", "", params);
								break;
							case TOAPPLY:
								openRigthPage(EXECUTIONTC, "", "", "", "", params);
								break;
							case APPLYED:
								openRigthPage(HIPROCINST, "", "", "", "", params);
								break;
							case TOAPPLYNEW:
								openRigthPage(MessageMenuConfigEnum.TOAPPLYNEW.getBillId(), "", "", "", "", params);
								break;
							case APPLYEDNEW:
								openRigthPage(MessageMenuConfigEnum.APPLYEDNEW.getBillId(), "", "", "", "", params);
								break;
							default:
								openRigthPage(TASK, "", "", "", "", params);
								break;
						}
					} else {
						// Any other openPage value is read as a message type primary key, except
						// "unread", which opens unread messages of every type.
						Map<String, Object> params = new HashMap<>();
						params.put("id", getPageCache().get(DEFAULT_MSG_TYPE_ID));
						params.put("name", getPageCache().get(DEFAULT_MSG_TYPE_NAME));
						params.put(PARENTID, MESSAGE);

						if (!UNREAD.equals(key)) {
							// Loads the message type by primary key with only name and number; the
							// localized name becomes the list caption.
							DynamicObject typeObj = BusinessDataServiceHelper.loadSingle(key, "msg_type",
									"name,number");
							params.put("id", key);
							params.put("name", typeObj.getLocaleString("name").getLocaleValue());
							params.put(READSTATE, UNREAD);
							String typeNumber = typeObj.getString(NUMBER);
							// When a pending "refreshData" entry exists without an expanded item,
							// the type's number is written into it so the next bar refresh expands
							// that type's group.
							if (WfUtils.isNotEmpty(typeNumber)) {
								String refreshDataStr = this.getView().getPageCache().get("refreshData");
								if (WfUtils.isNotEmpty(refreshDataStr)) {
									Map<String, String> refreshData = SerializationUtils.fromJsonString(refreshDataStr, Map.class);
									if (WfUtils.isEmpty(refreshData.get("expandItem"))) {
										refreshData.put("expandItem", typeNumber);
										this.getView().getPageCache().put("refreshData", SerializationUtils.toJsonString(refreshData));
									}
								}
							}
						} else {
							// id为空默认打开未读
							params.put("id", "");
							params.put("name", ResManager.loadKDString("\u6d88\u606f",
									"MessageCenterPlugin_1", "bos-wf-formplugin", new Object[] {}));
							// 设置消息已读未读状态
							params.put(READSTATE, UNREAD);

						}
						// Both message routes here are card entries; generalNavClick opens the
						// message list because PARENTID is "message".
						params.put(EVENTSOURCE, CARD);
						generalNavClick(params);
					}
				}

			}

		} catch (Exception err) {
			logger.error(err);
			this.getView().showMessage(err.getMessage());
		}
	}

	/**
	 * 通过字符串key获取操作集合名称
	 * 
	 * @param msgNumber
	 * @return
	 */
	private String getMessageListName(String msgNumber) {
		// Fallback captions for the known message numbers, used by openViewByApi when a message
		// type has no localized name; any other number gives null.
		switch (msgNumber) {
			case "activity":
				return ResManager.loadKDString("\u6d3b\u52a8\u6d88\u606f", "MessageCenterPlugin_2",
						"bos-wf-formplugin", new Object[] {});
			case "warning":
				return ResManager.loadKDString("\u9884\u8b66", "MessageCenterPlugin_7",
						"bos-wf-formplugin", new Object[] {});
			case "message":
				return ResManager.loadKDString("\u901a\u77e5", "MessageCenterPlugin_8",
						"bos-wf-formplugin", new Object[] {});
			case "alarm":
				return ResManager.loadKDString("\u62a5\u8b66", "MessageCenterPlugin_9",
						"bos-wf-formplugin", new Object[] {});
			case "notice":
				return ResManager.loadKDString("\u516c\u544a", "MessageCenterPlugin_11",
						"bos-wf-formplugin", new Object[] {});
			default:
				return null;
		}
	}

	/**
	 * 通过api动作映射工作流系统中消息中心动作
	 * 
	 * @param fsp
	 * @param tabType
	 */
	private void openViewByApi(FormShowParameter fsp, Integer tabType) {
		// openPage has the form key[-part[-schemeId]]; the first part picks the list or message
		// type, and a third part is a filter scheme id unless the value mentions viewBill.
		String openPage = (String) fsp.getCustomParam(OPENPAGE);
		// Makes sure MENUPAGEID holds an id before any branch below reads it.
		ensureMenuPageIdInitialized();
		if (openPage != null) {
			String[] openPages = openPage.split("-");
			String key = openPages[0];
			Map<String, Object> params = new HashMap<>();
			params.put(OPENPAGE, openPage);
			// For "toHandle-list-9" the key is "toHandle" and the scheme id "9";
			// "toHandle-viewBill-9" keeps no scheme id.
			if (openPages.length == 3 && !openPage.contains("viewBill")) {
				// 打开视图处理时会用到
				params.put("schemeId", openPages[2]);
			}
			// The raw message id is passed on; openRigthPage converts it with Long.valueOf.
			if (fsp.getCustomParam(MSGID) != null) {
				params.put(MESSAGEID, fsp.getCustomParam(MSGID));
			}
			// 1. 设置事件源：API口映射
			params.put(EVENTSOURCE, API);
			// 如果tab页签在消息中
			if (tabType != null && TabTypeEnum.MSG.getKey() == tabType) {
				// On the message tab the key is a message type number; multi-language loading is
				// enabled so the type name resolves with its localized value.
				ORM orm = ORM.create();
				orm.hint().setLoadMultiLang(true);
				DynamicObject dynamicObject = orm.queryOne(
						"msg_type", "id,name", new QFilter[] { new QFilter(NUMBER, "=", key) });
				// showType属于任务和消息分类
				if (dynamicObject == null) {
					this.getView().showTipNotification(
							ResManager.loadKDString("showType\u4e0d\u5c5e\u4e8e\u4efb\u52a1\u548c\u6d88\u606f\u5206\u7c7b\uff0c\u8bf7\u68c0\u67e5", "MessageCenterPlugin_19",
									"bos-wf-formplugin", new Object[] {}));
					return;
				}
				// These parameters make openNewPage open the message list filtered to this type's
				// id, showing unread messages.
				params.put(PARENTID, MESSAGE);
				params.put("id", String.valueOf(dynamicObject.get("id")));
				// If the type has no localized name, getMessageListName supplies a fixed caption,
				// which may be null for unknown numbers.
				params.put("name",
						dynamicObject.getLocaleString("name") != null
								? dynamicObject.getLocaleString("name").getLocaleValue() : getMessageListName(key));
				// 设置消息已读未读状态
				params.put(READSTATE, UNREAD);

				Object messageId = fsp.getCustomParam(MSGID);
				// A non-zero message id overrides the API source with psOne, marking a
				// single-message entry.
				if (messageId != null) {
					Long msgId = Long.parseLong(String.valueOf(messageId));
					if (msgId != 0L) {
						params.put(EVENTSOURCE, PSONE);
					}
				}
				// openRigthPage sends message-entity requests to its list branch even when a
				// message id is present.
				openRigthPage(ENTITY_MESSAGE, "", "", "", "", params);
			} else if (tabType == null || TabTypeEnum.TASKTYPEENUM.getKey() == tabType) {
				// Transfer and delegate keys reuse the to-do and done lists with a flag that
				// openNewPage turns into a custom parameter and caption.
				switch (key) {
					case TOHANDLE:
						// 待办
						openRigthPage(TASK, "", "", "", "", params);
						break;
					case HANDLED:
						// 已办
						openRigthPage(HITASKINST, "", "", "", "", params);
						break;
					case TOAPPLY:
						// 我的申请
						openRigthPage(EXECUTIONTC, "", "", "", "", params);
						break;
					case APPLYED:
						// 我的已办
						openRigthPage(HIPROCINST, "", "", "", "", params);
						break;
					case "transferToHandle":
						// 转办待办
						openRigthPage(TASK, "", "", TRANSFER, "", params);
						break;
					case "transferHandled":
						// 转办已办
						openRigthPage(HITASKINST, "", "", TRANSFER, "", params);
						break;
					case "delegateToHandle":
						// 委托待办
						openRigthPage(TASK, "", "", "", DELEGATE, params);
						break;
					case "delegateHandled":
						// 委托已办
						openRigthPage(HITASKINST, "", "", "", DELEGATE, params);
						break;
					// Unknown keys open nothing, so the right panel stays empty for them.
					default:
						break;
				}
			}
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// Both flags are raised once per new page; the first full navigation load clears
		// INITMCENTER, while INITOPENURL lasts until pageRelease.
		getPageCache().put(INITMCENTER, "true");
		getPageCache().put(INITOPENURL, "true");
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		// Operation keys come from the navigation bar; the item key usually carries a JSON string
		// that the handlers below deserialize.
		String operationKey = evt.getOperationKey();
		switch (operationKey) {
			case ADD_CUSTOM_FOLDER: {
				addOrUpdateFolder("");
				break;
			}
			case "deleteCustomFolder": {
				// The item key travels through the confirm box as its custom value and comes back
				// in confirmCallBack, which deletes the folder only after a Yes.
				String customVaule = evt.getItemKey();
				String callBackId = "deleteCustomFolder";
				String str = ResManager.loadKDString("\u5220\u9664\u9009\u4e2d\u7684\u6587\u4ef6\u5939\u540e\u5c06\u65e0\u6cd5\u6062\u590d\uff0c\u786e\u5b9a\u8981\u5220\u9664\u8be5\u6587\u4ef6\u5939\u5417?",
						"MessageCenterPlugin_10", "bos-wf-formplugin", new Object[] {});
				this.getView().showConfirm(str, null, MessageBoxOptions.OKCancel, ConfirmTypes.Delete,
						new ConfirmCallBackListener(callBackId), null, customVaule);
				break;
			}
			case "updateCustomFolder": {
				addOrUpdateFolder(evt.getItemKey());
				break;
			}
			case "customItemClick": {
				customNavClick(evt.getItemKey());
				break;
			}
			case "generalItemClick": {
				generalNavClick(evt.getItemKey());
				break;
			}
			case "tabClick":{
				tabClick(evt.getItemKey());
				break;
			}
			case SET_AUTO_RULER: {
				setAutoRuler();
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		// Only Yes continues; Cancel or closing the box leaves the folder untouched.
		if (!MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
			return;
		}
		String customVaule = messageBoxClosedEvent.getCustomVaule();
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// Only the delete-folder callback with a non-blank item key is acted on.
		if (kd.bos.dataentity.utils.StringUtils.isNotBlank(callBackId) && callBackId.equals("deleteCustomFolder")
				&& kd.bos.dataentity.utils.StringUtils.isNotBlank(customVaule)) {
			deleteCustomFolder(customVaule);
		}
	}

	/**
	 * 自定义菜单的添加修改
	 * 
	 * @param value
	 */
	private void addOrUpdateFolder(String value) {
		// An empty value opens the folder editor in add mode, a JSON item key in edit mode; both
		// use the ADD_CUSTOM_FOLDER callback so closedCallBack refreshes the list afterwards.
		FormShowParameter parameter = new FormShowParameter();
		parameter.getCustomParams().put("folderValue", value);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("wf_taskfolderedit");
		parameter.setCloseCallBack(new CloseCallBack(this, ADD_CUSTOM_FOLDER));
		this.getView().showForm(parameter);
	}

	/**
	 * 自定义菜单的删除
	 * 
	 * @param itemKey
	 */
	private void deleteCustomFolder(String itemKey) {
		// The item key is JSON whose "id" must be a numeric string; the folder is deleted as a
		// wf_tasknavigation entity.
		Map<String, Object> params = SerializationUtils.fromJsonString(itemKey, Map.class);
		long folderId = Long.parseLong((String) params.get("id"));

		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		wfService.getRepositoryService().deleteEntity(folderId, TASK_NAVIGATION);
		// Refreshes the navigation bar so the deleted folder disappears before the success notice
		// is shown.
		setNavigationData();
		this.getView().showSuccessNotification(ResManager.loadKDString("\u5220\u9664\u6210\u529f\u3002",
				"MessageCenterPlugin_22", "bos-wf-formplugin", new Object[] {}));
	}

	/**
	 * 导航项点击动作
	 * 
	 * @param itemKey
	 */
	private void customNavClick(String itemKey) {
		// The item key JSON gives the node number and its list form id ("type"); transfer (any
		// case) and delegate open flagged lists, other nodes open their folder.
		Map<String, Object> params = SerializationUtils.fromJsonString(itemKey, Map.class);
		String number = (String) params.get(NUMBER);
		String type = (String) params.get("type");
		if (TRANSFER.equalsIgnoreCase(number)) {
			openRigthPage(type, "", "", TRANSFER, "", null);
		} else if (DELEGATE.equals(number)) {
			openRigthPage(type, "", "", "", DELEGATE, null);
		} else {
			openRigthPage(type, "", params.get("id") + "", "", "", null);
		}
	}

	/**
	 * 一般菜单点击动作，参数为json字符串
	 * 
	 * @param itemKey
	 */
	public void generalNavClick(String itemKey) {
		// Public entry for a JSON item key; the map overload below does the routing.
		Map<String, Object> params = SerializationUtils.fromJsonString(itemKey, Map.class);
		generalNavClick(params);
	}

	/**
	 * 一般菜单点击动作
	 * 
	 * @param params
	 */
	private void generalNavClick(Map<String, Object> params) {
		// Both numbers map wf_execution to wf_execution_tc, so navigation nodes open the
		// task-center list form and cache lookups use the same number.
		String parentNumber = (String) params.get("parentNumber");
		// wf_execution 转换为 wf_execution_tc
		parentNumber = EXECUTION.equals(parentNumber) ? EXECUTIONTC : parentNumber;
		String number = (String) params.get(NUMBER);
		// wf_execution 转换为 wf_execution_tc
		number = EXECUTION.equals(number) ? EXECUTIONTC : number;
		String name = (String) params.get("name");
		// 如果没有父节点
		if (WfUtils.isEmpty(parentNumber)) {
			// First-level nodes use their own name as caption and cache it under navName_ plus the
			// number, so their child nodes can later build "child - parent" captions.
			if (WfUtils.isNotEmpty(name)) {
				params.put("navCaption", name);
				// 缓存名称
				getPageCache().put(NAV_NAME_CACHE_PREFIX + number, name);
			}
			// PARENTID is read without a null check; "message" opens the message list entity, any
			// other value opens the node's number as the list form.
			if (params.get(PARENTID).equals(MESSAGE)) {
				// 消息类型节点
				openRigthPage(ENTITY_MESSAGE, "", "", "", "", params);
			} else {
				openRigthPage(number, "", "", "", "", params);
			}
		} else {
			// Second-level nodes pass only a caption: the parent number becomes the list form and
			// the node's number its entity number.
			Map<String, Object> navParams = new HashMap<>();
			if (WfUtils.isNotEmpty(name)) {
				// 从缓存获取一级菜单名称
				String parentName = getPageCache().get(NAV_NAME_CACHE_PREFIX + parentNumber);

				// For a cached parent name the parent label is added; to-do and done parents use
				// fixed localized labels instead of the cached text, so "Expense" under wf_task
				// gets the to-do label after " - ".
				if (WfUtils.isNotEmpty(parentName)) {
					// 对于默认节点（待办、已办）需要特殊处理
					if (TASK.equals(parentNumber)) {
						// 如果是待办任务，使用名称"待办"
						parentName = ResManager.loadKDString("\u5f85\u529e", "MessageCenterPlugin_20",
								"bos-wf-formplugin", new Object[] {});
					} else if (HITASKINST.equals(parentNumber)) {
						// 如果是已办任务，使用名称"已办"
						parentName = ResManager.loadKDString("\u5df2\u529e", "MessageCenterPlugin_21",
								"bos-wf-formplugin", new Object[] {});
					}

					navParams.put("navCaption", name + " - " + parentName);
				} else {
					navParams.put("navCaption", name);
				}
			}

			// With no name, null is passed so openNewPage sets no caption from navigation.
			openRigthPage(parentNumber, number, "", "", "",
					navParams.containsKey("navCaption") ? navParams : null);
		}
	}

	/**
	 * 缓存一级节点名称（消息类型、待办、已办、自定义四大类型）
	 */
	private void cacheFirstLevelNavNames(IPageCache pageCache, List<NavigationTreeNode> nodes) {
		// Caches names only for the nodes in the list itself, not their children, and only when
		// both number and name are present.
		if (nodes == null) {
			return;
		}

		for (NavigationTreeNode node : nodes) {
			if (WfUtils.isNotEmpty(node.getNumber()) && WfUtils.isNotEmpty(node.getName())) {
				// Stored under the same wf_execution to wf_execution_tc mapping that
				// generalNavClick applies before its lookup.
				String nodeNumber = EXECUTION.equals(node.getNumber()) ? EXECUTIONTC : node.getNumber();
				pageCache.put(NAV_NAME_CACHE_PREFIX + nodeNumber, node.getName());
			}
		}
	}

	/**
	 * 导航页签点击动作
	 */
	public void tabClick(String itemKey) {
		// The item key JSON must hold "currentTab"; "message" opens the message list through
		// generalNavClick, any other value opens the to-do list.
		Map<String, Object> params = SerializationUtils.fromJsonString(itemKey, Map.class);
		// Marks this as a navigation click so the following tabSelected does not refresh the list
		// a second time.
		this.getPageCache().put(ISCLICKNAVGATION, "true");
		if (params.get("currentTab").equals(MESSAGE)){
			params.put(PARENTID, MESSAGE);
			generalNavClick(params);
		}else {
			openRigthPage(TASK, "", "", "", "", null);
		}
	}

	/**
	 * 设置自动设置规则页面showform
	 */
	private void setAutoRuler() {
		// The rule list opens as a modal whose close callback refreshes the current list through
		// closedCallBack.
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("wf_taskrulelist");
		parameter.setCloseCallBack(new CloseCallBack(this, SET_AUTO_RULER));
		this.getView().showForm(parameter);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		// Only known action ids trigger a refresh; blank or other ids are ignored.
		String actionId = evt.getActionId();
		// 如果返回标识，则刷新页面。
		if (kd.bos.dataentity.utils.StringUtils.isNotBlank(actionId)) {
			// Folder and rule dialogs change what the list shows, so the list and navigation are
			// refreshed after they close.
			if (ADD_CUSTOM_FOLDER.equals(actionId) || SET_AUTO_RULER.equals(actionId)) {
				refreshMainTabPage(true);
			} else if ("openToDoPage".equals(actionId) || "approvalpagelistcallback".equals(actionId)) {
				// 【移动端视图】 流程跳转界面关闭的时候回调， 且是OA融合模式直接刷新，不需要删除缓存
				if(WfUtils.isTileMenuModel()){
					// In tile menu mode the flag makes the next tabSelected return early, so
					// switching back to the list after handling a task does not refresh it a
					// second time.
					logger.debug("closedCallBack_isTileMenuModel[true]_putCache");
					IPageCache  pageCache = this.getPageCache();
					pageCache.put(ISTILEMENUMODEL, "true");
				}
				this.refreshMainTabPage(true);
			}
		}
	}

	/**
	 * Runs on every tab switch: the tile-mode flag is checked first and consumed, then only
	 * selecting the main tab refreshes the list, and only when the switch was not caused by a
	 * navigation click.
	 */
	@Override
	public void tabSelected(TabSelectEvent evt) {
		// OA融合模式下回调后切换tab时不刷新页面
		IPageCache pageCache = this.getPageCache();
		String isTitleMenuModel = pageCache.get(ISTILEMENUMODEL);

		// An early return here leaves ISCLICKNAVGATION in the cache, because the removal at the
		// end is skipped.
		if(WfUtils.isNotEmpty(isTitleMenuModel)&& Boolean.parseBoolean(isTitleMenuModel)){
			pageCache.remove(ISTILEMENUMODEL);
			logger.debug("closedCallBack_isTileMenuModel[true]_removeCache");
			return;
		}

		String naviTabKey = evt.getTabKey();
		StringBuilder log = new StringBuilder();
		if (APPMIANTAB.equals(naviTabKey)) {
			log.append(String.format("tabSelected[%s]_appMainTab", RequestContext.get().getTraceId()));
			// 判断是否是点击导航栏，如果是，则不刷新中间列表
			Object isClickNavgation = pageCache.get(ISCLICKNAVGATION);
			// A missing or non-true flag means the user switched tabs directly, so the list is
			// refreshed.
			if (isClickNavgation == null || !Boolean.parseBoolean((String) isClickNavgation)) {
				refreshMainTabPage(false);
			} else {
				log.append(", ").append(String.format("mcTabSelect[%s]_appMainTab_isClickNavgation",
						RequestContext.get().getTraceId()));
			}
		} else {
			log.append(String.format("mcTabSelect[%s]_appMainTab_[%s]", RequestContext.get().getTraceId(), naviTabKey));
		}
		logger.debug(log.toString());
		// Removed after every handled switch so the navigation-click marker affects only one tab
		// selection.
		pageCache.remove(ISCLICKNAVGATION);
	}

	/**
	 * 刷新当前页签的页面
	 */
	private void refreshMainTabPage(boolean isCallBack) {
		// isCallBack is only written to the log; both callers get the same refresh.
		String traceId = RequestContext.get().getTraceId();
		String pageId = this.getPageCache().get(MENUPAGEID);
		IFormView view = this.getView().getView(pageId);
		String log = "";
		// When the cached menu page is a list, the navigation bar is refreshed and the list's
		// selection cleared; otherwise the to-do list is opened in its place.
		if (view instanceof IListView) {
			WFNavigationBar bar = this.getControl(WFNAVIGATIONBARAP);
			bar.refreshData(this.getView());
			IListView childrenView = (IListView) view;
			String billFormId = childrenView.getBillFormId();
			childrenView.clearSelection();
			// 消息列表不在此处刷新
			if (WfUtils.isNotEmpty(billFormId) && !ENTITY_MESSAGE.equalsIgnoreCase(billFormId)) {
				// Message lists are skipped here, as is a list with a blank bill form id.
				childrenView.refresh();
			}
			// Sends the child list's pending actions with this page's response, so the client
			// receives the refresh.
			this.getView().sendFormAction(childrenView);
			log = String.format("mcTabSelect[%s]_childrenViewRefreshOver_%s_isCallBack:%s", traceId, billFormId,
					isCallBack);
		} else {
			log = String.format("mcTabSelect[%s]_view is not list", traceId);
			// 子页面不是列表时，打开待办列表
			openRigthPage(TASK, "", "", "", "", null);
		}
		logger.debug(log);
	}

	/**
	 * Maps a list form id to the task type key used to open a bill view, for example wf_task to
	 * toHandle; other ids give null.
	 */
	private String getType(String openSource) {
		switch (openSource) {
		case TASK:
			return TOHANDLE;
		case HITASKINST:
			return HANDLED;
		case EXECUTIONTC:
			return TOAPPLY;
		case HIPROCINST:
			return APPLYED;
		default:
			return null;
		}
	}

	/**
	 * 打开右侧页面
	 * 
	 * @param tableType
	 * @param entityNumber
	 *            类型
	 * @param folderId
	 *            自定义文件夹ID
	 * @param transfer
	 *            转办/被转办
	 * @param delegate
	 *            委托
	 * @param msgParams
	 *            消息参数
	 */
	public void openRigthPage(String tableType, String entityNumber, String folderId, String transfer, String delegate,
			Map<String, Object> msgParams) {
		// Without a list form id there is nothing to open.
		if (kd.bos.dataentity.utils.StringUtils.isEmpty(tableType)) {
			return;
		}
		// The message type id is read from the parameter "id"; blank values or the literal text
		// "null" in any case become "", so they compare equal to no type.
		String msgType = msgParams == null ? "" : (String) msgParams.get("id");
		msgType = kd.bos.dataentity.utils.StringUtils.isBlank(msgType) || msgType.equalsIgnoreCase("null") ? "" : msgType;
		// openpage is "" rather than null when the parameter is absent.
		String openpage = msgParams == null ? ""
				: (msgParams.get(OPENPAGE) != null ? (String) msgParams.get(OPENPAGE) : "");
		// Because openpage is never null here, this branch is taken for any table type except the
		// message entity whenever a message id is present; that id is then treated as a task id.
		if (msgParams != null && (TASK.equals(tableType)
				|| (openpage != null && !ENTITY_MESSAGE.equals(tableType))) && msgParams.get(MESSAGEID) != null) {
			// 1.查询任务是否还存在
			// 2.打开审批或提交界面
			Long taskId = Long.valueOf(String.valueOf(msgParams.get(MESSAGEID)));
			// 添加映射判断
			if (WfUtils.isNotEmpty(openpage) && openpage.contains("viewBill")) {
				// viewBill requests show the bill itself instead of the handling page, using the
				// task type getType derives from the list form id.
				String type = getType(tableType);
				if (WfUtils.isNotEmpty(tableType)) {
					WorkflowTCDataPluginUtil.openBillViewParameter(type, taskId, this.getView(), tableType);
				}
			} else {
				WorkflowService workflowService = ServiceFactory.getService(WorkflowService.class);
				// The task is looked up as a to-handle task; if it no longer exists a message is
				// shown and nothing opens.
				TaskInfo taskInfo = workflowService.getTaskService().findTaskByIdAndType(taskId, TOHANDLE);
				if (taskInfo == null) {
					this.getView().showMessage(ResManager.loadKDString("\u4efb\u52a1\u4e0d\u5b58\u5728\u3002", "MessageCenterPlugin_15",
							"bos-wf-formplugin", new Object[] {}));
					return;
				}
				// Business tasks flagged by TaskModelUtils open in a new browser tab, together
				// with the list, but only while INITOPENURL is present, so a later call on this
				// page does nothing for them.
				if (TaskModelUtils.isBizTaskOpenByBrowserTab(taskInfo)) {
					// 判断是否首次加载，如果已加载页面，则不再tab方式打开
					if (this.getPageCache().get(INITOPENURL) != null) {
						// 业务任务需要新开浏览器页签打开处理界面
						WorkflowTCDataPluginUtil.showTaskHandlePageByOpenUrl(taskInfo, this.getView());
						openNewPage(tableType, entityNumber, folderId, transfer, delegate, msgType, msgParams);
					}
				} else {
					// 查询当前任务的打开界面，若查询单据动态对象存在，则定位到对应的审批与提交单据界面
					IFormView tabView = WorkflowTCDataPluginUtil.getCurrentPageTab(taskId, TOHANDLE, this.getView());
					// If a tab for this task is already open it is activated instead of opening a
					// second handling page.
					if (tabView == null) {
						// The "openToDoPage" callback makes closedCallBack refresh the list when
						// the handling page closes.
						CloseCallBack callback = new CloseCallBack(this, "openToDoPage");
						FormShowParameter param = WorkflowTCDataPluginUtil.getApprovalParameter(taskId, taskInfo,
								callback, this.getView(), TOHANDLE);
						// The helper reports problems through the ERRORINFO custom parameter
						// instead of throwing, so it is checked before showing the form.
						if (WfUtils.isNotEmptyString(param.getCustomParam(ERRORINFO))) {
							// 展示错误信息
							this.getView().showMessage((String) param.getCustomParam(ERRORINFO));
						} else {
							// The list page is opened before the handling form when it does not
							// exist or in tile menu mode, so closing or going back from the
							// handling form lands on a list.
							String existingMenuPageId = this.getPageCache().get(MENUPAGEID);
							boolean menuPageViewExists = kd.bos.dataentity.utils.StringUtils.isNotBlank(existingMenuPageId)
									&& this.getView().getView(existingMenuPageId) != null;

							// 【移动端视图】首次点击任务是 缓存没数据用于OA融合回退；其他需要点击回退后，能跳转到任务列表的情况，都执行标准的回退时，都要新开一个列表页面容器；
							boolean isTileMenuModel = WfUtils.isTileMenuModel();
							if (!menuPageViewExists || isTileMenuModel) {
								// 如果主菜单页面未打开或已被销毁，则创建新的主菜单页面。
								openNewPage(tableType, entityNumber, folderId, transfer, delegate, msgType, msgParams);
							}
							// 打开提交审批界面
							this.getView().showForm(param);
						}
					} else {
						// 切换到待办界面
						tabView.activate();
						// Activation is sent as the tab view's form action so the client switches
						// to it.
						this.getView().sendFormAction(tabView);
					}
				}
			}
		} else {
			// List requests first bring the main tab to the front, then refresh the navigation bar
			// through setNavigationData().
			Tab tab = this.getControl(SUBMAINTAB);
			if (!APPMIANTAB.equalsIgnoreCase(tab.getCurrentTab())) {
				tab.activeTab(APPMIANTAB);
			}
			// Skips the reload once if updateNavAndList already loaded navigation, and clears that
			// marker either way.
			this.setNavigationData();
			// 增加一个判断，判断是否是全部消息，如果是全部消息则默认关闭之前的页面，重新打开如果需要打开新的页面，则关闭原来的页面，打开新的页面。
			// 如果没有打开新的页面，则仍然走刷新逻辑。
			boolean isPsMore = msgParams != null && msgParams.get(EVENTSOURCE) != null
					&& PSMORE.equals((String) msgParams.get(EVENTSOURCE));
			// psMore entries and changed list states close and reopen the list; isNeedOpenNewPage
			// holds the state comparison.
			if (openpage != null || isPsMore
					|| isNeedOpenNewPage(tableType, entityNumber, folderId, transfer, delegate, msgType, msgParams)) {
				String pageId = this.getPageCache().get(MENUPAGEID);
				IFormView formView = this.getView().getView(pageId);
				// closePage is called only when the old list view still exists, because it reads
				// that view without a null check.
				if (formView != null) {
					// 关闭之前的页面
					closePage();
				}
				openNewPage(tableType, entityNumber, folderId, transfer, delegate, msgType, msgParams);
			} else {
				IListView childView = (IListView) this.getView().getView(this.getPageCache().get(MENUPAGEID));
				childView.refresh();
				this.getView().sendFormAction(childView);
			}
		}
	}

	/**
	 * 保存当前列表页面的分页行数
	 */
	private void closePage() {
		// Does not close the view itself; it stores the old list's rows-per-page in the user's
		// list configuration for its bill form before a new list replaces the cached page id.
		String currentPageId = this.getPageCache().get(MENUPAGEID);
		if (kd.bos.dataentity.utils.StringUtils.isBlank(currentPageId)) {
			return;
		}
		IFormView formView = this.getView().getView(currentPageId);
		// Precondition: the view for the cached id must exist; only standard bos_list pages are
		// handled, and others return without saving.
		if (!"bos_list".equals(formView.getFormShowParameter().getFormId())) {
			return;
		}

		ListShowParameter listShowParameter = (ListShowParameter) formView.getFormShowParameter();
		BillList billList = (BillList) formView.getControl("billlistap");
		// Page rows come from the "billlistap" control's entry state and are stored under the
		// list's bill form id.
		Integer pageRows = billList.getEntryState().getPageRows();
		String billFormId = listShowParameter.getBillFormId();
		ListUserConfig listUserConfig = new ListUserConfig();
		listUserConfig.setPageRows(pageRows);
		listUserConfig.store(billFormId);
	}

	/**
	 * 打开新的页面
	 * 
	 * @param tableType
	 * @param entityNumber
	 * @param folderId
	 * @param transfer
	 * @param delegate
	 * @param msgType
	 * @param msgParams
	 */
	private void openNewPage(String tableType, String entityNumber, String folderId, String transfer, String delegate,
			String msgType, Map<String, Object> msgParams) {
		// The state stored below is what isNeedOpenNewPage compares against on the next request.
		logger.debug(String.format(
				"openNewPage-tableType[%s]-entityNumber[%s]-folderId[%s]-transfer[%s]-msgType[%s]-msgParams[%s]",
				tableType, entityNumber, folderId, transfer, msgType, msgParams == null ? "" : msgParams.toString()));
		IPageCache pageCache = this.getPageCache();
		pageCache.put("tableType", tableType);
		pageCache.put(ENTITY_NUMBER, entityNumber);
		pageCache.put(FOLDER_ID, folderId);
		pageCache.put(TRANSFER, transfer);
		pageCache.put(DELEGATE, delegate);
		pageCache.put(MSG_TYPE, msgType);
		// 只记录list列表页面
		String menuPageid = UUID.randomUUID().toString();
		// A fresh random page id for every list, so the old and new list never share a view;
		// refreshes and closes later find the list by this id.
		pageCache.put(MENUPAGEID, menuPageid);
		ListShowParameter parameter = new ListShowParameter();
		StyleCss sc = new StyleCss();
		parameter.getOpenStyle().setInlineStyleCss(sc);
		parameter.setBillFormId(tableType);
		// The list is embedded inside the "flexpanelright" panel of this page rather than in a new
		// tab.
		parameter.getOpenStyle().setShowType(ShowType.InContainer);
		parameter.getOpenStyle().setTargetKey("flexpanelright");
		// Multi-select is on for the standard task and application lists, for any entry with a
		// message id or a message parent, for delegate settings and for the two process lists;
		// transfer or delegate lists on wf_task are single-select unless one of the other
		// conditions holds.
		if ((TASK.equals(tableType) && !TRANSFER.equals(transfer) && !DELEGATE.equals(delegate)) || HITASKINST.equals(tableType)
				|| EXECUTIONTC.equals(tableType) || HIPROCINST.equals(tableType)
				|| msgParams != null && msgParams.get(MESSAGEID) != null
				|| msgParams != null && MESSAGE.equals(msgParams.get(PARENTID))
				|| DELEGATESETTING.equals(tableType) && DELEGATE.equals(delegate)
				|| "wf_toapplyprocess".equals(tableType) || "wf_applyedprocess".equals(tableType)) {
			// 多选
			parameter.setMultiSelect(true);
		} else {// 单选
			parameter.setMultiSelect(false);
		}
		// "tabletype" lets the list's own plugins tell which navigation list they serve, because
		// several nodes share one list form.
		HashMap<String, Object> customParams = new HashMap<>();
		customParams.put(ENTITY_NUMBER, entityNumber);
		customParams.put(FOLDER_ID, folderId);
		customParams.put("scenes", "taskcenter");
		// 添加参数，区分是哪一个列表
		customParams.put("tabletype", tableType);
		// A filter scheme id comes only from the third part of an API openPage.
		if (msgParams != null && msgParams.get("schemeId") != null) {
			// 设置筛选方案ID
			parameter.setFilterSchemeId((String) msgParams.get("schemeId"));
		}

		// Transfer lists get the transfer flag, delegate lists the delegate flag; transfer wins
		// when both are set.
		if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(transfer)
				|| kd.bos.dataentity.utils.StringUtils.isNotEmpty(delegate)) {
			// 标记转办
			if (!WfUtils.isEmpty(transfer)) {
				customParams.put(TRANSFER, TRANSFER);
			} else if (!WfUtils.isEmpty(delegate)) {
				customParams.put(DELEGATE, DELEGATE);
			}
			// 设置列表标题
			if (HITASKINST.equals(tableType)) {
				parameter.setCaption(ResManager.loadKDString("\u5df2\u5904\u7406\u5217\u8868", "MessageCenterPlugin_3",
					"bos-wf-formplugin", new Object[] {}));
			} else if (TASK.equals(tableType)) {
				parameter.setCaption(ResManager.loadKDString("\u5f85\u5904\u7406\u5217\u8868", "MessageCenterPlugin_4",
					"bos-wf-formplugin", new Object[] {}));
			} else if (DELEGATESETTING.equals(tableType)) {
				parameter.setHasRight(true);
				// 标题改为委托设置列表
				parameter.setCaption(ResManager.loadKDString("\u59d4\u6258\u8bbe\u7f6e\u5217\u8868", "MessageCenterPlugin_6",
					"bos-wf-formplugin", new Object[] {}));
				// 委托设置页，仅显示当前登录用户作为委托人的设置
				ListFilterParameter listFilterParameter = new ListFilterParameter();
				// Delegate settings are limited to records where the current user is the assignor.
				listFilterParameter.setFilter(new QFilter("assignorid", "=", WfUtils.getCurrentUser()));
				parameter.setListFilterParameter(listFilterParameter);
			}
		}

		if (msgParams != null) {
			// 增加消息类型打开标记
			if (WfUtils.isNotEmpty(msgType) && !"read".equalsIgnoreCase(msgType)
					&& !"unread".equalsIgnoreCase(msgType)) {
				// msgType must be a numeric id here unless it is "read" or "unread"; other text
				// throws NumberFormatException.
				customParams.put(MSG_TYPE, Long.parseLong(msgType));
			}

			// Copied under the lowercase "readstate" key the list expects.
			if (msgParams.get(READSTATE) != null) {
				customParams.put("readstate", (String) msgParams.get(READSTATE));
			}

			// The navigation caption wins over the node name; either is inserted into a localized
			// "%s" list-caption pattern.
			if (msgParams.get("navCaption") != null) {
				String name = String.format(ResManager.loadKDString("%s\u5217\u8868",
						"MessageCenterPlugin_5", "bos-wf-formplugin", new Object[0]), (String) msgParams.get("navCaption"));
				parameter.setCaption(name);
			} else if (msgParams.get("name") != null) {
				String name = String.format(ResManager.loadKDString("%s\u5217\u8868",
						"MessageCenterPlugin_5", "bos-wf-formplugin", new Object[0]), (String) msgParams.get("name"));
				parameter.setCaption(name);
			}

			if (msgParams.get(EVENTSOURCE) != null) {
				customParams.put(EVENTSOURCE, msgParams.get(EVENTSOURCE));
			}
		}
		// 判断入参是我的已办或者我的申请则设置表单标题
		if (WfUtils.isEmpty(parameter.getCaption()) && (MessageMenuConfigEnum.APPLYEDNEW.getBillId().equalsIgnoreCase(
			tableType) || MessageMenuConfigEnum.TOAPPLYNEW.getBillId().equalsIgnoreCase(tableType))) {
			// For the two new application lists with no caption yet, the caption comes from the
			// task menu configuration entry whose number matches the enum; with no match the list
			// keeps no caption.
			MessageMenuConfigEnum enumByBill = MessageMenuConfigEnum.findEnumByBill(tableType);
			if (enumByBill != null) {
				List<MessageMenuConfigObject> taskMenuConfig = MenuConfigUtil.getTaskMenuConfig();
				MessageMenuConfigObject messageMenuConfigObject = taskMenuConfig.stream()
						.filter(item -> item.getNumber().equalsIgnoreCase(enumByBill.getNumber())).findFirst()
						.orElse(null);
				if (messageMenuConfigObject != null) {
					String menuName = messageMenuConfigObject.getName().toString();
					String name = String.format(ResManager.loadKDString("%s\u5217\u8868", "MessageCenterPlugin_5",
							"bos-wf-formplugin", new Object[0]), menuName);
					parameter.setCaption(name);
				}
			}
		}

		// The message id is passed on, preselected as a row and added as a link query key, so the
		// list opens on that record.
		if (msgParams != null && msgParams.get(MESSAGEID) != null) {
			customParams.put(MESSAGEID, msgParams.get(MESSAGEID));
			// 设置预选中的行
			parameter.setSelectedRow(msgParams.get(MESSAGEID));
			parameter.addLinkQueryPkId(msgParams.get(MESSAGEID));
		}
		parameter.setCustomParams(customParams);
		// The list opens under the cached id so later refreshes and closePage find it.
		parameter.setPageId(menuPageid);
		this.getView().showForm(parameter);
	}

	/**
	 * 判断是否需要打开新的页面
	 * 
	 * @param tableType
	 * @param entityNumber
	 * @param folderId
	 * @param transfer
	 * @param delegate
	 * @param msgType
	 * @param msgParams
	 * @return
	 */
	public boolean isNeedOpenNewPage(String tableType, String entityNumber, String folderId, String transfer,
			String delegate, String msgType, Map<String, Object> msgParams) {
		// Missing cached values become "" so a first call compares against an empty state.
		IPageCache pageCache = this.getPageCache();
		// 对比当前打开的页面和缓存页面是否相同（主要判断的字段有{tableType,entityNumber,folderId,transfer,delegate,msgType}）
		// tableType 列表定位
		String cacheTableType = pageCache.get("tableType");
		cacheTableType = kd.bos.dataentity.utils.StringUtils.isEmpty(cacheTableType) ? "" : cacheTableType;
		// entityNumber 实体编号
		String cacheEntityNumber = pageCache.get(ENTITY_NUMBER);
		cacheEntityNumber = kd.bos.dataentity.utils.StringUtils.isEmpty(cacheEntityNumber) ? "" : cacheEntityNumber;
		// folderId 文件ID
		String cacheFolderId = pageCache.get(FOLDER_ID);
		cacheFolderId = kd.bos.dataentity.utils.StringUtils.isEmpty(cacheFolderId) ? "" : cacheFolderId;
		// transfer 转办
		String cacheTransfer = pageCache.get(TRANSFER);
		cacheTransfer = kd.bos.dataentity.utils.StringUtils.isEmpty(cacheTransfer) ? "" : cacheTransfer;
		// delegate 委托
		String cacheDelegate = pageCache.get(DELEGATE);
		cacheDelegate = kd.bos.dataentity.utils.StringUtils.isEmpty(cacheDelegate) ? "" : cacheDelegate;
		// msgType msgTypeId
		String cacheMsgType = pageCache.get(MSG_TYPE);
		cacheMsgType = kd.bos.dataentity.utils.StringUtils.isEmpty(cacheMsgType) ? "" : cacheMsgType;

		// The six values are concatenated and compared ignoring case; for example a cached
		// "wf_task" against a request for "wf_hitaskinst" differs and returns true.
		String state = tableType + entityNumber + folderId + transfer + delegate + msgType;
		String preState = cacheTableType + cacheEntityNumber + cacheFolderId + cacheTransfer + cacheDelegate
				+ cacheMsgType;

		// 是否携带了消息id参数
		boolean hasMessageId = false;
		// A message id always forces a new list, so the preselected row is applied even when the
		// state matches.
		if (msgParams != null && kd.bos.dataentity.utils.StringUtils.isNotBlank(msgParams.get(MESSAGEID))) {
			hasMessageId = true;
		}

		// 缓存的页面是否存在,在页签关闭菜单页面的情况下,缓存字段还在,但是子页面被销毁了
		boolean hasChildViewExist = false;
		String menuPageid = pageCache.get(MENUPAGEID);
		// The cache can keep an id after the list tab was closed, so the view itself is checked.
		if (kd.bos.dataentity.utils.StringUtils.isNotBlank(menuPageid) && this.getView().getView(menuPageid) != null) {
			hasChildViewExist = true;
		}

		// Opens a new page when the state changed, the cached list no longer exists, or a message
		// id was given.
		return !state.equalsIgnoreCase(preState) || !hasChildViewExist || hasMessageId;
	}

	/**
	 * 是否需要重设导航条的数据状态 设置数据
	 */
	private void setNavigationData() {
		// Reloads navigation unless the flag is "1", then removes the flag so only one call is
		// skipped.
		String hasFlushNavigationData = this.getPageCache().get(HASFLUSHNAVIGATIONDATA);
		if (hasFlushNavigationData == null || !"1".equals(hasFlushNavigationData)) {
			this.setNavigationData("", "");
		}
		this.getPageCache().remove(HASFLUSHNAVIGATIONDATA);
	}

	/**
	 * 设置数据,设置导航数据
	 *
	 * @param selectedTab
	 * @param expandItem
	 */
	private void setNavigationData(String selectedTab, String expandItem) {
		// Two modes: after the first full load only a refresh request is written for the bar; on
		// the first call the whole tree is loaded for the current user.
		WFNavigationBar bar = this.getControl(WFNAVIGATIONBARAP);
		String initMCenter = getPageCache().get(INITMCENTER);
		if (WfUtils.isEmpty(initMCenter)) {
			// The bar reads "refreshData" from the page cache during refreshData; updateNavAndList
			// may add an expandItem to it.
			Map<String, String> refreshNavigationData = new HashMap<>();
			refreshNavigationData.put("selectedTab", selectedTab);
			refreshNavigationData.put("expandItem", expandItem);
			this.getView().getPageCache().put("refreshData", SerializationUtils.toJsonString(refreshNavigationData));
			bar.refreshData(this.getView());
		} else {
			// The user id comes from the request context and must be numeric.
			long userId = Long.parseLong(RequestContext.get().getUserId());
			HashMap<String, List> map = new HashMap<>();
			WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
			HashMap<String, List<TaskCenterNavigationEntity>> taskData = wfService.getTaskService()
					.getMCNavigationData(userId);
			List<NavigationTreeNode> taskNodes = Navigationutils.getNavigationNodes(taskData.get("task"));
			List<NavigationTreeNode> transfer = Navigationutils.getNavigationNodes(taskData.get(TRANSFER));
			// The task group shown in the bar combines the task, transfer, delegate and custom
			// nodes in that order.
			taskNodes.addAll(transfer);
			List<NavigationTreeNode> delegateNode = Navigationutils.getNavigationNodes(taskData.get(DELEGATE));
			taskNodes.addAll(delegateNode);
			List<NavigationTreeNode> customs = Navigationutils.getNavigationNodes(taskData.get("custom"));
			taskNodes.addAll(customs);
			map.put("task", taskNodes);
			List<NavigationTreeNode> msgNodes = Navigationutils.getNavigationNodes(taskData.get(MESSAGE));
			map.put(MESSAGE, msgNodes);
			List<NavigationTreeNode> autoSettingNodes = Navigationutils.getNavigationNodes(taskData.get(AUTOSETTING));
			map.put(AUTOSETTING, autoSettingNodes);

			IPageCache pageCache = getPageCache();
			// 缓存所有一级节点名称（消息、待办、已办、自定义四大类型）
			cacheFirstLevelNavNames(pageCache, taskNodes);
			cacheFirstLevelNavNames(pageCache, msgNodes);

			// Defaults come from the first node of the selected tab's list: the message branch
			// falls back to null for an empty list, while the task branch reads the first node
			// directly.
			if (TabTypeEnum.TASKTYPEENUM.value.equals(selectedTab)) {
				pageCache.put(DEFAULT_MSG_TYPE_ID, taskNodes.get(0).getId());
				pageCache.put(DEFAULT_MSG_TYPE_NAME, taskNodes.get(0).getName());
			} else if (TabTypeEnum.MSG.value.equals(selectedTab)) {
				pageCache.put(DEFAULT_MSG_TYPE_ID, msgNodes.size() > 0 ? msgNodes.get(0).getId() : null);
				pageCache.put(DEFAULT_MSG_TYPE_NAME, msgNodes.size() > 0 ? msgNodes.get(0).getName() : null);
			}

			// Other plugins of this view receive the user id and the node lists through the
			// "MCNavigationItemInit" custom event before the bar gets its data.
			MCNavigationItemCustomEvent args = new MCNavigationItemCustomEvent(this.getView(), "MCNavigationItemInit",
					"MCNavigationItemInitEvent", null, userId, taskNodes, msgNodes);
			FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
			proxy.fireCustomEvent(args);
			// 封装数据
			bar.setData(map, selectedTab, expandItem);
			// Clearing INITMCENTER switches later calls to the lighter refresh mode.
			this.getPageCache().remove(INITMCENTER);
		}

	}

	/*
	 * 协同空间交互逻辑
	 */
	private void showTeamWork() {
		// Collects data about the current tab's record and sends it to the client "showTeamWork"
		// action; when the tab container is missing an empty data map is still sent.
		Tab apptabs = this.getView().getControl(SUBMAINTAB);
		Map<String, Object> parseResult = new HashMap<>(8);
		if (apptabs != null) {
			String billFormId = null;
			String currentTab = apptabs.getCurrentTab();
			String bizDataId = null;

			// The app id is read from the JVM system property YZJAppID and can be null.
			String appId = System.getProperty("YZJAppID");
			String domainUrl = UrlService.getDomainContextUrl();
			// A trailing "/" is dropped so the bill link below contains a single slash before
			// "index.html".
			if (kd.bos.util.StringUtils.isNotEmpty(domainUrl) && domainUrl.endsWith("/")) {
				domainUrl = domainUrl.substring(0, domainUrl.length() - 1);
			}
			StringBuilder authCode = new StringBuilder();
			// The main tab has no record, so its key stands in as the form id.
			if (APPMIANTAB.equals(currentTab)) {
				billFormId = APPMIANTAB;
			} else {
				IFormView view = this.getView().getViewNoPlugin(currentTab);
				if (view == null) {
					return;
				}
				// List tabs give only a bill form id; other views are inspected for a record key
				// and details.
				if (view instanceof ListView) {
					billFormId = ((ListView) view).getBillFormId();
				} else {
					billFormId = this.getBillFormIdFromView(view);
					// The record key is taken from the view's "businesskey" cache entry, or from
					// its "pkId" custom parameter when that is blank.
					Object pkId = view.getPageCache().get("businesskey");
					if (kd.bos.dataentity.utils.StringUtils.isBlank(pkId)) {
						pkId = view.getFormShowParameter().getCustomParam("pkId");
					}
					MainEntityType mainEntityType=null;
					try{
						// Metadata lookup failures are only logged, so the bill name may simply
						// stay unset.
						mainEntityType = MetadataServiceHelper.getDataEntityType(billFormId);
						if(mainEntityType!=null && mainEntityType.getDisplayName()!=null && kd.bos.dataentity.utils.StringUtils.isNotEmpty(mainEntityType.getDisplayName().getLocaleValue())){
							parseResult.put(BILL_NAME, mainEntityType.getDisplayName().getLocaleValue());
						}
					}catch (Exception e){
						logger.info("MessageCenterPlugin_showTeamWork : mainEntityType is null");
					}

					// A record is loaded only for a non-null key other than "0" and a non-blank
					// form id; only then is the bill link built.
					if (null != pkId && !"0".equals(pkId) && kd.bos.dataentity.utils.StringUtils.isNotBlank(billFormId)) {
						bizDataId = String.valueOf(pkId);
						authCode.append(bizDataId);
						DynamicObject obj = null;
						// Each field read below is wrapped separately, so a form lacking
						// createtime or creator still gives the other values.
						try{
							obj = BusinessDataServiceHelper.loadSingle(bizDataId,
									billFormId);
						}catch (Exception e){
							logger.info("MessageCenterPlugin_showTeamWork : DynamicObject is null");
						}

						if (obj != null) {
							String billno = null;
							DynamicPropertyCollection property = obj.getDataEntityType().getProperties();

							Date createTime = null;
							try{
								createTime = obj.getDate("createtime");
							}catch (Exception e){
								logger.info("MessageCenterPlugin_showTeamWork : createtime is null");
							}

							DynamicObject creator = null;
							try{
								creator = obj.getDynamicObject("creator");
							}catch (Exception e){
								logger.info("MessageCenterPlugin_showTeamWork : creator is null");
							}

							// 增加billno的判断
							if (property.containsKey("billno")) {
								billno = obj.getString("billno");
							}

							// With a create time, the code appends its epoch milliseconds and adds
							// yyyyMMdd and HHmmss strings.
							if (createTime != null) {
								authCode.append(createTime.getTime());
								parseResult.put("createDate", DateFormatUtils.format(createTime, "yyyyMMdd"));
								parseResult.put("createTime", DateFormatUtils.format(createTime, "HHmmss"));
							}

							if (creator != null) {
								authCode.append(creator.get("id"));
								parseResult.put("creatorId", creator.get("id"));
								// The creator name is taken from its zh_CN value specifically, not
								// from the current locale.
								OrmLocaleValue nameLocalVal = (OrmLocaleValue) creator.get("name");
								String name = nameLocalVal.get("zh_CN");
								parseResult.put("username", name);
								parseResult.put("creatorName", name);
							}
							if (kd.bos.util.StringUtils.isNotEmpty(billno)) {
								// The bill number is appended to the display name, for example
								// "Expense-0012".
								parseResult.put(BILL_NAME, parseResult.get(BILL_NAME) + "-" + billno);
							}
							Map<String, Object> data = new HashMap<>(16);
							data.put(SHARE_PK_ID, bizDataId);
							data.put(SHARE_FORM_ID, billFormId);
							data.put(SHARE_BILL_NAME, parseResult.get(BILL_NAME));
							// Cached for showShareForm, which opens the share form with exactly
							// these three keys.
							this.getPageCache().put(TO_SHARE_FORM, SerializationUtils.toJsonString(data));
						}
						parseResult.put("billLink", domainUrl + "/index.html?pkId=" + bizDataId + "&formId="
								+ billFormId + "&appId=" + appId);
					}
				}
				// 如果获取到的业务id为空，则用当前视图的formid
				if (billFormId == null) {
					// When no form id could be found, the view's own form id is used.
					billFormId = view.getFormShowParameter().getFormId();
				}
			}

			String dataCenterId = RequestContext.get().getAccountId();

			List<Long> userIds = new ArrayList<>(1);
			userIds.add(Long.parseLong(RequestContext.get().getUserId()));
			List<Map<String, Object>> userInfoList = UserServiceHelper.get(userIds, new String[] { "id", "eid",
					"username", "picturefield", "name" }, null);

			// Without a record id the form id stands in and is appended with the account id, so
			// for the main tab the auth code reads "appmiantab" followed by the account id.
			if (kd.bos.dataentity.utils.StringUtils.isEmpty(bizDataId) || "0".equals(bizDataId)) {
				bizDataId = billFormId;
				StringBuilder temp = new StringBuilder(bizDataId).append(dataCenterId);
				authCode.append(temp);
			}
			// authCode 由 bizDataId、createTime、creatorId 或 dataCenterId 拼接而成
			parseResult.put("bizDataId", bizDataId);
			parseResult.put("dataCenterId", dataCenterId);
			parseResult.put("oid", RequestContext.get().getUserOpenId());
			parseResult.put("appId", appId);
			// 添加用户信息
			if (null != userInfoList && !userInfoList.isEmpty()) {
				parseResult.put("userId", userInfoList.get(0).get("id"));
				parseResult.put("eid", userInfoList.get(0).get("eid"));
				OrmLocaleValue nameLocalVal = (OrmLocaleValue) userInfoList.get(0).get("name");
				String name = nameLocalVal.get("zh_CN");
				parseResult.put(USERNAME, name);
				// Avatar paths are fetched for the same one-element id list; a null map sends an
				// empty picture value.
				Map<Long, String> photoUrlMap = UserServiceHelper.getUserAvatarPath(userIds, true);
				if (photoUrlMap != null) {
					parseResult.put("picturefield", photoUrlMap.get(userIds.get(0)));
				} else {
					parseResult.put("picturefield", "");
				}
			}
			// The auth code is record id + create time + creator id when a record loaded, for
			// example "1001", t and "55" give "1001" + t + "55"; otherwise it is form id + account
			// id.
			parseResult.put("authCode", authCode);
		}
		// The action is addressed to this page's id so the client shows the team-work panel here.
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		Map<String, Object> params = new HashMap<>();
		params.put(PAGE_ID, this.getView().getPageId());
		// 组装下必须的数据结构
		params.put("data", parseResult);
		proxy.addAction("showTeamWork", params);
	}

	private String getBillFormIdFromView(IFormView view) {
		// Tries, in order, the entityNumber custom parameter, the page-cache keys "entityNumber",
		// "entitynumber", "formkey" and "formKey", and finally the "formId" custom parameter,
		// which may be null.
		if (kd.bos.dataentity.utils.StringUtils.isNotBlank((CharSequence) view.getFormShowParameter().getCustomParam(ENTITY_NUMBER))) {
			return (String) view.getFormShowParameter().getCustomParam(ENTITY_NUMBER);
		} else if (kd.bos.dataentity.utils.StringUtils.isNotBlank(view.getPageCache().get(ENTITY_NUMBER))) {
			return view.getPageCache().get(ENTITY_NUMBER);
		} else if (kd.bos.dataentity.utils.StringUtils.isNotBlank(view.getPageCache().get("entitynumber"))) {
			return view.getPageCache().get("entitynumber");
		} else if (kd.bos.dataentity.utils.StringUtils.isNotBlank(view.getPageCache().get("formkey"))) {
			return view.getPageCache().get("formkey");
		} else if (kd.bos.dataentity.utils.StringUtils.isNotBlank(view.getPageCache().get("formKey"))) {
			return view.getPageCache().get("formKey");
		}

		return (String) view.getFormShowParameter().getCustomParams().get("formId");
	}

	private void showShareForm() {
		// Sharing needs the data cached by showTeamWork; without it only an invalid-bill tip is
		// shown.
		String shareFormStr = this.getPageCache().get(TO_SHARE_FORM);
		if (kd.bos.dataentity.utils.StringUtils.isBlank(shareFormStr)) {
			this.getView().showTipNotification(ResManager.loadKDString("\u65e0\u6548\u7684\u5355\u636e",
					"MessageCenterPlugin_14", "bos-wf-formplugin", new Object[] {}));
		} else {
			Map<String, Object> shareForm = SerializationUtils.fromJsonString(shareFormStr, Map.class);
			FormShowParameter fsp = new FormShowParameter();
			fsp.setFormId("bos_share_form");
			fsp.getOpenStyle().setShowType(ShowType.Modal);
			fsp.setCustomParams(shareForm);
			this.getView().showForm(fsp);
		}
	}

	private String getBillFormId() {
		// Returns "" for the main tab and null when there is no tab container or no view for the
		// current tab; knowledgeSearch turns null into "".
		String billFormId = null;
		Tab apptabs = this.getView().getControl(SUBMAINTAB);
		if (apptabs != null) {
			String currentTab = apptabs.getCurrentTab();
			logger.info("MessageCenterPlugin.getBillFormId currentTab : " + currentTab);
			if (APPMIANTAB.equals(currentTab)) {
				billFormId = "";
			} else {
				IFormView view = this.getView().getViewNoPlugin(currentTab);
				if (view == null) {
					return billFormId;
				}
				logger.debug("MessageCenterPlugin.getBillFormId view is not null");
				if (view instanceof ListView) {
					billFormId = ((ListView) view).getBillFormId();
				} else {
					billFormId = (String) view.getFormShowParameter().getCustomParams().get(BILL_FORM_ID);
				}

				// Falls back to the view's own form id when neither the list nor the custom
				// parameter gives one.
				if (billFormId == null) {
					billFormId = view.getFormShowParameter().getFormId();
				}
			}
		}
		logger.info("MessageCenterPlugin.getBillFormId billFormId : " + billFormId);
		return billFormId;
	}

	private IFormView getCurrentView() {
		return this.getView();
	}

	/**
	 * 前端展示效果返回
	 *
	 * @param result
	 */
	private void showHotQuestion(Object result, String entityUrl) {
		// Sends the parsed help results and the special-entry URL to the client, addressed to this
		// page and the tab container.
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		Map<String, Object> o = new HashMap<>();
		o.put(PAGE_ID, this.getView().getPageId());
		o.put("data", result);
		o.put("entityUrl", entityUrl);
		o.put("key", SUBMAINTAB);
		proxy.addAction("showHotQuestion", o);
	}

	/*
	 * 解析
	 */
	@SuppressWarnings("all")
	private Map<String, Object> parse(List<String> sources) {
		// 最终响应的数据
		Map<String, Object> response = new HashMap<>();
		// 内容列表
		List<Map<String, Object>> contentList = new ArrayList<>();
		// 解析JSON
		for (String source : sources) {
			// Each source is parsed on its own; a failure logs and moves to the next source,
			// keeping items already added from the failing one.
			try {
				JSONObject jason = (JSONObject) JSON.parse(source);
				JSONArray contentJason = (JSONArray) jason.get("content");
				for (Object eachContent : contentJason.toArray()) {
					JSONObject eachContentJason = (JSONObject) eachContent;
					String title = (String) eachContentJason.get(TITLE);
					String url = (String) eachContentJason.get("entityUrl");
					// Known entity types get a localized type name; Course and LearningCourse are
					// both reported as "Course"; other types keep their type and get no type name.
					String entityType = eachContentJason.get("entity-type").toString();
					Map<String, Object> content = new HashMap<>();
					content.put("type", entityType);
					// 解析type
					switch (entityType) {
						case "Article":
							content.put(TYPE_NAME, ResManager.loadKDString(
									"\u77e5\u8bc6", "MessageCenterPlugin_17", "bos-wf-formplugin", new Object[0]));
							break;
						case "Question":
							content.put(TYPE_NAME, ResManager.loadKDString(
									"\u95ee\u7b54", "MessageCenterPlugin_16", "bos-wf-formplugin", new Object[0]));
							break;
						case "Course":
						case "LearningCourse":
							content.put("type", "Course");
							content.put(TYPE_NAME, ResManager.loadKDString(
									"\u8bfe\u7a0b", "MessageCenterPlugin_18", "bos-wf-formplugin", new Object[0]));
							break;
					}
					content.put(TITLE, title);
					content.put("url", url);
					contentList.add(content);
				}
			} catch (Exception e) {
				logger.error(e);
			}
		}
		response.put("list", contentList);
		// errcode
		if (contentList.size() > 0) {
			// errcode is "0" when at least one item was parsed and "1" otherwise; description is
			// always empty.
			response.put("errcode", "0");
		} else {
			response.put("errcode", "1");
		}
		response.put("description", "");
		return response;
	}

	/**
	 * 通过Map构建入参数据
	 */
	private String getUrlParamsByMap(Map<String, Object> map) {
		// Builds "key=value" pairs joined by "&" without URL-encoding; {a=1, b=2} gives "a=1&b=2"
		// in the map's iteration order, and null gives "".
		if (map == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Every pair is followed by "&", and the last one is cut off below.
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			sb.append(entry.getKey()).append("=").append(entry.getValue());
			sb.append("&");
		}
		String s = sb.toString();
		if (s.endsWith("&")) {
			s = kd.bos.dataentity.utils.StringUtils.substringBeforeLast(s, "&");
		}
		return s;
	}

	/**
	 * 获取帮助链接入口
	 * 
	 * @return
	 */
	private String getEntityUrl() {
		String entityUrl = null;
		ILicenseService licenseService = (ILicenseService) kd.bos.service.ServiceFactory.getService(ILicenseService.class);
		// Only license mode type 3 yields a help URL; every other mode returns null.
		int modelType = licenseService.getModeType();
		if (modelType == 3) {
			int count = VersionService.getVersionCount();
			// Fewer than two versions picks the cosmic URL, two or more the other one.
			if (count < 2) {
				entityUrl = COSMIC_ATLAS_URL;
			} else {
				entityUrl = CCS_ATLAS_URL;
			}
		}
		return entityUrl;
	}

	/**
	 *
	 * 判断是否是桌面
	 * 
	 * @return
	 */
	private boolean isHomepage() {
		// True only on the home page form while its "tabap" tab is on "tabpageap".
		String formId = this.getView().getFormShowParameter().getFormId();
		if (!WfUtils.getHomePage().equals(formId)) {
			return false;
		}
		Tab appTab = this.getView().getControl("tabap");
		if (appTab != null) {
			String currentTab = appTab.getCurrentTab();
			return "tabpageap".equals(currentTab);
		}
		return false;
	}

	private String getKnowledgeSpecial(KnowledgeSearchParams searchParams) {
		// Returns the "entityUrl" of the first item when errorCode is 0 and content is non-empty,
		// else null; parse or shape errors are logged and also give null.
		String response = KnowledgeServiceHelper.getKnowledgeSpecial(searchParams);
		String entityUrl = null;
		try {
			JSONObject jason = (JSONObject) JSON.parse(response);
			if (jason != null) {
				// 查询错误码
				int errorCode = Integer.parseInt(jason.get("errorCode").toString());
				if (errorCode == 0) {
					JSONObject data = (JSONObject) jason.get("data");
					JSONArray content = (JSONArray) data.get("content");
					if (content.size() > 0) {
						JSONObject result = (JSONObject) content.get(0);
						entityUrl = result.get("entityUrl").toString();
					}

				}

			}
		} catch (Exception e) {
			logger.error("MessageCenterPlugin.getKnowledgeSpecial error", e);
		}
		return entityUrl;
	}

	/**
	 * 获取页面帮助信息
	 */
	private void getHelpInfo(String title) {
		// The title argument is not used; help always comes from the knowledge search for the
		// current tab.
		knowledgeSearch();
	}

	/**
	 * 请求知识搜索数据文章列表
	 */
	private void knowledgeSearch() {

		// The current tab's bill form is used as the business entity of the search; module and
		// domain come from the app of this view.
		String billFormId = getBillFormId();
		String entityUrl = null;
		String module = "";
		String domain = "";

		String type = "";
		IFormView view = getCurrentView();
		if (view != null) {
			module = view.getFormShowParameter().getAppId();
			// The cloud number of the view's app serves as the search domain.
			domain = AppMetadataCache.getAppInfo(module).getCloudNum();
		}
		logger.debug("MessageCenterPlugin.knowledgeSearch module : " + module);
		logger.debug("MessageCenterPlugin.knowledgeSearch domain : " + domain);

		String bizentity = billFormId == null ? "" : billFormId;

		/** 关键字 */
		String label = "";

		/** 范围 */
		String restrictIn = "domain,module,bizentity";

		/** 二次认证权限码 */
		String authcode = "";

		/** 知识项的检索载体 */
		String searchScope = "knowledge";

		// Only the first page of up to 50 items is requested.
		int page = 1;
		int pageSize = 50;

		KnowledgeSearchParams searchParams = new KnowledgeSearchParams(type, domain, module, bizentity, label,
				restrictIn, "", authcode, page, pageSize, true, searchScope);

		searchParams.setLocation(LocationConst.PAGE_HELP.code());

		// The special-entry lookup runs on the shared pool while the main search runs on this
		// thread; its result is awaited only off the home page.
		Future<String> future = threadPool.submit(() -> {
			String response = getKnowledgeSpecial(searchParams);
			return response;
		});

		String knowledgeSource = KnowledgeServiceHelper.knowledgeSearch(searchParams);

		Object result = "";
		try {
			// The response must carry totalPages and moreUrl; a missing field throws and the
			// fallback below is used.
			JSONObject jason = (JSONObject) JSON.parse(knowledgeSource);
			int totalPages = Integer.parseInt(jason.get("totalPages").toString());
			String moreUrl = jason.get("moreUrl").toString();
			List<String> sources = new ArrayList<>(totalPages);
			sources.add(knowledgeSource);
			// 转换结果集，赋值链接
			Map<String, Object> parseResult = parse(sources);
			if (WfUtils.isNotEmpty(moreUrl)) {
				int produceId = KnowledgeServiceHelper.getProductId();
				Map<String, Object> params = new HashMap<>();
				params.put("productId", produceId);
				params.put("domain", searchParams.getDomain());
				params.put("module", searchParams.getModule());
				String destUrl = getUrlParamsByMap(params);
				// The "more" link gets productId, domain and module appended, joined with the
				// separator RevProxyUtil.getHttpParamCollectFlag returns for that URL.
				parseResult.put("moreUrl", moreUrl + RevProxyUtil.getHttpParamCollectFlag(moreUrl) + destUrl);
			}
			result = parseResult;
		} catch (Exception e) {
			logger.error("getHelpInfo error", e);
			// On failure the raw response is passed to the client as a map instead of the parsed
			// list.
			result = JSON.parseObject(knowledgeSource, Map.class);
		}
		String log = "";
		// On the home page the license-based URL is used; elsewhere the call waits for the
		// background lookup without a time limit, and a failure leaves entityUrl null.
		if (isHomepage()) {
			log = "MessageCenterPlugin.knowledgeSearch isHomepage";
			entityUrl = getEntityUrl();
		} else {
			try {
				log = "MessageCenterPlugin.knowledgeSearch is not Homepage";
				entityUrl = future.get();
			} catch (Exception e) {
				logger.error("MessageCenterPlugin.knowledgeSearch getKnowledgeSpecial error", e);
			}
		}
		logger.debug(log);

		showHotQuestion(result, entityUrl);
	}

	@Override
	public void pageRelease(EventObject e) {
		super.pageRelease(e);
		// Removing INITOPENURL ends browser-tab opening of business tasks for this page.
		getPageCache().remove(INITOPENURL);
	}

	private void ensureMenuPageIdInitialized() {
		// A fresh id is created only when none is cached; it is stored both in the page cache and
		// in this view's custom parameters.
		IPageCache pageCache = this.getView().getPageCache();
		if (WfUtils.isEmpty(pageCache.get(MENUPAGEID))) {
			String menuPageId = java.util.UUID.randomUUID().toString();
			pageCache.put(MENUPAGEID, menuPageId);
			this.getView().getFormShowParameter().getCustomParams().put(MENUPAGEID, menuPageId);
		}
	}

}
