// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class ProcessEngines {
    public static <R>R getDefaultProcessEngine() {
        return null;
    }
}
