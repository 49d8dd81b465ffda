/*
 * Fills a mobile card entry with the transfer history of one or more tasks. Either a JSON map of
 * task id to user id arrives in the custom param "value", or a single taskId and userId pair
 * arrives as separate params. For each task, initEntryEntity loads the "transfer" logs and hands
 * them to setShowData, which falls back to delegate-transfer records when no logs are found.
 * setShowData then appends one row per log, looking up names, employee numbers and avatars, and
 * finally hides the header on rows that carry no header text. User names are looked up through a
 * single map shared across all rows and tasks.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskHandleLogEntity;
import kd.bos.workflow.engine.impl.util.WfOperationLogUtil;

/**
 * Description: 移动端 转交历史页面
 */
public class WorkflowMobileViewTransferRecordsPlugin extends AbstractWorkflowPlugin {
    private static final String EMPLOYEE_NUMBER = "employeeNumber";
    private static final String USERNAME = "username";
    private static final String ENTRY_ENTITY = "taskhandlelogentity";
    private static final String FIELD_TRANSFEROR = "transferor";
    private static final String FIELD_TRANSFERORNUMBER = "transferornumber";
    private static final String FIELD_TRANSFEREE = "transferee";
    private static final String FIELD_TRANSFEREENUMBER = "transfereenumber";
    private static final String FIELD_MESSAGE = "message";
    private static final String FIELD_TIMEFIELD = "timefield";
    // 转交人头像
    private static final String FIELD_PASSIMG = "passimg";
    // 接收人头像
    private static final String FIELD_RERECEIVEIMG = "rereceiveimg";
    // 头像地址
    private static final String PICTUREFIELD = "picturefield";

