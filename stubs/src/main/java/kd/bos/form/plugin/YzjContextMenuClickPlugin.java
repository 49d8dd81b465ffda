// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin;

public class YzjContextMenuClickPlugin {
    public <R>R setView(kd.bos.form.IFormView p0) {
        return null;
    }
    public <R>R yzjInterface(String p0, java.util.Map<String,Object> p1) {
        return null;
    }
}
