// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.container;

public class FormRoot {
    public <R>R getItems() {
        return null;
    }
}
