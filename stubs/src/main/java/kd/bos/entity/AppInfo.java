// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class AppInfo {
    public <R>R getCloudId() {
        return null;
    }
    public <R>R getCloudNum() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
}
