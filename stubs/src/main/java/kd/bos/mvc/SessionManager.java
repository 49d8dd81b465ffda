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
    /** The pages the HTTP request of this thread reached (null outside one): each is made anew once per request. */
    private static final ThreadLocal<java.util.Set<String>> REQUEST_PAGES = new ThreadLocal<>();
    private static java.util.function.Consumer<kd.bos.form.IFormView> requestRenewer;

    /** Makes a page's plugins anew from its page cache (the launcher's console sets it). */
    public static void setRequestRenewer(java.util.function.Consumer<kd.bos.form.IFormView> renewer) {
        requestRenewer = renewer;
    }

    /** An HTTP request starts (true) or ends (false) on this thread. */
    public static void setHttpRequest(boolean started) {
        if (started) {
            REQUEST_PAGES.set(new java.util.HashSet<>());
        } else {
            REQUEST_PAGES.remove();
        }
    }

    /** The page's view; in an HTTP request, the first time, with its plugins made anew from its page cache. */
    public kd.bos.form.IFormView getView(String p0) {
        kd.bos.form.IFormView view = p0 == null ? null : views.get(p0);
        java.util.Set<String> reached = REQUEST_PAGES.get();
        if (view != null && reached != null && reached.add(p0) && requestRenewer != null) {
            requestRenewer.accept(view);
        }
        return view;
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