    /**
     * Passed to every DesignerPluginUtil.getUserName call, so all rows and tasks in this view
     * share one map for the life of the plugin instance.
     */
    private final Map<Long, String> nameMap = new HashMap<>();

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        initEntryEntity();
    }

    /**
     * 设置转交历史
     */
    private void initEntryEntity() {
        FormShowParameter parameter = getView().getFormShowParameter();
        String childrenValueStr = (String) parameter.getCustomParam("value");
        Map<String, String> childrenValue = null;
        // True only when the param is Boolean.TRUE; a missing param or the string "true" gives
        // false.
        boolean coordinate = Boolean.TRUE.equals(parameter.getCustomParam("coordinate"));
        if (WfUtils.isNotEmpty(childrenValueStr)) {
            // The JSON maps task id strings to user id strings; each key is parsed with
            // Long.valueOf, so a non-numeric key throws NumberFormatException.
            childrenValue = (Map<String, String>) SerializationUtils.fromJsonString(childrenValueStr, Map.class);
            List<Long> idList = new LinkedList<>();
            for (String key : childrenValue.keySet()) {
                idList.add(Long.valueOf(key));
            }
            QFilter filter1 = new QFilter("id", "in", idList);
            QFilter[] filters = new QFilter[]{filter1};
            // Only ids are queried, to learn which of the listed tasks still exist; tasks missing
            // from wf_task are skipped without any notice.
            DynamicObjectCollection tasks = QueryServiceHelper.query("wf_task", "id", filters);
            // An empty result means none of the listed tasks remain, so a single tip is shown and
            // no rows are added.
            if (tasks == null || tasks.isEmpty()) {
                getView().showTipNotification(String.format(ResManager
                        .loadKDString("%s任务已被处理，请刷新列表页面后重试。", "WorkflowViewTransferRecordsPlugin_1",
                                "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getTransferName()));
                return;
            }
            for (DynamicObject task : tasks) {
                String taskId = task.getString("id");
                // The user id is looked up by the task's id string, so this relies on that string
                // matching the JSON key text.
                String userId = childrenValue.get(task.getString("id"));
                List<TaskHandleLogEntity> taskHandleLogs = WfOperationLogUtil.getTransferRecordsByTaskId(Long.valueOf(taskId), Long.valueOf(userId), Collections.singletonList("transfer"));
                // Every task appends to the same entry with isYZJ true, so each task's block of
                // rows starts with its own header row.
                setShowData(taskHandleLogs, true, taskId, userId, coordinate);
            }
        } else {
            // Single-task path: both params must be numeric strings, because Long.valueOf throws
            // on null or non-numeric input.
            String taskId = (String) parameter.getCustomParam("taskId");
            String userId = (String) parameter.getCustomParam("userId");
            List<TaskHandleLogEntity> taskHandleLogs = WfOperationLogUtil.getTransferRecordsByTaskId(Long.valueOf(taskId), Long.valueOf(userId), Collections.singletonList("transfer"));
            setShowData(taskHandleLogs, false, taskId, userId, coordinate);
        }
    }

    /**
     * Rows are appended in list order, one per log, after any rows already in the entry. With
     * isYZJ true, the first appended row also gets a header.
     */
    private void setShowData(List<TaskHandleLogEntity> taskHandleLogs, boolean isYZJ, String taskId, String userId, boolean coordinate) {
        if (taskHandleLogs == null || taskHandleLogs.isEmpty()) {
            taskHandleLogs = getTaskService().getDelegateTransferRecordsData(Long.valueOf(taskId), Long.valueOf(userId), coordinate);
            if (null == taskHandleLogs || taskHandleLogs.isEmpty()) {
                // In the batch path this returns only for the current task; rows added for earlier
                // tasks stay in place.
                getView().showTipNotification(String.format(ResManager
                                .loadKDString("该%s任务可能已经被撤回，请在列表页面刷新后重试",
                                        "WorkflowViewTransferRecordsPlugin_2",
                                        "bos-wf-formplugin", new Object[0]),
                        WfConfigurationUtil.getTransferName()));
                return;
            }
        }
        IDataModel model = getModel();
        int size = taskHandleLogs.size();
        TaskHandleLogEntity handleLog = null;
        for (int i = 0; i < size; i++) {
            int rowIndex = model.createNewEntryRow(ENTRY_ENTITY);
            // The header names the owner of the last log. For logs [A→B, B→C], the header names B.
            if (i == 0 && isYZJ) {
                String name = DesignerPluginUtil.getUserName(taskHandleLogs.get(taskHandleLogs.size() - 1).getOwnerId(), nameMap);
                model.setValue("textfield", String.format(ResManager.loadKDString("以下为%1$s任务的%2$s历史", "WorkflowMobileViewTransferRecordsPlugin_1",
                        "bos-wf-formplugin", new Object[0]), name, WfConfigurationUtil.getTransferName()), rowIndex);
            }
            handleLog = taskHandleLogs.get(i);
            // Only the employee number is taken from the parsed name; the displayed transferor
            // comes from the owner format's locale value.
            Map<String, String> transferorMap = nameResult(DesignerPluginUtil.getUserName(handleLog.getOwnerId(), nameMap));
            ILocaleString ownerFormat = handleLog.getOwnerFormat();
            model.setValue(FIELD_TRANSFEROR, ownerFormat.getLocaleValue(), rowIndex);
            // This is null when the looked-up name has no bracketed number.
            model.setValue(FIELD_TRANSFERORNUMBER, transferorMap.get(EMPLOYEE_NUMBER), rowIndex);

            Map<String, String> transfeReeMap = nameResult(DesignerPluginUtil.getUserName(handleLog.getAssigneeid(), nameMap));
            ILocaleString transfeFormat = handleLog.getAssigneeFormat();
            model.setValue(FIELD_TRANSFEREE, transfeFormat.getLocaleValue(), rowIndex);
            model.setValue(FIELD_TRANSFEREENUMBER, transfeReeMap.get(EMPLOYEE_NUMBER), rowIndex);

            // 转交人头像
            QFilter[] filters = new QFilter[]{new QFilter("id", "=", handleLog.getOwnerId())};
            // Each row costs two bos_user queries, one for each avatar; only the picture field is
            // fetched.
            DynamicObject passer = QueryServiceHelper.queryOne("bos_user", PICTUREFIELD, filters);
            String passImgUrl = WfUtils.getAbsAvatarPath(passer.getString("picturefield"));
            model.setValue(FIELD_PASSIMG, passImgUrl, rowIndex);

            // 接收人头像
            QFilter[] filters2 = new QFilter[]{new QFilter("id", "=", handleLog.getAssigneeid())};
            DynamicObject rereceiver = QueryServiceHelper.queryOne("bos_user", PICTUREFIELD, filters2);
            String rereceiveImgUrl = WfUtils.getAbsAvatarPath(rereceiver.getString("picturefield"));
            model.setValue(FIELD_RERECEIVEIMG, rereceiveImgUrl, rowIndex);

            // 意见
            model.setValue(FIELD_MESSAGE, String.format(ResManager
                    .loadKDString("%s意见：", "WorkflowMobileViewTransferRecordsPlugin_3",
                            "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getTransferName())
                    + handleLog.getOpinion(), rowIndex);
            // The create date is converted to a string in the current user's time zone.
            model.setValue(FIELD_TIMEFIELD, WfUtils.parseToUserZoneDateString(handleLog.getCreateDate()), rowIndex);
        }
        CardEntry cardEntry = (CardEntry) getControl(ENTRY_ENTITY);
        // This loop covers every row in the entry, including rows from earlier tasks. Each row
        // whose textfield is empty has its textfield and the panel cardentryflexpanelap9 hidden.
        // In the single-task path isYZJ is false, so no row gets a header value.
        for (int i = 0; i < model.getEntryRowCount(ENTRY_ENTITY); i++) {
            if (WfUtils.isEmpty((String) getModel().getValue("textfield", i))) {
                cardEntry.setChildVisible(false, i, new String[]{"textfield", "cardentryflexpanelap9"});
            }
        }
    }

    /**
     * 取出姓名和工号
     */
    private Map<String, String> nameResult(String assignee) {
        // Splits on full-width parentheses first, then on ASCII parentheses when that finds none.
        // For example, "name(1001)" gives one piece on the full-width split, so the ASCII split
        // yields username "name" and employeeNumber "(1001)". The number is always rewrapped in
        // ASCII parentheses. Input without parentheses is stored whole as the username, with no
        // number.
        String[] splits = assignee.split("（|）");
        Map<String, String> assigneeMap = new HashMap<>(2);
        if (splits.length == 1) {
            splits = assignee.split("\\(|\\)");
        }
        if (splits.length >= 2) {
            assigneeMap.put(USERNAME, splits[0]);
            assigneeMap.put(EMPLOYEE_NUMBER, "(" + splits[1] + ")");
        } else {
            assigneeMap.put(USERNAME, assignee);
        }
        return assigneeMap;
    }
}
