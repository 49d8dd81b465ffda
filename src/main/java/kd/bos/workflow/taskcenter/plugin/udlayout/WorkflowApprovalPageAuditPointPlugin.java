/*
 * Builds the approval page's audit point list from the stored audit point instances of the current
 * task and saves the checked results back when the user submits.
 * afterCreatNewDataForApprovalCustomEvent leads to showAuditPointCheckList, which fills one
 * card-entry row per instance, sets each row's visible controls and, for immediate automatic
 * checks, recomputes and saves the result. propertyChanged keeps a row's icon and failure-reason
 * fields in step with the result the user picks. beforeSubmitCustomEvent cancels the submit until
 * every manual item needing a mark has a result and every failed item needing a reason has one,
 * then calls updateAuditPoints. Rows link back to their stored instance through the hidden
 * instance-id field, which is the only state shared between display and save.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.workflow.bpmn.model.AuditPointModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.AgentTaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.design.AuditPointInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.util.condition.ConditionUtil;
import kd.bos.workflow.engine.task.auditpoint.AuditPointCheckResult;
import kd.bos.workflow.engine.task.auditpoint.AuditPointType;
import kd.bos.workflow.management.plugin.ApprovalPageTpl;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.BeforeSubmitCustomEvent;
import kd.bos.workflow.taskcenter.plugin.util.PictureResourceEnum;
import kd.bos.workflow.util.WfFeatureOpDataColEnum;
import kd.bos.workflow.util.WfFeatureOpDataColUtil;

/**
 * 审批页面的“审批要点检查项检查结果”插件
 * 
 */
public class WorkflowApprovalPageAuditPointPlugin extends ApprovalPageTpl implements TipsListener {

	/**
	 * Keys of controls and fields in the page layout; row-level fields are always read and written
	 * together with a row index into the card entry.
	 */
	private final static String AUDITPOINTS_TIPS = "displaynametips";// 检查项名称提示
	private final static String FLEXPANEL_AUDITPOINTS = "flexpanel_auditpoints";// 审批要点的面板
	/**
	 * Second panel that is made visible together with the audit point panel, and only when the
	 * task has audit point instances.
	 */
	private final static String RUFLEXPANEL = "ruflexpanel";
	private final static String AUDITPOINTS_TITLE = "auditpoints_title";// 审批要点title
	private final static String ENTRYENTITY_AUDITPOINT = "entryentity_auditpoint";// 审批要点的检查结果main的分录
	private final static  String IMAGEAP_ISPASS = "imageap_ispass"; // entryentry_auditpoint的图片状态
	private final static String CARDENTRYISPASS = "cardentryispass";// entryentity_auditpoint的cardentryispass分录
	private final static String AUDITPOINTS_ERRORMESSAGE = "errormessage";// 检查失败原因errormessage
	private final static String AUDITPOINTS_CARDENTRYFAILRE = "cardentryfailedreason";// 检查失败原因cardentrylable
	private final static String AUDITPOINTS_DESCRIPTION = "description";// 检查项描述
	private final static String AUDITPOINTS_INSID = "auditpointinsid";// 检查项id
	private final static String AUDITPOINTS_TYPE = "auditpoint_type";// 检查项类型
	private final static String AUDITPOINTS_DISPLAYNAME = "displayname";// 检查项名称
	private final static String AUDITPOINTS_ISPASS = "combo_ispass";// 自动和人工下检查结果
	private final static String AUDITPOINTS_ISNEEDREASON = "isneedreason";// 是否需要填写原因
	private final static String AUDITPOINTS_FAILEDREASON = "failedreason";// 未通过原因
	private final static String AUDITPOINTS_ISNEEDMARK = "isneedmark";// 是否需要标记已检查

	@Override
	public void registerListener(final EventObject e) {
		// The tips listener is only attached when getControl finds the label, so beforeShowTips
		// never fires on layouts without it.
		final Label auditPointsTips = (Label) this.getControl(AUDITPOINTS_TIPS);
		if (null != auditPointsTips) {
			auditPointsTips.addTipsListener(this);
		}
	}

