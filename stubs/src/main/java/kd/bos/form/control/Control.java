// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class Control {
    public <R>R get(String p0) {
        return null;
    }
    public String getEntityId() {
        return null;
    }
    public String getKey() {
        return key;
    }
    public <R>R getMCNavigationData(long p0) {
        return null;
    }
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return view == null ? null : view.getModel();
    }
    public kd.bos.form.IPageCache getPageCache() {
        return view == null ? null : view.getPageCache();
    }
    public <R>R getService(Class<kd.bos.form.IClientViewProxy> p0) {
        return null;
    }
    public String getUserId() {
        return null;
    }
    public kd.bos.form.IFormView getView() {
        return view;
    }
    public boolean isInvisible() {
        return false;
    }
    public <R>R setKey(String p0) {
        this.key = p0;
        return null;
    }

    // Stand-in state: the control key and the view it sits on (set by the host).
    protected String key;
    protected kd.bos.form.IFormView view;

    /** Prints one action of this control on its view (stand-in helper). */
    protected void record(String action, Object... args) {
        Object[] all = new Object[args.length + 1];
        all[0] = key;
        System.arraycopy(args, 0, all, 1, args.length);
        kd.bos.stub.view.ViewOut.action(view == null ? null : view.getPageId(), action, all);
    }
}
