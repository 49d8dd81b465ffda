// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.msg;

/** A message channel the platform can send through (row of the store entity "wf_msgserviceconfig"). */
public class MessageServiceConfig {
    private String serviceKey;
    private String serviceName;
    private boolean defaultService;
    public String getServiceKey() {
        return serviceKey;
    }
    public void setServiceKey(String p0) {
        this.serviceKey = p0;
    }
    public String getServiceName() {
        return serviceName;
    }
    public void setServiceName(String p0) {
        this.serviceName = p0;
    }
    public boolean isDefaultService() {
        return defaultService;
    }
    public void setDefaultService(boolean p0) {
        this.defaultService = p0;
    }
}
