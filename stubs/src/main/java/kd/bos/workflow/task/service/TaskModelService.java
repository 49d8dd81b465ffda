// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.task.service;

public class TaskModelService {
    public static TaskModelService create() {
        return new TaskModelService();
    }
    public boolean isExistOuterTaskModelDefinition() {
        return false;
    }
}
