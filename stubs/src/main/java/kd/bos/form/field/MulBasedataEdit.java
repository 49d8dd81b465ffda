// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field;

public class MulBasedataEdit extends kd.bos.form.field.BasedataEdit {
    public <R>R setCaption(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    /**
     * The listener is dropped here, unlike the platform, which registers it.
     */
    public void addBeforeF7SelectListener(kd.bos.form.field.events.BeforeF7SelectListener p0) {
    }
}
