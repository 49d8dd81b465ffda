/*
 * Turns list operations on workflow timer job instances into calls on the job manager supplied by
 * IscJobManagerUtil. beforeDoOperation only checks view_stack_trace: it allows at most one
 * selected row for that operation. afterDoOperation works only on the primary keys the operation
 * reports as successful. It dispatches on the operate key to reset failed jobs, run jobs now,
 * cancel them, raise their priority, or open the stack trace view. Any exception from these steps
 * is rethrown wrapped in a RuntimeException.
 */
package kd.bos.workflow.monitor.plugin;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.isc.service.job.JobManager;
import kd.bos.isc.service.job.plugins.FormOpener;
import kd.bos.isc.util.dt.D;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.workflow.engine.impl.jobexecutor.iscjobmanager.IscJobManagerUtil;

/**
 * @description 工作流定时器监控插件
 */
public class WfJobInstanceListPlugin extends AbstractListPlugin {

    private static final String BIZ = "wf";
    private static final String JOB_INST_ENTITY = "wf_job_inst";

    private JobManager getJobManager() {
        // Fetched on each call; no field holds the manager between operations.
        return IscJobManagerUtil.getIscJobManager();
    }

    /**
     * @act 控制列表界面动作，状态控制
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        Object source = args.getSource();
        // Only Donothing operations are inspected; any other source passes through unchanged.
        if (source instanceof Donothing){
            String operateKey = ((Donothing) source).getOperateKey();
            /**
             * 仅可选择一行数据进行查看堆栈
             */
            if ("view_stack_trace".equals(operateKey)) {
                Object[] ids = args.getListSelectedData().getPrimaryKeyValues();
                // For example, selecting three rows for view_stack_trace shows a tip and cancels
                // the operation; zero or one row passes.
                if (ids.length > 1) {
                    getView().showTipNotification(ResManager.loadKDString("只能选择一行。", "WfJobInstanceListPlugin_0", "bos-wf-formplugin", new Object[0]));
                    args.setCancel(true);
                }
            }
        }
    }

    /**
     * @act 控制列表界面动作，后台控制
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);

        try {
            // A null result is treated as an empty list, so nothing happens when the operation
            // produced no result or no successful keys.
            List<Object> successPkIds = evt.getOperationResult() != null ? evt.getOperationResult().getSuccessPkIds() : Collections.emptyList();
            if (!successPkIds.isEmpty() && evt.getSource() instanceof AbstractOperate){
                AbstractOperate operate = (AbstractOperate)evt.getSource();
                JobManager jobManager = getJobManager();
                if ("retry".equals(operate.getOperateKey())){//重置任务
                    // A job counts as affected only when resetFailedJob returns true. notify is
                    // then called once after the loop, with the current time, and only if at least
                    // one reset took effect.
                    boolean affected = false;
                    for (Object pk : successPkIds) {
                        if (jobManager.resetFailedJob(D.l(pk))){
                            affected = true;
                        }
                    }
                    if (affected){
                        jobManager.notify(System.currentTimeMillis());
                    }
                } else if ("direct_exec".equals(operate.getOperateKey())){//立即执行
                    // Each successful key is passed to startImmediately one at a time; unlike
                    // retry, no notify call follows.
                    for (Object pk : successPkIds) {
                        long id = D.l(pk);
                        jobManager.startImmediately(id);
                    }
                } else if ("cancel".equals(operate.getOperateKey())){//取消任务
                    for (Object pk : successPkIds) {
                        long id = D.l(pk);
                        jobManager.cancel(id);
                    }
                } else if ("view_stack_trace".equals(operate.getOperateKey())){//查看堆栈
                    // FormOpener.getSelectedId chooses the row; when it returns null, no view
                    // opens.
                    Object selectedId = FormOpener.getSelectedId(this, evt);
                    if (selectedId != null) {
                        Map<String, Object> params = new HashMap<String, Object>(1);
                        // The single view_stack_trace flag passed to the wf_job_inst view is why
                        // the map is sized for one entry.
                        params.put("view_stack_trace", Boolean.TRUE);
                        FormOpener.showView(this, JOB_INST_ENTITY, D.l(selectedId), params);
                    }
                } else if ("priority_up".equals(operate.getOperateKey())){//提升优先级
                    for (Object pk : successPkIds) {
                        long id = D.l(pk);
                        // Each successful key is passed to priorityUpAndStartImmediately one at a
                        // time.
                        jobManager.priorityUpAndStartImmediately(id);
                    }
                }
            }
        } catch (Exception e) {
            // Wraps any exception, checked ones included, so it propagates out of the event
            // handler unchecked.
            throw new RuntimeException(e);
        }
    }

}
