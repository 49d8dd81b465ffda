/*
 * When the activation or revoke-suspend job completes, passes any non-blank result data to
 * BatchActiveUtils for display on the main view. If the parent view is a list, it is then
 * refreshed so the changed states show.
 */
package kd.bos.workflow.monitor.plugin.task;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.list.IListView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.workflow.util.BatchActiveUtils;

/**
 * 流程批量激活、撤销挂起大任务前端类
 */
public class BatchRevokeSuspendProcessTaskClick extends AbstractBatchGenericTaskClick {

    @Override
    protected void handleTaskCompleted(TaskInfo taskInfo) {
        String data = taskInfo.getData();
        if (StringUtils.isBlank(data)) {
            return;
        }
        BatchActiveUtils.handleActiveResult(data, getMainView());
        if (getParentView() instanceof IListView) {
            ((IListView) getParentView()).refresh();
        }
    }
}
