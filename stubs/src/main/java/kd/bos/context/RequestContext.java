// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.context;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);
    private String userId = "0";
    private String client;
    private kd.bos.lang.Lang lang;
    private String accountId;
    private String tenantId;
    private String userName;
    private long orgId;
    private String traceId;
    public static RequestContext copyAndSet(RequestContext p0) {
        RequestContext copy = new RequestContext();
        copy.userId = p0.userId;
        copy.client = p0.client;
        copy.lang = p0.lang;
        copy.accountId = p0.accountId;
        copy.tenantId = p0.tenantId;
        copy.userName = p0.userName;
        copy.orgId = p0.orgId;
        copy.traceId = p0.traceId;
        CURRENT.set(copy);
        return copy;
    }
    public static RequestContext get() {
        return CURRENT.get();
    }
    public String getUserId() {
        return userId;
    }
    public void setUserId(String p0) {
        this.userId = p0;
    }
    public long getCurrUserId() {
        return Long.parseLong(userId);
    }
    public String getClient() {
        return client;
    }
    public void setClient(String p0) {
        this.client = p0;
    }
    public kd.bos.lang.Lang getLang() {
        return lang;
    }
    public void setLang(kd.bos.lang.Lang p0) {
        this.lang = p0;
    }
    public String getUserOpenId() {
        return null;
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
    public String getUserName() {
        return userName;
    }
    public void setUserName(String p0) {
        this.userName = p0;
    }
    public long getOrgId() {
        return orgId;
    }
    public void setOrgId(long p0) {
        this.orgId = p0;
    }
    public String getTraceId() {
        return traceId;
    }
    public String getUserAgent() {
        return null;
    }
    public String getClientFullContextPath() {
        return null;
    }
    public String getGlobalSessionId() {
        return null;
    }
    public String getLoginIP() {
        return null;
    }
}
