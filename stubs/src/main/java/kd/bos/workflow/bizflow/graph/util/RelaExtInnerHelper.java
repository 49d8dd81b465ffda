// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bizflow.graph.util;

public class RelaExtInnerHelper {
    public static <R>R findProperty(kd.bos.entity.MainEntityType p0, String p1) {
        return null;
    }
    /** The entries of the entity that relations may extend: none known to the stand-in. */
    @SuppressWarnings("unchecked")
    public static <R>R getEntries2Ext(Object p0) {
        return (R) new java.util.HashSet<String>();
    }
    /** Entry types relations may not extend: none known to the stand-in. */
    @SuppressWarnings("unchecked")
    public static <R>R getInvalidEntryClasses2Ext() {
        return (R) new java.util.HashSet<Class<?>>();
    }
    /** Field types relations may not use: none known to the stand-in. */
    @SuppressWarnings("unchecked")
    public static <R>R getInvalidFieldClasses2Ext() {
        return (R) new java.util.HashSet<Class<?>>();
    }
    public static class RpcInfo {
        private String cloudId;
        private String appId;
        private String serviceName;
        private String methodName;

        /** "cloudId, appId, serviceName, methodName": four non-blank parts separated by commas, or null. */
        public static RpcInfo parse(String p0) {
            if (p0 == null) {
                return null;
            }
            String[] parts = p0.split(",", -1);
            if (parts.length != 4) {
                return null;
            }
            for (String part : parts) {
                if (part.trim().isEmpty()) {
                    return null;
                }
            }
            RpcInfo info = new RpcInfo();
            info.cloudId = parts[0].trim();
            info.appId = parts[1].trim();
            info.serviceName = parts[2].trim();
            info.methodName = parts[3].trim();
            return info;
        }
        public String getCloudId() {
            return cloudId;
        }
        public String getAppId() {
            return appId;
        }
        public String getServiceName() {
            return serviceName;
        }
        public String getMethodName() {
            return methodName;
        }
    }
}
