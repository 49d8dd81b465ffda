/*
 * Runs the management-center form that lists a process definition's dynamic configuration schemes
 * as cards and edits the selected one in an embedded workflow designer. On creation it builds the
 * right-hand property panel and loads the title and scheme cards, creating a default scheme when
 * none exist. It also hides buttons by language, permission and net mutual exclusion; after
 * binding it selects a card. The card click handler fills the scheme fields and, after the first
 * selection, reloads the designer, whose model comes from getDesignerInitData. Toolbar clicks go
 * through click to permission checks and confirm dialogs, and a Yes answer resumes in
 * confirmCallBack. State shared between these calls lives in the page cache as strings: the last
 * selected row, condition id and pending condition JSON, original model JSON, process-config
 * modify time and the ids of opened pages.
 */
package kd.bos.workflow.management.plugin.scheme;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.lang.Lang;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.bpmn.graph.codec.GraphCodecContext;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.design.plugin.AbstractWorkflowDesignerPlugin;
import kd.bos.workflow.design.plugin.ISupportDesignerModelChange;
import kd.bos.workflow.design.plugin.event.BeforeSaveDigramEvent;
import kd.bos.workflow.design.plugin.event.DeleteSchemeEvent;
import kd.bos.workflow.design.plugin.event.UpdateSchemeEvent;
import kd.bos.workflow.design.plugin.model.StencilConfig;
import kd.bos.workflow.design.util.BizFlowPluginUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.ManagementService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.DynamicConfigSchemeEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessConfigEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;
import kd.bos.workflow.engine.management.batchsetting.BatchSettingUtil;
import kd.bos.workflow.engine.management.batchsetting.MutexResult;
import kd.bos.workflow.engine.management.util.ConditionalRuleConvertUtil;
import kd.bos.workflow.engine.repository.ProcessDefinition;
import kd.bos.workflow.exception.WFException;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.validation.ValidationError;

/**
 * 动态配置方案插件
 */
