/*
 * Adds the data-insight chart panels to the approval page, with the page cache as the state shared
 * by the steps. initialize reads the cached isPCShow flag, injects either the two PC plugins or
 * the single mobile plugin, and stores each injection result as a "true"/"false" string.
 * afterCreateNewData, which relies on those stored flags, shows each section only when its scheme
 * number is cached. A section that can be shown writes its scheme settings into the page cache,
 * makes its controls visible and reports feature usage; if injection failed, a tip about missing
 * configuration is shown and the controls are hidden.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.util.WfFeatureOpDataColEnum;
import kd.bos.workflow.util.WfFeatureOpDataColUtil;

/**
 * 构造控件渲染和加载高级应用方案
 *
 */
public class ApprovalAdvAppSchemePlugin extends AbstractWorkflowPlugin {

	/**手机端动态面板*/
	private static final String DYNAMICPANEL = "dynamicpanel";
	/**高级应用方案页签*/
	private static final String TABAP_ADVAPPSCHEME = "tabpageap_advappscheme";
	/**图表集控件*/
	private static final String IDICUSTCONTROLAP = "customcontrolap";
	/**智能分析案例 页签*/
	private static final String TABAP_ADVSCANALSCHEME = "tabpageap_advscanalscheme";
	/**智能分析案例 图表集控件*/
	private static final String IDICUSTCONTROLAP_SCE = "customcontrolap_sce";

	/**
	 * Class names passed to addPluginsForView; the PC and mobile names differ, and only the PC
	 * path also injects the analysis-case plugin.
	 */
	protected static final String SCHEMEPLUGINPC = "kd.bos.ext.data.idi.formplugin.SmartPanelPlugin";
	protected static final String SCHEMEPLUGINMOB =  "kd.bos.ext.data.idi.formplugin.SmartMobilePanelPlugin";

	/**智能分析案例pc单据*/
	protected static final String SCANALSCHEMEPLUGINPC = "kd.bos.ext.data.idi.formplugin.AnalysisAssistantFormPlugin";

	/** pc是否成功添加插件*/
	private static final String SUCCESSFORADDINGPLUGIN = "successForAddingPlugin";
	/** 智能分析案例是否成功添加插件*/
	private static final String SUCCESSFORADDINGPLUGIN_SC = "successForAddingPlugin_sc";

	@Override
	public void initialize() {
		Object isPCShowFromCache = this.getPageCache().get("isPCShow");
		// A missing or empty cached value takes the mobile path.
		final boolean isPCShow = WfUtils.isNotEmptyString(isPCShowFromCache) ? Boolean.parseBoolean(isPCShowFromCache.toString()) : false;
		// 注入控件插件
		if (isPCShow) {
			//pc单据
			final boolean successForAddingPlugin = ApprovalPluginUtil.addPluginsForView(SCHEMEPLUGINPC, this.getView());
			final boolean successForAddingPlugin_Sec = ApprovalPluginUtil.addPluginsForView(SCANALSCHEMEPLUGINPC, this.getView());
			// The page cache holds strings, so the flags are stored as text and read back later
			// with Boolean.parseBoolean.
			getPageCache().put(SUCCESSFORADDINGPLUGIN, String.valueOf(successForAddingPlugin));
			getPageCache().put(SUCCESSFORADDINGPLUGIN_SC, String.valueOf(successForAddingPlugin_Sec));
		} else {
			// The mobile path never writes SUCCESSFORADDINGPLUGIN_SC, so that flag stays absent on
			// mobile.
			final boolean successForAddingPlugin = ApprovalPluginUtil.addPluginsForView(SCHEMEPLUGINMOB, this.getView());
			getPageCache().put(SUCCESSFORADDINGPLUGIN, String.valueOf(successForAddingPlugin));
		}
	}

	@Override
	public void afterCreateNewData(final EventObject evt) {
		// The two sections are checked on their own, so either, both or neither may show.
		if (needShowAdvAppScheme()) {
			this.showAdvAppSchemeInfo();
		}
		if (needShowScAnalScheme()) {
			this.showAdvScAnalSchemeInfo();
		}
	}

	/**
	 * 高级应用方案的numer获取到了吗
	 * @return true--获取到了
	 */
	private boolean needShowAdvAppScheme(){
		final String schemeNumber = this.getPageCache().get("schemeNumber");
		return StringUtils.isNotBlank(schemeNumber);
	}

	/**
	 * 智能分析案例的number是否获取到了
	 * @return true--获取到了number
	 */
	private boolean needShowScAnalScheme(){
		final String schemeNumber = this.getPageCache().get("scAnalSchemeNumber");
		return StringUtils.isNotBlank(schemeNumber);
	}

