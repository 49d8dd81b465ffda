// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WfRoleDimensionUtil {
    public static <R>R getDimensionInfos(String p0) {
        return null;
    }
    public static <R>R getObjectType(String p0) {
        return null;
    }
}
