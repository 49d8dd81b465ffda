// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.design.plugin.record;

public class ViewFlowChartPermResult {
    public <R>R getHasPermInstanceList() {
        return null;
    }
    public String getPlugin() {
        return null;
    }
    public <R>R getTargetId() {
        return null;
    }
}
