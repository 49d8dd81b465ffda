/*
 * Shows a task's audit points on the mobile approval page as a card list and reacts to the user's
 * choices in it. When new data is created, the panel is hidden. It is filled only for a task being
 * handled that is not in coordination. The task and its AuditTask element come from the handle
 * context or from the taskId parameter, the task's audit point instances are loaded, one card row
 * is created per instance, and each row is filled by its type. Automatic checks marked immediate
 * are re-evaluated against the bill, saved in one batch and shown read-only; manual checks start
 * unconfirmed and follow the result combo. A tips label shows the focused row's description.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.events.LocateEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.plugin.IMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.bpmn.model.AuditPointModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.design.AuditPointInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTaskInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.util.condition.ConditionUtil;
import kd.bos.workflow.engine.task.auditpoint.AuditPointCheckResult;
import kd.bos.workflow.engine.task.auditpoint.AuditPointType;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPageAuditPointMobUtil;
import kd.bos.workflow.taskcenter.plugin.util.PictureResourceEnum;
import kd.bos.workflow.util.WfFeatureOpDataColEnum;
import kd.bos.workflow.util.WfFeatureOpDataColUtil;

/**
 * 移动端 审批页 审批要点Plugin.
 *
 */

public class ApprovalPageAuditPointMobilePlugin extends ApprovalPluginNew implements TabSelectListener, IMobFormPlugin, TipsListener {

	/**
	 * Used only in beforeShowTips, to log that no card row has focus.
	 */
	private static Log logger = LogFactory.getLog(ApprovalPageAuditPointMobilePlugin.class);

	// 审批要点卡片
	private static final String FLEXPANEL_AUDITPOINTS = "flexpanel_auditpoints";
	private static final String AUDITPOINTS_TITLE = "auditpoints_title";
	// 结果图片
	private static final String IMAGEAP_ISPASS = "imageap_ispass";
	// 检查项Tips
	private static final String AUDITPOINTS_TIPS = "displaynametips";
	// 检查结果
	private static final String CARDENTRYISPASS = "cardentryispass";
	/**
	 * Keys of card-row controls: the error text of a failed automatic check, the failed-reason
	 * card, the failed-reason input and the description behind the tips label.
	 */
	private static final String AUDITPOINTS_ERRORMESSAGE = "errormessage";
	private static final String AUDITPOINTS_CARDENTRYFAILRE = "cardentryfailedreason";
	private static final String AUDITPOINTS_FAILEDREASON = "failedreason";
	private static final String AUDITPOINTS_DESCRIPTION = "description";
	/**
	 * Values of AuditPointInstanceEntity.getType that pick how a row is shown; an empty type is
	 * handled like a text reminder.
	 */
	private static final String TYPE_TEXTREMINDER = "textreminder";
	private static final String TYPE_AUTOMATICCHECKS = "automaticchecks";
	private static final String TYPE_MANUALCHECKS = "manualchecks";
	// 待处理
	private static final String TYPE_TO_HANDLE = "toHandle";
	private static final String TYPE = "type";

	/**
	 * Key of the per-row result combo and the value it takes before a manual check is confirmed.
	 */
	private static final String COMBO_ISPASS = "combo_ispass";
	private static final String UNCONFIRMED = "unconfirmed";


	/**
	 * Hiding the panel first means that any early return below leaves it hidden. If the "type"
	 * parameter is set, it alone decides: for example "handled" does nothing, and the context type
	 * is not consulted. Only when the parameter is empty does the handle context's type decide.
	 * Null or empty custom params also do nothing.
	 */
	@Override
	public void afterCreateNewData(EventObject evt) {

		// 页面加载时,默认检查项不可见
		this.getView().setVisible(Boolean.FALSE, new String[] { FLEXPANEL_AUDITPOINTS });
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		if (customParams != null) {
			if (customParams.size() > 0) {
				String type = customParams.get("type") == null ? "" : (String) customParams.get("type");
				if (WfUtils.isNotEmpty(type)) {
					if (TYPE_TO_HANDLE.equalsIgnoreCase(type)) {
						TaskHandleContext context = this.getTaskHandleContext();
						if (isTaskCoordinate(context)) return;
						this.initAuditPoints(context);
					}
				} else {
					TaskHandleContext context = this.getTaskHandleContext();
					type = context != null ? context.getType() : "";
					if (TYPE_TO_HANDLE.equalsIgnoreCase(type)) {
						if (isTaskCoordinate(context)) return;
						this.initAuditPoints(context);
					}
				}
			}
		}
	}

