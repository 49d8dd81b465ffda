// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.workflow;

public class MessageCenterServiceHelper {
    public static <R>R getToHandleTasks(kd.bos.workflow.engine.task.MessageCenterParams p0) {
        return null;
    }
}