	/**
	 * 审批页面打开后触发
	 */
	@Override
	public void afterCreatNewDataForApprovalCustomEvent(AfterCreatNewDataForApprovalCustomEvent e) {
		final FlowElement flowElement = e.getFlowElement();
		final AgentTaskHandleContext context = e.getContext();
		// Only AuditTask nodes carry an audit point model; other node types, or a missing handling
		// context, leave the page unchanged.
		if (!(flowElement instanceof AuditTask) || (context == null)) {
			return;
		}
		final TaskEntity taskEntity = (TaskEntity) context.getTask();
		showAuditPointCheckList((AuditTask) flowElement, taskEntity);

	}

	/**
	 * Submit gate: the mark check runs before the reason check, so reason errors appear only once
	 * every manual item is marked, and setCancel keeps the submit from going on.
	 */
	@Override
	public void beforeSubmitCustomEvent(BeforeSubmitCustomEvent e) {
		DynamicObjectCollection auditPointEntryEntities = this.getModel().getEntryEntity(ENTRYENTITY_AUDITPOINT);
		if (auditPointEntryEntities == null || auditPointEntryEntities.isEmpty()) {
			return;
		}
		// Both name lists are built up front; for example, row A needing a mark and still
		// unconfirmed plus row B failed with no reason gives the mark message naming "A " and
		// leaves B for the next attempt.
		Map<String, String> auditPointValidInfo = this.getAuditPointValidInfo(auditPointEntryEntities);
		if (!isAllMarked(auditPointEntryEntities)) {
			// 未标识为“我已人工检查”
			e.setVerifyInformation(String.format(ResManager.loadKDString("请标注审批要点手动检查项“%s”的检查结果。", "ApprovalPagePluginNew_14", "bos-wf-formplugin"),
					auditPointValidInfo.get("checkResultInfo")));
			e.setCancel(true);
			return;
		}
		if (!isAllInstructe(auditPointEntryEntities)) {
			e.setVerifyInformation(String.format(ResManager.loadKDString("请填写审批要点手动检查项“%s”的未通过原因。", "ApprovalPagePluginNew_15", "bos-wf-formplugin"),
					auditPointValidInfo.get("failedReasonInfo")));
			e.setCancel(true);
			return;
		}
		// Results are written only after both checks pass, so a cancelled submit saves nothing.
		updateAuditPoints(auditPointEntryEntities);

	}

	/**
	 * 保存或更新审批要点检查项
	 * @param auditPointEntryEntities
	 */
	private void updateAuditPoints(DynamicObjectCollection auditPointEntryEntities) {
		// Loads each row's stored instance by the id written in showAuditPointCheckList, so rows
		// must keep that id intact between display and submit.
		RepositoryService service = getRepositoryService();
		String currentUserId = RequestContext.get().getUserId();
		for (DynamicObject auditPointEntryEntity : auditPointEntryEntities) {
			Long auditPointsInsId = auditPointEntryEntity.getLong(AUDITPOINTS_INSID);
			AuditPointInstanceEntity auditPointInstanceEntity = (AuditPointInstanceEntity) service.findEntityById(auditPointsInsId,
					"wf_auditpointinstance");
			// Only manual rows take their result from the page; automatic results were already
			// saved when the page opened.
			if (AuditPointType.MANUALCHECKS.getNumber().equals(auditPointEntryEntity.getString(AUDITPOINTS_TYPE))) {
				String checkResult = auditPointEntryEntity.getString(AUDITPOINTS_ISPASS);
				auditPointInstanceEntity.setCheckResult(checkResult);
				// The failure reason is written only for a failed result; for other results the
				// stored reason is left as it was, not cleared.
				if (AuditPointCheckResult.FAILED.getNumber().equals(checkResult)) {
					ILocaleString failedReason= auditPointEntryEntity.getLocaleString(AUDITPOINTS_FAILEDREASON);
					auditPointInstanceEntity.setFailedReason(failedReason);
				}
			}
			// Every row, of any type, records the submitting user as assignee; Long.valueOf throws
			// NumberFormatException if the context user id is not numeric.
			auditPointInstanceEntity.setAssigneeId(Long.valueOf(currentUserId));
			ILocaleString assigneeName = WfUtils.findUserName(Long.valueOf(currentUserId));
			auditPointInstanceEntity.setAssigneeName(assigneeName);
			service.saveOrUpdateEntity(auditPointInstanceEntity);

		}

	}

