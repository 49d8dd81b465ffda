// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.context;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);
    private String client = "web";
    private kd.bos.lang.Lang lang = kd.bos.lang.Lang.zh_CN;
    private String userId = "1";
    private String userName = "admin";
    private String userOpenId = "";
    private String accountId = "0";
    private String tenantId = "0";
    private long orgId = 1L;
    public static RequestContext copyAndSet(kd.bos.context.RequestContext p0) {
        RequestContext c = new RequestContext();
        if (p0 != null) {
            c.client = p0.client; c.lang = p0.lang; c.userId = p0.userId; c.userName = p0.userName;
            c.userOpenId = p0.userOpenId; c.accountId = p0.accountId; c.tenantId = p0.tenantId; c.orgId = p0.orgId;
        }
        CURRENT.set(c);
        return c;
    }
    public static RequestContext get() {
        return CURRENT.get();
    }
    public String getClient() {
        return client;
    }
    public kd.bos.lang.Lang getLang() {
        return lang;
    }
    public String getUserOpenId() {
        return userOpenId;
    }
    public void setClient(String p0) {
        this.client = p0;
    }
    public void setLang(kd.bos.lang.Lang p0) {
        this.lang = p0;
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
    public String getUserName() {
        return userName;
    }
    public String getAccountId() {
        return accountId;
    }
    public String getTenantId() {
        return tenantId;
    }
    public long getOrgId() {
        return orgId;
    }
    public String getUserAgent() {
        return "";
    }
    public String getTraceId() {
        return "trace";
    }
    public String getGlobalSessionId() {
        return "session";
    }
    public String getLoginIP() {
        return "127.0.0.1";
    }
    public String getClientFullContextPath() {
        return "http://127.0.0.1/";
    }
}
