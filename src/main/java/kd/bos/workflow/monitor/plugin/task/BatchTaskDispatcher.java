/*
 * Starts a batch job from a form. dispatchGenericTask turns a BatchTaskConfig into a scheduler
 * JobInfo, then wraps it in a JobFormInfo that carries the dialog caption, close callback, stop
 * and background options and the front-end click class, and dispatches it against the given view.
 * The user and language of the current request become the job's runner. The config's params map
 * goes to the job itself, after totalSize is put into it, so task classes read totalSize from
 * params.
 */
package kd.bos.workflow.monitor.plugin.task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;

/**
 * 统一的批量任务分发器
 */
public class BatchTaskDispatcher {

    /**
     * 执行通用任务的流程
     */
    public static JobFormInfo dispatchGenericTask(IFormView view, BatchTaskConfig config) {
        // The JobInfo must exist first, because JobFormInfo is constructed around it.
        JobInfo jobInfo = createJobInfo(config);
        JobFormInfo jobFormInfo = createJobFormInfo(jobInfo, config);
        JobForm.dispatch(jobFormInfo, view);
        return jobFormInfo;
    }

    /**
     * 创建JobInfo
     */
    private static JobInfo createJobInfo(BatchTaskConfig config) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId(config.getAppId());
        // A blank id gets a random UUID, so two dispatches without an explicit id get different
        // job IDs. A non-blank id such as "abc" is used unchanged.
        jobInfo.setId(StringUtils.isNotBlank(config.getId()) ? config.getId() : UUID.randomUUID().toString());
        jobInfo.setJobType(config.getJobType());
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setRunByLang(RequestContext.get().getLang());
        jobInfo.setName(config.getCaption());
        jobInfo.setTaskClassname(config.getTaskClassName());
        // 统一在此处处理totalSize
        config.getParams().put("totalSize", config.getTotalSize());
        jobInfo.setParams(config.getParams());
        return jobInfo;
    }

    /**
     * 创建JobFormInfo
     */
    private static JobFormInfo createJobFormInfo(JobInfo jobInfo, BatchTaskConfig config) {
        // Caption is set on both objects: here it is the dialog title, in createJobInfo it is the
        // job name.
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setCaption(config.getCaption());
        jobFormInfo.setCloseCallBack(config.getCloseCallBack());
        jobFormInfo.setCanBackground(config.isCanBackground());
        jobFormInfo.setCanStop(config.isCanStop());
        jobFormInfo.setClickClassName(config.getClickClassName());
        return jobFormInfo;
    }

    /**
     * 批量任务配置类
     */
    public static class BatchTaskConfig {
        private String id; // 任务ID
        /**
         * Defaults: app "wf", a REALTIME job, and a dialog that can be stopped and sent to the
         * background. Callers override these through the setters.
         */
        private String appId = "wf"; // 应用ID
        private JobType jobType = JobType.REALTIME; // 任务类型
        /**
         * Nothing derives totalSize from params, so it stays 0 unless setTotalSize is called
         * before dispatch.
         */
        private int totalSize; // 总数
        private String caption; // 标题
        private String taskClassName; // 任务执行类
        private String clickClassName; // 前端回调类
        private CloseCallBack closeCallBack; // 关闭回调
        /**
         * Starts as an empty mutable HashMap, so callers can put entries without calling
         * setParams.
         */
        private Map<String, Object> params = new HashMap<>(); // 参数
        private boolean canStop = true; // 是否可停止
        private boolean canBackground = true; // 是否可后台

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public JobType getJobType() {
            return jobType;
        }

        public void setJobType(JobType jobType) {
            this.jobType = jobType;
        }

        public int getTotalSize() {
            return totalSize;
        }

        public void setTotalSize(int totalSize) {
            this.totalSize = totalSize;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getTaskClassName() {
            return taskClassName;
        }

        public void setTaskClassName(String taskClassName) {
            this.taskClassName = taskClassName;
        }

        public String getClickClassName() {
            return clickClassName;
        }

        public void setClickClassName(String clickClassName) {
            this.clickClassName = clickClassName;
        }

        public CloseCallBack getCloseCallBack() {
            return closeCallBack;
        }

        public void setCloseCallBack(CloseCallBack closeCallBack) {
            this.closeCallBack = closeCallBack;
        }

        public Map<String, Object> getParams() {
            return params;
        }

        public void setParams(Map<String, Object> params) {
            this.params = params;
        }

        public boolean isCanStop() {
            return canStop;
        }

        public void setCanStop(boolean canStop) {
            this.canStop = canStop;
        }

        public boolean isCanBackground() {
            return canBackground;
        }

        public void setCanBackground(boolean canBackground) {
            this.canBackground = canBackground;
        }
    }
}
