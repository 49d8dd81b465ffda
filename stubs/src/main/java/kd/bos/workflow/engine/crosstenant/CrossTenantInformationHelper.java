// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.crosstenant;

public class CrossTenantInformationHelper {
    public static kd.bos.workflow.engine.crosstenant.ICrossTenantViewFlowChartHandler getCrossTenantViewFlowChartHandler(Object p0, Object p1) {
        return null;
    }
}
