// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class IClientViewProxy {
    /** The page whose client receives the actions (printed one line each). */
    private String pageId;
    public IClientViewProxy() {
    }
    public IClientViewProxy(String pageId) {
        this.pageId = pageId;
    }
    public <R>R addAction(String p0, Object p1) {
        kd.bos.stub.view.ViewOut.action(pageId, "addAction", p0, p1);
        return null;
    }
    public <R>R addAction(String p0, java.util.HashMap<String,Object> p1, String p2) {
        return null;
    }
    /** The state the client holds for each control (set by the console's `state` command). */
    private final java.util.Map<String, Object> viewStates = new java.util.HashMap<>();
    @SuppressWarnings("unchecked")
    public <R>R getViewState(String p0) {
        return (R) viewStates.get(p0);
    }
    public void setViewState(String p0, Object p1) {
        viewStates.put(p0, p1);
    }
    public <R>R invokeControlMethod(String p0, String p1) {
        return null;
    }
    public <R>R invokeControlMethod(String p0, String p1, Object... p2) {
        return null;
    }
    public <R>R setFieldProperty(String p0, String p1, Object p2) {
        return null;
    }
}