	/**
	 * 判断每个未通过的审批要点的未通过原因是否填写完整
	 * @param auditPointEntryEntities
	 * @return
	 */
	private boolean isAllInstructe(DynamicObjectCollection auditPointEntryEntities) {
		// A row blocks only when it needs a reason, is marked failed and has an empty reason; rows
		// with other results pass even with no reason. The loop checks every row, which gives the
		// same answer as stopping at the first miss.
		boolean isAllInstructe = true;
		for (DynamicObject auditPointEntryEntity : auditPointEntryEntities) {
			String checkResult = auditPointEntryEntity.getString(AUDITPOINTS_ISPASS);
			Boolean isNeedReason = auditPointEntryEntity.getBoolean(AUDITPOINTS_ISNEEDREASON);
			ILocaleString failedReason = auditPointEntryEntity.getLocaleString(AUDITPOINTS_FAILEDREASON);
			if (isNeedReason && WfUtils.isEmpty(failedReason)
					&& AuditPointCheckResult.FAILED.getNumber().equals(checkResult)) {
				// 需要输入需要输入未通过原因
				isAllInstructe = false;
			}

		}
		return isAllInstructe;
	}

	/**
	 * 判断是否每个手动检查项都点击了“我已人工检查”
	 * @param auditPointEntryEntities
	 * @return
	 */
	private boolean isAllMarked(DynamicObjectCollection auditPointEntryEntities) {
		// An empty result counts the same as unconfirmed, so a row that needs a mark must carry a
		// definite result; the loop stops at the first such row.
		boolean isAllMarked = true;
		for (DynamicObject auditPointEntryEntity : auditPointEntryEntities) {
			Boolean isNeedMark = auditPointEntryEntity.getBoolean(AUDITPOINTS_ISNEEDMARK);
			String checkResult = auditPointEntryEntity.getString(AUDITPOINTS_ISPASS);
			if (isNeedMark && (AuditPointCheckResult.UNCONFIRMED.getNumber().equals(checkResult)
					|| WfUtils.isEmpty(checkResult))) {
				isAllMarked = false;
				break;
			}

		}
		return isAllMarked;
	}

	/**
	 * 记录未满足条件的需要填写的审批要点
	 * @param auditPointEntryEntities
	 * @return
	 */
	private Map<String, String> getAuditPointValidInfo(DynamicObjectCollection auditPointEntryEntities) {
		// Repeats the two submit checks in one pass to gather display names for the messages; each
		// name is followed by a space, e.g. "Budget Contract ", and a list is an empty string when
		// no row fails that check.
		Map<String, String> auditPointValidInfo = new HashMap<>();
		StringBuilder checkResultNotify = new StringBuilder();
		StringBuilder failedReasonNotify = new StringBuilder();
		for (int i = 0; i < auditPointEntryEntities.size(); i++) {
			// 第一个条件，如果为手动并配置了“需要用户标记我已人工检查”则必须选择“我已人工检查”
			Boolean isNeedMark = auditPointEntryEntities.get(i).getBoolean(AUDITPOINTS_ISNEEDMARK);
			String checkResult = auditPointEntryEntities.get(i).getString(AUDITPOINTS_ISPASS);
			if (isNeedMark && (AuditPointCheckResult.UNCONFIRMED.getNumber().equals(checkResult)
					|| WfUtils.isEmpty(checkResult))) {
				// 选择了“未检查”
				String displayName = auditPointEntryEntities.get(i)
						.getString(AUDITPOINTS_DISPLAYNAME);
				checkResultNotify.append(displayName).append(' ');
			}
			// 第二个条件，审批要点人工检查的结果按钮选择“未通过”，审批要点配置中人工检查启用了“未通过原因”，则必填
			Boolean isNeedReason = auditPointEntryEntities.get(i).getBoolean(AUDITPOINTS_ISNEEDREASON);
			ILocaleString failedReason =  auditPointEntryEntities.get(i).getLocaleString(AUDITPOINTS_FAILEDREASON);
			if (isNeedReason && WfUtils.isEmpty(failedReason)
					&& AuditPointCheckResult.FAILED.getNumber().equals(checkResult)) {
				// 选择了“未填写未通过原因”
				String displayName = auditPointEntryEntities.get(i)
						.getString(AUDITPOINTS_DISPLAYNAME);
				failedReasonNotify.append(displayName).append(' ');
			}
		}

		// The keys "checkResultInfo" and "failedReasonInfo" are the ones beforeSubmitCustomEvent
		// reads back.
		auditPointValidInfo.put("checkResultInfo", checkResultNotify.toString());
		auditPointValidInfo.put("failedReasonInfo", failedReasonNotify.toString());
		return auditPointValidInfo;
	}

