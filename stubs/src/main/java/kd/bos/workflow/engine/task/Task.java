// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task;

public class Task extends kd.bos.workflow.engine.task.TaskInfo {
    public String getCategory() {
        return null;
    }
    public String getControl() {
        return null;
    }
    public Long getProcessInstanceId() {
        return null;
    }
    public String getTaskDefinitionKey() {
        return null;
    }
}