public class WorkflowDynamicConfigSchemePlugin extends AbstractWorkflowDesignerPlugin
		implements ISupportDesignerModelChange, RowClickEventListener {

	/**
	 * Source key passed to the after-check and after-save events so their listeners know the
	 * scheme page raised them; the before-save event receives the same literal directly.
	 */
	private static final String KEY_SCHEME = "wfscheme";

	/**
	 * Made visible only by getDesignerInitData, once a designer model has been produced.
	 */
	private static final String TOOLBAR = "toolbar";

	protected static final String BTN_SAVE = "savebtn";

	/**
	 * 校验按钮
	 */
	private static final String BTN_CHECK = "checkbtn";

	private static final String BTN_ENABLE = "enablebtn";

	private static final String BTN_DISABLE = "disablebtn";

	private static final String BTN_DELETE = "deletebtn";

	private static final String BTN_ADDSCHEME = "addschemebtn";

	private static final String BTN_AUTOTEST = "autotest";

	private static final String BTN_SHOWPLANS = "showplans";

	private static final String BTN_SYNCTOIDE = "synctoide";

	private static final String BTN_EXPORTIMAGE = "exportimage";

	private static final String COMPARE_VERSION_DIFFERENCES = "compareversiondifferences";

	private static final String PANEL_SPLIT = "splitpanelap";

	private static final String PANEL_SCHEMEINFO = "schemeinfopanel";

	private static final String CONTAINER_SPLIT = "splitcontainerap";

	private static final String CONTAINER_SCHEMESPLITCONTAINER = "schemesplitcontainer";

	private static final String LABEL_TITLE = "title";

	private static final String LABEL_SUBTITLE = "subtitle";

	private static final String CARD_SCHEME_LIST = "entryentity";

	private static final String CARD_STATE = "cardstate";

	private static final String CARD_NAME = "cardname";

	private static final String CARD_SCHEMEID = "schemeid";

	private static final String CARD_DESCRIPTION = "carddescription";

	private static final String FIELD_NAME = "name";

	private static final String FIELD_BUSINESSID = "businessId";

	private static final String FIELD_NUMBER = "number";

	private static final String FIELD_DESCRIPTION = "description";

	private static final String FIELD_CONDITION = "condition";

	private static final String FIELD_STATUS = "status";

	private static final String FIELD_ORGUNITID = "orgUnitId";

	/**
	 * Also used as the page-cache key for the process's org unit id string, stored as "0" when the
	 * definition has none; canNotDoOperation reads it back.
	 */
	private static final String FIELD_ORGUNIT = "orgunit";

	/**
	 * Page-cache key for the selected non-default scheme's condition rule id. It is absent while
	 * the default scheme is selected, so openCondition then shows an error instead of opening the
	 * editor.
	 */
	private static final String CONDITION_ID = "conditionId";

	/**
	 * Page-cache key for condition rule JSON returned by the condition editor and not yet saved.
	 * openCondition, changeState and check prefer it over the stored rule, the save passes it on,
	 * and every card switch drops it.
	 */
	private static final String CONDITION_VALUE = "condition_value";

	/**
	 * Callback ids for the Yes/No confirm dialogs; confirmCallBack dispatches on them after a Yes
	 * answer, and closedCallBack also reacts to ENABLE_SCHEME as an action id.
	 */
	private static final String DELETE_SCHEME = "delete_scheme";

	private static final String ENABLE_SCHEME = "enable_scheme";

	private static final String DISABLE_SCHEME = "disable_scheme";

	/**
	 * Page-cache key holding the last clicked card row as a decimal string. entryRowClick ignores
	 * a click on that same row, and saveScheme refuses to save when it differs from the currently
	 * selected row.
	 */
	private static final String LAST_SCHEME_INDEX = "last_select_scheme_index";

	/**
	 * Set to "true" on the first card change after the initial selection; isNodeChanged then
	 * reports every node as changed until the page closes, because only beforeClosed removes it.
	 */
	private static final String SCHEME_CHANGED = "scheme_changed";

	/**
	 * Set to "true" by init so that the first scheme selection only fills the fields and does not
	 * load the designer; initSchemeInfo flips it to "false" on that first pass.
	 */
	private static final String IS_SCHEME_INIT = "scheme_init";

	/**
	 * Written by getDesignerInitData. Until it exists, entryRowClick shows no blocking mask, and
	 * its absence makes getDesignerInitData collapse the split panels on first load.
	 */
	private static final String WORKFLOW_JSFILE_LOADED = "loaded";

	private static final String SYNCTOIDECONFIRM = "syncToIDEConfirm";

	/**
	 * Callback id whose Yes answer calls save(true), which skips process validation before saving.
	 */
	private static final String CONTINUEWHENFAILED = "continueWhenFailed";

	/**
	 * Callback id whose Yes answer calls save("true"), which skips the start-condition modify-time
	 * comparison.
	 */
	private static final String STILLSAVE_WHEN_CONDITIONCHANGED = "stillSaveWhenConditionChanged";

	/**
	 * Both keys are filled only for business flows by cacheConditionModifyTime;
	 * checkStartupConditionModifyState compares the cached millisecond string with the record's
	 * current modify date.
	 */
	private static final String KEY_PROCESSCONFIG_ID = "processConfigId";

	private static final String KEY_PROCESSCONFIG_MODIFYTIME = "processConfigModifyTime";

	/**
	 * Stored as "true" or "false" and read with Boolean.parseBoolean, so a missing entry counts as
	 * not a business flow.
	 */
	private static final String KEY_IS_BIZFLOW = "isBizFlow";

	/**
	 * Holds "true" when the net mutual-exclusion lock could not be taken; switchBtnState then
	 * hides sync and delete again on every card change.
	 */
	private static final String KEY_NETMUTUALEXCLUSION = "netMutualExclusion";

	/**
	 * 打开过的模拟测试页面ID
	 */
	private static final String KEY_OPENED_PAGE_ID = "opened_page_id";
	/**
	 * 打开过的测试计划列表页面ID
	 */
	private static final String KEY_OPENED_PLAN_LIST_ID = "opened_plan_list_id";

	/**
	 * 流程标识
	 */
	private static final String PROCESSNUMBER = "processNumber";

	/**
	 * 版本
	 */
	private static final String PROCESSVERSION = "processVersion";

	/**
	 * 保存时的方案json值，用于比较方案是否修改过
	 */
	private static final String ORIG_MODEL_JSON = "origModelJson";

	/**
	 * 方案版本差异对比 已打开过的方案差异页面的id集合
	 */
	private static final String OPENED_VERSION_DIFF_IDS = "openedVersionDiffIds";

	/**
	 * 业务应用
	 */
	private static final String BIZAPP = "bizapp";

	@Override
	public void initialize() {
		super.initialize();
	}

	/**
	 * Registers the toolbar buttons, the card row clicks and the condition field's button. That
	 * button's click reaches click with the key "condition", which is why that switch has a
	 * FIELD_CONDITION case.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(BTN_ADDSCHEME, BTN_SAVE, BTN_ENABLE, BTN_DISABLE, BTN_DELETE, BTN_CHECK, BTN_AUTOTEST,
				BTN_SHOWPLANS, BTN_SYNCTOIDE, BTN_EXPORTIMAGE, COMPARE_VERSION_DIFFERENCES);
		CardEntry entry = (CardEntry) this.getControl(CARD_SCHEME_LIST);
		entry.addRowClickListener(this);
		TextEdit condition = (TextEdit) this.getControl(FIELD_CONDITION);
		condition.addButtonClickListener(this);
	}

	/**
	 * Runs the setup steps in sequence: property panel metadata, then process data and cards, then
	 * button visibility, then the mutex check. The mutex check caches a flag that switchBtnState
	 * reads on later card selections.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		//初始化属性面板
		initPropertiesPanel();
		init();
		//隐藏按钮
		hideButtons();
		//检查是否支持网互斥
		checkNetMutExclusive();
	}

	/**
	 * Selects the requested or first scheme card. When the user may not operate on this process's
	 * org unit and business app, the whole form switches to view status.
	 */
	@Override
	public void afterBindData(EventObject e) {
		selectDynamicScheme();
		if (canNotDoOperation()) {
			getView().setStatus(OperationStatus.VIEW);
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Marks the coming first selection so initSchemeInfo fills fields without loading the
		// designer.
		getPageCache().put(IS_SCHEME_INIT, "true");
		FormShowParameter parameter = this.getView().getFormShowParameter();
		Long procDefId = (Long) parameter.getCustomParam("procDefId");
		// 加载流程信息
		ProcessDefinition procDef = getRepositoryService().getProcessDefinition(procDefId);
		String lang = RequestContext.get().getLang().toString();
		// Title uses the session language, falling back to any non-empty language; for example, a
		// definition named "Expense" with version 3 gives "Expense V3.0" on both labels.
		String title = String.format("%s V%s.0", getMultiLangValue(procDef.getName(), lang), procDef.getVersion());
		((Label) this.getControl(LABEL_TITLE)).setText(title);
		((Label) this.getControl(LABEL_SUBTITLE)).setText(title);
		// 加载方案列表
		initSchemeList(procDefId);
		// 只有最新流程版本才能新增方案
		String processType = procDef instanceof ProcessDefinitionEntity
				? ((ProcessDefinitionEntity) procDef).getType() : null;
		// Only the latest version of a definition that is not a business flow keeps the add-scheme
		// button; any other case hides it.
		boolean isLatest = this.getManagementService().isLatestProcessDefinition(procDefId);
		boolean isBizFlow = ModelType.BizFlow.name().equals(processType);
		this.getPageCache().put(KEY_IS_BIZFLOW, String.valueOf(isBizFlow));
		if (procDef instanceof ProcessDefinitionEntity) {
			this.getPageCache().put(BIZAPP, ((ProcessDefinitionEntity) procDef).getBizApp());
			// A definition without an org unit is cached as "0" so canNotDoOperation can always
			// parse a Long.
			Long orgUnit = Optional.ofNullable(((ProcessDefinitionEntity) procDef).getOrgUnitId()).orElseGet(() -> 0L);
			this.getPageCache().put(FIELD_ORGUNIT, String.valueOf(orgUnit));
		}
		if (!isLatest || isBizFlow) {
			this.getView().setVisible(Boolean.FALSE, new String[] { BTN_ADDSCHEME });
		}
		if (isBizFlow) {

			// Business flows remember the process config's modify time so a later save can detect
			// that the start condition was changed elsewhere.
			this.cacheConditionModifyTime();
		}
		if (null != procDef) {
			// Caches the process key and version; save reads them back to raise the after-save
			// event.
			Map<String, String> cacheMap = new HashMap<>(2);
			cacheMap.put(PROCESSNUMBER, procDef.getKey());
			cacheMap.put(PROCESSVERSION, procDef.getVersion());
			if (WfUtils.isNotEmptyForMap(cacheMap)) {
				getPageCache().put(cacheMap);
			}
		}
	}

	/**
	 * 缓存工作流启动条件的最后修改时间
	 */
	private void cacheConditionModifyTime() {
		Long procDefId = (Long) getView().getFormShowParameter().getCustomParam("procDefId");
		ProcessConfigEntity processConfig = getRepositoryService().getProcessConfigByProcDefId(procDefId);
		if (processConfig == null) {
			return;
		}
		getPageCache().put(KEY_PROCESSCONFIG_ID, String.valueOf(processConfig.getId()));
		getPageCache().put(KEY_PROCESSCONFIG_MODIFYTIME, String.valueOf(processConfig.getModifyDate().getTime()));
	}

	/**
	 * 隐藏按钮
	 */
	private void hideButtons() {
		// In a non-Chinese session without other-language support, the editing buttons are hidden.
		if (!Lang.get().equals(Lang.zh_CN) && !WfConfigurationUtil.isEnableOtherLang()) {
			getView().setVisible(false, new String[] { BTN_SAVE, BTN_DELETE, BTN_ADDSCHEME, BTN_SYNCTOIDE });
		}
		Long userId = Long.valueOf(RequestContext.get().getUserId());
		boolean permFlag = PermissionServiceHelper.hasSpecificPerm(userId, getPermissionAppId(),
				"wf_processdefinition", "1//JGEENPGO0");
		// Auto test and test plans appear only when all four hold: the model is not a business
		// flow, the environment is not production, auto testing is enabled, and the user holds the
		// same permission item that autoTest checks.
		if (!BizFlowPluginUtil.isBizFlow(modelType)
				&& !WfConfigurationUtil.isProdEnvironment() && WfConfigurationUtil.canUseAutoTesting()
				&& permFlag) {
			getView().setVisible(true, new String[] { BTN_AUTOTEST, BTN_SHOWPLANS });
		} else {
			// 生产环境、业务流或无权限时不展示这两个按钮
			getView().setVisible(false, new String[] { BTN_AUTOTEST, BTN_SHOWPLANS });
		}
	}

	/**
	 * 根据语言获取显示的字符串
	 */
	private String getMultiLangValue(ILocaleString data, String lang) {
		if (data == null) {
			return "";
		}
		String value = data.get(lang);
		if (value != null) {
			return value;
		}
		for (Map.Entry<String, String> entry : data.entrySet()) {
			value = entry.getValue();
			if (value != null)
				return value;
		}
		return "";
	}

	/**
	 * 加载方案
	 */
	private void initSchemeList(Long procDefId) {
		// Fills the card list from the schemes stored for the definition, or creates and shows a
		// default scheme when there are none.
		IDataModel model = this.getModel();
		// 加载所有的动态配置方案
		List<DynamicConfigSchemeEntity> schemes = this.getManagementService()
				.getDynamicConfigSchemeByProcDefId(procDefId, false);
		if (!schemes.isEmpty()) {
			// 根据方案加载卡片内容
			model.deleteEntryData(CARD_SCHEME_LIST);
			// Existing rows are cleared and one row per scheme is created, so card indexes match
			// list positions.
			model.batchCreateNewEntryRow(CARD_SCHEME_LIST, schemes.size());
			DynamicConfigSchemeEntity defaultScheme = schemes.get(0);
			// Moves the default (acquiescence) scheme to the front when it is not already first.
			// For example, with [B, D, C] and D the default, the iterator removes D and reinserts
			// it at 0, giving [D, B, C].
			if (schemes.size() > 1 && !defaultScheme.isAcquiescence()) {
				Iterator<DynamicConfigSchemeEntity> iterator = schemes.iterator();
				while (iterator.hasNext()) {
					defaultScheme = iterator.next();
					if (defaultScheme.isAcquiescence()) {
						iterator.remove();
						break;
					}
				}
				schemes.add(0, defaultScheme);
			}
			int index = 0;
			// Card name and description hold the locale strings' toString values; a null name or
			// description leaves that card cell unset.
			for (DynamicConfigSchemeEntity scheme : schemes) {
				ILocaleString name = scheme.getName();
				ILocaleString description = scheme.getDescription();
				model.setValue(CARD_SCHEMEID, scheme.getId(), index);
				if (name != null) {
					model.setValue(CARD_NAME, name.toString(), index);
				}
				model.setValue(CARD_STATE, this.getStateName(scheme.getState()), index);
				if (description != null) {
					model.setValue(CARD_DESCRIPTION, description.toString(), index);
				}
				index++;
			}
		} else {
			// 流程无方案则创建一个默认的方案
			DynamicConfigSchemeEntity defScheme = getManagementService().createDefaultConfigScheme(procDefId, true);
			ILocaleString defSchemeName = defScheme.getName();
			if (defSchemeName != null) {
				model.setValue(CARD_NAME, defSchemeName.toString(), 0);
			}
			model.setValue(CARD_STATE, getStateName(defScheme.getState()), 0);
			model.setValue(CARD_SCHEMEID, defScheme.getId(), 0);
			final ILocaleString defSchemeDescription = defScheme.getDescription();
			if (defSchemeDescription != null) {
				model.setValue(CARD_DESCRIPTION, defSchemeDescription.toString(), 0);
			}
			model.setValue(FIELD_NAME, defSchemeName);
			model.setValue(FIELD_NUMBER, defScheme.getNumber());
			model.setValue(FIELD_DESCRIPTION, defSchemeDescription);
			model.setValue(FIELD_STATUS, this.getStateName(defScheme.getState()));
		}
	}

	/**
	 * 选中卡片
	 */
	private void selectDynamicScheme() {
		// A scheme id passed by the opener selects its card; an id with no matching card leaves
		// index at 0, so the first card is chosen.
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String itemId = (String) parameter.getCustomParam("selected_cellId");
		Object schemeId = parameter.getCustomParam("config_scheme_id");
		if (null != schemeId) {
			int i = 0;
			int index = 0;
			DynamicObjectCollection schemeCards = this.getModel().getEntryEntity(CARD_SCHEME_LIST);
			for (DynamicObject card : schemeCards) {
				if (schemeId.equals(card.get(CARD_SCHEMEID))) {
					index = i;
					break;
				}
				i++;
			}
			// 缓存需要选中的节点，供卡片点击时使用
			getPageCache().put("selected_cellId", itemId);
			selectScheme(index);
			return;
		}
		selectScheme(0);
	}

	/**
	 * 获取状态
	 */
	private Object getStateName(String state) {
		// Only "enable" maps to the enabled text; any other value, null included, shows as
		// disabled.
		if ("enable".equals(state)) {
			return ResManager.loadKDString("已启用", "WorkflowDynamicConfigSchemePlugin_1", "bos-wf-formplugin");
		} else {
			return ResManager.loadKDString("已禁用", "WorkflowDynamicConfigSchemePlugin_2", "bos-wf-formplugin");
		}
	}

	/**
	 * 开关按钮状态
	 */
	private void switchBtnState(boolean isDefault, String state) {
		// Default schemes can never be enabled, disabled, deleted or compared; only they may show
		// sync to the design center.
		if (isDefault) {
			// 默认方案不支持启用、禁用、删除和差异对比
			getView().setVisible(Boolean.FALSE, new String[] { BTN_ENABLE, BTN_DISABLE, BTN_DELETE, COMPARE_VERSION_DIFFERENCES });
			// 非中文且未启用其他语言时隐藏同步至设计中心按钮
			if (!Lang.get().equals(Lang.zh_CN) && !WfConfigurationUtil.isEnableOtherLang()) {
				getView().setVisible(Boolean.FALSE, new String[] { BTN_SYNCTOIDE });
			} else {
				getView().setVisible(Boolean.TRUE, new String[] { BTN_SYNCTOIDE });
			}
		} else {
			// An enabled scheme cannot be deleted and can only be disabled; a disabled scheme can
			// be enabled or deleted.
			if ("enable".equals(state)) {
				getView().setVisible(Boolean.FALSE, new String[] { BTN_ENABLE, BTN_DELETE });
				getView().setVisible(Boolean.TRUE, new String[] { BTN_DISABLE });
			} else {
				getView().setVisible(Boolean.FALSE, new String[] { BTN_DISABLE });
				getView().setVisible(Boolean.TRUE, new String[] { BTN_ENABLE, BTN_DELETE });
			}
			getView().setVisible(Boolean.FALSE, new String[] { BTN_SYNCTOIDE });
			getView().setVisible(Boolean.TRUE, new String[] { COMPARE_VERSION_DIFFERENCES });
			// Outside a Chinese session, compare is shown only when multi-language log display is
			// enabled.
			if (!Lang.zh_CN.equals(RequestContext.get().getLang())
					&& !WfConfigurationUtil.isEnableShowMutiLangLog()) {
				getView().setVisible(Boolean.FALSE, new String[] { COMPARE_VERSION_DIFFERENCES });
			}
		}
		// 网互斥时隐藏同步和删除按钮
		if ("true".equals(getPageCache().get(KEY_NETMUTUALEXCLUSION))) {
			getView().setVisible(Boolean.FALSE, new String[] { BTN_SYNCTOIDE, BTN_DELETE });
		}
	}

	/**
	 * 初始化属性面板
	 */
	private void initPropertiesPanel() {
		// Builds the "rightpanel" flex panel metadata, 461px wide, with one configure panel per
		// visible stencil plus SequenceFlow, SSCImageUpload and Diagram.
		Map<String, Object> propsPanel = new HashMap<>();
		propsPanel.put("id", "rightpanel");
		propsPanel.put("type", "flexpanel");
		Map<String, Object> width = new HashMap<>();
		setLocaleProperties(width, "461px");
		propsPanel.put("w", width);
		propsPanel.put("as", "stretch");
		propsPanel.put("ai", "stretch");
		propsPanel.put("sk", 0);
		propsPanel.put("wr", Boolean.TRUE);
		List<Map<String, Object>> confPanels = new ArrayList<>();
		propsPanel.put("items", confPanels);
		Set<String> types = new HashSet<>(16);
		List<StencilConfig> configs = DesignerModelUtil.getStencilConfigs(modelType, true);
		List<String> panelIds = new ArrayList<>();
		for (StencilConfig config : configs) {
			if (config.isVisible()) {
				types.add(config.getId());
				confPanels.add(getConfigureFlexJSON(config.getId()));
				panelIds.add(getConfigurePanelId(config.getId()));
			}
		}
		// These types are added regardless of stencil visibility; Diagram's panel id is not added
		// to panelIds, so the process-settings panel is the only one left visible initially.
		types.add("SequenceFlow");
		confPanels.add(getConfigureFlexJSON("SequenceFlow"));
		panelIds.add(getConfigurePanelId("SequenceFlow"));
		// 节点图片上传
		types.add("SSCImageUpload");
		confPanels.add(getConfigureFlexJSON("SSCImageUpload"));
		panelIds.add(getConfigurePanelId("SSCImageUpload"));
		// 流程设置
		types.add("Diagram");
		confPanels.add(getConfigureFlexJSON("Diagram"));
		this.getView().updateControlMetadata("rightpanel", propsPanel);
		this.getView().setVisible(Boolean.FALSE, panelIds.toArray(new String[0]));
		// The set of panel types is cached as JSON under "allType" for later lookups of
		// configurable types.
		this.getPageCache().put("allType", SerializationUtils.toJsonString(types));
	}

	/**
	 * 卡片方案点击事件
	 */
	@Override
	public void entryRowClick(RowClickEvent evt) {
		int rowIndex = evt.getRow();
		String lastSelectRow = this.getPageCache().get(LAST_SCHEME_INDEX);
		// Clicking the already selected card does nothing, which also avoids reloading the
		// designer.
		if (String.valueOf(rowIndex).equals(lastSelectRow)) {
			return;
		}
		// The mask is shown only once the designer script has loaded; getDesignerInitData removes
		// it.
		if ("true".equals(this.getPageCache().get(WORKFLOW_JSFILE_LOADED))) {
			this.showBlock(true, this.getView());
		}
		DynamicObject entity = this.getModel().getEntryRowEntity(CARD_SCHEME_LIST, rowIndex);
		String schemeId = entity.getString(CARD_SCHEMEID);
		if (WfUtils.isEmpty(schemeId)) {
			this.getView()
					.showErrorNotification(ResManager.loadKDString("获取到的方案ID不能为空。",
							"WorkflowDynamicConfigSchemePlugin_3", "bos-wf-formplugin"));
		} else {
			// The scheme is reloaded from the repository on each click, so the fields reflect
			// stored data rather than card text.
			DynamicConfigSchemeEntity scheme = (DynamicConfigSchemeEntity) this.getRepositoryService()
					.findEntityById(Long.valueOf(schemeId), "wf_processdynamicconfig");
			this.initSchemeInfo(scheme, rowIndex, this.getPageCache().get("selected_cellId"));
			this.getPageCache().remove("selected_cellId");
			// The default flag and scheme id are cached as strings for code that reads the current
			// selection from the page cache.
			this.getPageCache().put("isDefaultScheme", scheme.isAcquiescence() ? "true" : "false");
			this.getPageCache().put("schemeId", schemeId);
			// 默认方案不可修改名称和编码
			if (scheme.isAcquiescence()) {
				this.getView().setEnable(Boolean.FALSE, new String[] { FIELD_NAME });
				this.getView().setEnable(Boolean.FALSE, new String[] { FIELD_NUMBER });
			} else {
				this.getView().setEnable(Boolean.TRUE, new String[] { FIELD_NAME });
				this.getView().setEnable(Boolean.TRUE, new String[] { FIELD_NUMBER });
			}
		}
		// 判断是否第一次选中方案
		if (lastSelectRow != null) {
			this.getPageCache().put(SCHEME_CHANGED, "true");
		}
		// 将上次选中卡片记录
		this.getPageCache().put(LAST_SCHEME_INDEX, String.valueOf(rowIndex));
		// 不保留上次选中的条件值
		this.getPageCache().remove(CONDITION_VALUE);
		// Asks the client designer control to run its "validate" method with no arguments after
		// each selection.
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getDesigner().getKey(), "validate", Collections.EMPTY_LIST, "D");
	}

	/**
	 * 初始化基础信息
	 */
	private void initSchemeInfo(DynamicConfigSchemeEntity scheme, int rowIndex, String selectedItemId) {
		// Buttons follow the scheme's default flag and state first, so they match before any field
		// is written.
		this.switchBtnState(scheme.isAcquiescence(), scheme.getState());
		ILocaleString name = scheme.getName();
		ILocaleString description = scheme.getDescription();
		// Each supported language missing a name or description gets the locale string's toString
		// value. For example, a name with only zh_CN "A" and en_US supported gets en_US "A".
		for (Lang lang : WfUtils.getSupportLangs()) {
			String key = lang.toString();
			if (name != null && WfUtils.isEmpty(name.get(key))) {
				name.setItem(key, name.toString());
			}
			if (description != null && WfUtils.isEmpty(description.get(key))) {
				description.setItem(key, description.toString());
			}
		}
		IDataModel model = this.getModel();
		model.setValue(FIELD_NAME, name);
		model.setValue(FIELD_NUMBER, scheme.getNumber());
		model.setValue(FIELD_DESCRIPTION, description);
		// Cached number lets save ignore validate's "already exists" result while the number is
		// unchanged.
		this.getPageCache().put("schemeNumber", scheme.getNumber());
		// 默认方案不显示适用条件
		if (scheme.isAcquiescence()) {
			this.getView().setVisible(Boolean.FALSE, new String[] { FIELD_CONDITION });
			this.getPageCache().remove(CONDITION_ID);
		} else {
			this.getView().setVisible(Boolean.TRUE, new String[] { FIELD_CONDITION });
			// The condition rule id and the display text for the session language come from the
			// stored scheme.
			this.getPageCache().put(CONDITION_ID, String.valueOf(scheme.getConditionId()));
			model.setValue(FIELD_CONDITION, WfMultiLangUtils
					.getValueFromLocalString(scheme.getConditionText(), RequestContext.get().getLang().toString()));
		}
		model.setValue(FIELD_STATUS, this.getStateName(scheme.getState()));
		// The designer parameters use the same keys getDesignerInitData reads: the scheme id as a
		// string and the node to preselect.
		Map<String, Object> params = new HashMap<>();
		params.put("config_scheme_id", String.valueOf(scheme.getId()));
		params.put("selected_cellId", selectedItemId);
		// 首次初始化时不加载设计器
		if (!"true".equals(this.getPageCache().get(IS_SCHEME_INIT))) {
			this.loadDesigner(params);
			this.hideCurrentConfigurePanel();
		} else {
			this.getPageCache().put(IS_SCHEME_INIT, "false");
		}
	}

	/**
	 * 按钮监听
	 */
	@Override
	public void click(EventObject evt) {
		// Routes each registered control key to its handler; unknown keys are ignored.
		Control ctl = (Control) evt.getSource();
		String key = ctl.getKey();
		switch (key) {
		case BTN_ADDSCHEME: {
			this.addScheme();
			break;
		}
		case BTN_SAVE: {
			this.save();
			break;
		}
		case BTN_ENABLE: {
			this.changeState(true);
			break;
		}
		case BTN_DISABLE: {
			this.changeState(false);
			break;
		}
		case BTN_DELETE: {
			this.delete();
			break;
		}
		// The condition text field's button, registered in registerListener.
		case FIELD_CONDITION: {
			this.openCondition();
			break;
		}
		case BTN_CHECK: {
			this.check();
			break;
		}
		case BTN_AUTOTEST: {
			this.autoTest();
			break;
		}
		case BTN_SHOWPLANS: {
			this.showPlans();
			break;
		}
		case BTN_SYNCTOIDE: {
			this.syncToIDEConfirm();
			break;
		}
		case BTN_EXPORTIMAGE: {
			this.exportImage();
			break;
		}
		case COMPARE_VERSION_DIFFERENCES: {
			this.compareVersionDifferences();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 生成流程图片
	 */
	private void exportImage() {
		// 方案编码
		String number = (String) this.getModel().getValue("number");
		// The scheme number becomes the exported image's name; the "downloadFlowChart" custom
		// event reaches this method too.
		this.getDesigner().exportImage(getView(), number);
	}

	/**
	 * 条件点击
	 */
	private void openCondition() {
		// Only a non-default scheme has a cached condition id, so the default scheme gets an error
		// notification here.
		String id = this.getPageCache().get(CONDITION_ID);
		if (id != null) {
			Long procDefId = (Long) getView().getFormShowParameter().getCustomParam("procDefId");
			Map<String, Object> params = new HashMap<>();
			params.put("procDefId", procDefId);
			params.put("openType", "managermentCenter");
			String type = ConditionalRuleType.configScheme.toString();
			params.put("type", type);
			// 传值或传id
			String value = this.getPageCache().get(CONDITION_VALUE);
			if (value != null) {
				params.put("value", value);
			} else {
				params.put("condruleid", id);
			}
			// The editor form id also serves as the action id that closedCallBack handles through
			// setConditionValue.
			String caption = ConditionalRuleType.getTypeName(type);
			FormShowParameter parameter = getShowParameter("wf_conditionrule_update",
					"wf_conditionrule_update", caption, params);
			parameter.setShowTitle(false);
			this.getView().showForm(parameter);
		} else {
			this.getView().showErrorNotification(
					ResManager.loadKDString("条件规则ID为空，无法打开条件规则。", "WorkflowDynamicConfigSchemePlugin_4", "bos-wf-formplugin"));
		}
	}

	/**
	 * 启用/禁用
	 */
	private void changeState(boolean enable) {
		// Denied when the user may not operate on this process's org unit and business app.
		if (canNotDoOperation()) {
			this.getView().showErrorNotification(WFMultiLangConstants.getNotAdminForOperationNew());
			return;
		}
		// Enabling needs its own permission item. It then validates the designer model against the
		// pending or stored condition rule and shows any errors. It asks for confirmation whether
		// or not errors were found.
		if (enable) {
			if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
					getPermissionAppId(), "wf_processdefinition", "4730fc5d000000ac")) {
				this.getView().showTipNotification(ResManager.loadKDString("您没有“启用”的权限。",
						"WorkflowDynamicConfigSchemePlugin_30", "bos-wf-formplugin"));
				return;
			}
			// 校验方案
			String modelJson = this.getGraphModel().getBpmnModelJson();
			SelectedScheme selected = this.getSelectSchemeInfo();
			DynamicConfigSchemeEntity scheme = (DynamicConfigSchemeEntity) this.getRepositoryService()
					.findEntityById(selected.getSchemeId(), "wf_processdynamicconfig");
			try {
				BpmnModel bpmnModel = DesignerModelUtil.getBpmnModel(modelJson);
				String condRuleStr = this.getPageCache().get(CONDITION_VALUE);
				ConditionalRuleEntity condRule = null;
				if (WfUtils.isNotEmpty(condRuleStr)) {
					condRule = ConditionalRuleConvertUtil.jsonToConditionalRuleModel(condRuleStr);
				} else {
					if (WfUtils.isNotEmpty(scheme.getConditionId())) {
						condRule = getRepositoryService().getConditionalRuleById(scheme.getConditionId());
					}
				}
				List<ValidationError> result = this.getRepositoryService().validateProcesses(bpmnModel, condRule);
				if (null != result && !result.isEmpty()) {
					DesignerModelUtil.showProcessValidateInfoByFrontend(this, result, this.getDesigner().getKey());
				}
				this.getView().showConfirm(
						ResManager.loadKDString("确认启用此方案？", "WorkflowDynamicConfigSchemePlugin_5", "bos-wf-formplugin"),
						MessageBoxOptions.YesNo, new ConfirmCallBackListener(ENABLE_SCHEME));
			} catch (Exception e) {
				this.getView().showMessage(String.format(
						ResManager.loadKDString("动态配置方案校验出错，请检查。详细信息：%s。",
								"WorkflowDynamicConfigSchemePlugin_12", "bos-wf-formplugin"),
						e.getMessage()));
			}
		} else {
			// Disabling checks a different permission item and then only asks for confirmation;
			// the state changes in updateSchemeState.
			if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
					getPermissionAppId(), "wf_processdefinition", "47160c2b000000ac")) {
				this.getView().showTipNotification(ResManager.loadKDString("您没有“禁用”的权限。",
						"WorkflowDynamicConfigSchemePlugin_31", "bos-wf-formplugin"));
				return;
			}
			this.getView().showConfirm(
					ResManager.loadKDString("确认禁用此方案？", "WorkflowDynamicConfigSchemePlugin_6", "bos-wf-formplugin"),
					MessageBoxOptions.YesNo, new ConfirmCallBackListener(DISABLE_SCHEME));
		}
	}

	/**
	 * 删除方案
	 */
	private void delete() {
		// Checks the org/app rule and the delete permission, then asks; deleteScheme runs only
		// after a Yes answer.
		if (canNotDoOperation()) {
			this.getView().showErrorNotification(WFMultiLangConstants.getNotAdminForOperationNew());
			return;
		}
		if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
				getPermissionAppId(), "wf_processdefinition", "/8M2NEU9PFQV")) {
			this.getView().showTipNotification(ResManager.loadKDString("您没有“删除”的权限。",
					"WorkflowDynamicConfigSchemePlugin_32", "bos-wf-formplugin"));
			return;
		}
		this.getView().showConfirm(
				ResManager.loadKDString("确认删除此方案？", "WorkflowDynamicConfigSchemePlugin_7", "bos-wf-formplugin"),
				MessageBoxOptions.YesNo, new ConfirmCallBackListener(DELETE_SCHEME));
	}

	/**
	 * Reopens the enable confirmation with the same callback id; closedCallBack calls it when a
	 * child form closes with the ENABLE_SCHEME action id.
	 */
	private void showChangeStatueConfirm() {
		this.getView().showConfirm(ResManager.loadKDString("校验出有错误信息，是否确认启用？",
				"WorkflowDynamicConfigSchemePlugin_22", "bos-wf-formplugin"), MessageBoxOptions.YesNo,
				new ConfirmCallBackListener(ENABLE_SCHEME));
	}

	/**
	 * 确认方法
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		super.confirmCallBack(evt);
		// Any answer other than Yes leaves everything unchanged.
		if (!MessageBoxResult.Yes.equals(evt.getResult())) {
			return;
		}
		// The scheme is read from the card selection at answer time, not from when the dialog
		// opened.
		SelectedScheme selected = this.getSelectSchemeInfo();
		switch (evt.getCallBackId()) {
		case DELETE_SCHEME: {
			deleteScheme(selected);
			break;
		}
		case ENABLE_SCHEME: {
			updateSchemeState(selected, true);
			break;
		}
		case DISABLE_SCHEME: {
			updateSchemeState(selected, false);
			break;
		}
		case SYNCTOIDECONFIRM: {
			this.syncToIDE();
			break;
		}
		case CONTINUEWHENFAILED: {
			this.continueWhenFailed();
			break;
		}
		case STILLSAVE_WHEN_CONDITIONCHANGED: {
			stillSaveWhenConditionChanged();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 启动条件已修改时仍继续保存
	 */
	private void stillSaveWhenConditionChanged() {
		// The "true" flag skips the start-condition modify-time check and saves over the changed
		// condition.
		this.save("true");
	}

	/**
	 * 因校验出错误信息，继续保存
	 */
	private void continueWhenFailed() {
		// True skips process validation, after the user chose to save despite reported errors.
		this.save(true);
	}

	/**
	 * 删除方案
	 */
	private void deleteScheme(SelectedScheme scheme) {
		// A listener that cancels the before-delete event stops the delete. The card row is
		// removed only after the service call succeeds. A WFException from any step shows its
		// message.
		try {
			// 删除动态配置方案前事件
			if (fireDeleteScheme(scheme, "beforeDeleteScheme"))
				return;
			this.getManagementService().deleteDynamicConfigScheme(scheme.getSchemeId());
			this.getModel().deleteEntryRow(CARD_SCHEME_LIST, scheme.getIndex());
			// 删除动态配置方案后事件
			fireDeleteScheme(scheme, "afterDeleteScheme");
		} catch (WFException e) {
			this.getView().showErrorNotification(e.getMessage());
		}
	}

	/**
	 * 触发删除方案事件
	 */
	private boolean fireDeleteScheme(SelectedScheme scheme, String eventName) {
		// Wraps the scheme in a custom event under the given name and returns true when any plugin
		// cancelled it.
		DeleteSchemeEvent evt = new DeleteSchemeEvent(this.getView(), "updateSchemeState",
				eventName, null, scheme);
		FormViewPluginProxy proxy = getView().getService(FormViewPluginProxy.class);
		proxy.fireCustomEvent(evt);
		return evt.isCancel();
	}

	/**
	 * 启用/禁用方案
	 */
	private void updateSchemeState(SelectedScheme selected, boolean enable) {
		// 启用/禁用方案前事件
		if (this.fireUpdateSchemeState(selected, enable,
				"beforeUpdateSchemeState"))
			return;
		DynamicConfigSchemeEntity scheme = (DynamicConfigSchemeEntity) this.getRepositoryService()
				.findEntityById(selected.getSchemeId(), "wf_processdynamicconfig");
		if (scheme.isAcquiescence()) {
			this.getView().showTipNotification(ResManager.loadKDString("不支持启用或禁用默认方案。",
					"WorkflowDynamicConfigSchemePlugin_8", "bos-wf-formplugin"));
			return;
		}
		String state = enable ? "enable" : "disable";
		// Persists the new state, then updates the status field, the card and the buttons, so the
		// UI matches only after the service call returned.
		scheme.setState(state);
		this.getManagementService().updateDynamicConfigScheme(scheme);
		this.getModel().setValue(FIELD_STATUS, this.getStateName(state));
		this.getModel().setValue(CARD_STATE, this.getStateName(state), selected.getIndex());
		this.switchBtnState(scheme.isAcquiescence(), state);
		// 启用/禁用方案后事件
		this.fireUpdateSchemeState(selected, enable,
				"afterUpdateSchemeState");
		// Records an operation log entry naming the scheme id and number, with a different
		// operation key for enable and disable.
		String opKey = enable ? "enableScheme" : "disableScheme";
		WfUtils.addOpLog("wf_processdynamicconfig", opKey,
				enable
						? new MultiLangEnumBridge("启用方案", "WorkflowDynamicConfigSchemePlugin_9",
								"bos-wf-formplugin")
						: new MultiLangEnumBridge("禁用方案",
								"WorkflowDynamicConfigSchemePlugin_10", "bos-wf-formplugin"),
				new MultiLangEnumBridge("方案ID: %1$s 编码: %2$s。",
						"WorkflowDynamicConfigSchemePlugin_11", "bos-wf-formplugin"),
				new Object[] { scheme.getId(), scheme.getNumber() });
	}

	/**
	 * 触发更新方案状态
	 */
	private boolean fireUpdateSchemeState(SelectedScheme selected, boolean enable, String eventName) {
		// Returns true when any plugin cancelled the update event, which updateSchemeState uses
		// only for the before-event.
		UpdateSchemeEvent evt = new UpdateSchemeEvent(this.getView(), "updateSchemeState", eventName, null,
				selected, enable);
		FormViewPluginProxy proxy = getView().getService(FormViewPluginProxy.class);
		proxy.fireCustomEvent(evt);
		return evt.isCancel();
	}

	/**
	 * 选中卡片状态
	 */
	private void selectScheme(int rowIndex) {
		// Selects a card by row index in the card entry control.
		CardEntry schemeList = (CardEntry) this.getControl(CARD_SCHEME_LIST);
		schemeList.selectRows(rowIndex);
	}

	/**
	 * 获取选中的方案
	 */
	protected SelectedScheme getSelectSchemeInfo() {
		CardEntry schemeList = (CardEntry) this.getControl(CARD_SCHEME_LIST);
		// Uses the first selected card; an empty selection fails on selectRows[0], and an empty
		// scheme id cell fails in Long.valueOf.
		int[] selectRows = schemeList.getSelectRows();
		int index = selectRows[0];
		DynamicObject entity = this.getModel().getEntryRowEntity(CARD_SCHEME_LIST, index);
		String schemeId = entity.getString(CARD_SCHEMEID);
		String schemeName = entity.getString(CARD_NAME);
		SelectedScheme selected = new SelectedScheme(index, Long.valueOf(schemeId), schemeName);
		return selected;
	}

	/**
	 * 新增方案
	 */
	private void addScheme() {
		// Checks the org/app rule and the add permission before opening the scheme creation form
		// with the definition id.
		long userId = Long.parseLong(RequestContext.get().getUserId());
		if (canNotDoOperation()) {
			this.getView().showErrorNotification(WFMultiLangConstants.getNotAdminForOperationNew());
			return;
		}
		if (!PermissionServiceHelper.hasSpecificPerm(userId, getPermissionAppId(),
				"wf_processdefinition", "/8M2NEU9PFQV")) {
			this.getView().showTipNotification(ResManager.loadKDString("您没有流程的“新增流程方案”权限。",
					"WorkflowDynamicConfigSchemePlugin_33", "bos-wf-formplugin"));
			return;
		}
		String formId = "wf_dynamicconfigscheme";
		Map<String, Object> params = new HashMap<>();
		params.put("procDefId", this.getView().getFormShowParameter().getCustomParam("procDefId"));
		// closedCallBack handles the action id equal to this form id and appends the new card
		// through updateSchemeList.
		this.showForm(formId, formId, params);
	}

	/**
	 * 保存动态配置方案
	 */
	private void saveScheme(String modelJson) {
		SelectedScheme selected = this.getSelectSchemeInfo();
		// Refuses to save when the selected card differs from the last clicked one, so edits
		// cannot land on the wrong scheme.
		String index = this.getPageCache().get(LAST_SCHEME_INDEX);
		if (index != null && !index.equals(String.valueOf(selected.getIndex()))) { // 左侧选中方案与当前保存方案不一致
			this.getView().showTipNotification(ResManager.loadKDString("您要保存的方案与左侧方案列表中选中的方案不一致，请重新选择方案。",
					"WorkflowDynamicConfigSchemePlugin_36", "bos-wf-formplugin"));
			return;
		}
		DynamicConfigSchemeEntity scheme = (DynamicConfigSchemeEntity) this.getRepositoryService()
				.findEntityById(selected.getSchemeId(), "wf_processdynamicconfig");
		// 更新方案名称、编码和描述
		Object description = this.getModel().getValue(FIELD_DESCRIPTION);
		Object name = this.getModel().getValue(FIELD_NAME);
		Object number = this.getModel().getValue(FIELD_NUMBER);
		// Copies name, number and description from the edit fields into the stored scheme.
		scheme.setName((ILocaleString) name);
		scheme.setNumber((String) number);
		scheme.setDescription((ILocaleString) description);
		// Card name and description are refreshed only when a description exists.
		if (scheme.getDescription() != null) {
			this.getModel().setValue(CARD_DESCRIPTION, scheme.getDescription().getLocaleValue(), selected.getIndex());
			this.getModel().setValue(CARD_NAME, scheme.getName().getLocaleValue(), selected.getIndex());
		}
		// The original model JSON, the pending condition JSON and the set of initialized
		// properties go to the service with the new model; the set stays empty when the cache has
		// no "initialized_property" entry.
		String origModelJson = this.getPageCache().get(ORIG_MODEL_JSON);
		String initedPropertiesStr = this.getPageCache().get("initialized_property");
		Set<String> initedPropsSet = Collections.emptySet();
		if (WfUtils.isNotEmpty(initedPropertiesStr)) {
			initedPropsSet = SerializationUtils.fromJsonString(initedPropertiesStr, Set.class);
		}
		// 更新方案信息
		this.getManagementService().updateDynamicConfigScheme(scheme, modelJson, origModelJson,
				this.getPageCache().get(CONDITION_VALUE), initedPropsSet);
	}

	/**
	 * 校验
	 */
	private void check() {
		// Needs the check permission; validates against the pending condition JSON first,
		// otherwise the scheme's stored rule, otherwise no rule.
		if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
				getPermissionAppId(), "wf_processdefinition", "47150e89000000ac")) {
			this.getView().showTipNotification(ResManager.loadKDString("您没有流程的“校验”权限。",
					"WorkflowDesignerIDEPlugin_22", "bos-wf-formplugin"));
			return;
		}
		String modelJson = this.getGraphModel().getBpmnModelJson();
		SelectedScheme selected = this.getSelectSchemeInfo();
		DynamicConfigSchemeEntity scheme = (DynamicConfigSchemeEntity) this.getRepositoryService()
				.findEntityById(selected.getSchemeId(), "wf_processdynamicconfig");
		try {
			BpmnModel bpmnModel = DesignerModelUtil.getBpmnModel(modelJson);
			String condRuleStr = this.getPageCache().get(CONDITION_VALUE);
			ConditionalRuleEntity condRule = null;
			if (WfUtils.isNotEmpty(condRuleStr)) {
				condRule = ConditionalRuleConvertUtil.jsonToConditionalRuleModel(condRuleStr);
			} else {
				if (WfUtils.isNotEmpty(scheme.getConditionId())) {
					condRule = getRepositoryService().getConditionalRuleById(scheme.getConditionId());
				}
			}
			List<ValidationError> result = this.getRepositoryService().validateProcesses(bpmnModel, condRule);
			// 给每条校验信息设置 方案名称
			if (scheme != null && result != null && result.size() > 0) {
				String schemeName = scheme.getName() == null ? "" : scheme.getName().getLocaleValue();
				for (ValidationError validationError : result) {
					if (StringUtils.isEmpty(validationError.getSecondTitle())) {
						validationError.setSecondTitle(schemeName);
					}
				}
			}
			DesignerModelUtil.showProcessValidateInfoByFrontend(this, result, this.getDesigner().getKey());
			// 校验后事件
			this.fireAfterCheckDigram(result, KEY_SCHEME);
		} catch (Exception e) {
			this.getView().showMessage(String.format(
					ResManager.loadKDString("动态配置方案校验出错，请检查。详细信息：%s。",
							"WorkflowDynamicConfigSchemePlugin_12", "bos-wf-formplugin"),
					e.getMessage()));
		}
		// Runs after both the success and the exception path, so the mask is always removed.
		this.showBlock(false, this.getView());
	}

	/**
	 * 模拟测试
	 */
	private void autoTest() {
		// Uses the same permission item whose absence hides this button in hideButtons.
		if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
				getPermissionAppId(), "wf_processdefinition", "1//JGEENPGO0")) {
			this.getView().showTipNotification(ResManager.loadKDString("您没有流程的“模拟测试”权限。",
					"WorkflowDesignerIDEPlugin_24", "bos-wf-formplugin"));
			return;
		}
		SelectedScheme selected = this.getSelectSchemeInfo();
		DynamicConfigSchemeEntity scheme = (DynamicConfigSchemeEntity) this.getRepositoryService()
				.findEntityById(selected.getSchemeId(), "wf_processdynamicconfig");
		// One cached page id per scheme; for example, scheme 1001 uses "opened_page_id_1001", and
		// a still-open page is activated instead of opened again.
		String cacheKey = String.format("%s_%s", KEY_OPENED_PAGE_ID, scheme.getId().toString());
		String openedPageId = this.getPageCache().get(cacheKey);
		IFormView openedView;
		if (null != openedPageId && (openedView = this.getView().getView(openedPageId)) != null) {
			openedView.activate();
			this.getView().sendFormAction(openedView);
		} else {
			IFormView parentView = DesignerModelUtil.getTabControlView(this.getView());
			FormShowParameter parameter = new FormShowParameter();
			parameter.setCustomParam("schemeId", scheme.getId());
			parameter.setCustomParam("sp", "dynamicScheme");
			parameter.setFormId("wf_testinginput");
			// Inside a settings tab container the page opens as a main-tab page of that parent
			// view; otherwise it opens in a new main tab from this view.
			if (parentView != null) {
				// 主Tab打开
				parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				parameter.getOpenStyle().setTargetKey("_submaintab_");
				parameter.setStatus(OperationStatus.EDIT);
				parentView.showForm(parameter);
				this.getView().sendFormAction(parentView);
			} else {
				parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				this.getView().showForm(parameter);
			}
			// The new page id is cached so the next click reuses the page.
			this.getPageCache().put(cacheKey, parameter.getPageId());
		}
	}

	/**
	 * 测试计划
	 */
	private void showPlans() {
		if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
				getPermissionAppId(), "wf_processdefinition", "47150e89000000ac")) {
			this.getView().showTipNotification(ResManager.loadKDString("您没有“测试计划”的“查询”权限。",
					"WorkflowDynamicConfigSchemePlugin_26", "bos-wf-formplugin"));
			return;
		}
		SelectedScheme selected = this.getSelectSchemeInfo();
		Long schemeId = selected.getSchemeId();
		// Cached JSON maps scheme id strings to plan-list page ids; an open page for this scheme
		// is activated instead of reopened.
		String ids = this.getPageCache().get(KEY_OPENED_PLAN_LIST_ID);
		Map<String, String> idsMap = (ids != null) ? SerializationUtils.fromJsonString(ids, Map.class)
				: new HashMap<>();
		String idStr = String.valueOf(schemeId);
		String pageId = null;
		IFormView openedView = null;
		if ((pageId = idsMap.get(idStr)) != null && (openedView = this.getView().getView(pageId)) != null) {
			openedView.activate();
			this.getView().sendFormAction(openedView);
			return;
		}
		// Plans are queried first, and the list opens only when at least one plan references this
		// scheme; it reuses the same filter.
		QFilter qFilter = new QFilter("newschemeid", "=", schemeId);
		QFilter[] filters = { qFilter };
		List<Entity> retList = this.getRepositoryService().findEntitiesByFilters("wf_testingplan",
				filters);
		if (null != retList && !retList.isEmpty()) {
			IFormView settingsFormView = DesignerModelUtil.getTabControlView(this.getView());
			ListShowParameter parameter = new ListShowParameter();
			parameter.setBillFormId("wf_testingplan");
			parameter.setFormId("bos_list");
			ListFilterParameter listFilterParameter = new ListFilterParameter();
			listFilterParameter.setFilter(qFilter);
			parameter.setListFilterParameter(listFilterParameter);
			if (settingsFormView != null) {
				// 主Tab打开
				parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				parameter.getOpenStyle().setTargetKey("_submaintab_");
				parameter.setCustomParam("isOpenNewTab", true);
				parameter.setCustomParam("sp", "dynamicScheme");
				parameter.setMultiSelect(true);
				settingsFormView.showForm(parameter);
				this.getView().sendFormAction(settingsFormView);
			} else {
				parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				this.getView().showForm(parameter);
			}
			// Records the new list page id for this scheme and writes the whole map back as JSON.
			idsMap.put(idStr, parameter.getPageId());
			this.getPageCache().put(KEY_OPENED_PLAN_LIST_ID, SerializationUtils.toJsonString(idsMap));
		} else {
			this.getView().showTipNotification(ResManager.loadKDString("历史测试计划为空。",
					"WorkflowDynamicConfigSchemePlugin_21", "bos-wf-formplugin"));
		}
	}

	/**
	 * 保存按钮
	 */
	public void save() {
		// The save button always runs the start-condition check first.
		this.save("false");
	}

	/**
	 * 保存
	 */
	public void save(String force) {
		// "true" saves at once; otherwise a failed check shows a confirm whose Yes comes back as
		// save("true"). The cached modify time is refreshed after save(false) returns.
		if ("true".equals(force)) {
			this.save(false);
			this.cacheConditionModifyTime();
		} else if (this.checkStartupConditionModifyState()) {
			this.save(false);
			this.cacheConditionModifyTime();
		}
	}

	/**
	 * 保存
	 */
	public void save(boolean continueWhenFailed) {
		if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
				getPermissionAppId(), "wf_processdefinition", "/8M2NEU9PFQV")) {
			this.getView().showTipNotification(ResManager.loadKDString("您没有“动态配置方案”的“保存”权限。",
					"WorkflowDynamicConfigSchemePlugin_29", "bos-wf-formplugin"));
			return;
		}
		// The model JSON is read once so the saved model matches what was validated for sign-type
		// switches.
		String modelJson = this.getGraphModel().getBpmnModelJson();
		String number = (String) this.getModel().getValue("number");
		// 文本框校验方案编码是否正确
		String result = this.validate(number);
		JSONObject modelJsonObject = JSON.parseObject(modelJson);
		JSONObject properties = modelJsonObject.getJSONObject("properties");
		String businessId = properties.getString("businessId");
		businessId = StringUtils.isBlank(businessId) ? number : String.valueOf(businessId);
		if (canNotDoOperation()) {
			this.getView().showErrorNotification(WFMultiLangConstants.getNotAdminForOperationNew());
			return;
		}
		// Blocks the save when a node whose countersign mode was switched still has tasks in this
		// scheme's executions.
		boolean isExistCurrentNodeInst = isPermitSwitch(modelJsonObject);
		if (isExistCurrentNodeInst) {
			this.getView()
					.showErrorNotification(ResManager.loadKDString("切换会签模式后，会审任务未处理，请检查后重新保存。",
							"WorkflowDynamicConfigSchemePlugin_38", "bos-wf-formplugin"));
			return;
		}

		// 方案编码修改后校验编码
		if (result != null && !this.getPageCache().get("schemeNumber").equals(number)) {
			// Clears the changed flag before showing the number error.
			this.clearDataChanged();
			this.getView().showTipNotification(result);
			return;
		}

		// 保存前校验流程
		if (!continueWhenFailed) {
			Map<String, Object> validateResult = validateProcessInfo(this.getGraphModel().getBpmnModelJson());
			if (validateResult != null) {
				Object validateList = validateResult.get("validateList");
				if (validateList instanceof List) {
					DesignerModelUtil.showProcessValidateInfoByFrontend(this, (List<ValidationError>) validateList,
							this.getDesigner().getKey());
				}
				if (Boolean.TRUE.equals(validateResult.get("showFatalError"))) {
					this.showValidateResult();
					return;
				}
			}
		}

		// Any plugin may cancel through the before-save event; an exception there also stops the
		// save.
		boolean canSave = fireBeforeSaveDigram();
		if (!canSave) {
			return;
		}
		try {
			// The batch-setting lock serialises scheme saves; when it is not granted a tip is
			// shown. The finally block releases the lock on every exit from the try, including the
			// early return.
			MutexResult mutexResult = BatchSettingUtil.requireBatchSettingMutexLock("save_dynamic_scheme");
			if (!mutexResult.isSuccess()) {
				BatchSettingUtil.showRequireFailedTip(this.getView(), mutexResult);
				return;
			}
			this.saveScheme(modelJson);
		} finally {
			BatchSettingUtil.releaseBatchSettingMutexLock("save_dynamic_scheme");
		}
		// After saving, the cached number and original model are replaced so the next save
		// compares against this one.
		this.getPageCache().put("schemeNumber", number);
		this.clearDataChanged();
		this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。",
				"WorkflowDynamicConfigSchemePlugin_14", "bos-wf-formplugin"));
		fireAfterSaveDigram(this.getPageCache().get(PROCESSNUMBER), this.getPageCache().get(PROCESSVERSION),
				KEY_SCHEME);
		WfUtils.addOpLogByAppType("wf", "wf_processconfig_scheme", "savebtn",
				new MultiLangEnumBridge("保存", "WorkflowDynamicConfigSchemePlugin_41",
						"bos-wf-formplugin"),
				new MultiLangEnumBridge("操作成功。", "WorkflowDynamicConfigSchemePlugin_42",
						"bos-wf-formplugin"),
				new Object[0]);
		// 保存成功后更新原始模型
		this.getPageCache().put(ORIG_MODEL_JSON, modelJson);
	}

	/**
	 * Validates the model with no condition rule. A "systemError" entry is always fatal, and an
	 * "error" entry is fatal only in production. For example, a single "error" sets showFatalError
	 * false outside production and true in production.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> validateProcessInfo(String modelJson) {
		Map<String, Object> result = new HashMap<>(2);
		boolean isProduct = WfConfigurationUtil.isProdEnvironment();
		BpmnModel bpmnModel = ProcessDefinitionUtil.getBpmnModel(modelJson);
		WorkflowService service = ServiceFactory.getService(WorkflowService.class);
		List<ValidationError> errorList = service.getRepositoryService().validateProcesses(bpmnModel, null);
		result.put("validateList", errorList);
		if (errorList != null && !errorList.isEmpty()) {
			List<ValidationError> fatalErrors = new ArrayList<>();
			for (ValidationError error : errorList) {
				if ("systemError".equals(error.getInfoType())) {
					fatalErrors.add(error);
				}
				// 生产环境 error 类型不允许保存
				if (isProduct && "error".equals(error.getInfoType())) {
					fatalErrors.add(error);
				}
			}
			if (!fatalErrors.isEmpty()) {
				result.put("showFatalError", true);
				return result;
			}
		}
		result.put("showFatalError", false);
		return result;
	}

	/**
	 * 判断切换了会签模式的节点是否存在未处理的任务
	 */
	protected boolean isPermitSwitch(JSONObject modelJsonObject) {
		// Returns true when a blocking task exists. Nodes whose countersign mode changed are
		// flagged in the page cache as "<resourceId>ModifySignType", and each flag is cleared as
		// it is read. Empty shapes, no flags or no executions return false.
		JSONArray childShapes = (JSONArray) modelJsonObject.get("childShapes");
		List<String> jointResourceIds = new ArrayList<>();
		if (childShapes == null || childShapes.isEmpty()) {
			return false;
		}
		for (Object childShape : childShapes) {
			JSONObject childShapeJson = (JSONObject) childShape;
			if (childShapeJson == null) {
				continue;
			}
			// For example, with shapes A and B and only B flagged, the task query uses the keys
			// [B].
			String resourceId = childShapeJson.getString("resourceId");
			String resourceIdCache = this.getPageCache().get(resourceId + "ModifySignType");
			if (WfUtils.isNotEmpty(resourceIdCache)) {
				jointResourceIds.add(resourceId);
				this.getPageCache().put(resourceId + "ModifySignType", null);
			}

		}
		if (jointResourceIds == null || jointResourceIds.isEmpty()) {
			return false;
		}
		boolean isPermitSwitch = false;
		// An empty scheme id turns into 0, which simply finds no executions.
		String schemeIdstr = (String) getModel().getValue(CARD_SCHEMEID);
		long schemeId = WfUtils.isEmpty(schemeIdstr) ? 0L : Long.parseLong(schemeIdstr);
		QFilter executionFilter1 = new QFilter("schemeid", "=", schemeId);
		QFilter[] executionFilters = { executionFilter1 };
		DynamicObjectCollection executionIdDyColle = QueryServiceHelper.query("wf_execution", "id",
				executionFilters);
		if (executionIdDyColle == null || executionIdDyColle.isEmpty()) {
			return false;
		}
		List<Long> executionIdList = new ArrayList<>(executionIdDyColle.size());
		for (DynamicObject executionIdDy : executionIdDyColle) {
			executionIdList.add(executionIdDy.getLong("id"));
		}
		// A task matches when its definition key is a flagged node and its execution belongs to
		// this scheme.
		QFilter taskFilter1 = new QFilter("taskdefinitionkey", "in", jointResourceIds);
		QFilter taskFilter2 = new QFilter("executionid", "in", executionIdList);
		QFilter[] taskFilters = { taskFilter1, taskFilter2 };
		// 是否存在这些节点的任务
		isPermitSwitch = QueryServiceHelper.exists("wf_task", taskFilters);
		return isPermitSwitch;
	}

	/**
	 * 校验流程启动条件修改状态
	 */
	private boolean checkStartupConditionModifyState() {
		// Only business flows check the start condition; other models and a missing config id
		// pass.
		if (!(Boolean.parseBoolean(this.getPageCache().get(KEY_IS_BIZFLOW)))) {
			return true;
		}
		String configId = this.getPageCache().get(KEY_PROCESSCONFIG_ID);
		if (WfUtils.isEmpty(configId)) {
			return true;
		}
		Long id = Long.valueOf(configId);
		String modifyTime = this.getPageCache().get(KEY_PROCESSCONFIG_MODIFYTIME);
		ProcessConfigEntity entity = (ProcessConfigEntity) this.getRepositoryService().findEntityById(id,
				"wf_processconfig", "modifyDate");
		// A record whose millisecond modify time differs from the cached string triggers a confirm
		// and returns false; a missing record passes.
		if (entity != null && !String.valueOf(entity.getModifyDate().getTime()).equals(modifyTime)) {
			this.getView().showConfirm(
					ResManager.loadKDString("流程启动条件已被修改，建议您重新打开流程方案。如果继续保存方案将会覆盖启动条件，是否继续？",
							"WorkflowDynamicConfigSchemePlugin_37", "bos-wf-formplugin"),
					MessageBoxOptions.YesNo, new ConfirmCallBackListener(STILLSAVE_WHEN_CONDITIONCHANGED));
			return false;
		}
		return true;
	}

	/**
	 * 触发保存前事件
	 */
	private boolean fireBeforeSaveDigram() {
		try {
			// Without a graph model or root cell there is nothing to announce, so saving proceeds.
			GraphCell model = getGraphModel() == null ? null : getGraphModel().getRootCell();
			if (model == null) {
				return true;
			}
			BeforeSaveDigramEvent evt = new BeforeSaveDigramEvent(this.getView(), "wfscheme",
					"beforeSaveDigram", null, model.getChildShapes(), this.getGraphModel().getBpmnModelJson());
			FormViewPluginProxy proxy = getView().getService(FormViewPluginProxy.class);
			proxy.fireCustomEvent(evt);
			// The event carries the child shapes and the model JSON; a cancel from any plugin
			// blocks the save.
			return !evt.isCancel();
		} catch (Exception e) {
			this.getView().showErrorNotification(e.getMessage());
			return false;
		}
	}

	/**
	 * 获取动态配置方案模型信息
	 */
	@Override
	public Map<String, Object> getDesignerInitData(Map<String, Object> params) {
		// Drops any cached participant rearrangement before a model is loaded.
		getPageCache().remove("participantRearrangement");
		String loaded = this.getPageCache().get(WORKFLOW_JSFILE_LOADED);
		// Panels collapse only on the first designer load of this page.
		if (loaded == null) {
			// 首次加载时折叠分割面板
			((SplitContainer) this.getControl(CONTAINER_SPLIT)).setCollapse(PANEL_SPLIT, true);
			((SplitContainer) this.getControl(CONTAINER_SCHEMESPLITCONTAINER)).setCollapse(PANEL_SCHEMEINFO, true);
		}
		this.getPageCache().put(WORKFLOW_JSFILE_LOADED, "true");
		Long schemeId = null;
		String procDefId = (String) params.get("procDefId");
		// A definition id selects that definition's default scheme, taking the first result;
		// otherwise the scheme id parameter is used.
		if (WfUtils.isNotEmpty(procDefId)) {
			QFilter[] filters = new QFilter[2];
			filters[0] = new QFilter("processdefinitionid", "=", Long.valueOf(procDefId));
			filters[1] = new QFilter("isdefault", "=", Boolean.TRUE);
			List<DynamicConfigSchemeEntity> schemes = this.getManagementService()
					.getDynamicConfigSchemeByFilters(filters);
			schemeId = schemes.get(0).getId();
		} else {
			if (WfUtils.isNotEmptyString(params.get("config_scheme_id"))) {
				schemeId = Long.valueOf((String) params.get("config_scheme_id"));
			}
		}
		// With no scheme id the designer gets an error notification and null data.
		if (WfUtils.isEmpty(schemeId)) {
			this.getView()
					.showErrorNotification(ResManager.loadKDString("加载设计器所需配置方案ID不能为空。",
							"WorkflowDynamicConfigSchemePlugin_15", "bos-wf-formplugin"));
			return null;
		}
		String modelJson = this.getManagementService().getDynamicConfigSchemeModelString(schemeId);
		BpmnModel bpmnModel = ProcessDefinitionUtil.getBpmnModel(modelJson);
		// 存储原始模型以便比较
		getPageCache().put(ORIG_MODEL_JSON, modelJson);
		Map<String, Object> result = new HashMap<>();
		GraphCodecContext ctx = new GraphCodecContext(bpmnModel);
		// Marks the codec context as a configuration scheme before the graph XML is generated.
		ctx.setConfigScheme(true);
		Long processDefinitionId = 0L;
		// When no definition id came in, it is read from the scheme record, staying 0 if that
		// record is missing.
		if (WfUtils.isEmpty(procDefId)) {
			DynamicConfigSchemeEntity scheme = (DynamicConfigSchemeEntity) this.getRepositoryService()
					.findEntityById(schemeId, "wf_processdynamicconfig");
			if (scheme != null) {
				processDefinitionId = scheme.getProcDefId();
			}
		} else {
			processDefinitionId = Long.valueOf(procDefId);
		}
		// 生成设计器初始化的图形xml
		String xml = getInitGraphXml(null, processDefinitionId, schemeId, modelJson, ctx);
		result.put("graph_xml", xml);
		result.put("flowType", bpmnModel.getMainProcess().getProcessType());
		// 传入的选中节点存在时，返回选中节点并隐藏流程设置面板
		Object cellId = params.get("selected_cellId");
		// A node is preselected only when it exists in this model; the process-settings panel is
		// then hidden, its id in lower case.
		if (null != cellId && null != bpmnModel.getFlowElement((String) cellId)) {
			result.put("selected_cellId", cellId);
			this.getView().setVisible(Boolean.FALSE,
					new String[] { this.getConfigurePanelId("Diagram").toLowerCase() });
		}
		// 显示工具栏
		this.getView().setVisible(Boolean.TRUE, new String[] { TOOLBAR });
		// Removes the mask shown by entryRowClick before returning the data.
		this.showBlock(false, this.getView());
		return result;
	}

	@Override
	protected boolean isNodeChanged(String type, String itemId, String nodeId) {
		// Once the card has changed, every node counts as changed, whatever the superclass
		// decides.
		boolean schemeChanged = "true".equals(this.getPageCache().get(SCHEME_CHANGED));
		return schemeChanged || super.isNodeChanged(type, itemId, nodeId);
	}

	@Override
	protected String getDesignerFormId() {
		return "wf_processconfig_scheme";
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		final String name = e.getProperty().getName();
		final Object newValue = e.getChangeSet()[0].getNewValue();
		// 判断方案适用条件
		if (FIELD_CONDITION.equals(name) && (newValue == null || "".equals(newValue.toString().trim()))) {
			final Object oldValue = e.getChangeSet()[0].getOldValue();
			this.getView().showTipNotification(
					ResManager.loadKDString("方案适用条件不能删除。", "WorkflowDynamicConfigSchemePlugin_16", "bos-wf-formplugin"));
			this.getModel().setValue(FIELD_CONDITION, oldValue);
			return;
		}
		super.propertyChanged(e);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		String actionId = evt.getActionId();
		Object returnData = evt.getReturnData();
		// Dispatches child-form results by action id; unknown ids are ignored.
		switch (actionId) {
		case "wf_dynamicconfigscheme": {
			this.updateSchemeList(returnData);
			break;
		}
		case "wf_conditionrule_update": {
			this.setConditionValue(returnData);
			break;
		}
		case ENABLE_SCHEME: {
			this.showChangeStatueConfirm();
			break;
		}
		case "validateWhenSave": {
			this.validationInfoCallBack(returnData);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 保存时校验callback
	 */
	protected void validationInfoCallBack(Object returnData) {
		// Acts only when the validation dialog returned "true" and the config-center flag allows
		// continuing; it then asks whether to save anyway.
		if (!"true".equals(returnData)) {
			return;
		}
		Object continueWhenFailed = WfConfigurationUtil
				.getConfigCenterVal("workflow.config.continueWhenValidateFailed");
		log.debug("continue when validate failed: " + continueWhenFailed);
		if ("true".equals(continueWhenFailed)) {
			this.getView().showConfirm(
					ResManager.loadKDString("校验出有错误信息，确认保存？",
							"WorkflowDynamicConfigSchemePlugin_35", "bos-wf-formplugin"),
					MessageBoxOptions.YesNo, new ConfirmCallBackListener(CONTINUEWHENFAILED));
		}
	}

	/**
	 * 展示校验结果
	 */
	protected void showValidateResult() {
		Object continueWhenFailed = WfConfigurationUtil
				.getConfigCenterVal("workflow.config.continueWhenValidateFailed");
		log.debug("continue when validate failed: " + continueWhenFailed);
		// With the flag set, the user may continue; otherwise the message names errors or
		// important errors in production and only important errors elsewhere.
		if ("true".equals(continueWhenFailed)) {
			this.getView().showConfirm(
					ResManager.loadKDString("校验出有错误信息，确认保存？",
							"WorkflowDynamicConfigSchemePlugin_35", "bos-wf-formplugin"),
					MessageBoxOptions.YesNo, new ConfirmCallBackListener(CONTINUEWHENFAILED));
		} else {
			boolean isProduct = WfConfigurationUtil.isProdEnvironment();
			String showMessage = isProduct
					? ResManager.loadKDString("保存失败，校验出有错误或者重要错误。",
							"WorkflowDynamicConfigSchemePlugin_43", "bos-wf-formplugin")
					: ResManager.loadKDString("保存失败，校验出有重要错误。",
							"WorkflowDynamicConfigSchemePlugin_44", "bos-wf-formplugin");
			this.getView().showErrorNotification(showMessage);
		}
	}

	/**
	 * 新建方案回调
	 */
	private void updateSchemeList(Object returnData) {
		// Expects a map with the new id and language-keyed name and description maps; the card
		// shows the session language values.
		if (returnData instanceof Map) {
			Map<String, Object> data = (Map<String, Object>) returnData;
			Long schemeId = (Long) data.get("id");
			Map<String, String> name = (Map<String, String>) data.get(FIELD_NAME);
			Map<String, String> description = (Map<String, String>) data.get(FIELD_DESCRIPTION);
			int index = this.getModel().createNewEntryRow(CARD_SCHEME_LIST);
			this.getModel().setValue(CARD_SCHEMEID, schemeId, index);
			this.getModel().setValue(CARD_NAME, name.get(RequestContext.get().getLang().toString()), index);
			this.getModel().setValue(CARD_DESCRIPTION, description.get(RequestContext.get().getLang().toString()),
					index);
			// New schemes appear disabled, and the new card is selected at once.
			this.getModel().setValue(CARD_STATE, this.getStateName("disable"), index);
			// 选中新方案
			this.selectScheme(index);
		}
	}

	/**
	 * 条件规则回调
	 */
	private void setConditionValue(Object returnData) {
		// Converts the returned JSON to show its text, then caches the JSON so enable, check and
		// save use it.
		if (returnData instanceof String) {
			String json = (String) returnData;
			ConditionalRuleEntity entity = ConditionalRuleConvertUtil.jsonToConditionalRuleModel(json);
			this.getModel().setValue(FIELD_CONDITION, entity.getShowtext().getLocaleValue());
			this.getPageCache().put(CONDITION_VALUE, json);
		}
	}

	/**
	 * 自定义事件
	 */
	@Override
	public void handleCustomEvent(String type, Map<String, Object> param) {
		// Only "downloadFlowChart" is handled; other custom events are ignored.
		if ("downloadFlowChart".equals(type)) {
			this.exportImage();
		}
	}

	/**
	 * 关闭界面清除缓存
	 */
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// Clears the selection, condition, load, mutex and process-config cache entries so a
		// reopened page starts fresh.
		this.getPageCache().remove(LAST_SCHEME_INDEX);
		this.getPageCache().remove(SCHEME_CHANGED);
		this.getPageCache().remove(CONDITION_ID);
		this.getPageCache().remove(IS_SCHEME_INIT);
		this.getPageCache().remove(KEY_NETMUTUALEXCLUSION);
		this.getPageCache().remove("isDefaultScheme");
		this.getPageCache().remove("schemeId");
		this.getPageCache().remove(WORKFLOW_JSFILE_LOADED);
		this.getPageCache().remove(ORIG_MODEL_JSON);
		this.getPageCache().remove(KEY_PROCESSCONFIG_ID);
		this.getPageCache().remove(KEY_PROCESSCONFIG_MODIFYTIME);
	}

	@Override
	protected String getType() {
		return "scheme";
	}

	private String validate(String number) {
		// Returns a message or null. "1abc" fails the pattern, and "order_sync12" or "Order_Sync"
		// fails the "_sync" suffix check after lower-casing.
		if (!PluginUtil.matchPattern("^[A-Za-z][A-Za-z0-9_]*$", number)) {
			return ResManager.loadKDString("“方案编码”只能包含字母、数字、下划线，且必须以字母开头。",
					"WorkflowDynamicConfigSchemePlugin_17", "bos-wf-formplugin");
		}
		String lowerNumber = number.toLowerCase();
		// 方案编码不能以 _sync数字 结尾
		if (lowerNumber.matches("((^[\\w]+)_sync)\\d*$")) {
			return ResManager.loadKDString("“方案编码”不能以“_sync+数字”结尾。",
					"WorkflowDynamicConfigSchemePlugin_18", "bos-wf-formplugin");
		}
		ManagementService service = this.getManagementService();
		QFilter[] filters = new QFilter[] { new QFilter(FIELD_NUMBER, "=", number) };
		// The existence count filters on number only, across all schemes, not just this
		// definition's.
		Long count = service.getConfigSchemeCountByFilters(filters);
		if (count > 0) {
			return ResManager.loadKDString("“方案编码”已存在。", "WorkflowDynamicConfigSchemePlugin_19", "bos-wf-formplugin");
		}
		return null;
	}

	/**
	 * 同步至IDE二次确认
	 */
	private void syncToIDEConfirm() {
		// Checks the org/app rule and the same permission item as save, then warns that the
		// design-center process with the same code will be replaced.
		if (canNotDoOperation()) {
			this.getView().showErrorNotification(WFMultiLangConstants.getNotAdminForOperationNew());
			return;
		}
		if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
				getPermissionAppId(), "wf_processdefinition", "/8M2NEU9PFQV")) {
			this.getView().showTipNotification(ResManager.loadKDString("您没有流程的“同步至设计器”权限。",
					"WorkflowDynamicConfigSchemePlugin_28", "bos-wf-formplugin"));
			return;
		}
		this.getView().showConfirm(ResManager.loadKDString("同步后，流程默认方案将会替换设计中心内相同编码的流程，确认同步？",
				"WorkflowDynamicConfigSchemePlugin_23", "bos-wf-formplugin"),
				MessageBoxOptions.YesNo, new ConfirmCallBackListener(SYNCTOIDECONFIRM));
	}

	/**
	 * 同步IDE
	 */
	private void syncToIDE() {
		SelectedScheme selected = this.getSelectSchemeInfo();
		// The result Boolean decides both the notification and the operation log text.
		Boolean retFlag = this.getRepositoryService().syncDynResourceDataToModel(selected.getSchemeId());
		MultiLangEnumBridge descBridge = null;
		String message = "";
		if (retFlag) {
			descBridge = new MultiLangEnumBridge("操作成功。", "WorkflowDynamicConfigSchemePlugin_24",
					"bos-wf-formplugin");
			message = ResManager.loadKDString("操作成功。", "WorkflowDynamicConfigSchemePlugin_24", "bos-wf-formplugin");
			this.getView().showSuccessNotification(message);
		} else {
			descBridge = new MultiLangEnumBridge("操作失败。", "WorkflowDynamicConfigSchemePlugin_25",
					"bos-wf-formplugin");
			message = ResManager.loadKDString("操作失败。", "WorkflowDynamicConfigSchemePlugin_25", "bos-wf-formplugin");
			this.getView().showErrorNotification(message);
		}
		WfUtils.addOpLogByAppId(this.getView().getFormShowParameter().getAppId(),
				"wf_processconfig_scheme", BTN_SYNCTOIDE,
				new MultiLangEnumBridge("同步至设计中心", "WorkflowDynamicConfigSchemePlugin_39",
						"bos-wf-formplugin"),
				descBridge, new Object[0]);
	}

	private void compareVersionDifferences() {
		if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
				getPermissionAppId(), "wf_processdefinition", "47150e89000000ac")) {
			this.getView().showTipNotification(ResManager.loadKDString("您没有流程的“方案差异对比”权限。",
					"WorkflowDynamicConfigSchemePlugin_27", "bos-wf-formplugin"));
			return;
		}
		SelectedScheme selectedScheme = this.getSelectSchemeInfo();
		Long schemeId = selectedScheme.getSchemeId();
		// Reuses the diff page already opened for this scheme, tracked in a JSON map from scheme
		// id to page id.
		String ids = this.getPageCache().get(OPENED_VERSION_DIFF_IDS);
		Map<String, String> idsMap = (ids != null) ? SerializationUtils.fromJsonString(ids, Map.class)
				: new HashMap<>();
		String idStr = String.valueOf(schemeId);
		String pageId = idsMap.get(idStr);
		IFormView openedView = this.getView().getView(pageId);
		if (null != pageId && openedView != null) {
			openedView.activate();
			this.getView().sendFormAction(openedView);
		} else {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("wf_version_diff");
			parameter.getOpenStyle().setShowType(ShowType.NewTabPage);
			parameter.setCustomParam("parentPage", "dynamicConfigScheme");
			parameter.setCustomParam("schemeId", schemeId);
			parameter.setCaption(ResManager.loadKDString("方案差异对比", "WorkflowDynamicConfigSchemePlugin_34",
					"bos-wf-formplugin"));
			// 主Tab打开
			parameter.getOpenStyle().setTargetKey("_submaintab_");
			// The later setShowType call overrides the NewTabPage set above, so the page opens as
			// a main-tab page.
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			this.getView().showForm(parameter);
			// 缓存已打开的方案差异对比页面id，防止重复打开
			idsMap.put(idStr, parameter.getPageId());
			this.getPageCache().put(OPENED_VERSION_DIFF_IDS, SerializationUtils.toJsonString(idsMap));
		}
	}

	/**
	 * 是否支持网互斥打开
	 *
	 * @return 获得锁返回true
	 */
	private boolean isNetMutuallyExclusiveAllowed() {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		Long procDefId = (Long) parameter.getCustomParam("procDefId");
		StringBuilder failInfo = new StringBuilder();
		// Requests the process definition's lock for the "donothing" operation; on refusal the
		// lock's failure text is shown.
		boolean isAllowed = MutexHelper.require(this.getView(),
				"wf_processdefinition", procDefId, "donothing", false,
				failInfo);
		if (!isAllowed) {
			this.getView().showTipNotification(failInfo.toString());
		}
		return isAllowed;
	}

	/**
	 * 创建pageCache中的mutex信息
	 */
	private void setMutexInfosInPageCache() {
		IPageCache pageCache = getPageCache();
		FormShowParameter parameter = this.getView().getFormShowParameter();
		Long procDefId = (Long) parameter.getCustomParam("procDefId");
		// Records the same entity, operation and id used by the lock request under the MUTEX_*
		// cache keys.
		pageCache.put("MUTEX_ENTITY_KEY", "wf_processdefinition");
		pageCache.put("MUTEX_OPER_KEY", "donothing");
		pageCache.put("MUTEX_OBJ_ID", String.valueOf(procDefId));
	}

	/**
	 * 检查网互斥，未获得锁时隐藏编辑类按钮
	 */
	private void checkNetMutExclusive() {
		// When the feature is on and the lock is refused, the editing buttons are hidden and the
		// flag is cached, and the mutex info is not recorded.
		if (WfConfigurationUtil.isNetMutuallyExclusiveOpened()) {
			if (!isNetMutuallyExclusiveAllowed()) {
				this.getView().setVisible(false, new String[] {BTN_SAVE, BTN_DELETE, BTN_ADDSCHEME, BTN_SYNCTOIDE});
				this.getPageCache().put(KEY_NETMUTUALEXCLUSION, "true");
				return;
			}
		}
		setMutexInfosInPageCache();
	}

	@Override
	public List<Map<String, Object>> getListPropertyValue(String nodeId, String property) {
		GraphModel graphModel = this.getGraphModel();
		return BizFlowPluginUtil.getListPropertyValue(graphModel, nodeId, property);
	}

	@Override
	public void setObjectProperty(String nodeId, String property, Object value) {
		// An unknown node id is ignored; otherwise the property is set on the cell and the model
		// JSON is cached again.
		GraphModel graphModel = this.getGraphModel();
		GraphCell cell = graphModel.getGraphCell(nodeId);
		if (null != cell) {
			BpmnModelUtil.setProperty(cell.getProperties(), property, value);
			cacheModelJson();
		}
	}

	/**
	 * 当前操作是否不可执行
	 */
	protected boolean canNotDoOperation() {
		// A missing org unit entry counts as "0"; the check uses the cached business app and the
		// process definition entity.
		String orgUnitId = Optional.ofNullable(getPageCache().get(FIELD_ORGUNIT)).orElseGet(() -> "0");
		String bizApp = getPageCache().get(BIZAPP);
		return !canDoOperation(Long.valueOf(orgUnitId), bizApp, "wf_processdefinition");
	}

	/**
	 * 获取设计器appid
	 *
	 * @return appid
	 */
	private String getPermissionAppId() {
		return ProcessInstancePluginUtil.getPermissionAppId(this.getView());
	}
}
