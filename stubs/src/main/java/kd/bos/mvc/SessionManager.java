// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.mvc;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private final java.util.Map<String, kd.bos.form.IFormView> views = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<String, kd.bos.form.IPageCache> pageCaches = new java.util.concurrent.ConcurrentHashMap<>();
    private boolean requestThread;

    public static SessionManager getCurrent() {
        return CURRENT;
    }
    public kd.bos.form.IFormView getView(String p0) {
        return p0 == null ? null : views.get(p0);
    }
    public void setRequestThread(boolean p0) {
        this.requestThread = p0;
    }
    public kd.bos.form.IPageCache getPageCache(String p0) {
        return p0 == null ? null : pageCaches.get(p0);
    }
    public void putView(String pageId, kd.bos.form.IFormView view) {
        views.put(pageId, view);
    }
    public void putPageCache(String pageId, kd.bos.form.IPageCache pageCache) {
        pageCaches.put(pageId, pageCache);
    }
    public kd.bos.form.IFormView getViewNoPlugin(String p0) {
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
