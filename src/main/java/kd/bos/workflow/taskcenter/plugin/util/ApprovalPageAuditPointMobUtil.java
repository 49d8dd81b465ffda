/*
 * Validates the audit-point rows of a mobile approval form before submit, reject or terminate,
 * then writes the approver's results back to the stored audit-point instances. Both public check
 * methods run in the same order. A missing or empty entry passes at once. Otherwise they build tip
 * text that names the offending rows, then check that every row needing a mark has a result, then
 * that every failed row needing a reason has one. On the first failure they expand the audit-point
 * panel, show a tip and return false. If both checks pass they load each instance by id, copy the
 * result, the reason and the current user as assignee, and save them in one batch update.
 */
package kd.bos.workflow.taskcenter.plugin.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.design.AuditPointInstanceEntity;
import kd.bos.workflow.engine.task.auditpoint.AuditPointCheckResult;
import kd.bos.workflow.engine.task.auditpoint.AuditPointType;

public class ApprovalPageAuditPointMobUtil {
    private static Log logger = LogFactory.getLog(ApprovalPageAuditPointMobUtil.class);
    /**
     * Keys of the audit-point entry and its fields in the form model; they have to match the
     * form's own field keys, or getEntryEntity and the field reads return nothing.
     */
    private final static String ENTRYENTITY_AUDITPOINT = "entryentity_auditpoint";
    private final static String AUDITPOINTS_INSID = "auditpointinsid";
    private final static String AUDITPOINTS_TYPE = "auditpoint_type";
    private final static String AUDITPOINTS_DISPLAYNAME = "displayname";
    private final static String AUDITPOINTS_ISPASS = "combo_ispass";
    private final static String AUDITPOINTS_ISNEEDREASON = "isneedreason";
    private final static String AUDITPOINTS_FAILEDREASON = "failedreason";
    private final static String AUDITPOINTS_ISNEEDMARK = "isneedmark";
    /**
     * Resource project name passed to ResManager for every localized string here.
     */
    private static final String BOS_WF_FORMPLUGIN = "bos-wf-formplugin";
    private static final String FLEXPANEL_KEY = "flexpanel_auditpoints";

    /**
     * Returns true when there are no rows, or when both checks pass and the instances have been
     * collected and saved. Returns false after showing a tip. The mark check runs first, so a form
     * with both kinds of problem only reports the missing marks until those are fixed.
     */
    public static boolean checkAuditPointForSubmit(IFormView formView, RepositoryService repositoryService) {
        DynamicObjectCollection auditPointEntryEntities = formView.getModel().getEntryEntity(ENTRYENTITY_AUDITPOINT);

        if (auditPointEntryEntities == null || auditPointEntryEntities.isEmpty()) {
            return true;
        }
        //获取审批要点检查信息提示
        Map<String, String> auditPointValidInfo = getAuditPointCheckInfo(auditPointEntryEntities);

        if (!isAllMarkedResult(auditPointEntryEntities)) { //检查结果
            expendFlexPanel(formView, false);
            formView.showTipNotification(String.format(ResManager.loadKDString("请标注审批要点“%s”的检查结果。",
                    "ApprovalPageAuditPointMobilePlugin_2", BOS_WF_FORMPLUGIN),
                    auditPointValidInfo.get("checkResultInfo")), 10000);
            return false;
        } else if (!isAllNeedReason(auditPointEntryEntities)) {//未通过原因
            expendFlexPanel(formView, false);
            formView.showTipNotification(String.format(ResManager.loadKDString("请填写审批要点“%s”的未通过原因。",
                    "ApprovalPageAuditPointMobilePlugin_3", BOS_WF_FORMPLUGIN),
                    auditPointValidInfo.get("failedReasonInfo")), 10000);
            return false;
        }
        // 基本检查都通过后，更新审批要点实例
        List<DynamicObject> auditPointDynamics = new ArrayList<>(16);
        collectAuditPointInstances(auditPointEntryEntities, repositoryService, auditPointDynamics);
        batchUpdate(auditPointDynamics);
        return true;
    }

