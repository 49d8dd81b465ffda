// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.delegate;

public class BaseTaskListener {
    public static <R>R getAllTaskEvts() {
        return null;
    }
}