	/**
	 * 审批页面展示审批要点检查项
	 * @param auditTask 审批要点节点
	 * @param taskEntity 任务实体
	 */
	private void showAuditPointCheckList(AuditTask auditTask, TaskEntity taskEntity) {
		AuditPointModel auditPointModel = auditTask.getAuditPointModel();
		// Nothing is shown when the node has no audit point model or the model's match flag is
		// off.
		if ((auditPointModel == null) || !auditPointModel.isAuditPointWhenMatch()) {
			return;
		}
		IDataModel model = this.getModel();
		String title = auditPointModel.getAuditPointTitle();
		final Label auditPointsTitle = this.getControl(AUDITPOINTS_TITLE);
		// An empty configured title falls back to the localized default heading; the title is set
		// even when the later instance lookup returns nothing.
		auditPointsTitle
				.setText(WfUtils.isEmpty(title) ? ResManager.loadKDString("审批要点","ApprovalPagePluginNew_20", "bos-wf-formplugin") : title);
		CardEntry cardEntry = (CardEntry) this.getView().getControl(ENTRYENTITY_AUDITPOINT);
		List<AuditPointInstanceEntity> auditPointIntances = ApprovalPageUDUtil.getTaskService()
				.getAuditPointInstancesByTaskId(taskEntity.getId());
		 
		if (auditPointIntances == null || auditPointIntances.isEmpty()) {
			return;
		}
		// 可见
		this.getView().setVisible(true, new String[] { FLEXPANEL_AUDITPOINTS, RUFLEXPANEL });
		WfFeatureOpDataColUtil.reportSence(WfFeatureOpDataColEnum.AUDITPOINT_PC.getNumber(),
				WfFeatureOpDataColEnum.AUDITPOINT_PC.getName());
		// Clearing and recreating exactly one row per instance makes row index i match list index
		// i, which every setValue call below relies on.
		model.deleteEntryData(ENTRYENTITY_AUDITPOINT);
		model.batchCreateNewEntryRow(ENTRYENTITY_AUDITPOINT, auditPointIntances.size());
		RepositoryService service = ApprovalPageUDUtil.getRepositoryService();
		for (int i = 0; i < auditPointIntances.size(); i++) {
			AuditPointInstanceEntity auditPointIntance = auditPointIntances.get(i);
			String type = auditPointIntance.getType();
			// Visibility is set from the raw type before any values, so a null type gets the same
			// layout as a text reminder.
			setControlsDisplayOrHidden(cardEntry, type, i);
			model.setValue(AUDITPOINTS_INSID, auditPointIntance.getId(), i);
			ILocaleString description = auditPointIntance.getDescription();
			// An instance with an empty type is stored as a text reminder and shows its
			// description as the display name, since the display name is not read in that branch.
			if (!WfUtils.isEmpty(type)) {

				model.setValue(AUDITPOINTS_TYPE, type, i);
				model.setValue(AUDITPOINTS_DISPLAYNAME, auditPointIntance.getDisplayname().getLocaleValue(), i);
				model.setValue(AUDITPOINTS_DESCRIPTION, description.getLocaleValue(), i);
			} else {
				// 如果获取不到类型则默认为文字提醒
				model.setValue(AUDITPOINTS_TYPE, AuditPointType.TEXTREMINDER.getNumber(), i);
				model.setValue(AUDITPOINTS_DISPLAYNAME, description.getLocaleValue(), i);
			}
			// A null type is switched on as the empty string so it takes the text-reminder branch,
			// matching the default type written above.
			switch (type == null ? "" : type) {
			// 文字提醒
			case "textreminder":
			case "":
				model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_IMAGES_TEXTREMINDER.getValue(), i);
				break;
			// 自动检查项
			case "automaticchecks":
				model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_IMAGES_APPROVE.getValue(), i);
				ILocaleString failedReason = auditPointIntance.getFailedReason();
				String checkResult = auditPointIntance.getCheckResult();
				// Immediate checks recompute the result now from the business rule and save it;
				// otherwise the stored result and reason from the instance are shown as they are.
				if (auditPointIntance.isImmediately()) {
					// 遵循即时查询原则
					String key = ConditionUtil.getConInstKey(auditTask.getNumber(),"auditPoint");
					Map<String, Object> resultAndFailedReason = service.calculateAuditPointCheckResult(
							auditPointIntance.getBusinessRule(), taskEntity,key);
					Boolean isPassed = (Boolean) resultAndFailedReason.get("isPassed");
					String exceptionMessage = (String) resultAndFailedReason.get("failedReason");
					// A separate copy is loaded from the repository to receive the new values,
					// while the row display keeps using the list instance's reason and description
					// objects.
					AuditPointInstanceEntity auditPointInstanceEntity = (AuditPointInstanceEntity) service
							.findEntityById(auditPointIntance.getId(), "wf_auditpointinstance");
					if (isPassed) {
						// 检查结果:通过
						checkResult = AuditPointCheckResult.APPROVE.getNumber();
						auditPointInstanceEntity.setCheckResult(checkResult);
					} else {
						checkResult = AuditPointCheckResult.FAILED.getNumber();
						auditPointInstanceEntity.setCheckResult(checkResult);
						// A message from the rule evaluation is preferred; only when it is empty
						// is the configured failure-reason expression evaluated against the bill
						// for each language.
						if (!WfUtils.isEmpty(exceptionMessage)) {
							// Texts longer than 2000 characters are cut to their first 1999 before
							// storing.
							if (exceptionMessage.length() > 2000) {
								exceptionMessage = exceptionMessage.substring(0, 1999);
							}
							failedReason = WfUtils.getMultiLangValue(exceptionMessage);
							auditPointInstanceEntity.setFailedReason(failedReason);
						} else {

							ILocaleString failedReasonExpression = auditPointInstanceEntity
									.getFailedReasonExpression();
							if (WfUtils.isNotEmpty(failedReasonExpression)) {
								for (Map.Entry<String, String> entry : failedReasonExpression.entrySet()) {
									String langKey = entry.getKey();
									String failedReasonValue = entry.getValue();
									String failedReasonParsed = service.getBillExpressionParsedValue(
											taskEntity.getBusinessKey(), taskEntity.getEntityNumber(),
											failedReasonValue, taskEntity);
									if (failedReasonParsed.length() > 2000) {
										failedReasonParsed = failedReasonParsed.substring(0, 1999);
									}
									// Parsed values are written into the list instance's reason
									// object, which is then put on the repository copy and also
									// shown in the row below.
									failedReason.setItem(langKey, failedReasonParsed);

								}
								auditPointInstanceEntity.setFailedReason(failedReason);

							}
						}
					}
					// The description expression is evaluated whatever the result, each language
					// in turn, against the task's bill.
					ILocaleString descriptionExpression = auditPointIntance.getDescriptionExpression();

					if (WfUtils.isNotEmpty(descriptionExpression)) {
						for (Map.Entry<String, String> entry : descriptionExpression.entrySet()) {
							String langKey = entry.getKey();
							String descriptionValue = entry.getValue();
							String descriptionParsed = service.getBillExpressionParsedValue(
									taskEntity.getBusinessKey(), taskEntity.getEntityNumber(),
									descriptionValue, taskEntity);
							// Parsed descriptions longer than 510 characters are cut to their
							// first 509.
							if (descriptionParsed.length() > 510) {
								descriptionParsed = descriptionParsed.substring(0, 509);
							}
							description.setItem(langKey, descriptionParsed);
						}
						auditPointInstanceEntity.setDescription(description);
					}
					// Saved once per immediate check, after result, reason and description are all
					// set.
					service.saveOrUpdateEntity(auditPointInstanceEntity);
				}
				// Automatic results are shown but locked, so only manual rows can change their
				// result on the page.
				model.setValue(AUDITPOINTS_ISPASS, checkResult, i);
				this.getView().setEnable(false, i, new String[] { AUDITPOINTS_ISPASS });
				// A failed automatic check swaps in the failed icon and shows the reason label and
				// message that setControlsDisplayOrHidden hid.
				if (AuditPointCheckResult.FAILED.getNumber().equals(checkResult)) {
					model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_IMAGES_FAILED.getValue(), i);
					model.setValue(AUDITPOINTS_ERRORMESSAGE, failedReason.getLocaleValue(), i);
					cardEntry.setChildVisible(true, i, new String[] { AUDITPOINTS_CARDENTRYFAILRE });
					cardEntry.setChildVisible(true, i, new String[] { AUDITPOINTS_ERRORMESSAGE });

				}
				// Written again here so a description rebuilt from its expression replaces the one
				// set earlier for this row.
				model.setValue(AUDITPOINTS_DESCRIPTION, description.getLocaleValue(), i);
				break;
			// 针对手动检查项的情况
			case "manualchecks":
				// Manual rows start with no result and the unconfirmed icon; the copied mark and
				// reason flags are what isAllMarked, isAllInstructe and propertyChanged later
				// read.
				model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_IMAGES_UNCONFIRMED.getValue(), i);
				model.setValue(AUDITPOINTS_ISNEEDREASON, auditPointIntance.isNeedReason(), i);
				model.setValue(AUDITPOINTS_ISNEEDMARK, auditPointIntance.isNeedMark(), i);
				break;
			// Types other than the three known ones get no icon or result fields.
			default:
				break;

			}
		}

	}

	/**
	 * Sets per-row visibility by type: text reminders show only icon and name, automatic and
	 * manual checks also show the result, and failure fields stay hidden until a failed result
	 * shows them; unknown types keep the layout defaults.
	 */
	private void setControlsDisplayOrHidden(CardEntry cardEntry, String type, int i) {
		switch (type == null ? "" : type) {
		case "textreminder":
		case "":
			cardEntry.setChildVisible(true, i, new String[] { IMAGEAP_ISPASS, AUDITPOINTS_DISPLAYNAME });
			cardEntry.setChildVisible(false, i,
					new String[] { CARDENTRYISPASS, AUDITPOINTS_ISPASS, AUDITPOINTS_ERRORMESSAGE,
							AUDITPOINTS_CARDENTRYFAILRE, AUDITPOINTS_FAILEDREASON });
			break;
		case "automaticchecks":
		case "manualchecks":
			cardEntry.setChildVisible(true, i,
					new String[] { IMAGEAP_ISPASS, AUDITPOINTS_DISPLAYNAME, CARDENTRYISPASS,
							AUDITPOINTS_ISPASS });
			cardEntry.setChildVisible(false, i,
					new String[] { AUDITPOINTS_ERRORMESSAGE, AUDITPOINTS_CARDENTRYFAILRE, AUDITPOINTS_FAILEDREASON });
			break;
		default:
			break;

		}

	}

	/**
	 * 只有手动检查项支持编辑检查结果
	 */
	@Override
	public void propertyChanged(final PropertyChangedArgs e) {
		// Without the participant permission the change is ignored, including the base class
		// handling.
		if (!this.canDoOperation("wf_participant", false)) {
			return;
		}
		super.propertyChanged(e);
		final String propName = e.getProperty().getName();
		if (AUDITPOINTS_ISPASS.equals(propName)) {
			final CardEntry cardEntry = (CardEntry) this.getView().getControl(ENTRYENTITY_AUDITPOINT);
			// The edited row is taken from the card entry's focus row, not from the change event.
			final int index = cardEntry.getEntryState().getFocusRow();
			final IDataModel model = this.getModel();
			final String ispassed = (String) model.getValue(AUDITPOINTS_ISPASS, index);
			// Clearing the result shows an error and leaves the icon and reason fields as they
			// were.
			if (WfUtils.isEmpty(ispassed)) {
				this.getView().showErrorNotification(ResManager.loadKDString("请按要求选择审批要点检查项是否通过。", "ApprovalPageAuditPointPlugin_0", "bos-wf-formplugin",
						new Object[0]));
				return;
			}
			final Boolean isNeedReason = (Boolean) model.getValue(AUDITPOINTS_ISNEEDREASON, index);
			// The icon follows the chosen result; any other value keeps the current icon.
			switch (ispassed) {
			case "approve":
				model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_IMAGES_APPROVE.getValue(), index);break;
			case "failed":
				model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_IMAGES_FAILED.getValue(), index);break;
			case "unconfirmed":
				model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_IMAGES_UNCONFIRMED.getValue(), index);break;
			default:
				break;
			}
			// The reason field is shown only for a failed result on a row that needs a reason, so
			// switching away from failed hides it again.
			if (AuditPointCheckResult.FAILED.getNumber().equals(ispassed) && isNeedReason) {
				// 如果用户事先点击了是否通过不是”未通过“，再改回来，需要将其重新设定为可显示
				cardEntry.setChildVisible(true, index, new String[] { AUDITPOINTS_CARDENTRYFAILRE });
				cardEntry.setChildVisible(true, index, new String[] { AUDITPOINTS_FAILEDREASON });

			} else {
				// 如果用户事先点击了是否通过是”未通过“，但最后没有选中，则设定这些字段为不可见
				cardEntry.setChildVisible(false, index, new String[] { AUDITPOINTS_CARDENTRYFAILRE });
				cardEntry.setChildVisible(false, index, new String[] { AUDITPOINTS_FAILEDREASON });

			}
		}
	}

	@Override
	public void beforeShowTips(final BeforeShowTipsEvent evt) {
		// A show parameter is created when the event has none, so the custom tip parameter always
		// has somewhere to go.
		final String key = ((Control) evt.getSource()).getKey();
		FormShowParameter para = evt.getFormshowParameter();
		if (null == para) {
			para = new FormShowParameter();
			evt.setFormshowParameter(para);
		}
		// 鼠标悬停显示检查项描述
		if (AUDITPOINTS_TIPS.equals(key)) {
			final CardEntry cardEntry = (CardEntry) this.getView().getControl(ENTRYENTITY_AUDITPOINT);
			final int index = cardEntry.getEntryState().getFocusRow();
			final IDataModel model = this.getModel();
			// -1 means no row has focus; then no tip text is set and only a debug line is logged.
			if (index != -1) {
				String auditPointsTips = (String) model.getValue(AUDITPOINTS_DESCRIPTION, index);
				if (WfUtils.isEmpty(auditPointsTips)) {
					auditPointsTips = ResManager.loadKDString("该“检查项”无详细说明。", "ApprovalPagePluginNew_8", "bos-wf-formplugin",
							new Object[0]);
				}
				// The tip carries the focused row's description, or a localized note that the item
				// has no details.
				para.setCustomParam("auditPointsTips", auditPointsTips);
			} else {
				this.logger.debug("审批要点检查项没有选中行！");
			}
		}
	}

	@Override
	public String getApprovalPageId() {
		return this.getView().getPageId();
	}

	@Override
	public String getBillPageId() {
		// Returns whatever was put in the page cache under "billPageId", or null if nothing was.
		return this.getPageCache().get("billPageId");
	}

	@Override
	public boolean isPCShow() {
		// Fixed to false for this plugin.
		return false;
	}

	/**
	 * Only writes a debug line; no state changes after the tip is shown.
	 */
	public void afterShowTips(final AfterShowTipsEvent evt) {
		this.logger.debug("kd.bos.workflow.taskcenter.plugin.udlayout.WorkflowApprovalPageAuditPointPlugin.afterShowTips(AfterShowTipsEvent)");
	}

}