	/**
	 * In view-only mode, or with no context or no onlyView flag, the task is loaded as wf_task by
	 * the taskId parameter. A missing or unparsable id leaves both task and element null, so
	 * nothing is shown.
	 */
	private void initAuditPoints(TaskHandleContext context) {

		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		Object taskIdObj = customParams.get("taskId");

		TaskEntity taskEntity = null;
		FlowElement flowElement = null;
		if (context == null || context.getOnlyView() == null || context.getOnlyView()) {
			Long taskId = WfUtils.getLongValueFromObj(taskIdObj);
			if (taskId != null) {
				taskEntity = (TaskEntity) this.getRepositoryService().findEntityById(taskId, "wf_task");
				flowElement = this.getAuditTaskElements();
			}
		} else {
			// 已处理的任务不显示审批要点
			if (context.getTask() instanceof HistoricTaskInstanceEntity || "handled".equalsIgnoreCase(context.getType())) {
				return;
			}
			taskEntity = (TaskEntity) context.getTask();
			flowElement = context.getFlowElement();
		}
		// Only audit task nodes carry an audit point model, so any other element type shows
		// nothing.
		if (flowElement instanceof AuditTask && taskEntity != null) {
			showAuditPoint((AuditTask) flowElement, taskEntity);
		}
	}

	/**
	 * Shows nothing unless the model exists and its display flag is on. The panel also stays
	 * hidden when the task has no instances.
	 */
	private void showAuditPoint(AuditTask auditTask, TaskEntity taskEntity) {
		// 获取审批要点模型
		AuditPointModel auditPointModel = auditTask.getAuditPointModel();
		if (auditPointModel != null && auditPointModel.isAuditPointWhenMatch()) {
			WfFeatureOpDataColUtil.reportSence(WfFeatureOpDataColEnum.AUDITPOINT_MOB.getNumber(), WfFeatureOpDataColEnum.AUDITPOINT_MOB.getName());
			IDataModel model = this.getModel();
			List<AuditPointInstanceEntity> auditPointIntances = this.getTaskService().getAuditPointInstancesByTaskId(taskEntity.getId());
			if (auditPointIntances == null || auditPointIntances.isEmpty()) return;
			String title = auditPointModel.getAuditPointTitle();
			//检查项显示，标题、总数、单据检查项
			this.getView().setVisible(Boolean.TRUE, new String[] { FLEXPANEL_AUDITPOINTS });
			this.resetFlexPanelTitle(title, auditPointIntances);
			// Rows must exist before setValueForCardEntry writes to them by index; row i receives
			// the i-th instance in list order.
			model.batchCreateNewEntryRow("entryentity_auditpoint", auditPointIntances.size());
			this.setValueForCardEntry(auditPointIntances, model, auditTask, taskEntity);
		}
	}

