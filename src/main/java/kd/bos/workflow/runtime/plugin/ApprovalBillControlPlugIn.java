package kd.bos.workflow.runtime.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.UnSubmit;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EmbedSubEntryGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.SubEntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.Vector;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.form.control.embedform.EmbedFormListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.AdvConBarItemAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.mcontrol.MBarItemAp;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.workflow.bpmn.model.BillPageAttributeConfigModel;
import kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetail;
import kd.bos.workflow.bpmn.model.BillPageAttributeConfigModelDetailFieldInfo;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfFieldMetadataHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.BillPageAttributeConfigEntity;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.BillPageAttributeConfigPlugin;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

/**
 * Works as a bill plug-in for binding and operation events and as an embed-form listener, so it
 * can pass cached embedded-field settings on before each embedded form is shown.
 */
public class ApprovalBillControlPlugIn extends AbstractBillPlugIn implements EmbedFormListener {
	private static final Log logger = LogFactory.getLog(ApprovalBillControlPlugIn.class);
	public static final String PLUGIN_NAME = "kd.bos.workflow.runtime.plugin.ApprovalBillControlPlugIn";
	public static final String PROCESSDEFINITIONID = "processDefinitionId";
	public static final String PROCESSINSTANCEID = "processInstanceId";
	public static final String TASKDEFINITIONKEY = "taskDefinitionKey";
	public static final String FORMKEY = "formkey";
	public static final String BUSINESSKEY = "businessKey";
	public static final String ONLYVIEW = "onlyView";
	public static final String PCSHOW = "pcShow";
	public static final String VIEWBILL = "VIEWBILL";
	// 是否是在办或已办查看
	public static final String ISTOAPPLYORAPPLYED = "istoapplyorapplyed";
	public static final String TASKID = "taskid";
	// 是否是从消息中心打开 
	public static final String FROMMSGCENTER = "fromMsgCenter";
	// 是否是待办任务
	public static final String ISTOHANDLE = "istohandle";
	// 在办/已办时是否显示单据按钮
	public static final String SHOWBILLBTNSWHENTOAPPLYORAPPLYED = "showBillBtnsWhenToApplyOrApplyed";
	
	/**
	 * Fetched lazily by getClientViewProxy and then reused; used to call setColProp on entry-grid
	 * columns.
	 */
	private IClientViewProxy clientViewProxy = null;

	/**
	 * Operation names that choose which list of a configuration section
	 * settledControlOptimizeDetail reads: modify, must-input, hide or display.
	 */
	private static final String CONTROLFORMODIFY = "modify";

	private static final String CONTROLFORMUSTINPUT = "mustinput";

	private static final String CONTROLFORHIDE = "hide";

	private static final String CONTROLFORDISPLAY = "display";

	/**
	 * Section names that choose which part of the configuration model settledControlOptimize
	 * reads.
	 */
	private static final String SCENEFORFIELD = "field";

	private static final String SCENEFORBTN = "btn";

	private static final String SCENEFORIMG = "img";

	private static final String SCENEFORCON = "con";
	
	/**
	 * Parent-view page-cache key that settledControl uses to store a JSON map from each configured
	 * key to the display name of a field made must-input.
	 */
	public static final String PAGECACHEKEYFORMUSTINPUTFIELDINFOMAP = "mustInputFieldInfoMap";
	
	
	/**
	 * Archive routing is injected for every scene. The approval-record check runs only when the
	 * SCENE custom param equals AUDITFLOW, and it sets hideApprovalRecord to the string true when
	 * the workflow configuration says not to show the record.
	 */
	@Override
	public void beforeBindData(EventObject e) {
		// 注入归档路由信息
		kd.bos.workflow.service.archive.ArchiveFormService.create().injectArchiveRouteInfo(this.getView());
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Object scene = formShowParameter.getCustomParam("SCENE");
		if (!"AUDITFLOW".equals(scene)) {
			return;
		}
		Object pcShowObj = formShowParameter.getCustomParam(PCSHOW);
		// A missing pcShow counts as true, meaning the PC client.
		boolean pcShow = null == pcShowObj ? true : (Boolean) pcShowObj;
		boolean isShowBillApprovalRecord = WfConfigurationUtil.isShowBillApprovalRecord(pcShow);
		if (!isShowBillApprovalRecord) {
			formShowParameter.setCustomParam("hideApprovalRecord", "true");
		}
	}

