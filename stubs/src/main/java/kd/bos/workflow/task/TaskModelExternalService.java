// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.task;

public class TaskModelExternalService {
    public static TaskModelExternalService create() {
        return null;
    }
    public String getFormServiceLink(kd.bos.workflow.engine.task.TaskInfo p0, boolean p1) {
        return null;
    }
}
