// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field;

public class OrgEdit {
    public <R>R addBeforeF7SelectListener(Object p0) {
        return null;
    }
}
