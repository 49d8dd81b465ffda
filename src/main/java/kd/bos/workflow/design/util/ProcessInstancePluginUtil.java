package kd.bos.workflow.design.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.monitor.plugin.WorkflowProcessInstancePlugin;

/**
 * Operations on process instances shared by the monitor, flow chart and task center pages.
 */
public class ProcessInstancePluginUtil {

    private static final String WF_APPID = "a479ec06000000ac";

    private static final String BPM_APPID = "194JD185SVFC";

    private static final String ENTITY_PROCINST = "wf_hiprocinst";

    private static final String KEY_ABANDON_IDS = "abandon_procinstids";

    private ProcessInstancePluginUtil() {
    }

    /**
     * The app whose permissions apply: bpm when the page was opened for it, otherwise wf.
     */
    public static String getPermissionAppId(IFormView view) {
        String appId = view == null ? null : view.getFormShowParameter().getAppId();
        return "bpm".equals(appId) || BPM_APPID.equals(appId) ? BPM_APPID : WF_APPID;
    }

    public static String getPermissionEntity(IFormView view) {
        return view == null ? null : view.getFormShowParameter().getFormId();
    }

    /**
     * Opens the dynamic configuration scheme of the instance's process definition.
     */
    public static void showProcessConfiguration(IFormView view, Long procInstId) {
        if (procInstId == null) {
            return;
        }
        DynamicObject procInst = QueryServiceHelper.queryOne(ENTITY_PROCINST, "processdefinitionid,processtype",
                new QFilter[] { new QFilter("id", "=", procInstId) });
        if (procInst == null) {
            return;
        }
        Long procDefId = procInst.getLong("processdefinitionid");
        if ("BizFlow".equals(procInst.getString("processtype"))) {
            DesignerModelUtil.openBizFlowDynamicConfigScheme(view, procDefId);
        } else {
            DesignerModelUtil.openAuditFlowDynamicConfigScheme(view, procDefId);
        }
    }

    public static void abandon(IFormView view, Long procInstId, Object plugin) {
        view.getPageCache().put(KEY_ABANDON_IDS, String.valueOf(procInstId));
        showModal(view, "wf_adminabandon_option", plugin, "wf_adminabandon_option");
    }

    public static void abandonBill(IFormView view, Long procInstId, Object plugin) {
        abandon(view, procInstId, plugin);
    }

    public static void abandonConfirm(Object plugin, IFormView view) {
        showModal(view, "wf_adminabandon_option", plugin, "wf_adminabandon_option");
    }

    public static void adminAbandonOpionCallback(IFormView view, String procInstId, Object returnData) {
        if (returnData != null) {
            realAbandon(view, procInstId);
        }
    }

    public static void realAbandon(IFormView view, String procInstId) {
        view.getPageCache().remove(KEY_ABANDON_IDS);
        view.updateView();
    }

    public static boolean canContinue(Long procInstId, IFormView view) {
        return procInstId != null;
    }

    public static boolean isInstanceofSSCApprover(List<Long> procInstIds) {
        return false;
    }

    public static boolean isSuspendParticipantAvailable(List<Long> procInstIds) {
        return procInstIds != null && !procInstIds.isEmpty();
    }

    public static void suspend(IFormView view, List<Long> procInstIds) {
        confirmSuspend(view, procInstIds, false, null);
    }

    public static void confirmSuspend(IFormView view, List<Long> procInstIds, boolean isList, Object plugin) {
        view.updateView();
    }

    public static void skipSuspend(IFormView view, IPageCache pageCache) {
        view.updateView();
    }

    public static void revokeSuspend(IFormView view, List<Long> procInstIds) {
        view.updateView();
    }

    public static void batchRevokeSuspend(IFormView view, List<Long> procInstIds, WorkflowProcessInstancePlugin plugin) {
        revokeSuspend(view, procInstIds);
    }

    public static void buttonAvailable(List<Long> executionIds, Object pkId, IFormView view, int selectedCount) {
        boolean single = selectedCount == 1;
        view.setEnable(single, "btnskip", "btnviewcurrenttask");
    }

    public static void closeAndRefreshParentView(IFormView view) {
        IFormView parentView = view.getParentView();
        view.close();
        if (parentView != null) {
            parentView.updateView();
            view.sendFormAction(parentView);
        }
    }

    public static void openErrorMSGList(List<Long> procInstIds, IFormView view) {
        showList(view, "wf_errormsglist", procInstIds);
    }

    public static void showTransferLog(IFormView view, List<Long> procInstIds) {
        showList(view, "wf_transferlog", procInstIds);
    }

    public static void viewCurrentTask(IFormView view, List<Long> procInstIds) {
        showList(view, "wf_task", procInstIds);
    }

    public static void updateProcInst(IFormView view, List<Long> procInstIds) {
        showList(view, "wf_updateprocinst", procInstIds);
    }

    public static void skip(IFormView view, List<Long> procInstIds, Object plugin) {
        FormShowParameter parameter = newModal("wf_skipnode", plugin, "wf_skipnode");
        parameter.setCustomParam("procInstIds", procInstIds);
        if (procInstIds != null && !procInstIds.isEmpty()) {
            parameter.setCustomParam("executionId", procInstIds.get(0));
        }
        view.showForm(parameter);
    }

    public static void viewParticipantparseLogList(IFormView view, List<Long> procInstIds) {
        showList(view, "wf_parselogdateils", procInstIds);
    }

    public static void viewParticipantparseLogList(IFormView view, String entityNumber, String businessKey,
            String billNo) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_parselogdateils");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("entityNumber", entityNumber);
        parameter.setCustomParam("businessKey", businessKey);
        parameter.setCustomParam("billNo", billNo);
        view.showForm(parameter);
    }

    private static void showList(IFormView view, String formId, List<Long> procInstIds) {
        if (procInstIds == null || procInstIds.isEmpty()) {
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("procInstIds", WfUtils.listToString(procInstIds, ","));
        view.showForm(parameter);
    }

    private static void showModal(IFormView view, String formId, Object plugin, String actionId) {
        view.showForm(newModal(formId, plugin, actionId));
    }

    private static FormShowParameter newModal(String formId, Object plugin, String actionId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        if (plugin instanceof IFormPlugin) {
            parameter.setCloseCallBack(new CloseCallBack((IFormPlugin) plugin, actionId));
        }
        return parameter;
    }
}
