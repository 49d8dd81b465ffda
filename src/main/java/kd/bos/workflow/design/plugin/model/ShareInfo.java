package kd.bos.workflow.design.plugin.model;

public class ShareInfo {
    public <R>R addAdvanceSharedConfigs(java.util.Collection<kd.bos.workflow.design.plugin.model.ShareConfig> p0) {
        return null;
    }
    public <R>R addGeneralSharedConfigs(java.util.Collection<kd.bos.workflow.design.plugin.model.ShareConfig> p0) {
        return null;
    }
    public <R>R getAdvanceSharedConfigs() {
        return null;
    }
    public <R>R getGeneralSharedConfigs() {
        return null;
    }
}
