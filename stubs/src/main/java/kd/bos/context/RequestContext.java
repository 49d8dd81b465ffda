// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.context;

public class RequestContext {
    public static <R>R copyAndSet(kd.bos.context.RequestContext p0) {
        return null;
    }
    private static RequestContext current = new RequestContext();
    private String userId = "1";
    private String accountId;
    private String traceId;
    private String userName;
    private long orgId;
    private String tenantId;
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
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public long getCurrUserId() {
        return userId == null ? 0L : Long.parseLong(userId);
    }
    public String getAccountId() {
        return accountId;
    }
    public String getTraceId() {
        return traceId;
    }
    public String getUserName() {
        return userName;
    }
    public long getOrgId() {
        return orgId;
    }
    public String getTenantId() {
        return tenantId;
    }
}
