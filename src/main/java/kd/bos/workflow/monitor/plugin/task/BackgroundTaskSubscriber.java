/*
 * Polls the scheduler for one task on a background thread and pushes each observed state to the
 * client form and to TaskCache. It stops when the task ends or a timeout is hit. run installs a
 * copy of the captured RequestContext. execute then waits three seconds and loops every three
 * seconds, querying the task, raising a synthetic progress and feeding it back. compareTaskInfo
 * keeps the last state and when it changed in lastTaskInfo and lastTime, which drive the one-hour
 * no-progress timeout; a two-hour overall timeout counts from the start of polling. Every exit
 * path sends a final TaskInfo, with status FAILED for errors and timeouts.
 */
package kd.bos.workflow.monitor.plugin.task;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.dao.dbImpl.TaskCache;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * 后台查询任务状态并反馈进度。
 */
public class BackgroundTaskSubscriber implements Runnable {
    private final Log log = LogFactory.getLog(BackgroundTaskSubscriber.class);

    private static final int DEFAULT_CIRCLE_INTERVAL = 3;
    private static final long DEFAULT_TIMEOUT = 3600;// 长时间没有进展的超时时长，单位：秒 默认1小时
    private static final long OVERALL_TIMEOUT = 7200;// 超时时长 默认两小时

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    public String getTaskId() {
        return taskId;
    }

    private int getCircleInterval() {
        return DEFAULT_CIRCLE_INTERVAL;
    }

    private final RequestContext rc;
    private final JobFormInfo jobFormInfo;
    private final String taskId;

    private TaskInfo lastTaskInfo;
    private Date lastTime;

    public BackgroundTaskSubscriber(RequestContext rc, final JobFormInfo jobFormInfo, String taskId) {
        super();
        this.rc = rc;
        this.jobFormInfo = jobFormInfo;
        this.taskId = taskId;
    }

    @Override
    public void run() {
        // The captured context is copied onto this thread so the service calls made here see it.
        RequestContext.copyAndSet(rc);
        TaskInfo taskInfo = null;
        try {
            execute();
        } catch (Throwable exp) {
            log.error("BackgroundTaskSubscriber_run_error, e = ", exp);
            taskInfo = new TaskInfo();
            taskInfo.setId(getTaskId());
            taskInfo.setStatus("FAILED");
            taskInfo.setDesc(String.format(ResManager.loadKDString("出错：%s", "BackgroundTaskSubscriber_01",
                    "bos-wf-formplugin", new Object[0]),
                StringUtils.isBlank(exp.getMessage()) ? exp.getClass().getSimpleName() : exp.getMessage()));
            TaskClientProxy.feedbackProgress(getJobFormInfo(), taskInfo, null);
            // 不考虑lastTaskInfo,lastTime,因为随后将主动关闭
            TaskCache.putTaskInfo(taskInfo);
        }
    }

