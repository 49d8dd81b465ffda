// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.context;

import kd.bos.stub.launcher.Settings;





@SuppressWarnings("unchecked")
public class RequestContext {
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

    // Stand-in state: the current user and organization come from the launcher settings.
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::fromSettings);
    public static kd.bos.context.RequestContext get() {
        return CURRENT.get();
    }
    public String getClient() {
        return client;
    }
    public kd.bos.lang.Lang getLang() {
        return lang;
    }
    public String getUserOpenId() {
        return values.getOrDefault("userOpenId", userOpenId);
    }
    public void setClient(String p0) {
        this.client = p0;
    }
    public <R>R setLang(Object p0) {
        lang = p0 instanceof kd.bos.lang.Lang ? (kd.bos.lang.Lang) p0 : kd.bos.lang.Lang.from(String.valueOf(p0));
        return null;
    }
    public long getCurrUserId() {
        return Long.parseLong(getUserId());
    }
    public void setCurrUserId(long p0) {
        values.put("userId", String.valueOf(p0));
    }

    public String getUserId() {
        return values.get("userId");
    }
    public String getAccountId() {
        return values.get("accountId");
    }
    public void setAccountId(String p0) {
        values.put("accountId", p0);
    }
    public String getTenantId() {
        return values.get("tenantId");
    }
    public void setTenantId(String p0) {
        values.put("tenantId", p0);
    }
    public String getClientFullContextPath() {
        return "http://" + Settings.get(Settings.HTTP_HOST, "127.0.0.1") + ":" + Settings.get(Settings.HTTP_PORT, "8089") + "/ierp";
    }
    public String getGlobalSessionId() {
        return "session-" + getUserId();
    }
    /**
     * Always the loopback address here, whereas the platform gives the address the user logged in
     * from.
     */
    public String getLoginIP() {
        return "127.0.0.1";
    }
    public long getOrgId() {
        return Long.parseLong(values.get("orgId"));
    }
    /**
     * Derived from the current thread's id here, not from the request's trace.
     */
    public String getTraceId() {
        return Long.toHexString(Thread.currentThread().getId());
    }
    /**
     * A fixed string here rather than the agent sent by the request.
     */
    public String getUserAgent() {
        return "stand-in";
    }
    public String getUserName() {
        return values.get("userName");
    }
    public void setUserId(String userId) {
        values.put("userId", userId);
    }
    public void setOrgId(long orgId) {
        values.put("orgId", String.valueOf(orgId));
    }
    private final java.util.Map<String, String> values = new java.util.HashMap<>();
    private kd.bos.lang.Lang lang = kd.bos.lang.Lang.zh_CN;

    private static RequestContext fromSettings() {
        RequestContext rc = new RequestContext();
        rc.values.put("userId", Settings.get(Settings.USER_ID, "1"));
        rc.values.put("userName", Settings.get(Settings.USER_NAME, "admin"));
        rc.values.put("userOpenId", Settings.get(Settings.USER_ID, "1"));
        rc.values.put("orgId", Settings.get(Settings.ORG_ID, "1"));
        rc.values.put("tenantId", Settings.get(Settings.TENANT_ID, "tenant"));
        rc.values.put("accountId", Settings.get(Settings.ACCOUNT_ID, "1"));
        rc.values.put("client", "web");
        rc.lang = kd.bos.lang.Lang.from(Settings.get(Settings.LANG, "zh_CN"));
        return rc;
    }
    /** Sets a value of the current user ("userId", "orgId", ...) (stand-in helper). */
    public void put(String key, String value) {
        values.put(key, value);
    }
    private String userId = "1";
    private String client = "web";
    private String accountId = "0";
    private String tenantId = "0";
    private String userName = "admin";
    private long orgId = 1L;
    private String traceId;
    public void setLang(kd.bos.lang.Lang p0) {
        this.lang = p0;
    }
    public void setUserName(String p0) {
        this.userName = p0;
    }
    private String userOpenId = "";
}