	/**
	 * 显示智能洞察的方案
	 */
	private void showAdvAppSchemeInfo(){
		//加载出智能洞察的面板信息，若无，则隐藏面板
		final boolean isPCShow = Boolean.parseBoolean(this.getPageCache().get("isPCShow"));
		// parseBoolean turns a missing cache value into false, so a skipped initialize means no
		// panel.
		final boolean successForAddingPlugin = Boolean.parseBoolean(this.getPageCache().get(SUCCESSFORADDINGPLUGIN));
		//获取方案number
		final String schemeNumber = this.getPageCache().get("schemeNumber");
		// Showing needs both a successful injection and a non-empty scheme number.
		final boolean isShowAdvAppSchemeInfo = successForAddingPlugin && WfUtils.isNotEmpty(schemeNumber);
		// There are three outcomes: show the panel; show a tip when the number exists but
		// injection failed; or, with no number, hide it without a message.
		if (isShowAdvAppSchemeInfo) {
			final Map<String, String> schemeInfo = new HashMap<>();
			schemeInfo.put("schemenumber", schemeNumber);
			if (isPCShow) {
				// The tab keys are written only on PC, so on mobile the map carries just
				// schemenumber.
				schemeInfo.put("schemescene", "wfforpc");
				schemeInfo.put("schemetab", "tabap");
				schemeInfo.put("schemetabdetail", TABAP_ADVAPPSCHEME);
				schemeInfo.put("schemetabSceAnal", TABAP_ADVSCANALSCHEME);
			}
			this.getPageCache().put(schemeInfo);
		} else if(!successForAddingPlugin && WfUtils.isNotEmpty(schemeNumber)) {
			//提示配置缺失
			this.getView().showTipNotification(ResManager.loadKDString("“智能数据洞察”功能缺少配置，无法正常加载，请联系管理员更新环境。",
					"ApprovalAdvAppSchemePlugin_1", "bos-wf-formplugin"));
		}
		if (isPCShow) {
			// Visibility is set whether or not the panel shows, so a failure also hides the tab
			// and its control.
			this.getView().setVisible(isShowAdvAppSchemeInfo, TABAP_ADVAPPSCHEME, IDICUSTCONTROLAP);
			if (isShowAdvAppSchemeInfo) {
				WfFeatureOpDataColUtil.reportSence(WfFeatureOpDataColEnum.DATAINSIGHT_PC.getNumber(), WfFeatureOpDataColEnum.DATAINSIGHT_PC.getName());
			}
		} else {
			//手机模式，不显示智能洞察时隐藏动态面板
			this.getView().setVisible(isShowAdvAppSchemeInfo, DYNAMICPANEL);
			if (isShowAdvAppSchemeInfo) {
				WfFeatureOpDataColUtil.reportSence(WfFeatureOpDataColEnum.DATAINSIGHT_MOB.getNumber(), WfFeatureOpDataColEnum.DATAINSIGHT_MOB.getName());
			}
		}
	}

	/**
	 * 智能分析案例
	 */
	private void showAdvScAnalSchemeInfo(){
		final boolean isPCShow = Boolean.parseBoolean(this.getPageCache().get("isPCShow"));
		// The analysis case is PC only; on mobile its controls are left as they are.
		if (!isPCShow) {
			return;
		}
		final boolean successForAddingPlugin_sc = Boolean.parseBoolean(this.getPageCache().get(SUCCESSFORADDINGPLUGIN_SC));
		//获取智能分析案例的编码
		final String schemeNumber = this.getPageCache().get("scAnalSchemeNumber");
		final boolean isShowAdvAppSchemeInfo = successForAddingPlugin_sc && WfUtils.isNotEmpty(schemeNumber);
		if (isShowAdvAppSchemeInfo) {
			final Map<String, String> schemeInfo = new HashMap<>();
			// The number is stored under scAnalSchemeNumber rather than schemenumber, together
			// with the same tab settings as the PC scheme panel.
			schemeInfo.put("scAnalSchemeNumber", schemeNumber);
			//智能分析案例设置高级应用方案环境变量
			schemeInfo.put("schemescene", "wfforpc");
			schemeInfo.put("schemetab", "tabap");
			schemeInfo.put("schemetabdetail", TABAP_ADVAPPSCHEME);
			schemeInfo.put("schemetabSceAnal", TABAP_ADVSCANALSCHEME);
			this.getPageCache().put(schemeInfo);
		} else if(!successForAddingPlugin_sc && WfUtils.isNotEmpty(schemeNumber)) {
			//提示配置缺失
			this.getView().showTipNotification(ResManager.loadKDString("“智能数据洞察”功能缺少配置，无法正常加载，请联系管理员更新环境。",
					"ApprovalAdvAppSchemePlugin_1", "bos-wf-formplugin"));
		}
		this.getView().setVisible(isShowAdvAppSchemeInfo, TABAP_ADVSCANALSCHEME, IDICUSTCONTROLAP_SCE);
		if (isShowAdvAppSchemeInfo) {
			// Reports under the same DATAINSIGHT_PC feature as the scheme panel.
			WfFeatureOpDataColUtil.reportSence(WfFeatureOpDataColEnum.DATAINSIGHT_PC.getNumber(), WfFeatureOpDataColEnum.DATAINSIGHT_PC.getName());
		}
	}
}
