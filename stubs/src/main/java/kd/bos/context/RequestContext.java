// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.context;

public class RequestContext {
    public static <R>R copyAndSet(kd.bos.context.RequestContext p0) {
        return null;
    }
    private static final RequestContext CURRENT = new RequestContext();
    private String userId = "1";
    private kd.bos.lang.Lang lang = kd.bos.lang.Lang.zh_CN;
    public static RequestContext get() {
        return CURRENT;
    }
    public <R>R getClient() {
        return null;
    }
    public kd.bos.lang.Lang getLang() {
        return lang;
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
        return Long.parseLong(userId);
    }
    public long getOrgId() {
        return 1L;
    }
    public String getGlobalSessionId() {
        return "session-" + userId;
    }
    public String getTraceId() {
        return Long.toHexString(Thread.currentThread().getId());
    }
}
