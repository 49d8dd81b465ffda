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
    public <T>T getService(Class<T> p0) {
        return view == null ? null : view.getService(p0);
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
    public void setKey(String p0) {
        this.key = p0;
    }

    // Stand-in state: the control key and the view it sits on (set by the host).
    protected String key;
    protected kd.bos.form.IFormView view;
    protected kd.bos.form.IClientViewProxy clientViewProxy;
    public void setView(kd.bos.form.IFormView p0) {
        this.view = p0;
        this.clientViewProxy = p0 == null ? null : p0.getService(kd.bos.form.IClientViewProxy.class);
    }
    public void postBack(Object p0) {
        if (clientViewProxy != null) {
            clientViewProxy.invokeControlMethod(key, "postBack", new Object[] { p0 });
        }
    }

    /** Prints one action of this control on its view (stand-in helper). */
    protected void record(String action, Object... args) {
        Object[] all = new Object[args.length + 1];
        all[0] = key;
        System.arraycopy(args, 0, all, 1, args.length);
        kd.bos.stub.view.ViewOut.action(view == null ? null : view.getPageId(), action, all);
    }
    public void bindData(kd.bos.form.BindingContext p0) {
    }
}