	/**
	 * Chooses one of three paths. A view-only bill not opened from the message center is fully
	 * hidden. Otherwise the configured rules are tried, and the default rules run when those
	 * report that nothing was applied.
	 */
	public void afterBindData(EventObject e) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		FormView billView = (FormView) this.getView();
		Boolean viewbill = (Boolean) formShowParameter.getCustomParam(VIEWBILL);
		// fromMsgCenter 是否是来自消息中心
		Boolean msgCenter = (Boolean) formShowParameter.getCustomParam(FROMMSGCENTER);
		logger.info(String.format(
				"BT-02349730 afterBindData enter: formKey=%s, taskDefKey=%s, businessKey=%s, pcShow=%s, viewbill=%s, msgCenter=%s",
				formShowParameter.getCustomParam(FORMKEY),
				formShowParameter.getCustomParam(TASKDEFINITIONKEY),
				formShowParameter.getCustomParam(BUSINESSKEY),
				formShowParameter.getCustomParam(PCSHOW),
				viewbill,
				msgCenter));
		// 非消息中心发起的viewbill特殊处理
		if (viewbill != null && viewbill && null != msgCenter && !msgCenter) {
			// Reached only when VIEWBILL is true and fromMsgCenter is explicitly false. If either
			// param is absent, the configured or default path is taken instead.
			ApprovalPluginUtil.hideFormControls(billView);
			// 全量隐藏，内嵌单据按钮一并隐藏
			this.getView().getPageCache().put("_hideAllEmbedButtons", "true");
			logger.info("BT-02349730 afterBindData branch=viewbill(非消息中心)，主单全隐藏，已设 _hideAllEmbedButtons=true");
			// Blacklisted controls are hidden in this early-return branch as well, so they end
			// hidden on every path.
			this.setNotVisibleForBlackControl(billView);
			return;
		}
		// settledAsAccord returns false when the view is not a BillView or when no configuration
		// or an empty list exists, and that false is what routes to settledAsDefault.
		boolean accord = this.settledAsAccord();
		logger.info(String.format("BT-02349730 afterBindData settledAsAccord()=%s%s", accord,
				accord ? "（走配置分支）" : "（将走 settledAsDefault 默认分支）"));
		if (!accord) {
			this.settledAsDefault();
		}
		this.setNotVisibleForBlackControl(billView);
	}

	/**
	 * 按配置处理
	 *
	 * @return 处理是否成功
	 */
	private boolean settledAsAccord() {
		// 是否是单据，不是单据直接跳出
		if (!(this.getView() instanceof BillView)) {
			return false;
		}
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		if (null == formShowParameter) {
			return false;
		}
		BillView billView = (BillView) this.getView();
		if (null == billView) {
			return false;
		}
		// The lookup is keyed on business key, process definition, process instance, task
		// definition key, form key and pcShow from the show parameters. A result that is neither a
		// List nor a BillPageAttributeConfigModel leaves isButtonSeted false and so ends in hiding
		// all buttons.
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		Object attributeConfigsObj = wfService.getRepositoryService().getPageAttrCfg((String) formShowParameter.getCustomParam(BUSINESSKEY),
				(Long) formShowParameter.getCustomParam(PROCESSDEFINITIONID),
				(Long) formShowParameter.getCustomParam(PROCESSINSTANCEID),
				(String) formShowParameter.getCustomParam(TASKDEFINITIONKEY),
				(String) formShowParameter.getCustomParam(FORMKEY),
				(Boolean) formShowParameter.getCustomParam(PCSHOW));
		if (null == attributeConfigsObj) {
			return false;
		}
		
		// When onlyView is true, every key is hidden and modify and must-input are suppressed
		// inside settledControl. A null value is treated there as false.
		Boolean onlyView = (Boolean) formShowParameter.getCustomParam(ONLYVIEW);
		boolean isButtonSeted = false;
		// 处理工具条，因为可能多个控件会影响到同一个工具条
		Map<String, Boolean> toolBarHide = new HashMap<>();
		if (attributeConfigsObj instanceof List) {
			List<BillPageAttributeConfigEntity> attributeConfigs = (List<BillPageAttributeConfigEntity>) attributeConfigsObj;
			if (0 == attributeConfigs.size()) {
				return false;
			}
			// The entity name is needed to ask which fields the workflow locks against
			// modification. If reading it throws, the lock check is skipped and modify flags are
			// applied as configured.
			String entityNumber = null;
			try {
				entityNumber = this.getModel().getDataEntityType().getName();
			} catch (Exception e) {
				logger.debug("settledAsAccord: getDataEntityType failed for old structure");
			}
			Set<String> lockedFieldsForOld = null;
			if (WfUtils.isNotEmpty(entityNumber)) {
				// Gathers every field marked modify, so the locked fields are looked up in one
				// call instead of once per entry.
				List<String> modifyFieldNumbers = new ArrayList<>();
				for (BillPageAttributeConfigEntity cfg : attributeConfigs) {
					if (cfg != null && cfg.isModify() && WfUtils.isNotEmpty(cfg.getFieldnumber())) {
						modifyFieldNumbers.add(cfg.getFieldnumber());
					}
				}
				if (!modifyFieldNumbers.isEmpty()) {
					lockedFieldsForOld = WfFieldMetadataHelper.getWfModifyLockedFields(entityNumber, modifyFieldNumbers);
				}
			}
			boolean getSettledContolResult = false;
			for (BillPageAttributeConfigEntity cfg : attributeConfigs) {
				if (null == cfg) {
					continue;
				}
				boolean cfgModify = cfg.isModify();
				// A locked field keeps its hide setting but loses its modify flag. For example,
				// entry {field a, modify=true} with a locked becomes settledControl(["a"], hide,
				// false, false, ...).
				if (cfgModify && lockedFieldsForOld != null && lockedFieldsForOld.contains(cfg.getFieldnumber())) {
					cfgModify = false;
				}
				// List entries never carry must-input, and each entry is applied in its own call.
				// A toolbar touched by several entries therefore accumulates its state in the
				// shared toolBarHide map.
				getSettledContolResult = this.settledControl(new String[] { cfg.getFieldnumber() }, cfg.isHide(), cfgModify, false, onlyView, toolBarHide);
				// isButtonSeted latches: once any entry has touched a button or toolbar, later
				// entries returning false do not reset it.
				if (!isButtonSeted) {
					isButtonSeted = getSettledContolResult;
				}
			}
		} else if (attributeConfigsObj instanceof BillPageAttributeConfigModel) {
			// The container section runs first, so collectFieldNumbersForCon has stored the
			// hidden-container list before the field section's must-input checks read it. Only the
			// button section's result decides isButtonSeted.
			BillPageAttributeConfigModel attributeConfigsModel = (BillPageAttributeConfigModel) attributeConfigsObj;
			this.settledControlOptimize(attributeConfigsModel, SCENEFORCON, onlyView, toolBarHide);
			this.settledControlOptimize(attributeConfigsModel, SCENEFORFIELD, onlyView, toolBarHide);
			isButtonSeted = this.settledControlOptimize(attributeConfigsModel, SCENEFORBTN, onlyView, toolBarHide);
			this.settledControlOptimize(attributeConfigsModel, SCENEFORIMG, onlyView, toolBarHide);
		}
		if (!isButtonSeted) { // 未设置按钮,则将页面的按钮全部隐藏
			// When no button was configured, all bill controls are hidden and the collected
			// toolBarHide states are never applied.
			ApprovalPluginUtil.hideBillControls(billView);
			this.getView().getPageCache().put("_hideAllEmbedButtons", "true");
			logger.info("BT-02349730 settledAsAccord: isButtonSeted=false，主单全隐藏，已设 _hideAllEmbedButtons=true");
			return true;
		}
		// isButtonSeted=true：主单按配置显示按钮；内嵌单据跟随各自配置，不在此处设全局隐藏
		logger.info("BT-02349730 settledAsAccord: isButtonSeted=true，主单按配置显示按钮，未设 _hideAllEmbedButtons（内嵌跟随各自配置）");
		// Each toolbar gathered during processing is shown or hidden once here. A hide is only
		// recorded when nothing is recorded yet, while a show always overwrites. For example,
		// tb.btn1 hidden and then tb.btn2 shown leaves tb visible.
		if (toolBarHide.size() > 0) {
			Set<Map.Entry<String, Boolean>> entrySet = toolBarHide.entrySet();
			Iterator<Map.Entry<String, Boolean>> ite = entrySet.iterator();
			Map.Entry<String, Boolean> entry = null;
			while (ite.hasNext()) {
				entry = ite.next();
				billView.setVisible(!entry.getValue(), new String[] { entry.getKey() });
			}
		}
		return true;
		
	}
	
	/**
	 * 设置当前场景下需要处理的字段/按钮/图片/容器操作权限
	 * 
	 * @param attributeConfigsModel 默认配置模型
	 * @param scene 场景
	 * @param onlyView  单据是否只能查看
	 * @param toolBarHide 工具条
	 * @return 是否处理了按钮，目前按钮未配置则不处理是否可查看
	 */
	@SuppressWarnings("unchecked")
	private boolean settledControlOptimize(BillPageAttributeConfigModel attributeConfigsModel, String scene, Boolean onlyView, Map<String, Boolean> toolBarHide) {
		// 配置详情 -> 字段/按钮/图片/容器
		BillPageAttributeConfigModelDetail configModelDetail = null;
		// At most one flag is true. An unknown scene leaves configModelDetail null and returns
		// false.
		boolean sceneForField = SCENEFORFIELD.equals(scene),
				sceneForBtn = SCENEFORBTN.equals(scene),
				sceneForImg = SCENEFORIMG.equals(scene),
				sceneForCon = SCENEFORCON.equals(scene);
		if (sceneForField) {
			configModelDetail = attributeConfigsModel.getField();
		} else if (sceneForBtn) {
			configModelDetail = attributeConfigsModel.getBtn();
		} else if (sceneForImg) {
			configModelDetail = attributeConfigsModel.getImg();
		} else if (sceneForCon) {
			configModelDetail = attributeConfigsModel.getCon();
		}
		if (null == configModelDetail) {
			return false;
		}
		// Containers only have a hide list applied. Their keys are cached before hiding so later
		// must-input checks can consult them.
		if (sceneForCon) {
			// 隐藏的容器放入页面缓存，供后续字段处理时判断必填是否应生效（容器隐藏则字段必填不生效）
			this.collectFieldNumbersForCon(configModelDetail);
			this.settledControlOptimizeDetail(configModelDetail, CONTROLFORHIDE, onlyView, toolBarHide);
		} else if (sceneForField) {
			// The field section makes three passes: modify, hide and must-input. Each pass passes
			// only its own flag to settledControl, so one pass never undoes another's effect on
			// enablement or visibility.
			this.settledControlOptimizeDetail(configModelDetail, CONTROLFORMODIFY, onlyView, toolBarHide);
            this.settledControlOptimizeDetail(configModelDetail, CONTROLFORHIDE, onlyView, toolBarHide);
			this.settledControlOptimizeDetail(configModelDetail, CONTROLFORMUSTINPUT, onlyView, toolBarHide);
		} else if (sceneForBtn) {
			// Display runs before hide, so a button listed in both ends hidden. The display pass
			// calls settledControl with hide=false, which shows plain buttons and vectors and
			// makes labels and images visible.
			this.settledControlOptimizeDetail(configModelDetail, CONTROLFORDISPLAY, onlyView, toolBarHide);
			// display 指定按钮显示后，仍需执行 hide 配置的按钮隐藏
            this.settledControlOptimizeDetail(configModelDetail, CONTROLFORHIDE, onlyView, toolBarHide);
			// Returns true whenever a button section exists, even if its lists are empty. That
			// tells settledAsAccord not to hide every button.
			return true;
		} else if (sceneForImg) {
			// Images only get the display list, which can make them visible but never hides them.
			this.settledControlOptimizeDetail(configModelDetail, CONTROLFORDISPLAY, onlyView, toolBarHide);
		}
		return false;
	}

	/**
	 * 从容器的 hide 配置中收集要隐藏的容器 key，放入页面缓存。
	 * 后续字段处理时：字段在这些容器内则不 setMustInput，否则才设必填。
	 */
	private void collectFieldNumbersForCon(BillPageAttributeConfigModelDetail configModelDetail) {
		if (null == configModelDetail) {
			return;
		}
		BillPageAttributeConfigModelDetailFieldInfo fieldInfo = configModelDetail.getHide();
		if (null == fieldInfo) {
			return;
		}
		// Stores the raw comma-separated container keys. isMustInputEffective splits them on
		// commas, and settledControl matches dotted keys against them. Nothing is stored when the
		// hide list is missing, so any earlier value stays in the cache.
		this.getPageCache().put("fieldNumbersForCon", fieldInfo.getFieldnumber());
	}

	/**
	 * 处理指定场景(字段/按钮/图片/容器)某一具体操作权限设置
	 *
	 * @param configModelDetail 配置详情
	 * @param scene 具体操作
	 * @param onlyView  单据是否只能查看
	 * @param toolBarHide 工具条
	 */
	private void settledControlOptimizeDetail(BillPageAttributeConfigModelDetail configModelDetail, String scene, Boolean onlyView, Map<String, Boolean> toolBarHide) {
		if (null == configModelDetail) {
			return;
		}
		BillPageAttributeConfigModelDetailFieldInfo modelDetailFieldInfo = null;
		boolean isModify = CONTROLFORMODIFY.equals(scene),
				isMustInput = CONTROLFORMUSTINPUT.equals(scene),
				isHide = CONTROLFORHIDE.equals(scene),
				isDisplay = CONTROLFORDISPLAY.equals(scene);
		if (isModify) {
			modelDetailFieldInfo = configModelDetail.getModify();
		} else if (isMustInput) {
			modelDetailFieldInfo = configModelDetail.getMustinput();
		} else if (isHide) {
			modelDetailFieldInfo = configModelDetail.getHide();
		} else if (isDisplay) {
			// Display sends hide=false to settledControl, so its keys are switched visible rather
			// than hidden.
			modelDetailFieldInfo = configModelDetail.getDisplay();
			// 按钮显示权限,与隐藏权限不能同时进行处理
			isHide = false;
		}
		if (null == modelDetailFieldInfo) {
			return;
		}
		String fieldNumber = modelDetailFieldInfo.getFieldnumber();
		if (null == fieldNumber || fieldNumber.trim().isEmpty()) {
			return;
		}
		// Keys are split on commas without trimming. Blank pieces are skipped later in
		// settledControl.
		String[] fieldNumbers = fieldNumber.split(",");
		// Modify and must-input lists drop fields the workflow locks. If every field is locked,
		// the operation is skipped entirely.
		if (isModify) {
			fieldNumbers = filterLockedFieldsForModify(fieldNumbers);
			if (fieldNumbers == null || fieldNumbers.length == 0) {
				return;
			}
		}
		if (isMustInput) {
			fieldNumbers = filterLockedFieldsForModify(fieldNumbers);
			if (fieldNumbers == null || fieldNumbers.length == 0) {
				return;
			}
		}
		// Exactly one of hide, modify and must-input is true in any call made from here.
		this.settledControl(fieldNumbers, isHide,
				isModify,
				isMustInput,
				onlyView, toolBarHide);
	}

	/**
	 * 默认按当前规则处理
	 */
	private void settledAsDefault() {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String formkey = (String) formShowParameter.getCustomParam(FORMKEY);
		FormView billView = (FormView) this.getView();
		// Missing flags count as false. With both false, the bill is treated as neither to-handle
		// nor in progress/done, and everything is hidden.
		Boolean isToHandle = formShowParameter.getCustomParam(ISTOHANDLE) == null ? Boolean.FALSE
				: (Boolean) formShowParameter.getCustomParam(ISTOHANDLE);
		Boolean isToapplyOrApplyed = formShowParameter.getCustomParam(ISTOAPPLYORAPPLYED) == null ? Boolean.FALSE
				: (Boolean) formShowParameter.getCustomParam(ISTOAPPLYORAPPLYED);
		if (!isToapplyOrApplyed&&!isToHandle) {	
			/**
			 * 在办/已办和待办以外的全控件隐藏
			 */	
			ApprovalPluginUtil.hideFormControls(billView);
			this.getView().getPageCache().put("_hideAllEmbedButtons", "true");
			logger.info("BT-02349730 settledAsDefault: 非在办/已办且非待办，主单全隐藏，已设 _hideAllEmbedButtons=true");
		} else {
			/**
			 * 在办/已办和待办：设置新建、复制和下推不可见
			 */
			this.setNotVisibleForNewAndCopy(billView, formkey);
			// For in-progress or done views, showBillBtnsWhenToApplyOrApplyed is cast to String
			// and parsed, so only the text true in any letter case keeps bill buttons. The
			// to-handle case changes nothing beyond new, copy and push.
			if (!isToHandle) {
				/**
				 * 在办/已办：按配置隐藏控件
				 */
				boolean showBillBtnsWhenToApplyOrApplyed = formShowParameter
						.getCustomParam(SHOWBILLBTNSWHENTOAPPLYORAPPLYED) == null ? false
								: Boolean.parseBoolean((String) formShowParameter
										.getCustomParam(SHOWBILLBTNSWHENTOAPPLYORAPPLYED));
				if (showBillBtnsWhenToApplyOrApplyed) {	
					// 仅隐藏卡片按钮
					ApprovalPluginUtil.hideFormControls(billView, true);
					logger.info("BT-02349730 settledAsDefault: 在办/已办且showBillBtns=true，仅隐藏卡片按钮，未设 _hideAllEmbedButtons");
				} else {
					ApprovalPluginUtil.hideFormControls(billView);
					// 主单全隐藏时，内嵌单据按钮一并隐藏
					this.getView().getPageCache().put("_hideAllEmbedButtons", "true");
					logger.info("BT-02349730 settledAsDefault: 在办/已办且showBillBtns=false，主单全隐藏，已设 _hideAllEmbedButtons=true");
				}
			} else {
				logger.info("BT-02349730 settledAsDefault: 待办任务，仅隐藏新建/复制/下推，未设 _hideAllEmbedButtons（内嵌按钮保留）");
			}
		}
	}

	// 过滤掉被工作流锁定不可修改的字段
	private String[] filterLockedFieldsForModify(String[] fieldNumbers) {
		// Null or empty input is returned unchanged.
		if (fieldNumbers == null || fieldNumbers.length == 0) {
			return fieldNumbers;
		}
		String entityNumber = null;
		try {
			entityNumber = this.getModel().getDataEntityType().getName();
		} catch (Exception e) {
			logger.debug("filterLockedFieldsForModify: getDataEntityType failed");
		}
		// Without an entity name no lock lookup is possible, so the keys pass through as given.
		if (WfUtils.isEmpty(entityNumber)) {
			return fieldNumbers;
		}
		// If no field is locked, the original array is returned, blank pieces included. Otherwise
		// blanks are dropped along with locked fields; for example, [a, "", b] with b locked gives
		// [a].
		Set<String> lockedFields = WfFieldMetadataHelper.getWfModifyLockedFields(entityNumber, Arrays.asList(fieldNumbers));
		if (lockedFields.isEmpty()) {
			return fieldNumbers;
		}
		List<String> filtered = new ArrayList<>();
		for (String fn : fieldNumbers) {
			if (fn != null && !fn.trim().isEmpty() && !lockedFields.contains(fn)) {
				filtered.add(fn);
			}
		}
		return filtered.toArray(new String[0]);
	}

	/**
	 * 处理控件
	 *
	 * @param fieldNumbers 控件标识
	 * @param cfgHide 控件是否隐藏
	 * @param cfgModify 控件是否可编辑
	 * @param cfgMustInput 控件是否必填
	 * @param onlyView  单据是否只能查看
	 * @param toolBarHide 工具条
	 * @return 是否处理了按钮
	 */
	private boolean settledControl(String[] fieldNumbers, boolean cfgHide,
			boolean cfgModify,
			boolean cfgMustInput,
			Boolean onlyView, Map<String, Boolean> toolBarHide) {
		if (null == fieldNumbers || 0 == fieldNumbers.length || null == toolBarHide) {
			return false;
		}
		boolean isButtonSeted = false;
		if (ObjectUtils.isEmpty(onlyView)) {
			onlyView = false;
		}
		// onlyView overrides configuration. For example, cfgHide=false, cfgModify=true and
		// onlyView=true give isHide=true and isModify=false. isHide drives buttons, toolbars,
		// embedded forms and grid columns, while changeCtrlState receives the raw cfgHide.
		boolean isHide = cfgHide || onlyView;
		boolean isModify = cfgModify && !onlyView;
		boolean isMustInput = cfgMustInput && !onlyView;
		BillView billView = (BillView) this.getView();
		Control control = null;
		int subLastIndex = 0;
		// Maps the full configured key to a display name for each field made must-input in this
		// call. It is written to the parent view's cache at the end.
		Map<String, String> mustInputFieldInfoMap = new HashMap<>(fieldNumbers.length);
		for (String fieldNumber : fieldNumbers) {
			if (null == fieldNumber || fieldNumber.trim().isEmpty()) {
				continue;
			}
			// Keys without a dot address controls directly. Button-type controls go to
			// setVisibleForButtonType, embedded forms are hidden as a whole, and anything else
			// goes through changeCtrlState on the view.
			if (fieldNumber.indexOf('.') <= -1) {
				control = this.getControl(fieldNumber);
				if (Button.class.isInstance(control)) {
					// Any button-type key counts as a configured button, even when it is only
					// being hidden.
					isButtonSeted = true;
					this.setVisibleForButtonType(billView, control, isHide, fieldNumber);
				} else if (control instanceof EmbedForm) {
					// 内嵌表单类型：隐藏整个容器
					if (isHide) {
                        // Hiding an embedded form goes through its control metadata with vi=false.
                        // When the form is not hidden, nothing is changed for it here.
                        Map<String, Object> hideProps = new HashMap<>(1);
                        hideProps.put("vi", Boolean.FALSE);
                        this.getView().updateControlMetadata(fieldNumber, hideProps);
					}
				} else {
					this.changeCtrlState(billView,
							fieldNumber,
							cfgHide, isModify,
							isMustInput,
							mustInputFieldInfoMap,
							fieldNumber);
				}
				continue;
			}
            // 带点号的 key：前缀（分录/内嵌表单等）+ 子字段
            String[] segments = fieldNumber.split("\\.");
            if (segments.length >= 3) {
                // 多层嵌套 key 缓存配置，由内嵌表单插件处理
                this.handleMultiSegmentKey(fieldNumber, segments, cfgHide, isModify, isMustInput, onlyView, toolBarHide, mustInputFieldInfoMap, billView);
            } else {
                // The last segment is the control key and everything before it is the prefix. For
                // "entry1.qty", subFieldNumber is qty and prefixKey is entry1.
                subLastIndex = fieldNumber.lastIndexOf('.');
                String subFieldNumber = fieldNumber.substring(subLastIndex + 1);
                String prefixKey = fieldNumber.substring(0, subLastIndex);
                control = this.getControl(subFieldNumber);
                // 前缀是 EmbedForm 时，缓存配置
                Control prefixCtrlCheck = this.getControl(prefixKey);
                // The embedded-form prefix is checked first, so such keys are cached even when a
                // control with the same sub key exists on the main page.
                if (prefixCtrlCheck instanceof EmbedForm) {
                    this.cacheEmbedFieldConfig(prefixKey, subFieldNumber, fieldNumber, cfgHide, isModify, isMustInput);
                } else if (control == null) {
                    // 子字段不在主单页面上
                    Control prefixCtrl = this.getControl(prefixKey);
                    // For entry-grid prefixes, a column not resolvable as a control is still
                    // changed on the client through setColProp. Modify unlocks it, and hide sets
                    // vi to false.
                    if (prefixCtrl instanceof EntryGrid || prefixCtrl instanceof SubEntryGrid
                            || prefixCtrl instanceof TreeEntryGrid || prefixCtrl instanceof EmbedSubEntryGrid) {
                        if (isModify) {
                            this.unlockFirst(subFieldNumber, prefixKey);
                            final IClientViewProxy viewProxy = this.getClientViewProxy();
                            if (viewProxy != null) {
                                viewProxy.invokeControlMethod(prefixKey, "setColProp", new Object[]{subFieldNumber, "l", 0});
                            }
                        }
                        if (isHide) {
                            final IClientViewProxy viewProxy = this.getClientViewProxy();
                            if (viewProxy != null) {
                                viewProxy.invokeControlMethod(prefixKey, "setColProp", new Object[]{subFieldNumber, "vi", false});
                            }
                        }
                    } else {
                        // 前缀不是分录表格：未列在隐藏容器配置中时，缓存内嵌表单字段配置
                        String conFieldNumbers = this.getPageCache().get("fieldNumbersForCon");
                        if (conFieldNumbers == null
                                || !("," + conFieldNumbers + ",").contains("," + fieldNumber + ",")) {
                            this.cacheEmbedFieldConfig(prefixKey, subFieldNumber, fieldNumber, cfgHide, isModify, isMustInput);
                        }
                    }
                } else if (Toolbar.class.isInstance(control)) {
                    String controlKey = control.getKey();
                    if (isHide) {
                        Boolean toolBarHideExist = toolBarHide.get(controlKey);
                        if (toolBarHideExist == null) {
                            toolBarHide.put(controlKey, Boolean.TRUE);
                        }
                    } else {
                        toolBarHide.put(controlKey, Boolean.FALSE);
                    }
                    billView.setVisible(!isHide, new String[]{fieldNumber.substring(0, subLastIndex)});
                    isButtonSeted = true;
                } else if (Button.class.isInstance(control)) {
                    // 卡片分录内的按钮单独处理
                    String entryKey = fieldNumber.substring(0, subLastIndex);
                    if (CardEntry.class.isInstance(this.getControl(entryKey))) {
                        if (control.getClass().equals(Button.class)) {
                            ApprovalPluginUtil.setControlVisibleForCardEntry(this.getView(), entryKey, !isHide, subFieldNumber);
                        } else if (control instanceof Label || control instanceof Image) {
                            if (!isHide) {
                                // 标签、图片仅在不隐藏时设为可见
                                ApprovalPluginUtil.setControlVisibleForCardEntry(this.getView(), entryKey, true, subFieldNumber);
                            }
                        }
                    } else {
                        this.setVisibleForButtonType(billView, control, isHide, subFieldNumber);
                    }
                    isButtonSeted = true;
                } else if (control instanceof FieldEdit) {
                    FieldEdit ctrl = (FieldEdit) control;
                    // A field that belongs to an entry is passed as its FieldEdit, so grid or card
                    // handling applies. A field outside an entry goes through the view.
                    if (ctrl.getEntryControlKey() != null) {
                        this.changeCtrlState(ctrl, subFieldNumber, cfgHide,
                                isModify,
                                isMustInput,
                                mustInputFieldInfoMap,
                                fieldNumber);
                    } else {
                        // 字段编辑器;
                        this.changeCtrlState(billView,
                                subFieldNumber,
                                cfgHide,
                                isModify,
                                isMustInput,
                                mustInputFieldInfoMap,
                                fieldNumber);
                    }
                } else {
                    // 其他控件：前缀是 EmbedForm 时缓存配置，否则直接处理
                    Control prefixCtrl2 = this.getControl(prefixKey);
                    if (prefixCtrl2 instanceof EmbedForm) {
                        this.cacheEmbedFieldConfig(prefixKey, subFieldNumber, fieldNumber, cfgHide, isModify, isMustInput);
                    } else {
                        this.changeCtrlState(billView,
                                subFieldNumber,
                                cfgHide,
                                isModify,
                                isMustInput,
                                mustInputFieldInfoMap,
                                fieldNumber);
                    }
                }
            }
		}
		// Must-input names go only to the parent view and are dropped when there is none.
		if (mustInputFieldInfoMap.isEmpty()) {
			return isButtonSeted;
		}
		IFormView parentView = this.getView().getParentView();
		if (null == parentView) {
			return isButtonSeted;
		}
		// Replaces whatever an earlier call stored under this key instead of merging with it.
		parentView.getPageCache().put(PAGECACHEKEYFORMUSTINPUTFIELDINFOMAP, SerializationUtils.toJsonString(mustInputFieldInfoMap));
		return isButtonSeted;
	}

	/**
	 * 处理多层嵌套 key（三段及以上点号分隔）
	 *
	 * 以第一段为内嵌表单标识，将其余部分的配置缓存到 pageCache，
	 * 由内嵌表单插件处理。
	 */
	private void handleMultiSegmentKey(String fullKey, String[] segments,
			boolean cfgHide, boolean isModify, boolean isMustInput, Boolean onlyView,
			Map<String, Boolean> toolBarHide, Map<String, String> mustInputFieldInfoMap,
			BillView billView) {
		// For example, "emb.entry.qty" is cached under embedFieldCfg_emb with field key
		// "entry.qty".
		String embedFormKey = segments[0];
		logger.debug("handleMultiSegmentKey: fullKey=" + fullKey + ", isModify=" + isModify + ", isMustInput=" + isMustInput);
		String remainingKey = fullKey.substring(embedFormKey.length() + 1);
		this.cacheEmbedFieldConfig(embedFormKey, remainingKey, fullKey, cfgHide, isModify, isMustInput);
	}

	private void setVisibleForButtonType(BillView billView, Control control, Boolean isHide, String fieldNumber) {
		// Exact Button and Vector classes follow isHide both ways. Labels and images can only be
		// made visible, and any other button subclass is left unchanged.
		if (control.getClass().equals(Button.class)
				|| control.getClass().equals(Vector.class)) {
			billView.setVisible(!isHide, new String[]{fieldNumber});
		} else if (control instanceof Label || control instanceof Image) {
			if (!isHide) {
				// 标签、图片仅在不隐藏时设为可见
				billView.setVisible(Boolean.TRUE, new String[]{fieldNumber});
			}
		}
	}

	/**
	 * ctrl is either the form view, for fields addressed without an entry, or the FieldEdit of a
	 * field inside an entry. fieldNumber is the plain key, and fieldNumberWhole is the configured
	 * key used in the must-input map.
	 */
	private void changeCtrlState(Object ctrl,
			String fieldNumber,
			boolean isHide,
			boolean isModify,
			boolean isMustInput,
			Map<String, String> mustInputInfoMap,
			String fieldNumberWhole) {
		FieldEdit fieldEdit = null;
		if (ctrl instanceof IFormView) {
			IFormView formView = (IFormView) ctrl;
			if (isModify) {
				// 先解锁再设置可编辑
				unlockFirst(fieldNumber, null);
                formView.setEnable(Boolean.TRUE, new String[]{fieldNumber});
            }
            // The FieldEdit is looked up even when nothing else changes, so the must-input step
            // below can use it.
            Control fieldControl = formView.getControl(fieldNumber);
            if (fieldControl instanceof FieldEdit) {
                fieldEdit = (FieldEdit) fieldControl;
            }
            if (isHide) {
                formView.setVisible(Boolean.FALSE, new String[]{fieldNumber});
            }
		} else if (ctrl instanceof FieldEdit) {
			fieldEdit = (FieldEdit) ctrl;
			String entryKey = fieldEdit.getEntryControlKey(); // 字段所在分录的标识
            Control entryControl = getControl(entryKey);
            // If the entry control cannot be found, nothing is applied, must-input included.
            if (null == entryControl) {
                logger.debug("changeCtrlState: entryKey=" + entryKey + ", fieldNumber=" + fieldNumber + ", fieldNumberWhole=" + fieldNumberWhole);
                return;
            }
            if (entryControl instanceof EntryGrid ||
                    entryControl instanceof SubEntryGrid || 
                    entryControl instanceof TreeEntryGrid ||
                    entryControl instanceof EmbedSubEntryGrid) {
                // Grid columns are unlocked through the entry and then enabled with row index -1.
                if (isModify) {
                    unlockFirst(fieldNumber, entryKey);
                    fieldEdit.setEnable(fieldNumber, true, -1);
                }
                if (isHide) {
                    fieldEdit.setVisible(fieldNumber, false);
                }
            }
            // In card entries, modify only unlocks the field without an entry key and makes no
            // setEnable call. Hiding goes through ApprovalPluginUtil.
            if (CardEntry.class.isInstance(entryControl)) {
                if (isModify) {
                    // 先解锁
                    unlockFirst(fieldNumber, null);
                }
                if (isHide) {
                    ApprovalPluginUtil.setControlVisibleForCardEntry(this.getView(), entryKey, false, fieldNumber);
				}
			}
		}
        // A field hidden in this call never becomes must-input.
        if (isHide) {
            return;
        }

        // Must-input needs a FieldEdit, so other controls are skipped. It is also skipped when the
        // field sits in a hidden container or under a hidden entry.
        if (isMustInput && null != fieldEdit) {
            boolean mustInputEffective = this.isMustInputEffective(fieldNumber);
            if (!mustInputEffective) {
                return;
            }
            logger.debug("kd.bos.workflow.runtime.plugin.ApprovalBillControlPlugIn.changeCtrlState(Object, String, boolean, boolean, boolean, Map<String, String>, String) mustinput setting fieldNumberWhole is " + fieldNumberWhole);
            fieldEdit.setMustInput(true);
            // The display name falls back from the form metadata name, to the property's display
            // name, to the key itself. For example, field amount with no name in either source is
            // stored as amount -> amount.
            String fieldNameLocal = this.getFieldNameLocalFromMetadata(fieldNumber);
            if (WfUtils.isEmpty(fieldNameLocal)) {
                IDataEntityProperty fieldEditProperty = fieldEdit.getProperty();
                if (fieldEditProperty != null) {
                    fieldNameLocal = fieldEditProperty.getDisplayName().getLocaleValue();
                }
            }
            if (WfUtils.isEmpty(fieldNameLocal)) {
                fieldNameLocal = fieldNumber;
            }
			mustInputInfoMap.put(fieldNumberWhole, fieldNameLocal);
		}
	}

	private String getFieldNameLocalFromMetadata(String fieldNumber) {
		// 处理 field.fieldName 格式的 fieldNumber，只取最后一个字段名
		String actualFieldKey = fieldNumber;
		// "entry.qty" is reduced to qty before it is matched against control keys.
		if (fieldNumber != null && fieldNumber.contains(".")) {
			actualFieldKey = fieldNumber.substring(fieldNumber.lastIndexOf('.') + 1);
		}
		FormMetadata formMetadata = this.getFormMetadata();
		if (null == formMetadata) {
			return null;
		}
		List<ControlAp<?>> items = formMetadata.getItems();
		if (null == items || items.isEmpty()) {
			return null;
		}
		LocaleString controlName = null;
		String controlNameLocal = null;
		// The first control with a matching key decides the result. If its name is null, null is
		// returned and the caller falls back.
		for(ControlAp<?> controlAp : items) {
			if (null == controlAp) {
				continue;
			}
			if (actualFieldKey == null || !actualFieldKey.equals(controlAp.getKey())) {
				continue;
			}
			controlName = controlAp.getName();
			if (null != controlName) {
				controlNameLocal =  controlName.getLocaleValue();;
			}
			break;
		}
		return controlNameLocal;
	}

	/**
	 * Returns true at once when no hidden-container list is cached, which skips the entry check.
	 * Once a list exists, the field must have no ancestor in it and no ancestor in the
	 * hidden-field list.
	 */
	private boolean isMustInputEffective(String fieldNumber) {
		if (WfUtils.isEmpty(fieldNumber)) {
			return false;
		}
		// 配置中隐藏的容器
		String fieldNumbersForCon = this.getPageCache().get("fieldNumbersForCon");
		if (WfUtils.isEmpty(fieldNumbersForCon)) {
			return true;
		}
		List<String> fieldNumbersForConsL = Arrays.asList(fieldNumbersForCon.split(","));
		if (fieldNumbersForConsL.isEmpty()) {
			return true;
		}
		FormMetadata formMetadata = this.getFormMetadata();
		// With a container list present, missing form metadata or items make must-input
		// ineffective.
		if (null == formMetadata) {
			return false;
		}
		List<ControlAp<?>> items = formMetadata.getItems();
		if (null == items || items.isEmpty()) {
			return false;
		}
		// 从 items 中查找字段，检查其父容器链中是否有隐藏的容器
		boolean parentConHide = false;
		// Every control sharing the key is checked, stopping at the first whose parent chain
		// reaches a hidden container.
		for (ControlAp<?> controlAp : items) {
			if (null == controlAp) {
				continue;
			}
			if (!fieldNumber.equals(controlAp.getKey())) {
				continue;
			}
			parentConHide = this.isParentConHide(formMetadata, controlAp.getParentId(), fieldNumbersForConsL);
			if (parentConHide) {
				break;
			}
		}
		if (parentConHide) {
			return false;
		}

		// 分录级别：如果字段所属分录被隐藏，则必填不生效
		if (!this.isParentEntryVisible(fieldNumber, formMetadata, items)) {
			return false;
		}
		
		return true;
	}

	/**
	 * 递归检查控件的父容器链中是否有隐藏的容器（kd:con）
	 *
	 * @param formMetadata 表单元数据
	 * @param parentId 父容器ID
	 * @param fieldNumbersForConsL 隐藏的容器key列表
	 * @return parentId 及其所有上级容器是否有被隐藏的
	 */
	private boolean isParentConHide(FormMetadata formMetadata, String parentId, List<String> fieldNumbersForConsL) {
		if (WfUtils.isEmpty(parentId)) {
			return false;
		}
		// Walks upward by parent id. For example, a field in panel P inside tab T, with T listed,
		// returns true at T. An id that cannot be resolved ends the walk with false.
		ControlAp<?> parentControlAp = formMetadata.getItem(parentId);
		if (null == parentControlAp) {
			return false;
		}
		// 当前父容器本身被隐藏了
		if (fieldNumbersForConsL.contains(parentControlAp.getKey())) {
			return true;
		}
		// 递归往上查找父容器的父容器
		return this.isParentConHide(formMetadata, parentControlAp.getParentId(), fieldNumbersForConsL);
	}

	/**
	 * 检查字段所属分录是否可见（分录级别的isVisible）
	 *
	 * 若字段的父级链中有控件在页面缓存的隐藏列表中，则必填不生效。
	 *
	 * @param fieldNumber 字段编号
	 * @param formMetadata 表单元数据
	 * @param items 控件列表
	 * @return true:分录可见（必填可以生效）；false:分录被隐藏（必填不生效）
	 */
	private boolean isParentEntryVisible(String fieldNumber, FormMetadata formMetadata, List<ControlAp<?>> items) {
		// Unlike the container check, missing metadata here counts as visible, so must-input still
		// applies.
		if (formMetadata == null || items == null || items.isEmpty()) {
			return true;
		}

		// 1. 查找字段对应的 ControlAp
		ControlAp<?> fieldControlAp = null;
		for (ControlAp<?> controlAp : items) {
			if (controlAp != null && fieldNumber.equals(controlAp.getKey())) {
				fieldControlAp = controlAp;
				break;
			}
		}
		if (fieldControlAp == null) {
			return true;
		}

		// 2. 从页面缓存读取被隐藏的字段编号列表
		String fieldNumbersForField = this.getPageCache().get("fieldNumbersForField");
		if (WfUtils.isEmpty(fieldNumbersForField)) {
			return true;
		}
		List<String> hiddenFieldNumbers = Arrays.asList(fieldNumbersForField.split(","));
		if (hiddenFieldNumbers.isEmpty()) {
			return true;
		}

		// 3. 检查字段的父分录链中是否有被隐藏的分录（支持多层嵌套）
		return !this.isParentEntryInHideList(formMetadata, fieldControlAp.getParentId(), hiddenFieldNumbers);
	}

	/**
	 * 递归检查分录控件链中是否有被隐藏的分录（支持多层嵌套）
	 * @param formMetadata 表单元数据
	 * @param parentId 父分录ID（null表示已到根级别）
	 * @param hiddenFieldNumbers 被隐藏的字段/分录编号列表
	 * @return true:父分录或其祖先分录被隐藏；false:所有祖先分录均可见
	 */
	private boolean isParentEntryInHideList(FormMetadata formMetadata, String parentId, List<String> hiddenFieldNumbers) {
		// 已到达根级别（父级为空），没有被隐藏的分录
		if (WfUtils.isEmpty(parentId)) {
			return false;
		}
		// 查找父控件的 ControlAp
		ControlAp<?> parentAp = formMetadata.getItem(parentId);
		if (parentAp == null) {
			return false;
		}
		// 父控件编号在隐藏列表中，必填不生效
		if (hiddenFieldNumbers.contains(parentAp.getKey())) {
			return true;
		}
		// 继续往上递归检查祖父级（多层嵌套场景）
		return this.isParentEntryInHideList(formMetadata, parentAp.getParentId(), hiddenFieldNumbers);
	}
	
	private FormMetadata getFormMetadata() {
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		Object formKeyObj = customParams.get(FORMKEY);
		String entityNumber = this.getModel().getDataEntityType().getName();
		Object pcShowObj = customParams.get(PCSHOW);
		// Mobile metadata is chosen only when pcShow is present and not true and the form key ends
		// in _mob. For example, pcShow=false with x_mob gives mobile, while a missing pcShow gives
		// PC.
		boolean isEntityMob = null != pcShowObj && !Boolean.valueOf(pcShowObj.toString()).booleanValue() && null != formKeyObj && formKeyObj.toString().endsWith("_mob");
		return ApprovalPluginUtil.getFormMetadata((String) formKeyObj, entityNumber, isEntityMob);
	}
	private void unlockFirst(String field,String entryKey) {
		// Without an entry key, property l of the control metadata is set to 0. With one, the same
		// property is set on the entry column through the client proxy.
		if (WfUtils.isEmpty(entryKey)) {
			Map<String, Object> prop = new HashMap<>(1);
			prop.put("l", 0);
			getView().updateControlMetadata(field, prop);
		}else {
			getClientViewProxy().invokeControlMethod(entryKey,"setColProp",new Object[]{field, "l", 0});
		}
	}
	private IClientViewProxy getClientViewProxy() {
		// Fetched once from the view's services and then kept in the field.
		if (clientViewProxy == null)
			clientViewProxy = this.getView().getService(IClientViewProxy.class);
		return clientViewProxy;
	}

	/**
	 * 撤销提交前设置页面状态值
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		// Only UnSubmit changes anything here: the show parameter's status value is set to 1
		// before the operation runs.
		if (args.getSource() instanceof UnSubmit) {
			this.getView().getFormShowParameter().setStatusValue(1);
		}
	}

	/**
	 * 黑名单控件一直隐藏
	 */
	private void setNotVisibleForBlackControl(FormView billView) {
		// 黑名单控件一直隐藏
		String[] blackControlCodes = BillPageAttributeConfigPlugin.getBlackControlCodes();
		// Runs after the configured or default rules, so a blacklisted control stays hidden even
		// when those rules made it visible.
		for (String bFieldNumber : blackControlCodes) {// 设置该按钮不可见
			billView.setVisible(false, new String[] { bFieldNumber });
		}
	}
	
	// 设置新建、复制和下推不可见
	private void setNotVisibleForNewAndCopy(FormView billView, String formkey) {
		if (WfUtils.isEmpty(formkey) || null == billView) {
			return;
		}
		
		try {
			// Reads the runtime metadata for the formkey param, not the current view. It hides
			// each bar item or button whose operation key is new, copy or push, ignoring case.
			String id = MetadataDao.getIdByNumber(formkey, MetaCategory.Form);
			if(WfUtils.isEmpty(id)){
				return;
			}
			
			FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
			if (null != formMetadata && WfUtils.isNotEmptyForCollection(formMetadata.getItems())) {
				List<ControlAp<?>> li = formMetadata.getItems();
				for (ControlAp<?> controlAp : li) {
					Class<?> clazz = controlAp.getClass();
		            // Only these exact classes are matched, so subclasses are not hidden.
		            if (BarItemAp.class.equals(clazz) || MBarItemAp.class.equals(clazz) ||
		                    AdvConBarItemAp.class.equals(clazz) || ButtonAp.class.equals(clazz)) {
		            	String operationKey = ((ButtonAp) controlAp).getOperationKey();
		            	if ("new".equalsIgnoreCase(operationKey) || "copy".equalsIgnoreCase(operationKey) || "push".equalsIgnoreCase(operationKey)) {
		            		String key = controlAp.getKey();
		            		billView.setVisible(Boolean.FALSE, new String[] { key });
		            	}
		            }
				}
			}
		} catch (Exception e) {
			// Any failure is logged and leaves the buttons unchanged.
			logger.error("setNotVisibleForNewAndCopy error:" + WfUtils.getExceptionStacktrace(e));
		}
	}

	// 缓存内嵌表单字段配置（供内嵌表单插件使用）
	private void cacheEmbedFieldConfig(String embedFormKey, String fieldKey, String fullKey,
			boolean cfgHide, boolean isModify, boolean isMustInput) {
		logger.debug("cacheEmbedFieldConfig: embedFormKey=" + embedFormKey + ", fieldKey=" + fieldKey
				+ ", fullKey=" + fullKey + ", cfgHide=" + cfgHide + ", isModify=" + isModify);
		IPageCache pageCache = this.getView().getPageCache();
		if (pageCache == null) {
			return;
		}
		String cacheKey = "embedFieldCfg_" + embedFormKey;
		String existing = pageCache.get(cacheKey);
		// Entries are joined with ";" and fields within an entry with "|". For example, fieldKey
		// qty, fullKey emb.qty, hidden, not modifiable and not must-input appends
		// "qty|emb.qty|true|false|false". A repeated key is appended again, not replaced.
		String entry = fieldKey + "|" + fullKey + "|" + cfgHide + "|" + isModify + "|" + isMustInput;
		if (WfUtils.isNotEmpty(existing)) {
			existing = existing + ";" + entry;
		} else {
			existing = entry;
		}
		pageCache.put(cacheKey, existing);
	}

	/**
	 * 内嵌表单事件回调（kd.bos.form.control.embedform.EmbedFormListener）。
	 *
	 * 内嵌表单显示之前，向其显示参数传递父表单的 serviceAppId、
	 * 缓存的字段配置和内嵌表单标识，并注册 EmbedFormFieldControlPlugin。
	 */
	@Override
	public void beforeShowEmbedForm(BeforeShowEmbedFormEvent event) {
		logger.debug("executing beforeShowEmbedForm");
		
		FormShowParameter formShowParameter = event.getShowParameter();
		if (formShowParameter != null) {
			// 1. 传递父表单的 serviceAppId
			FormShowParameter currentParam = this.getView().getFormShowParameter();
			if (currentParam != null) {
				String pServiceAppId = currentParam.getServiceAppId();
				if (pServiceAppId != null && !pServiceAppId.isEmpty()) {
					// A null or empty serviceAppId is not passed on, so the embedded form keeps
					// its own.
					formShowParameter.setCustomParam("serviceAppId", pServiceAppId);
				}
			}
			
			// 2. 将内层 pageId 缓存到父级
			String pageId = formShowParameter.getPageId();
            // Nothing below runs without a page id, including plugin registration.
            if (WfUtils.isNotEmpty(pageId)) { 
				IPageCache pageCache = this.getView().getPageCache();
				if (pageCache != null) {
					// 2a. 按通用key缓存（兼容单内嵌表单）
					pageCache.put("embedFormPageId", pageId);
					
					// 2b. 按 embedFormKey 缓存（支持同页面多内嵌表单各自区分）
					Object source = event.getSource();
					if (source instanceof Control) {
						String embedFormKey = ((Control) source).getKey();
						pageCache.put("embedPageId_" + embedFormKey, pageId);
					
						// 3. 从页面缓存取出字段隐藏/必填配置，传给内层插件
						String cacheKey = "embedFieldCfg_" + embedFormKey;
						String cachedConfig = pageCache.get(cacheKey);
						// Cached settings are handed over once and then removed, so a later
						// showing of the same form receives none unless settledControl caches them
						// again.
						if (WfUtils.isNotEmpty(cachedConfig)){    
							formShowParameter.setCustomParam("wf_embedFieldConfigs", cachedConfig);
							pageCache.remove(cacheKey); // 用完即删，避免残留影响下次
						}
						// The form key and plugin are set even when no settings were cached, but
						// only when the event source is a Control.
						formShowParameter.setCustomParam("wf_embedFormKey", embedFormKey);
					
						// 4. 内嵌表单注册自定义插件
						formShowParameter.addCustPlugin(EmbedFormFieldControlPlugin.class.getName());
					}
				}
			}
		}
	}
}
