// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.container;

public class TabPage extends kd.bos.form.container.Container {
    public <R>R setText(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
}