	/**
	 * 根据类型设置审批要点的图标、值等
	 * @param auditPointIntances
	 * @param model
	 * @param auditTask
	 * @param taskEntity
	 */
	private void setValueForCardEntry(List<AuditPointInstanceEntity> auditPointIntances, IDataModel model, AuditTask auditTask, TaskEntity taskEntity) {
		// Collects the persisted rows of immediate automatic checks so that they are written in
		// one batch after the loop.
		List<DynamicObject> auditPointDynamics = new ArrayList<>(16);
		int i = 0;
		CardEntry cardEntry = (CardEntry) this.getView().getControl("entryentity_auditpoint");
		RepositoryService service = this.getRepositoryService();
		for (AuditPointInstanceEntity auditPointInstance : auditPointIntances) {
			// 类型如下：自动检查，手动检查，文字提醒
			String type = auditPointInstance.getType() == null ? "" : auditPointInstance.getType();
			// Visibility is set before the values, so the failed branch below can still reveal the
			// error and reason controls for its own row.
			this.setControlsDisplayOrHidden(cardEntry, type, i);
			model.setValue("auditpointinsid", auditPointInstance.getId(), i);
			ILocaleString description = auditPointInstance.getDescription();
			// A null or empty type is stored as the text-reminder type and gets no description, so
			// its tips label falls back to the default text.
			if (!WfUtils.isEmpty(type)) {
				model.setValue("auditpoint_type", type, i);
				model.setValue("displayname", auditPointInstance.getDisplayname().getLocaleValue(), i);
				model.setValue(AUDITPOINTS_DESCRIPTION, description.getLocaleValue(), i);
			} else {
				model.setValue("auditpoint_type", AuditPointType.TEXTREMINDER.getNumber(), i);
				model.setValue("displayname", auditPointInstance.getDisplayname().getLocaleValue(), i);
			}

			switch (type) {
				case TYPE_TEXTREMINDER:
				case "":
					model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_MOB_ICON_REMIND.getValue(), i);
					break;
				// Starts with the pass icon, then switches to the failed icon only when the check
				// result equals FAILED. Any other result, including none, keeps the pass icon.
				case TYPE_AUTOMATICCHECKS:
					model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_MOB_ICON_PASS.getValue(), i);
					if (auditPointInstance.isImmediately()) {
						immediatelyCalculation(auditPointInstance, auditTask, taskEntity, service, auditPointDynamics);
					}
					// These are read after the recalculation, which copies its check result and
					// failed reason onto auditPointInstance, so the row shows the saved values.
					ILocaleString failedReason = auditPointInstance.getFailedReason();
					String checkResult = auditPointInstance.getCheckResult();
					model.setValue(COMBO_ISPASS, checkResult, i);
					// Automatic results are computed rather than chosen, so the combo is locked
					// for this row only.
					this.getView().setEnable(Boolean.FALSE, i, new String[] { COMBO_ISPASS });
					if (AuditPointCheckResult.FAILED.getNumber().equals(checkResult)) {
						model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_MOB_ICON_FAILED.getValue(), i);
						model.setValue(AUDITPOINTS_ERRORMESSAGE, failedReason.getLocaleValue(), i);
						cardEntry.setChildVisible(true, i, new String[] { AUDITPOINTS_CARDENTRYFAILRE });
						cardEntry.setChildVisible(true, i, new String[] { AUDITPOINTS_ERRORMESSAGE });
					}
					// The description was read before the recalculation, so the row shows that
					// value; a parsed description is written only to the persisted entity.
					model.setValue(AUDITPOINTS_DESCRIPTION, description.getLocaleValue(), i);
					break;
				case TYPE_MANUALCHECKS:
					model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_MOB_ICON_TOBE_CONFIRMED.getValue(), i);
					model.setValue("isneedreason", auditPointInstance.isNeedReason(), i);
					model.setValue("isneedmark", auditPointInstance.isNeedMark(), i);
					model.setValue(COMBO_ISPASS, UNCONFIRMED, i);
					break;
				// Unknown types keep a type and name but get no icon, and their visibility is left
				// untouched.
				default:
					break;
			}
			i++;
		}
		// Nothing is saved when no row was recalculated.
		if (auditPointDynamics.size() > 0) {
			ApprovalPageAuditPointMobUtil.batchUpdate(auditPointDynamics);
		}

	}

	/**
	 * Re-evaluates the instance's business rule for this task and writes the outcome to a freshly
	 * loaded persisted copy. The result map gives "isPassed" and "failedReason". A null isPassed
	 * leaves the stored result unchanged. The updated check result and failed reason are then
	 * copied back to the in-memory instance, and the entity's DynamicObject is added to
	 * auditPointDynamics for the caller to save.
	 */
	private void immediatelyCalculation(AuditPointInstanceEntity auditPointInstance, AuditTask auditTask, TaskEntity taskEntity, RepositoryService service, List<DynamicObject> auditPointDynamics) {
		String checkResult = "";// 检查结果
		ILocaleString failedReason = new LocaleString();// 失败原因
		ILocaleString description = new LocaleString(); // 描述
		// The condition key is built from the audit task's number and "auditPoint".
		String key = ConditionUtil.getConInstKey(auditTask.getNumber(), "auditPoint");
		Map<String, Object> resultAndFailedReason = service.calculateAuditPointCheckResult(auditPointInstance.getBusinessRule(), taskEntity, key);
		Boolean isPassed = (Boolean) resultAndFailedReason.get("isPassed");
		String exceptionMessage = (String) resultAndFailedReason.get("failedReason");
		// 更新审批要点
		AuditPointInstanceEntity auditPointInstanceEntity = (AuditPointInstanceEntity) service.findEntityById(auditPointInstance.getId(), "wf_auditpointinstance");
		if (isPassed != null) {
			if (isPassed) {
				checkResult = AuditPointCheckResult.APPROVE.getNumber();
				auditPointInstanceEntity.setCheckResult(checkResult);
			} else {
				checkResult = AuditPointCheckResult.FAILED.getNumber();
				auditPointInstanceEntity.setCheckResult(checkResult);

				if (!WfUtils.isEmpty(exceptionMessage)) {
					// An over-long message is cut to its first 1999 characters; for example, a
					// 2500-character message keeps 1999.
					if (exceptionMessage.length() > 2000) {
						exceptionMessage = exceptionMessage.substring(0, 1999);
					}
					failedReason = WfUtils.getMultiLangValue(exceptionMessage);
					auditPointInstanceEntity.setFailedReason(failedReason);
				} else {
					// With no message, the failed reason is built by parsing each language's
					// expression against the bill. If there is no expression either, the stored
					// failed reason stays as it was.
					ILocaleString failedReasonExpression = auditPointInstanceEntity.getFailedReasonExpression();
					if (WfUtils.isNotEmpty(failedReasonExpression)) {
						Set<Map.Entry<String, String>> languageValue = failedReasonExpression.entrySet();
						for (Map.Entry<String, String> entry : languageValue) {
							String langKey = entry.getKey();
							String failedReasonValue = entry.getValue();
							String failedReasonParsed = service.getBillExpressionParsedValue(taskEntity.getBusinessKey(),
									taskEntity.getEntityNumber(), failedReasonValue, taskEntity);
							if (failedReasonParsed.length() > 2000) {
								failedReasonParsed = failedReasonParsed.substring(0, 1999);
							}
							failedReason.setItem(langKey, failedReasonParsed);
						}
						auditPointInstanceEntity.setFailedReason(failedReason);
					}
				}
			}
		}
		// The caller reads these two values right after this call to fill the row, so this copy
		// must stay after the result is set.
		auditPointInstance.setCheckResult(auditPointInstanceEntity.getCheckResult());
		auditPointInstance.setFailedReason(auditPointInstanceEntity.getFailedReason());
		ILocaleString descriptionExpression = auditPointInstance.getDescriptionExpression();
		// Each language's description expression is parsed against the bill, and texts longer than
		// 510 characters are cut to 509.
		if (WfUtils.isNotEmpty(descriptionExpression)) {
			Set<Map.Entry<String, String>> languageValue = descriptionExpression.entrySet();
			for (Map.Entry<String, String> entry : languageValue) {
				String langKey = entry.getKey();
				String descriptionValue = entry.getValue();
				String descriptionParsed = service.getBillExpressionParsedValue(taskEntity.getBusinessKey(),
						taskEntity.getEntityNumber(), descriptionValue, taskEntity);
				if (descriptionParsed.length() > 510) {
					descriptionParsed = descriptionParsed.substring(0, 509);
				}
				description.setItem(langKey, descriptionParsed);
			}
			auditPointInstanceEntity.setDescription(description);
		}
		auditPointDynamics.add(auditPointInstanceEntity.getDynamicObject());
	}

	/**
	 * Sets the panel heading and an abstract with the count, such as "共3项" for three instances. An
	 * empty title falls back to the localized default text.
	 */
	private void resetFlexPanelTitle(String title, List<AuditPointInstanceEntity> auditPointInstances) {
		Map<String, Object> props = new HashMap<>(8);
		String fixTitle = WfUtils.isEmpty(title) ? ResManager.loadKDString("审批要点", "ApprovalPagePluginNew_20",
				"bos-wf-formplugin") : title;
		LocaleString fix = new LocaleString(fixTitle);
		LocaleString dynLocale = new LocaleString(String.format(
				ResManager.loadKDString("共%1$s项", "ApprovalPageAuditPointMobilePlugin_1", "bos-wf-formplugin"),
				auditPointInstances.size()));

		props.put("text", fix);
		props.put("flexabstract", dynLocale);
		props.put("fs",16);
		// Font and colour are sent in a second metadata update under the "s" key.
		this.getView().updateControlMetadata(FLEXPANEL_AUDITPOINTS, props);

		Map<String, Object> flexAbstractProps = new HashMap<>(8);
		Map<String, Object> style = new HashMap<>();
		style.put("font-size", "18px");
		style.put("color", "#212121");
		flexAbstractProps.put("s", style);
		this.getView().updateControlMetadata(FLEXPANEL_AUDITPOINTS, flexAbstractProps);
	}

	/**
	 * Text reminders show only the icon and name. Automatic and manual checks also show the result
	 * card and combo. Both cases hide the error and reason controls, which are revealed later only
	 * for failures.
	 */
	private void setControlsDisplayOrHidden(CardEntry cardEntry, String type, int i) {
		switch (type) {
			case TYPE_TEXTREMINDER:
			case "":
				cardEntry.setChildVisible(true, i, new String[] { IMAGEAP_ISPASS, "displayname" });
				cardEntry.setChildVisible(false, i, new String[] { CARDENTRYISPASS, COMBO_ISPASS,AUDITPOINTS_ERRORMESSAGE,
						"cardentryfailedreason", "failedreason" });
				break;
			case TYPE_AUTOMATICCHECKS:
			case TYPE_MANUALCHECKS:
				cardEntry.setChildVisible(true, i, new String[] { IMAGEAP_ISPASS, "displayname", CARDENTRYISPASS, COMBO_ISPASS });
				cardEntry.setChildVisible(false, i, new String[] { AUDITPOINTS_ERRORMESSAGE, AUDITPOINTS_CARDENTRYFAILRE, AUDITPOINTS_FAILEDREASON });
				break;
			default:
				break;
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propName = e.getProperty().getName();

		if (COMBO_ISPASS.equals(propName)) {
			CardEntry cardEntry = (CardEntry) this.getView().getControl("entryentity_auditpoint");
			// The changed row is the row of the change.
			int index = e.getChangeSet()[0].getRowIndex();
			IDataModel model = this.getModel();
			String ispassed = (String) model.getValue(COMBO_ISPASS, index);
			// Clearing the combo resets the row to unconfirmed rather than leaving it blank.
			if (WfUtils.isEmpty(ispassed)) {
				// 重选默认待确认，同时清空原显示值
				this.dealCleanSelectAndReturn(model, cardEntry, index);
				return;
			}

			Boolean isNeedReason = (Boolean) model.getValue("isneedreason", index);

			// Values other than approve, failed and unconfirmed keep the current icon.
			switch (ispassed) {
				case "approve":
					model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_MOB_ICON_PASS.getValue(), index);
					break;
				case "failed":
					model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_MOB_ICON_FAILED.getValue(), index);
					break;
				case UNCONFIRMED:
					model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_MOB_ICON_TOBE_CONFIRMED.getValue(), index);
					break;
				default:
					break;
			}
			if (AuditPointCheckResult.FAILED.getNumber().equals(ispassed) && isNeedReason) {
				cardEntry.setChildVisible(true, index, new String[] { AUDITPOINTS_CARDENTRYFAILRE });
				cardEntry.setChildVisible(true, index, new String[] { AUDITPOINTS_FAILEDREASON });
			} else {
				cardEntry.setChildVisible(false, index, new String[] { AUDITPOINTS_CARDENTRYFAILRE });
				cardEntry.setChildVisible(false, index, new String[] { AUDITPOINTS_FAILEDREASON });
			}
		}
	}

	/**
	 * 清空选择，恢复原状
	 * @param model
	 * @param cardEntry
	 * @param index
	 */
	private void dealCleanSelectAndReturn(IDataModel model, CardEntry cardEntry, int index) {
		cardEntry.setChildVisible(false, index, new String[] { AUDITPOINTS_ERRORMESSAGE, AUDITPOINTS_CARDENTRYFAILRE, AUDITPOINTS_FAILEDREASON });
		model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_MOB_ICON_TOBE_CONFIRMED.getValue(), index);
		model.setValue(COMBO_ISPASS, UNCONFIRMED, index);
		model.setValue(AUDITPOINTS_FAILEDREASON, "");
	}

	/**
	 * Required by TabSelectListener; tab changes trigger nothing here.
	 */
	@Override
	public void tabSelected(TabSelectEvent tabSelectEvent) {
	}

	/**
	 * Does nothing on this page.
	 */
	public void uploadFile(EventObject eventObject) {
	}

	/**
	 * Does nothing on this page.
	 */
	public void locate(LocateEvent locateEvent) {
	}

	/**
	 * The tips label may be absent from the form, so a listener is added only when it is present.
	 */
	@Override
	public void registerListener(EventObject e) {
		Label auditPointsTips = (Label) this.getControl(AUDITPOINTS_TIPS);
		if (auditPointsTips != null) {
			auditPointsTips.addTipsListener(this);
		}
	}

	@Override
	public void beforeShowTips(BeforeShowTipsEvent evt) {
		String key = ((Control) evt.getSource()).getKey();
		FormShowParameter para = evt.getFormshowParameter();
		if (para == null) {
			para = new FormShowParameter();
			evt.setFormshowParameter(para);
		}
		if (AUDITPOINTS_TIPS.equals(key)) {
			CardEntry cardEntry = (CardEntry) this.getView().getControl("entryentity_auditpoint");
			int index = cardEntry.getEntryState().getFocusRow();
			IDataModel model = this.getModel();
			if (index != -1) {
				String description = (String) model.getValue(AUDITPOINTS_DESCRIPTION, index);
				if (WfUtils.isEmpty(description)) {
					description = ResManager.loadKDString("该“检查项”无详细说明。",
							"ApprovalPagePluginNew_8",
							"bos-wf-formplugin");
				}
				para.setCustomParam("auditPointsTips", description);
			} else {
				logger.debug("审批要点检查项没有选中行！");
			}
		}
	}

	@Override
	public void afterShowTips(AfterShowTipsEvent evt) {
	}

	/**
	 * For any non-null context, stores "true" or "false" in the page cache under
	 * is_taskcoordinate. The flag is true only when the value's text parses as true, ignoring
	 * case. When it is true, the panel is hidden and the caller stops. A null context returns
	 * false and leaves the cache unchanged.
	 */
	private boolean isTaskCoordinate(TaskHandleContext context) {
		if(context != null) {
			boolean isTaskCoordinate = context.getTaskCoordinate() == null ? false : Boolean.parseBoolean(context.getTaskCoordinate().toString());
			this.getPageCache().put("is_taskcoordinate", Boolean.toString(isTaskCoordinate));
			if(isTaskCoordinate) {
				this.getView().setVisible(Boolean.FALSE, new String[] { FLEXPANEL_AUDITPOINTS });
				return true;
			}
		}
		return false;
	}

}
