// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.relservice;

public class PositionQueryProvider {
    public java.util.LinkedHashMap<Long, kd.bos.dataentity.entity.ILocaleString> getReportTypes(java.util.Set<Long> ids) {
        return new java.util.LinkedHashMap<>();
    }
}
