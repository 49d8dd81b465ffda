// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.context;

public class RequestContext {
    private static RequestContext current = new RequestContext();
    private long orgId;
    private String userId;
    private String clientFullContextPath;

    public static <R>R copyAndSet(kd.bos.context.RequestContext p0) {
        return null;
    }
    public static RequestContext get() {
        return current;
    }
    public <R>R getClient() {
        return null;
    }
    public kd.bos.lang.Lang getLang() {
        return null;
    }
    public <R>R getUserOpenId() {
        return null;
    }
    public <R>R setClient(String p0) {
        return null;
    }
    public <R>R setLang(Object p0) {
        return null;
    }
    public long getOrgId() {
        return orgId;
    }
    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getClientFullContextPath() {
        return clientFullContextPath;
    }
    public void setClientFullContextPath(String clientFullContextPath) {
        this.clientFullContextPath = clientFullContextPath;
    }
}
