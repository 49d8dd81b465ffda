// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.msg;

public class MessageServiceConfig {
    public String getServiceKey() {
        return null;
    }
    public <R>R getServiceName() {
        return null;
    }
    public boolean isDefaultService() {
        return false;
    }
}
