// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.schedule.form;

public class TaskClientProxy {
    public static <R>R feedbackProgress(kd.bos.schedule.form.JobFormInfo p0, kd.bos.schedule.api.TaskInfo p1, Object p2) {
        return null;
    }
}