    /**
     * 获取审批要点检查信息
     *
     * @param auditPointEntryEntities 实体实例集合
     * @return 校验信息
     */
    private static Map<String, String> getAuditPointCheckInfo(DynamicObjectCollection auditPointEntryEntities) {
        // Applies the same two row conditions as isAllMarkedResult and isAllNeedReason, but
        // collects every matching display name instead of stopping. Example: row A needs a mark
        // and is UNCONFIRMED, row B needs a mark and has an empty result, and row C is FAILED,
        // needs a reason and has none. That gives checkResultInfo "A、B" and failedReasonInfo "C".
        Map<String, String> auditPointValidInfo = new HashMap<>();
        List<String> checkResultTips = new ArrayList<>(16);
        List<String> failedReasonTips = new ArrayList<>(16);
        // 检查结果检查
        for (int i = 0; i < auditPointEntryEntities.size(); i++) {
            boolean isNeedMark = auditPointEntryEntities.get(i).getBoolean(AUDITPOINTS_ISNEEDMARK);
            String checkResult = auditPointEntryEntities.get(i).getString(AUDITPOINTS_ISPASS);
            // A row counts as unmarked when it needs a mark and its result is either the
            // UNCONFIRMED number or empty.
            if (isNeedMark && ((AuditPointCheckResult.UNCONFIRMED.getNumber().equals(checkResult)) || WfUtils.isEmpty(checkResult))) {
                String displayName = auditPointEntryEntities.get(i).getString(AUDITPOINTS_DISPLAYNAME);
                checkResultTips.add(displayName);
            }
            // 未通过原因检查
            boolean isNeedReason = auditPointEntryEntities.get(i).getBoolean(AUDITPOINTS_ISNEEDREASON);
            ILocaleString failedReason = auditPointEntryEntities.get(i).getLocaleString(AUDITPOINTS_FAILEDREASON);
            // A reason is only demanded for rows whose result is FAILED; a row that needs a reason
            // but passed is not listed.
            if (isNeedReason && WfUtils.isEmpty(failedReason) && AuditPointCheckResult.FAILED.getNumber().equals(checkResult)) {
                String displayName = auditPointEntryEntities.get(i).getString(AUDITPOINTS_DISPLAYNAME);
                failedReasonTips.add(displayName);
            }
        }

        // Names are joined with the Chinese enumeration comma; an empty list yields an empty
        // string, which then appears inside the quotes of the tip.
        auditPointValidInfo.put("checkResultInfo", String.join("、", checkResultTips));
        auditPointValidInfo.put("failedReasonInfo", String.join("、", failedReasonTips));
        return auditPointValidInfo;
    }

    /**
     * 是否进行了选择
     *
     * @param auditPointEntryEntities 实体实例集合
     * @return 真假
     */
    private static boolean isAllMarkedResult(DynamicObjectCollection auditPointEntryEntities) {
        // Stops at the first unmarked row. The condition must stay identical to the one in
        // getAuditPointCheckInfo, or a failing check could show a tip that names no row.
        boolean isAllMarked = true;

        for (DynamicObject auditPointEntryEntity : auditPointEntryEntities) {
            Boolean isNeedMark = auditPointEntryEntity.getBoolean(AUDITPOINTS_ISNEEDMARK);
            String checkResult = auditPointEntryEntity.getString(AUDITPOINTS_ISPASS);
            if (isNeedMark && ((AuditPointCheckResult.UNCONFIRMED.getNumber().equals(checkResult))
                    || WfUtils.isEmpty(checkResult))) {
                isAllMarked = false;
                break;
            }
        }
        return isAllMarked;
    }

    /**
     * 是否填写未通过原因
     *
     * @param auditPointEntryEntities 实体实例集合
     * @return 真假
     */
    private static boolean isAllNeedReason(DynamicObjectCollection auditPointEntryEntities) {
        // Stops at the first FAILED row that needs a reason and has an empty one, using the same
        // condition as getAuditPointCheckInfo.
        boolean isAllInstructe = true;
        for (DynamicObject auditPointEntryEntity : auditPointEntryEntities) {
            String checkResult = auditPointEntryEntity.getString(AUDITPOINTS_ISPASS);
            Boolean isNeedReason = auditPointEntryEntity.getBoolean(AUDITPOINTS_ISNEEDREASON);
            ILocaleString failedReason = auditPointEntryEntity.getLocaleString(AUDITPOINTS_FAILEDREASON);
            if (isNeedReason && WfUtils.isEmpty(failedReason)
                    && AuditPointCheckResult.FAILED.getNumber().equals(checkResult)) {
                isAllInstructe = false;
                break;
            }
        }
        return isAllInstructe;
    }

