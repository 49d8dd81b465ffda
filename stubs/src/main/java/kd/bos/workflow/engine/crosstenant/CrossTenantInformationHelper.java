// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.crosstenant;

public class CrossTenantInformationHelper {
    public static <R>R getCrossTenantViewFlowChartHandler(Object p0, Object p1) {
        return null;
    }
}
