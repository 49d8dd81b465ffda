// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WFEngineVersion {
    public static <R>R getVersion() {
        return null;
    }
}
