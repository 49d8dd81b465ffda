// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.crosstenant;

public class CrossTenantInformationHelper {
    public static kd.bos.workflow.engine.crosstenant.CrossTenantViewFlowChartHandler getCrossTenantViewFlowChartHandler(Object p0, Object p1) {
        return new kd.bos.workflow.engine.crosstenant.CrossTenantViewFlowChartHandler();
    }
}
