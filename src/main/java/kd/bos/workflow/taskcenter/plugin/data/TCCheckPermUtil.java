/*
 * Decides whether the current user may act on task-center rows or on the form's own record, and
 * when not, shows a tip notification on the view and returns false. Most public checks first
 * validate the selection with checkSelectedOne or checkSelected, then turn the rows into Long ids
 * with getSelectedRows. They then ask WfPermUtils about the user taken from RequestContext.
 * checkDisableButtonForSpecialScene works differently: it reads per-task control data and blocks
 * some buttons for the selected tasks. No state is kept between calls; every check returns true
 * when the action is allowed.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfPermUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.service.separatestorage.SeparateStorageFormService;

/**
 * 校验api是否有权限的工具类
 */
public class TCCheckPermUtil {
    //待办事宜
    public static final String TCTYPE_TOHANDLER                  = "toHandler";
    //我的申请
    public static final String TCTYPE_TOAPPLY                    = "toApply";
    //已审批
    public static final String TCTYPE_HANDLED                    = "handled";
    //已申请
    public static final String TCTYPE_APPLYED                    = "applyed";
    //批量审批标示
    public static final String BATCHFLAG                         = "batchFlag";
    //批量同意
    private static final String BTNBATCHAPPROVE = "btnbatchapprove";
    //批量驳回
    private static final String BTNBATCHREJECT = "btnbatchreject";
    //转交
    private static final String BTNTRANSFER = "btntransfer";
    //传阅
    private static final String BTNCIRCULATED = "btncirculated";
    //传阅日志
    private static final String CIRCULATELOG = "circulatelog";
    //转换
    private static final String BTNCONVERT = "btnconvert";
    //撤回
    private static final String BTNCANCEL = "btncancel";
    //控制字段批量审批
    private static final String BATCHOP = "batchop";
    //控制信息json
    private static final String CONTROL = "control";
    //流程类型
    private static final String PROCESSTYPE = "processtype";
    //传阅
    private static final String CIRCULATE = "circulate";
    //应用标识
    private static final String WFTASK = "wftask";

    /**
     * 校验是任务干系人或者流程发起人
     */
    public static boolean checkTaskRelationOrProcessStarter(ListSelectedRowCollection rows, IFormView formView, String type) {
        // Only a single row is accepted here; on failure checkSelectedOne has already shown its
        // own tip.
        if (!checkSelectedOne(rows, formView)) {
            return Boolean.FALSE;
        }
        // ret starts true, so the action is permitted when the app id is not wftask or when type
        // matches none of the four task-center values.
        boolean ret = true;
        List<Long> rowIds = getSelectedRows(rows);

        try {
            // The separate storage key for the entity chosen by type and the first selected id is
            // injected before the permission queries run. The finally block removes it whether the
            // checks return or throw.
            SeparateStorageFormService.create().injectSeparateStorageKey(formView, getEntityNumberByType(type), rowIds.get(0));
            String appId = formView.getFormShowParameter().getAppId();
            // Permission checks run only when the form's app id equals wftask, ignoring case.
            if (WFTASK.equalsIgnoreCase(appId)) {
                // toHandler and handled test task relationship over the id list, while toApply and
                // applyed test process starter on the first id. After checkSelectedOne the list
                // holds exactly one id.
                if (TCTYPE_TOHANDLER.equalsIgnoreCase(type)) {
                    // 待办事宜：检查任务干系人
                    ret = WfPermUtils.isTaskRelationship(rowIds, RequestContext.get().getCurrUserId());
                } else if (TCTYPE_HANDLED.equalsIgnoreCase(type)) {
                    // 已审批：检查任务干系人
                    ret = WfPermUtils.isTaskRelationship(rowIds, RequestContext.get().getCurrUserId());
                } else if (TCTYPE_TOAPPLY.equalsIgnoreCase(type)) {
                    // 我的申请：检查流程发起人
                    ret = WfPermUtils.isProcessStartUser(rowIds.get(0), RequestContext.get().getCurrUserId());
                } else if (TCTYPE_APPLYED.equalsIgnoreCase(type)) {
                    // 已申请：检查流程发起人
                    ret = WfPermUtils.isProcessStartUser(rowIds.get(0), RequestContext.get().getCurrUserId());
                }
                // One tip covers both the relationship check and the starter check.
                if (!ret) {
                    formView.showTipNotification(ResManager.loadKDString("您不是任务干系人或流程发起人，无权操作。",
                            "WorkflowTCDataPlugin_47", "bos-wf-formplugin", new Object[0]));
                }
            }
        } finally {
            SeparateStorageFormService.create().removeSeparateStorageKey();
        }

        return ret;
    }

