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
    private long currUserId;
    private String accountId;
    private String tenantId;
    public long getCurrUserId() {
        return currUserId;
    }
    public void setCurrUserId(long p0) {
        this.currUserId = p0;
    }
    public String getUserId() {
        return String.valueOf(currUserId);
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
        return null;
    }
    public String getGlobalSessionId() {
        return null;
    }
    public String getLoginIP() {
        return null;
    }
    public long getOrgId() {
        return 0L;
    }
    public String getTraceId() {
        return null;
    }
    public String getUserAgent() {
        return null;
    }
    public String getUserName() {
        return null;
    }
}
