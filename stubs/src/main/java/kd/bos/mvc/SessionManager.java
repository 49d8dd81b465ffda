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
}