    /**
     * Uses a case-sensitive switch. For example, "toHandler" gives wf_hitaskinst and "applyed"
     * gives wf_hiprocinst, while null, blank or any other value gives the empty string.
     */
    private static String getEntityNumberByType(String type) {
        if (StringUtils.isNotBlank(type)) {
            switch (type) {
                case "toHandler":
                case "handled":
                    return "wf_hitaskinst";
                case "toApply":
                case "applyed":
                    return "wf_hiprocinst";
                default:
                    break;
            }
        }
        return "";
    }

    /**
     * Each primary key is cast to Long, so selected rows must carry Long keys. The ids keep the
     * collection's iteration order.
     */
    private static List<Long> getSelectedRows(ListSelectedRowCollection rows) {
        List<Long> ids = new ArrayList<>(1);
        for (ListSelectedRow row : rows) {
            ids.add((Long)row.getPrimaryKeyValue());
        }
        return ids;
    }

    /**
     * 检查任务干系人
     */
    public static boolean checkTaskRelation(ListSelectedRowCollection rows, IFormView formView) {
        if (!checkSelectedOne(rows, formView)) {
            return Boolean.FALSE;
        }
        List<Long> rowIds = getSelectedRows(rows);

        // The whole id list is passed in one call, and one failing result rejects the action.
        if (!WfPermUtils.isTaskRelationship(rowIds, RequestContext.get().getCurrUserId())) {
            formView.showTipNotification(ResManager.loadKDString("您不是任务干系人，无权操作。",
                    "WorkflowTCDataPlugin_45", "bos-wf-formplugin", new Object[0]));
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    /**
     * 任务转交人
     */
    public static boolean checkTaskTransfer(ListSelectedRowCollection rows, IFormView view) {
        if (!checkSelectedOne(rows, view)) {
            return Boolean.FALSE;
        }
        List<Long> rowIds = getSelectedRows(rows);

        // The transfer check uses the single selected id.
        if (!(WfPermUtils.isTaskTransfer(rowIds.get(0), RequestContext.get().getCurrUserId()))) {
            view.showTipNotification(ResManager.loadKDString("无权操作，因为您不是任务转交人。",
                    "WorkflowTCDataPlugin_46", "bos-wf-formplugin", new Object[]{}));
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }


    /**
     * 校验任务参与人
     */
    public static boolean checkTaskParticipants(String type, ListSelectedRowCollection rows, IFormView formView) {
        // batchFlag, matched ignoring case, allows any non-empty selection. Any other type,
        // including null, requires exactly one row.
        if (BATCHFLAG.equalsIgnoreCase(type)) {
            if (!checkSelected(rows, formView)) {
                return Boolean.FALSE;
            }
        } else {
            if (!checkSelectedOne(rows, formView)) {
                return Boolean.FALSE;
            }
        }
        List<Long> rowIds = getSelectedRows(rows);
        // All selected ids go to a single participant check, so for a batch one negative result
        // blocks every row.
        if (!WfPermUtils.isTaskParticipant(rowIds, RequestContext.get().getCurrUserId())) {
            formView.showTipNotification(ResManager.loadKDString("您不是任务参与人，无权操作。",
                    "WorkflowTCDataPlugin_41", "bos-wf-formplugin", new Object[0]));
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    /**
     * 校验任务办理人
     */
    public static boolean checkTaskAssignee(ListSelectedRowCollection rows, IFormView formView) {
        if (!checkSelectedOne(rows, formView)) {
            return Boolean.FALSE;
        }
        List<Long> rowIds = getSelectedRows(rows);

        // The active assignment is checked first, and the history query below runs only when that
        // check fails.
        boolean permMark = WfPermUtils.isTaskAssignee(rowIds.get(0), RequestContext.get().getCurrUserId());
        if (!permMark) {
            //检查当前用户是否办理过已结束的任务
            QFilter qFilter1 = new QFilter("assigneeId", "=", RequestContext.get().getCurrUserId());
            QFilter qFilter2 = new QFilter("endTime", "is not null", null);
            QFilter qFilter3 = new QFilter("id", "=", rowIds.get(0));
            // exists is true when a wf_hitaskinst record has this id, the current user as assignee
            // and a non-null end time. A user who already finished the task therefore still
            // passes.
            permMark = QueryServiceHelper.exists("wf_hitaskinst", new QFilter[]{qFilter1, qFilter2, qFilter3});
        }
        //如果不是任务处理人
        if (!permMark) {
            formView.showTipNotification(ResManager.loadKDString("您不是任务办理人，无权操作。",
                    "WorkflowTCDataPlugin_43", "bos-wf-formplugin", new Object[0]));
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    /**
     * Single-row form of the starter check.
     */
    public static boolean checkProcessStarter(ListSelectedRowCollection rows, IFormView formView) {
        return checkProcessStarter(rows, formView, true);
    }

    public static boolean checkProcessStarter(ListSelectedRowCollection rows, IFormView formView,
                                              boolean needCheckSelectedOne) {
        // true requires exactly one selected row; false accepts one or more.
        if (needCheckSelectedOne) {
            if (!checkSelectedOne(rows, formView)) {
                return Boolean.FALSE;
            }
        } else {
            if (!checkSelected(rows, formView)) {
                return Boolean.FALSE;
            }
        }

        List<Long> rowIds = getSelectedRows(rows);
        // Every selected id is checked when several rows are allowed.
        for (Long rowId : rowIds) {
            // The loop stops at the first id whose process the user did not start. Only one tip is
            // shown however many ids would fail.
            if (!WfPermUtils.isProcessStartUser(rowId, RequestContext.get().getCurrUserId())) {
                formView.showTipNotification(ResManager.loadKDString("您不是流程发起人，无权操作。",
                        "WorkflowTCDataPlugin_42", "bos-wf-formplugin", new Object[0]));
                return Boolean.FALSE;
            }
        }

        return Boolean.TRUE;
    }

    /**
     * The delegate id is the first property of the model's data entity. The check runs only in
     * EDIT status with a non-empty id, so a null entity, other statuses or an empty id all return
     * true.
     */
    public static boolean checkDelegateOwner(IFormView formView) {
        // 取得表单中的委托ID后再进行校验
        Long currentUserId = RequestContext.get().getCurrUserId();
        DynamicObject dynamicObject = formView.getModel().getDataEntity();
        if (null != dynamicObject) {
            // A null value stays null instead of being cast, which lets the emptiness test below
            // skip the check.
            Long delegateId = dynamicObject.get(0) == null ? null : (Long)dynamicObject.get(0);
            OperationStatus operationStatus = formView.getFormShowParameter().getStatus();
            if (OperationStatus.EDIT.equals(operationStatus) && WfUtils.isNotEmpty(delegateId)) {
                if (!WfPermUtils.isMyDelegateUser(delegateId, currentUserId)){
                    formView.showTipNotification(ResManager.loadKDString("您不是任务委托人，无权操作。",
                            "WorkflowDelegateSettingListPlugin_9", "bos-wf-formplugin", new Object[0]));
                    return Boolean.FALSE;
                }
            }
        }

        return Boolean.TRUE;
    }

    /**
     * The key of the single selected row serves as the delegate id, unlike checkDelegateOwner,
     * which reads the id from the form's model.
     */
    public static boolean checkIsDelegateOwnerAndFromMsgCenter(ListSelectedRowCollection rows, IFormView formView) {
        if (!checkSelectedOne(rows, formView)) {
            return Boolean.FALSE;
        }
        List<Long> rowIds = getSelectedRows(rows);

        if (!(WfPermUtils.isMyDelegateUser(rowIds.get(0), RequestContext.get().getCurrUserId()))) {
            formView.showTipNotification(ResManager.loadKDString("您不是任务委托人，无权操作。",
                    "WorkflowDelegateSettingListPlugin_9", "bos-wf-formplugin", new Object[]{}));
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    /**
     * A null or empty selection shows the not-selected tip. More than one row shows the multi-row
     * tip with the count; for example, 3 rows call selectMultiRow(3). Both cases return false.
     */
    private static boolean checkSelectedOne(ListSelectedRowCollection rows, IFormView formView) {
        StandardTips tips = StandardTips.view(formView);
        if (rows == null || rows.isEmpty()) {
            tips.notSelectRow();
            return false;
        }
        if (rows.size() > 1) {
            tips.selectMultiRow(rows.size());
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    /**
     * Only non-emptiness is checked, and the message comes from WFMultiLangConstants rather than
     * StandardTips.
     */
    public static boolean checkSelected(ListSelectedRowCollection rows, IFormView formView) {
        if (null == rows || rows.size() == 0) {
            formView.showTipNotification(WFMultiLangConstants.getNoDataSelectedTip());
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    /**
     * No tip is shown, so the caller must report failure. The result is false only when both the
     * participant check and the coordinate check fail for the ids.
     */
    public static boolean checkIsTaskParticipantsOrCoordinate(List<Long> taskIds) {
        if (!WfPermUtils.isTaskParticipant(taskIds, RequestContext.get().getCurrUserId())
                && !WfPermUtils.isTaskCoordinates(taskIds, RequestContext.get().getCurrUserId())) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * 校验某些特殊场景下不可以进行的操作，包括批量同意、批量驳回、转交、传阅、转换和撤回
     */
    public static boolean checkDisableButtonForSpecialScene(ListSelectedRowCollection rows, IFormView formView, String clickKey) {
        // A null or empty selection returns true, because this method never asks for a selection.
        if (rows != null && rows.size() > 0) {
            boolean ret = true;
            List<Long> taskIds = getSelectedRows(rows);
            // Each returned map supplies the batchop, control and processtype values for a task. A
            // null or empty list leaves ret true.
            List<Map<String, Object>> dataList = WfPermUtils.isCanClickButtonForSpecialScene(taskIds);
            if (dataList != null && dataList.size() > 0) {
                // Each branch fires only for its own click key, and any unmatched key leaves ret
                // true.
                if (BTNBATCHAPPROVE.equalsIgnoreCase(clickKey) && checkBatchOperation(dataList, BTNBATCHAPPROVE)) {
                    ret = Boolean.FALSE;
                } else if (BTNBATCHREJECT.equalsIgnoreCase(clickKey) && checkBatchOperation(dataList, BTNBATCHREJECT)) {
                    ret = Boolean.FALSE;
                } else if (BTNTRANSFER.equalsIgnoreCase(clickKey) && checkTransfer(dataList)) {
                    ret = Boolean.FALSE;
                } else if (BTNCIRCULATED.equalsIgnoreCase(clickKey) || CIRCULATELOG.equalsIgnoreCase(clickKey)) {
                    // Circulate and circulate log read only the first entry. An empty control
                    // string returns true at once without a tip.
                    String control = (String)dataList.get(0).get(CONTROL);
                    if (WfUtils.isEmpty(control)) {
                        return Boolean.TRUE;
                    }
                    Map<String, Object> controlMap = SerializationUtils.fromJsonString(control, Map.class);
                    // The circulate value must be a string equal to "true" ignoring case. A
                    // missing key or "false" blocks the button, so {"circulate":"true"} passes.
                    if (!"true".equalsIgnoreCase((String)controlMap.get(CIRCULATE))) {
                        ret = Boolean.FALSE;
                    }
                } else if (BTNCONVERT.equalsIgnoreCase(clickKey) || BTNCANCEL.equalsIgnoreCase(clickKey)) {
                    // Only the first entry's process type is consulted for convert and cancel.
                    String processtype = (String)dataList.get(0).get(PROCESSTYPE);
                    //仅业务流程支持该操作
                    if (!"BizFlow".equalsIgnoreCase(processtype)) {
                        ret = Boolean.FALSE;
                    }
                }
            }

            if (!ret) {
                // Every blocked button gets the same permission message.
                formView.showTipNotification(
                        String.format(ResManager.loadKDString("您没有该操作的权限。",
                                "WorkflowTCDataPlugin_48", "bos-wf-formplugin", new Object[0]), rows.size()));
                return Boolean.FALSE;
            }
        }

        return Boolean.TRUE;
    }

    /**
     * 校验批量同意、批量驳回是否可以点击
     */
    private static boolean checkBatchOperation(List<Map<String, Object>> dataList, String type) {
        // Returns true when some task forbids the requested batch operation, which the caller
        // turns into a block.
        boolean find = false;
        for (Map<String, Object> data : dataList) {
            String batchop = (String)data.get(BATCHOP);
            // Rows with an empty batchop value place no restriction and are skipped.
            if (WfUtils.isNotEmpty(batchop)) {
                // batchop holds an approve flag and a reject flag joined by "-", and any part
                // other than "1" forbids that operation. For example, with "1-0" approve passes,
                // but the reject part "0" sets find for btnbatchreject.
                String batchApprove = batchop.split("-")[0];
                String batchReject = batchop.split("-")[1];
                if (!"1".equals(batchReject) && BTNBATCHREJECT.equalsIgnoreCase(type)) {
                    find = true;
                    break;
                }
                if (!"1".equals(batchApprove) && BTNBATCHAPPROVE.equalsIgnoreCase(type)) {
                    find = true;
                    break;
                }
            }
        }

        return find;
    }

    /**
     * 校验是否可以进行转交操作
     */
    private static boolean checkTransfer(List<Map<String, Object>> dataList) {
        // Returns true as soon as one task's control JSON has transfer set to false, and that
        // first match ends the loop.
        boolean find = false;
        for (Map<String, Object> data : dataList) {
            // A row with an empty control string places no restriction and is skipped.
            String controlStr = (String)data.get(CONTROL);
            if (WfUtils.isEmpty(controlStr)) {
                continue;
            }
            Map<String, Object> controlMap = (Map)SerializationUtils.fromJsonString(controlStr, Map.class);
            // For example, {"transfer":false} sets find and blocks the transfer, while
            // {"transfer":true} moves on to the next row.
            boolean isTransfer = (boolean)controlMap.get("transfer");
            if (!isTransfer) {
                find = true;
                break;
            }
        }

        return find;
    }
}