    /**
     * 收集审批要点实体实例
     *
     * @param auditPointEntryEntities 审批要点实体实例
     * @param repositoryService       流程服务
     * @param auditPointDynamics      实体集合
     */
    private static void collectAuditPointInstances(DynamicObjectCollection auditPointEntryEntities,
                                                   RepositoryService repositoryService,
                                                   List<DynamicObject> auditPointDynamics) {
        // The current request user becomes the assignee on every collected instance, and the id
        // string is parsed to Long for each row.
        String currentUserId = RequestContext.get().getUserId();
        try {
            for (DynamicObject auditPointEntryEntity : auditPointEntryEntities) {
                Long auditPointsInsId = auditPointEntryEntity.getLong(AUDITPOINTS_INSID);
                // Each row's stored instance id is looked up in wf_auditpointinstance through the
                // repository service.
                AuditPointInstanceEntity auditPointInstanceEntity = (AuditPointInstanceEntity)
                        repositoryService.findEntityById(auditPointsInsId, "wf_auditpointinstance");
                // Only manual-check rows take their result and reason from the form; rows of other
                // types keep their stored result but still get the assignee set and are saved.
                if (AuditPointType.MANUALCHECKS.getNumber().equals(auditPointEntryEntity.getString(AUDITPOINTS_TYPE))) {
                    String checkResult = auditPointEntryEntity.getString(AUDITPOINTS_ISPASS);
                    auditPointInstanceEntity.setCheckResult(checkResult);
                    // The failed reason is copied only for a FAILED result, so a passed row keeps
                    // whatever reason the instance already held.
                    if (AuditPointCheckResult.FAILED.getNumber().equals(checkResult)) {
                        ILocaleString failedReason = auditPointEntryEntity.getLocaleString(AUDITPOINTS_FAILEDREASON);
                        auditPointInstanceEntity.setFailedReason(failedReason);
                    }
                }
                auditPointInstanceEntity.setAssigneeId(Long.valueOf(currentUserId));
                ILocaleString assigneeName = WfUtils.findUserName(Long.valueOf(currentUserId));
                auditPointInstanceEntity.setAssigneeName(assigneeName);
                auditPointDynamics.add(auditPointInstanceEntity.getDynamicObject());
            }
        } catch (Exception e) {
            logger.error(String.format("update audit point instance occurred exception: %s", e.getMessage()));
        }
    }

    /**
     * 批量更新
     *
     * @param auditPointDynamics 审批要点
     */
    public static void batchUpdate(List<DynamicObject> auditPointDynamics) {

        // A null or empty list skips the save call entirely.
        if (auditPointDynamics != null && auditPointDynamics.size() > 0) {
            SaveServiceHelper.update(auditPointDynamics.toArray(new DynamicObject[]{}));
        }
    }

    /**
     * 设置审批要点面板的折叠状态
     *
     * @param view     视图
     * @param collapse 是否折叠
     */
    private static void expendFlexPanel(IFormView view, boolean collapse) {
        // The control found under FLEXPANEL_KEY is cast to Container; callers pass false so the
        // panel opens and the rows needing attention are visible.
        Container flexPanel = (Container) view.getControl(FLEXPANEL_KEY);
        flexPanel.setCollapse(collapse);
    }

    /**
     * 拒绝或终止时审批要点校验
     *
     * @param currentView       当前视图
     * @param repositoryService 流程服务
     * @return 真假
     */
    public static boolean checkAuditPointForRejectOrTerminate(IFormView currentView, RepositoryService repositoryService) {
        // Rows are read from the parent view, fetched without its plugins, and the panel is
        // expanded there. The tip is shown on the current view, but the save steps are the same as
        // in checkAuditPointForSubmit.
        IFormView parentView = currentView.getParentViewNoPlugin();
        DynamicObjectCollection auditPointEntryEntities = parentView.getModel().getEntryEntity(ENTRYENTITY_AUDITPOINT);

        if (auditPointEntryEntities == null || auditPointEntryEntities.isEmpty()) {
            return true;
        }
        //获取审批要点检查信息提示
        Map<String, String> auditPointValidInfo = getAuditPointCheckInfo(auditPointEntryEntities);

        if (!isAllMarkedResult(auditPointEntryEntities)) { //检查结果
            expendFlexPanel(parentView, false);
            currentView.showTipNotification(String.format(ResManager.loadKDString("请标注审批要点“%s”的检查结果。",
                    "ApprovalPageAuditPointMobilePlugin_2", BOS_WF_FORMPLUGIN),
                    auditPointValidInfo.get("checkResultInfo")), 10000);
            return false;
        } else if (!isAllNeedReason(auditPointEntryEntities)) {//未通过原因
            expendFlexPanel(parentView, false);
            currentView.showTipNotification(String.format(ResManager.loadKDString("请填写审批要点“%s”的未通过原因。",
                    "ApprovalPageAuditPointMobilePlugin_3", BOS_WF_FORMPLUGIN),
                    auditPointValidInfo.get("failedReasonInfo")), 10000);
            return false;
        }

        // 基本检查都通过后，更新审批要点实例
        List<DynamicObject> auditPointDynamics = new ArrayList<>(16);
        collectAuditPointInstances(auditPointEntryEntities, repositoryService, auditPointDynamics);
        batchUpdate(auditPointDynamics);
        return true;
    }
}
