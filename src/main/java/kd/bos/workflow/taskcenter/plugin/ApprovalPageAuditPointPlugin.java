/*
 * Builds the audit-point checklist on an approval page and keeps its rows in step with the user's
 * choices. When the after-create-new-data custom event arrives, the plugin stores its task handle
 * context. It then finds the task and its flow element, either from that context or by loading the
 * task named by the "taskId" custom parameter. If the element is an AuditTask, it fills one
 * card-entry row per stored audit point instance. Automatic checks marked as immediate are
 * evaluated again, and the result is saved back to the instance. Later pass choices update each
 * row's icon and reason fields, and the tips label passes the focused row's description to a tips
 * form.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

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
import kd.bos.form.events.CustomEventArgs;
import kd.bos.workflow.bpmn.model.AuditPointModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.design.AuditPointInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.util.condition.ConditionUtil;
import kd.bos.workflow.engine.task.auditpoint.AuditPointCheckResult;
import kd.bos.workflow.engine.task.auditpoint.AuditPointType;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent;
import kd.bos.workflow.taskcenter.plugin.util.PictureResourceEnum;
import kd.bos.workflow.util.WfFeatureOpDataColEnum;
import kd.bos.workflow.util.WfFeatureOpDataColUtil;

/**
 * Runs on top of the approval page plugin and acts as the tips listener for the description label.
 * The constants below are keys of the panel, title and card-entry child controls and fields used
 * by the audit point rows.
 */
public class ApprovalPageAuditPointPlugin extends ApprovalPluginNew implements TipsListener {
    private static final String FLEXPANEL_AUDITPOINTS = "flexpanel_auditpoints";
    private static final String AUDITPOINTS_TITLE = "auditpoints_title";
    private static final String IMAGEAP_ISPASS = "imageap_ispass";
    /**
     * The key is "displaynametips", not "auditPointsTips". beforeShowTips compares the control key
     * against this constant, so the two must stay the same.
     */
    private static final String AUDITPOINTS_TIPS = "displaynametips";
    private static final String CARDENTRYISPASS = "cardentryispass";
    private static final String AUDITPOINTS_ERRORMESSAGE = "errormessage";
    private static final String AUDITPOINTS_CARDENTRYFAILRE = "cardentryfailedreason";
    private static final String AUDITPOINTS_DESCRIPTION = "description";

    @Override
    public void registerListener(EventObject e) {
        // The layout may not contain this label, so the listener is registered only when the
        // control exists.
        Label auditPointsTips = (Label) getControl(AUDITPOINTS_TIPS);
        if (auditPointsTips != null) {
            auditPointsTips.addTipsListener(this);
        }
    }

