// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.delegate;

public class BaseTaskListener {
    public static java.util.List<String> getAllTaskEvts() {
        return java.util.Arrays.asList("create", "assignment", "complete", "delete");
    }
}
