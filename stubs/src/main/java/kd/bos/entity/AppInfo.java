// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class AppInfo {
    public <R>R getCloudId() {
        return null;
    }
    public <R>R getCloudNum() {
        return null;
    }
    @SuppressWarnings("unchecked")
    public <R>R getName() {
        return (R) name;
    }

    private kd.bos.dataentity.entity.LocaleString name;

    public void setName(kd.bos.dataentity.entity.LocaleString p0) {
        this.name = p0;
    }
}