    private void execute() {
        firstSleep();
        long timeoutBeginMs = System.currentTimeMillis();
        // Both limits are turned into milliseconds: 3600 s gives 3,600,000 ms and the 3 s interval
        // gives 3000 ms.
        long timeoutMs = DEFAULT_TIMEOUT * 1000;
        long circleIntervalMs = getCircleInterval() * 1000;
        // beginAtMs marks the start of a cycle; sleep subtracts the time spent since then, so
        // query and feedback work count toward the interval.
        long beginAtMs = System.currentTimeMillis();
        int process = 0;
        // Synthetic progress starts from the scheduler's current value, or 0 when the task is not
        // found.
        TaskInfo beginTaskInfo = ScheduleServiceHelper.queryTask(getTaskId());
        if (beginTaskInfo != null) {
            process = beginTaskInfo.getProgress();
        }
        TaskInfo taskInfo;
        while (true) {
            // The overall limit is checked before each sleep, so the loop ends on the first cycle
            // past 7200 s after polling began, whatever state the task is in.
            if (isOverAllTimeout(timeoutBeginMs)) {
                TaskInfo taskInfo1 = ScheduleServiceHelper.queryTask(getTaskId());
                taskInfo1 = taskInfo1 == null ? new TaskInfo() : taskInfo1;
                taskInfo1.setId(getTaskId());
                taskInfo1.setStatus("FAILED");
                taskInfo1.setDesc(ResManager.loadKDString("异常：长时间没有进展", "BackgroundTaskSubscriber_03", "bos-wf-formplugin"));
                TaskClientProxy.feedbackProgress(getJobFormInfo(), taskInfo1, null);
                // 不考虑lastTaskInfo,lastTime,因为随后将主动关闭
                TaskCache.putTaskInfo(taskInfo1);
                log.warn("BackgroundTaskSubscriber_overallTimeout");
                break;
            }
            sleep(circleIntervalMs, beginAtMs);
            beginAtMs = System.currentTimeMillis();
            taskInfo = ScheduleServiceHelper.queryTask(getTaskId());
            if (taskInfo == null) {
                taskInfo = new TaskInfo();
                taskInfo.setId(getTaskId());
                taskInfo.setStatus("FAILED");
                taskInfo.setDesc(ResManager.loadKDString("异常：未取到任务状态", "BackgroundTaskSubscriber_02", "bos-wf-formplugin"));
            }
            // The progress sent to the client replaces the scheduler's value: it rises by 5 each
            // cycle and stays at 99 until the task ends. From 0 it reads 5, 10, ..., 95, then 99
            // on the twentieth cycle because 95 + 5 = 100 is capped.
            process = process + 5 >= 100 ? 99 : process + 5;
            taskInfo.setProgress(process);
            // A finished task is sent once more with progress 100, and polling stops.
            if (taskInfo.isTaskEnd()) {
                taskInfo.setProgress(100);
                TaskClientProxy.feedbackProgress(getJobFormInfo(), taskInfo, null);
                TaskCache.putTaskInfo(taskInfo);
                break;
            } else if (compareTaskInfo(taskInfo)) {
                TaskClientProxy.feedbackProgress(getJobFormInfo(), taskInfo, null);
                TaskCache.putTaskInfo(taskInfo);
            } else {
                // This branch runs only after compareTaskInfo has stored a state, so lastTime is
                // set. Since progress changes every cycle until 99, it is taken only once progress
                // is capped and status, desc and data are also unchanged.
                Date now = new Date();
                long offsetMs = now.getTime() - lastTime.getTime();
                TaskClientProxy.feedbackProgress(getJobFormInfo(), taskInfo, null);
                TaskCache.putTaskInfo(taskInfo);
                // The unchanged state is still fed back; only after more than an hour without
                // change is a separate FAILED TaskInfo sent and polling stopped.
                if (offsetMs > timeoutMs) {
                    taskInfo = new TaskInfo();
                    taskInfo.setId(getTaskId());
                    taskInfo.setStatus("FAILED");
                    taskInfo.setDesc(ResManager.loadKDString("异常：长时间没有进展", "BackgroundTaskSubscriber_03", "bos-wf-formplugin"));
                    TaskClientProxy.feedbackProgress(getJobFormInfo(), taskInfo, null);
                    TaskCache.putTaskInfo(taskInfo);
                    log.warn("BackgroundTaskSubscriber_timeout");
                    break;
                }
            }
        }
    }

    /**
     * 将当前异步任务信息 与 上一次任务信息比较，相比上次是否发生变化。
     */
    private boolean compareTaskInfo(TaskInfo taskInfo) {
        // Returns true when the state differs from the one stored last time, and then stores it
        // with the current time; the first non-null state always counts as a change.
        if (taskInfo == null && lastTaskInfo == null) {
            return false;
        } else if (lastTaskInfo == null) {// 首次记录任务信息
            lastTaskInfo = taskInfo;// 设置为上一个
            lastTime = new Date();
            return true;
        } else if (taskInfo == null) {// 当前任务信息为空时清除上一次记录
            lastTaskInfo = null;
            lastTime = new Date();
        }
        String status = taskInfo == null ? "" : taskInfo.getStatus();
        // Two states match only if status, desc, data and progress are all equal.
        boolean equals = lastTaskInfo != null
                && StringUtils.equals(status, lastTaskInfo.getStatus())
                && StringUtils.equals(taskInfo.getDesc(), lastTaskInfo.getDesc())
                && StringUtils.equals(taskInfo.getData(), lastTaskInfo.getData())
                && taskInfo.getProgress() == lastTaskInfo.getProgress();
        if (!equals) {
            lastTaskInfo = taskInfo;
            lastTime = new Date();
        }
        return !equals;
    }

    private boolean isOverAllTimeout(long timeoutBeginMs) {
        long offsetMs = System.currentTimeMillis() - timeoutBeginMs;
        return offsetMs > OVERALL_TIMEOUT * 1000;
    }

    private void sleep(long circleIntervalMs, long beginAtMs) {
        // The pause is the interval minus time already spent in the cycle: 3000 ms with 400 ms of
        // work sleeps 2600 ms, and 3000 ms or more of work skips the sleep.
        long sleepTime = circleIntervalMs - (System.currentTimeMillis() - beginAtMs);
        if (sleepTime > 0) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                log.error("BackgroundTaskSubscriber_sleep_error, e = ", e);
            }
        }
    }

    private void firstSleep() {
        try {
            // A fixed three-second wait before the first query, separate from the polling
            // interval.
            Thread.sleep(3000);// 首次查询任务状态前等待
        } catch (InterruptedException e) {
            log.error("BackgroundTaskSubscriber_firstSleep_error, e = ", e);
        }
    }
}
