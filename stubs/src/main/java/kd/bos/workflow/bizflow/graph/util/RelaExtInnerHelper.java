// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bizflow.graph.util;

public class RelaExtInnerHelper {
    public static <R>R findProperty(kd.bos.entity.MainEntityType p0, String p1) {
        return null;
    }
    public static <R>R getEntries2Ext(Object p0) {
        return null;
    }
    public static <R>R getInvalidEntryClasses2Ext() {
        return null;
    }
    public static <R>R getInvalidFieldClasses2Ext() {
        return null;
    }
    public static class RpcInfo {
        public static RpcInfo parse(String p0) {
            return null;
        }
    }
}
