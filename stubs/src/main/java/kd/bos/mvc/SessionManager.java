// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.mvc;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    public static SessionManager getCurrent() {
        return CURRENT;
    }
    public kd.bos.form.IFormView getView(String p0) {
        return null;
    }
    public <R>R setRequestThread(boolean p0) {
        return null;
    }
    private final java.util.Map<String, Object> attributes = new java.util.concurrent.ConcurrentHashMap<>();
    public void put(String p0, Object p1) {
        attributes.put(p0, p1);
    }
    public Object get(String p0) {
        return attributes.get(p0);
    }
    public void remove(String p0) {
        attributes.remove(p0);
    }
}
