// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.history;

public class SkipReasonEnum {
    public static <R>R getNameNullable(String p0) {
        return null;
    }
}
