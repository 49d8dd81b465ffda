/*
 * Shows the transfer history of one task on a desktop entry. The taskId, userId and coordinate
 * custom params select the task. Transfer logs are loaded first, with delegate-transfer records as
 * the fallback. Archive route info is injected into the view before any records are loaded. Each
 * record fills one row with transferor, transferee, opinion and time.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskHandleLogEntity;
import kd.bos.workflow.engine.impl.util.WfOperationLogUtil;
import kd.bos.workflow.service.archive.ArchiveFormService;

public class WorkflowViewTransferRecordsPlugin extends AbstractWorkflowPlugin {
    private static final String ENTRY_ENTITY = "taskhandlelogentity";
    private static final String FIELD_TRANSFEROR = "transferor";
    private static final String FIELD_TRANSFEREE = "transferee";
    private static final String FIELD_MESSAGE = "message";
    private static final String FIELD_TIMEFIELD = "timefield";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        ArchiveFormService.create().injectArchiveRouteInfo(getView());
        initEntryEntity();
    }

    private void initEntryEntity() {
        FormShowParameter parameter = getView().getFormShowParameter();
        String taskId = (String) parameter.getCustomParam("taskId");
        String userId = (String) parameter.getCustomParam("userId");
        // Only Boolean.TRUE counts as true; a missing param gives false.
        boolean coordinate = Boolean.TRUE.equals(parameter.getCustomParam("coordinate"));
        // taskId and userId must be numeric strings, or Long.valueOf throws.
        List<TaskHandleLogEntity> taskHandleLogs = WfOperationLogUtil.getTransferRecordsByTaskId(Long.valueOf(taskId), Long.valueOf(userId), Collections.singletonList("transfer"));
        if (null == taskHandleLogs || taskHandleLogs.isEmpty()) {
            taskHandleLogs = getTaskService().getDelegateTransferRecordsData(Long.valueOf(taskId), Long.valueOf(userId), coordinate);
        }
        IDataModel model = getModel();
        boolean noRecord = null == taskHandleLogs || taskHandleLogs.isEmpty();
        // When neither source has records, only a tip is shown and the entry stays empty.
        if (noRecord) {
            getView().showTipNotification(String.format(ResManager
                            .loadKDString("该%s任务可能已经被撤回，或该流程已在10天前结束，转交历史被清空，不支持查看。",
                                    "WorkflowViewTransferRecordsPlugin_0",
                                    "bos-wf-formplugin", new Object[0]),
                    WfConfigurationUtil.getTransferName()));
            return;
        }
        // All rows are created at once, and the loop writes to row index i, which lines up with
        // the new rows only while the entry held no rows before.
        model.batchCreateNewEntryRow(ENTRY_ENTITY, taskHandleLogs.size());
        int size = taskHandleLogs.size();
        TaskHandleLogEntity handleLog = null;
        for (int i = 0; i < size; i++) {
            handleLog = taskHandleLogs.get(i);
            // String.valueOf uses the format object's toString here, not getLocaleValue as the
            // mobile view does.
            String ownerName = String.valueOf(handleLog.getOwnerFormat());
            String assigneeName = String.valueOf(handleLog.getAssigneeFormat());
            model.setValue(FIELD_TRANSFEROR, ownerName, i);
            model.setValue(FIELD_TRANSFEREE, assigneeName, i);
            model.setValue(FIELD_MESSAGE, String.valueOf(handleLog.getOpinion()), i);
            // The raw create date is stored without converting it to the user's time zone.
            model.setValue(FIELD_TIMEFIELD, handleLog.getCreateDate(), i);
        }
    }
}
