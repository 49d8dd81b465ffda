// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task;

public class Task extends kd.bos.workflow.engine.task.TaskInfo {
}
