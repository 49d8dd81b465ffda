// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.param;

public class AppParam {
    public <R>R setAppId(String p0) {
        return null;
    }
    public <R>R setOrgId(Object p0) {
        return null;
    }
    public <R>R setViewType(String p0) {
        return null;
    }
}
