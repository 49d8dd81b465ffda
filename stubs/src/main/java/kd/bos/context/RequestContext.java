// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.context;

public class RequestContext {

    public static <R>R copyAndSet(kd.bos.context.RequestContext p0) {
        return null;
    }
    private static final RequestContext CURRENT = new RequestContext();
    public static RequestContext get() {
        return CURRENT;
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
    private String accountId;
    private String tenantId;
    public long getCurrUserId() {
        return userId == null ? 0L : Long.parseLong(userId);
    }
    public void setCurrUserId(long p0) {
        this.userId = String.valueOf(p0);
    }
    public String getUserId() {
        return userId;
    }
    public String getAccountId() {
        return accountId;
    }
    public void setAccountId(String p0) {
        this.accountId = p0;
    }
    public String getTenantId() {
        return tenantId;
    }
    public void setTenantId(String p0) {
        this.tenantId = p0;
    }
    public String getClientFullContextPath() {
        return clientFullContextPath;
    }
    public String getGlobalSessionId() {
        return null;
    }
    public String getLoginIP() {
        return null;
    }
    public long getOrgId() {
        return orgId;
    }
    public String getTraceId() {
        return traceId;
    }
    public String getUserAgent() {
        return null;
    }
    public String getUserName() {
        return userName;
    }
    private String userId = "1";
    private String traceId;
    private String userName;
    private long orgId;
    public void setUserId(String userId) {
        this.userId = userId;
    }
    private static RequestContext current = new RequestContext();
    private String clientFullContextPath;
    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
    public void setClientFullContextPath(String clientFullContextPath) {
        this.clientFullContextPath = clientFullContextPath;
    }
}
