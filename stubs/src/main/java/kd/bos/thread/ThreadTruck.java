// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.thread;

public class ThreadTruck {
    public static <R>R get(String p0) {
        return null;
    }
    /**
     * Stores nothing, and get always gives null, so a value put on a thread is never read back,
     * unlike the platform's per-thread store.
     */
    public static <R>R put(String p0, kd.bos.workflow.bpmn.model.BpmnModel p1) {
        return null;
    }
}
