/*
 * Attaches data-insight extension plugins to the approval view, then shows or hides their tabs and
 * controls once the current flow node's configuration is known. initialize adds the plugins before
 * any node is available and stores whether each add succeeded in the page cache. Each after-create
 * handler for approval, coordinate and handled tasks reads the node's config map and toggles the
 * app-scheme view and then the analysis view. When a view is shown, a usage scene is reported.
 * isPCShow returns true here, so the mobile branches run only in a subclass that returns false.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.management.plugin.ApprovalPageTpl;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForCoordinateCustomEvent;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForHandledCustomEvent;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.util.WfFeatureOpDataColEnum;
import kd.bos.workflow.util.WfFeatureOpDataColUtil;

/**
 * 【审批页面】业务数据洞察----基础信息界面
 */
public class ApprovalAdvAppSchemePlugin extends ApprovalPageTpl {

	// 审批界面>>
	// 基础信息Tab标签信息卡片
	private static final String DYNAMICPANEL = "dynamicpanel";

	// 业务应用方案页签
	private static final String TABAP_ADVAPPSCHEME = "tabpageap_advappscheme";
	// 业务应用方案扩展插件界面
	private static final String IDICUSTCONTROLAP = "customcontrolap";
	// 科创分析页签
	private static final String TABAP_ADVSCANALSCHEME = "tabpageap_advscanalscheme";
	// 科创分析插件界面
	private static final String IDICUSTCONTROLAP_SCE = "customcontrolap_sce";

	// 业务应用方案信息卡片加载扩展插件
	protected static final String SCHEMEPLUGINPC = "kd.bos.ext.data.idi.formplugin.SmartPanelPlugin";
	// 业务应用方案信息卡片加载扩展插件--移动端
	protected static final String SCHEMEPLUGINMOB = "kd.bos.ext.data.idi.formplugin.SmartMobilePanelPlugin";
	// 科创分析加载扩展插件
	protected static final String SCANALSCHEMEPLUGINPC = "kd.bos.ext.data.idi.formplugin.AnalysisAssistantFormPlugin";
	// 业务应用方案插件是否添加成功
	private static final String SUCCESSFORADDINGPLUGIN = "successForAddingPlugin";
	// 科创分析插件是否添加成功
	private static final String SUCCESSFORADDINGPLUGIN_SC = "successForAddingPlugin_sc";
	// 业务应用方案编码字段
	protected static final String SCHEMENUMBER = "schemeNumber";
	// 科创分析编码字段
	protected static final String SCANALSCHEMENUMBER = "scAnalSchemeNumber";
	protected static final String TABAP = "tabap";

	/**
	 * Each success flag is stored in the page cache as the string "true" or "false" under its own
	 * key, so later steps can read it without re-adding the plugin.
	 */
	@Override
	public void initialize() {
		// 初始化方法无节点信息，无法直接获取节点配置信息，只能初始化流程前同步添加流程信息卡片
		String pluginName = null;
		Object isPCShowFromCache = this.isPCShow();
		// Boolean.parseBoolean ignores case, so a value such as "TRUE" counts as PC and any other
		// non-empty text counts as mobile.
		boolean isPCShow = WfUtils.isNotEmptyString(isPCShowFromCache)
				&& Boolean.parseBoolean(isPCShowFromCache.toString()) ? true : false;
		if (isPCShow) {
			boolean successForAddingPlugin = ApprovalPluginUtil.addPluginsForView(SCHEMEPLUGINPC, this.getView());
			// Only the PC branch adds the analysis plugin, so the second success key is written
			// only on PC.
			boolean successForAddingPlugin_Sec = ApprovalPluginUtil.addPluginsForView(SCANALSCHEMEPLUGINPC, this.getView());
			this.getPageCache().put(SUCCESSFORADDINGPLUGIN, String.valueOf(successForAddingPlugin));
			this.getPageCache().put(SUCCESSFORADDINGPLUGIN_SC, String.valueOf(successForAddingPlugin_Sec));
		} else {
			boolean successForAddingPlugin = ApprovalPluginUtil.addPluginsForView(SCHEMEPLUGINMOB, this.getView());
			this.getPageCache().put(SUCCESSFORADDINGPLUGIN, String.valueOf(successForAddingPlugin));
		}
	}

	// 判断本节点是否配置了“业务应用方案”
	private boolean needShowAdvAppScheme() {
		// A missing cache key gives null, and isNotBlank treats null, empty and whitespace-only
		// text alike as not configured.
		String schemeNumber = this.getPageCache().get(SCHEMENUMBER);

		return StringUtils.isNotBlank(schemeNumber);
	}

