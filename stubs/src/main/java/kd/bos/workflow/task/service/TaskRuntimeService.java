// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.task.service;

public class TaskRuntimeService {
    public static TaskRuntimeService create() {
        return new TaskRuntimeService();
    }
    public void hideTaskCmd(java.util.List<Long> p0) {
    }
}