    /**
     * Fills the parameters of the tips form before it opens. When the event carries no
     * FormShowParameter, a new one is created and set on the event, so the custom parameter always
     * has somewhere to go.
     */
    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        String key = ((Control) evt.getSource()).getKey();
        FormShowParameter para = evt.getFormshowParameter();
        if (para == null) {
            para = new FormShowParameter();
            evt.setFormshowParameter(para);
        }
        // Only the audit point description label is handled. Tips for any other control pass
        // through with only the parameter object guaranteed.
        if (AUDITPOINTS_TIPS.equals(key)) {
            CardEntry cardEntry = (CardEntry) this.getView().getControl("entryentity_auditpoint");
            // getFocusRow returns -1 when no card row has focus. In that case the only action is a
            // debug log, and the tips form gets no description parameter.
            int index = cardEntry.getEntryState().getFocusRow();
            IDataModel model = getModel();
            if (index != -1) {
                String description = (String) model.getValue(AUDITPOINTS_DESCRIPTION, index);
                // A row with an empty description still shows a localized "no detailed
                // description" text rather than a blank tip.
                if (WfUtils.isEmpty(description)) {
                    description = ResManager.loadKDString("该“检查项”无详细说明。", "ApprovalPagePluginNew_8", "bos-wf-formplugin");
                }
                // ApprovalPageAuditPointTipsMobilePlugin reads this same custom parameter key and
                // copies it into its description field.
                para.setCustomParam("auditPointsTips", description);
            } else {
                logger.debug("审批要点检查项没有选中行！");
            }
        }
    }

    /**
     * Required by TipsListener. Nothing needs to happen after the tip is shown.
     */
    @Override
    public void afterShowTips(AfterShowTipsEvent evt) {

    }

    @Override
    public void customEvent(CustomEventArgs e) {
        // The parent runs first. After that, only the approval custom event replaces the inherited
        // context and triggers the checklist.
        super.customEvent(e);
        if (e instanceof AfterCreatNewDataForApprovalCustomEvent) {
            AfterCreatNewDataForApprovalCustomEvent evt = (AfterCreatNewDataForApprovalCustomEvent) e;
            this.context = (TaskHandleContext) evt.getContext();
            showAuditPoints(this.getTaskHandleContext());
        }
    }

    private void showAuditPoints(TaskHandleContext context) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object taskIdObj = customParams.get("taskId");
        TaskEntity taskEntity = null;
        FlowElement flowElement = null;
        // When there is no context, its view-only flag is null, or the page is view-only, the task
        // is loaded by id from the custom parameters. If "taskId" does not give a long, both
        // values stay null and the checklist is not built.
        if (context == null || context.getOnlyView() == null || context.getOnlyView()) {
            Long taskId = WfUtils.getLongValueFromObj(taskIdObj);
            if (taskId != null) {
                taskEntity = (TaskEntity) getRepositoryService().findEntityById(taskId, "wf_task");
                flowElement = this.getAuditTaskElements();
            }
        } else {
            taskEntity = (TaskEntity) context.getTask();
            flowElement = context.getFlowElement();
        }
        // The panel is hidden before any checks. It is shown again only once audit point instances
        // are found, so non-audit elements, a missing task or an empty instance list all leave it
        // hidden.
        this.getView().setVisible(Boolean.FALSE, FLEXPANEL_AUDITPOINTS);
        if (flowElement instanceof AuditTask && taskEntity != null) {
            showAuditPointCheckList((AuditTask) flowElement, taskEntity);
        }
    }

    private void showAuditPointCheckList(AuditTask auditTask, TaskEntity taskEntity) {
        AuditPointModel auditPointModel = auditTask.getAuditPointModel();
        // Nothing is filled unless the node has an audit point model and isAuditPointWhenMatch
        // returns true.
        if (auditPointModel != null && auditPointModel.isAuditPointWhenMatch()) {
            IDataModel model = this.getModel();
            String title = auditPointModel.getAuditPointTitle();
            Label auditPointsTitle = (Label) this.getControl(AUDITPOINTS_TITLE);
            // An empty configured title falls back to the localized default "审批要点" text.
            auditPointsTitle.setText(WfUtils.isEmpty(title) ? ResManager.loadKDString("审批要点", "ApprovalPagePluginNew_20", "bos-wf-formplugin") : title);
            // i is the card-entry row index. It advances once per instance, so instance n fills
            // the nth row created below.
            int i = 0;
            CardEntry cardEntry = (CardEntry) this.getView().getControl("entryentity_auditpoint");
            List<AuditPointInstanceEntity> auditPointIntances = getTaskService().getAuditPointInstancesByTaskId(taskEntity.getId());
            if (auditPointIntances != null && !auditPointIntances.isEmpty()) {
                getView().setVisible(Boolean.TRUE, FLEXPANEL_AUDITPOINTS);
                WfFeatureOpDataColUtil.reportSence(WfFeatureOpDataColEnum.AUDITPOINT_PC.getNumber(), WfFeatureOpDataColEnum.AUDITPOINT_PC.getName());
                // All rows are created in one call up front, so every setValue with index i
                // targets an existing row.
                model.batchCreateNewEntryRow("entryentity_auditpoint", auditPointIntances.size());
                RepositoryService service = this.getRepositoryService();
                for (AuditPointInstanceEntity auditPointIntance : auditPointIntances) {
                    // A null type becomes "". Both this method's switch and
                    // setControlsDisplayOrHidden then handle it like "textreminder".
                    String type = auditPointIntance.getType() == null ? "" : auditPointIntance.getType();
                    // This sets the default visibility before the type-specific steps. The
                    // automatic-check branch may then make the failure controls visible again, so
                    // this call must come first.
                    setControlsDisplayOrHidden(cardEntry, type, i);
                    this.getModel().setValue("auditpointinsid", auditPointIntance.getId(), i);
                    ILocaleString description = auditPointIntance.getDescription();
                    // Typed points show their display name and keep the description separately.
                    // Untyped points are stored as text reminders, and their description is used
                    // as the display name.
                    if (!WfUtils.isEmpty(type)) {
                        model.setValue("auditpoint_type", type, i);
                        model.setValue("displayname", auditPointIntance.getDisplayname().getLocaleValue(), i);
                        model.setValue("description", description.getLocaleValue(), i);
                    } else {
                        model.setValue("auditpoint_type", AuditPointType.TEXTREMINDER.getNumber(), i);
                        model.setValue("displayname", description.getLocaleValue(), i);
                    }
                    // Only the three named types and "" set an icon. Any other type string leaves
                    // the icon and status fields unset.
                    switch (type) {
                        case "textreminder":
                        case "":
                            model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_IMAGES_TEXTREMINDER.getValue(), i);
                            break;
                        case "automaticchecks":
                            model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_IMAGES_APPROVE.getValue(), i);
                            ILocaleString failedReason = auditPointIntance.getFailedReason();
                            String checkResult = auditPointIntance.getCheckResult();
                            // Immediate checks are evaluated now against the instance's business
                            // rule. The result map supplies "isPassed" and "failedReason". Other
                            // automatic checks show the result already stored on the instance.
                            if (auditPointIntance.isImmediately()) {
                                String key = ConditionUtil.getConInstKey(auditTask.getNumber(), "auditPoint");
                                Map<String, Object> resultAndFailedReason = service.calculateAuditPointCheckResult(auditPointIntance.getBusinessRule(), taskEntity, key);
                                Boolean isPassed = (Boolean) resultAndFailedReason.get("isPassed");
                                String exceptionMessage = (String) resultAndFailedReason.get("failedReason");
                                // The instance is loaded again by id, and that copy is what gets
                                // updated and saved. The list item is used only for display
                                // values.
                                AuditPointInstanceEntity auditPointInstanceEntity = (AuditPointInstanceEntity) service.findEntityById(auditPointIntance.getId(), "wf_auditpointinstance");
                                if (isPassed) {
                                    checkResult = AuditPointCheckResult.APPROVE.getNumber();
                                    auditPointInstanceEntity.setCheckResult(checkResult);
                                } else {
                                    checkResult = AuditPointCheckResult.FAILED.getNumber();
                                    auditPointInstanceEntity.setCheckResult(checkResult);
                                    if (!WfUtils.isEmpty(exceptionMessage)) {
                                        // Messages longer than 2000 characters are cut to their
                                        // first 1999. For example, a 2500-character message is
                                        // stored as 1999 characters.
                                        if (exceptionMessage.length() > 2000) {
                                            exceptionMessage = exceptionMessage.substring(0, 1999);
                                        }
                                        failedReason = WfUtils.getMultiLangValue(exceptionMessage);
                                        auditPointInstanceEntity.setFailedReason(failedReason);
                                    } else {
                                        // With no message from the rule, each language entry of
                                        // the failure reason expression is parsed against the
                                        // task's bill. The result is capped the same way as above
                                        // and written into the failedReason object shown on the
                                        // row.
                                        ILocaleString failedReasonExpression = auditPointInstanceEntity.getFailedReasonExpression();
                                        if (WfUtils.isNotEmpty(failedReasonExpression)) {
                                            for (Map.Entry<String, String> entry : failedReasonExpression.entrySet()) {
                                                String langKey = entry.getKey();
                                                String failedReasonValue = entry.getValue();
                                                String failedReasonParsed = service
                                                        .getBillExpressionParsedValue(taskEntity.getBusinessKey(), taskEntity.getEntityNumber(), failedReasonValue, taskEntity);
                                                if (failedReasonParsed.length() > 2000) {
                                                    failedReasonParsed = failedReasonParsed.substring(0, 1999);
                                                }
                                                failedReason.setItem(langKey, failedReasonParsed);
                                            }
                                            auditPointInstanceEntity.setFailedReason(failedReason);
                                        }
                                    }
                                }
                                // Description expressions are parsed per language on every
                                // immediate evaluation, whether the check passed or failed. Each
                                // result longer than 510 characters is cut to 509, and the row
                                // then shows the refreshed description.
                                ILocaleString descriptionExpression = auditPointIntance.getDescriptionExpression();
                                if (WfUtils.isNotEmpty(descriptionExpression)) {
                                    for (Map.Entry<String, String> entry : descriptionExpression.entrySet()) {
                                        String langKey = entry.getKey();
                                        String descriptionValue = entry.getValue();
                                        String descriptionParsed = service
                                                .getBillExpressionParsedValue(taskEntity.getBusinessKey(), taskEntity.getEntityNumber(), descriptionValue, taskEntity);
                                        if (descriptionParsed.length() > 510) {
                                            descriptionParsed = descriptionParsed.substring(0, 509);
                                        }
                                        description.setItem(langKey, descriptionParsed);
                                    }
                                    auditPointInstanceEntity.setDescription(description);
                                }
                                // The instance is saved after every immediate evaluation, so a
                                // stored check result is always replaced by the latest outcome.
                                service.saveOrUpdateEntity(auditPointInstanceEntity);
                            }
                            // The combo shows the check result and is disabled for this row,
                            // because automatic results are not chosen by the user.
                            this.getModel().setValue("combo_ispass", checkResult, i);

                            this.getView().setEnable(Boolean.FALSE, i, "combo_ispass");
                            // A failed result swaps in the failed icon. It also shows the failure
                            // reason text and makes the reason controls visible, which
                            // setControlsDisplayOrHidden had hidden.
                            if (AuditPointCheckResult.FAILED.getNumber().equals(checkResult)) {
                                model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_IMAGES_FAILED.getValue(), i);
                                model.setValue(AUDITPOINTS_ERRORMESSAGE, failedReason.getLocaleValue(), i);
                                cardEntry.setChildVisible(true, i, AUDITPOINTS_CARDENTRYFAILRE);
                                cardEntry.setChildVisible(true, i, AUDITPOINTS_ERRORMESSAGE);
                            }
                            model.setValue("description", description.getLocaleValue(), i);
                            break;
                        case "manualchecks":
                            // Manual checks start as unconfirmed. The need-reason and need-mark
                            // flags are stored on the row so that propertyChanged can read
                            // isneedreason when the user chooses a result.
                            model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_IMAGES_UNCONFIRMED.getValue(), i);
                            model.setValue("isneedreason", auditPointIntance.isNeedReason(), i);
                            model.setValue("isneedmark", auditPointIntance.isNeedMark(), i);
                            break;
                    }
                    i++;
                }

            }
        }
    }

    /**
     * Sets which card children are visible for row i by type. Reminders show only the icon and
     * name. Both check types also show the pass controls. Error and reason controls start hidden
     * for every known type. Unknown types leave visibility unchanged.
     */
    private void setControlsDisplayOrHidden(CardEntry cardEntry, String type, int i) {
        switch (type) {
            case "textreminder":
            case "":
                cardEntry.setChildVisible(true, i, "imageap_ispass", "displayname");
                cardEntry.setChildVisible(false, i, CARDENTRYISPASS, "combo_ispass", AUDITPOINTS_ERRORMESSAGE, AUDITPOINTS_CARDENTRYFAILRE, "failedreason");
                break;
            case "automaticchecks":
            case "manualchecks":
                cardEntry.setChildVisible(true, i, "imageap_ispass", "displayname", CARDENTRYISPASS, "combo_ispass");
                cardEntry.setChildVisible(false, i, AUDITPOINTS_ERRORMESSAGE, AUDITPOINTS_CARDENTRYFAILRE, "failedreason");
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Reacts to the pass choice on the changed row of the card entry.
        if ("combo_ispass".equals(propName)) {
            CardEntry cardEntry = (CardEntry) this.getView().getControl("entryentity_auditpoint");
            // Only the first entry of the change set is used to pick the row.
            int index = e.getChangeSet()[0].getRowIndex();
            IDataModel model = getModel();
            String ispassed = (String) model.getValue("combo_ispass", index);
            // Clearing the choice shows an error notification and returns early, so the row's icon
            // and reason visibility keep their previous state.
            if (WfUtils.isEmpty(ispassed)) {
                getView().showErrorNotification(ResManager.loadKDString("请按要求选择审批要点检查项是否通过。", "ApprovalPageAuditPointPlugin_0", "bos-wf-formplugin"));
                return;
            }
            // isneedreason is filled only for manual-check rows in showAuditPointCheckList.
            Boolean isNeedReason = (Boolean) model.getValue("isneedreason", index);
            // Each known result sets the matching icon. Any other value leaves the icon as it was.
            switch (ispassed) {
                case "approve":
                    model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_IMAGES_APPROVE.getValue(), index);
                    break;
                case "failed":
                    model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_IMAGES_FAILED.getValue(), index);
                    break;
                case "unconfirmed":
                    model.setValue(IMAGEAP_ISPASS, PictureResourceEnum.AUDITPOINT_IMAGES_UNCONFIRMED.getValue(), index);
                    break;
                default:
                    break;
            }
            // The reason fields appear only when the choice is failed and the row requires a
            // reason. Every other valid choice hides them, for example switching from failed back
            // to approve.
            if (AuditPointCheckResult.FAILED.getNumber().equals(ispassed) && isNeedReason) {
                cardEntry.setChildVisible(true, index, AUDITPOINTS_CARDENTRYFAILRE);
                cardEntry.setChildVisible(true, index, "failedreason");
            } else {
                cardEntry.setChildVisible(false, index, AUDITPOINTS_CARDENTRYFAILRE);
                cardEntry.setChildVisible(false, index, "failedreason");
            }
        }
    }


}
