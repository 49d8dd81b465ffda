// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field;

public class OrgEdit {
    public <R>R addBeforeF7SelectListener(kd.bos.form.field.events.BeforeF7SelectListener p0) {
        return null;
    }
}
