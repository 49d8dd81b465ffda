// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.task.service;

public class TaskModelService {
    public static <R>R create() {
        return null;
    }
}
