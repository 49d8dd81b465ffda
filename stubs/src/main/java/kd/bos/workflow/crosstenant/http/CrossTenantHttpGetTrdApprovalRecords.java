// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.crosstenant.http;

public class CrossTenantHttpGetTrdApprovalRecords {
    public CrossTenantHttpGetTrdApprovalRecords() {
    }
    public CrossTenantHttpGetTrdApprovalRecords(kd.bos.workflow.engine.crosstenant.CrossTenantInfo p0, com.alibaba.fastjson.JSONObject p1) {
    }
    public <R>R execute() {
        return null;
    }
    public <R>R getData() {
        return null;
    }
}
