// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.design.plugin.record;

public class ViewFlowChartPermResult {
    private java.util.List<Long> hasPermInstanceList;
    private String plugin;
    private Long targetId;
    public java.util.List<Long> getHasPermInstanceList() {
        return hasPermInstanceList;
    }
    public void setHasPermInstanceList(java.util.List<Long> hasPermInstanceList) {
        this.hasPermInstanceList = hasPermInstanceList;
    }
    public String getPlugin() {
        return plugin;
    }
    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }
    public Long getTargetId() {
        return targetId;
    }
    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }
}
