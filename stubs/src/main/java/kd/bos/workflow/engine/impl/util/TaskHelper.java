// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class TaskHelper {
    public static <R>R validateTaskStatus(String p0, String p1, String p2) {
        return null;
    }
}
