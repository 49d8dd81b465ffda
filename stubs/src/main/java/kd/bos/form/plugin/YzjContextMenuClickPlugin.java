// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin;

public class YzjContextMenuClickPlugin {
    private kd.bos.form.IFormView view;

    public <R>R setView(kd.bos.form.IFormView p0) {
        this.view = p0;
        return null;
    }
    /** Tells the client to run the Yunzhijia interface p0 with the data p1 (a client action of that name). */
    public <R>R yzjInterface(String p0, java.util.Map<String,Object> p1) {
        view.getService(kd.bos.form.IClientViewProxy.class).addAction(p0, p1);
        return null;
    }
}