	// 判断本节点是否配置了“科创分析”
	private boolean needShowScAnalScheme() {
		String schemeNumber = this.getPageCache().get(SCANALSCHEMENUMBER);

		return StringUtils.isNotBlank(schemeNumber);
	}

	/**
	 * Each of the three after-create handlers runs the same two steps in the same order, app
	 * scheme first and analysis second.
	 */
	@Override
	public void afterCreatNewDataForApprovalCustomEvent(AfterCreatNewDataForApprovalCustomEvent e) {
		initAdvAppScheme(e.getFlowElement());
		initScAnalScheme(e.getFlowElement());
	}

	@Override
	public void afterCreatNewDataForCoordinateCustomEvent(AfterCreatNewDataForCoordinateCustomEvent e) {
		initAdvAppScheme(e.getFlowElement());
		initScAnalScheme(e.getFlowElement());
	}

	@Override
	public void afterCreatNewDataForHandledApprovalCustomEvent(AfterCreatNewDataForHandledCustomEvent e) {
		initAdvAppScheme(e.getFlowElement());
		initScAnalScheme(e.getFlowElement());
	}

	/**
	 * The scheme number comes from the node's config map and goes to the inherited
	 * showAdvAppSchemeInfo, which decides whether the view is shown.
	 */
	private void initAdvAppScheme(FlowElement flowElement) {
		Map<String, String> info = this.getFlementConfigInfo(flowElement);
		String schemeNumber = null;
		// A null or empty config map leaves the number null, and showAdvAppSchemeInfo still
		// receives that null.
		if (info != null && !info.isEmpty()) {
			schemeNumber = info.get(SCHEMENUMBER);
		}
		boolean isShowAdvAppSchemeInfo = showAdvAppSchemeInfo(schemeNumber);
		if (isPCShow()) {
			// Passing the flag itself hides the tab and its custom control when the node has no
			// scheme, not only shows them when it does.
			this.getView().setVisible(isShowAdvAppSchemeInfo, TABAP_ADVAPPSCHEME, IDICUSTCONTROLAP);
			if (isShowAdvAppSchemeInfo) {
				kd.bos.workflow.util.WfFeatureOpDataColUtil.reportSence(
						WfFeatureOpDataColEnum.DATAINSIGHT_PC.getNumber(),
						WfFeatureOpDataColEnum.DATAINSIGHT_PC.getName());
			}
		} else {
			// Mobile has no separate tabs, so the flag drives one shared dynamic panel.
			this.getView().setVisible(isShowAdvAppSchemeInfo, DYNAMICPANEL);
			if (isShowAdvAppSchemeInfo) {
				kd.bos.workflow.util.WfFeatureOpDataColUtil.reportSence(
						WfFeatureOpDataColEnum.DATAINSIGHT_MOB.getNumber(),
						WfFeatureOpDataColEnum.DATAINSIGHT_MOB.getName());
			}
		}
	}

	private void initScAnalScheme(FlowElement flowElement) {
		Map<String, String> info = this.getFlementConfigInfo(flowElement);
		String scAnalSchemeNumber = null;
		if (info != null && !info.isEmpty()) {
			scAnalSchemeNumber = info.get(SCANALSCHEMENUMBER);
		}
		// The flag is set from showScAnalSchemeInfo, even though the variable keeps the app-scheme
		// name.
		boolean isShowAdvAppSchemeInfo = showScAnalSchemeInfo(scAnalSchemeNumber);
		if (isPCShow()) {
			this.getView().setVisible(isShowAdvAppSchemeInfo, TABAP_ADVSCANALSCHEME, IDICUSTCONTROLAP_SCE);
			if (isShowAdvAppSchemeInfo) {
				// The analysis view reports the same PC data-insight scene as the app-scheme view.
				kd.bos.workflow.util.WfFeatureOpDataColUtil.reportSence(
						WfFeatureOpDataColEnum.DATAINSIGHT_PC.getNumber(),
						WfFeatureOpDataColEnum.DATAINSIGHT_PC.getName());
			}
		} else {
			// On mobile this call sets the same panel that initAdvAppScheme already set. Because
			// it runs second, its value is the one that remains.
			this.getView().setVisible(isShowAdvAppSchemeInfo, DYNAMICPANEL);
		}
	}

	@Override
	public String getApprovalPageId() {
		// The approval page id is this view's own page id.
		return this.getView().getPageId();
	}

	@Override
	public String getBillPageId() {
		// The bill page id is read from the page cache and is null if nothing was stored under
		// that key.
		return this.getPageCache().get("billPageId");
	}

	@Override
	public boolean isPCShow() {
		return true;
	}

}
