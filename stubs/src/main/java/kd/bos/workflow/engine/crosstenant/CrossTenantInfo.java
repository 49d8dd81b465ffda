// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.crosstenant;

public class CrossTenantInfo {
    public <R>R setCallActityInitiator(Long p0) {
        return null;
    }
    public <R>R setCrossTenant(Boolean p0) {
        return null;
    }
    public <R>R setTargetTenantAccountId(String p0) {
        return null;
    }
    public <R>R setTargetTenantId(String p0) {
        return null;
    }
}
