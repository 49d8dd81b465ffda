// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field;

public class IntegerEdit {
    public <R>R setKey(String p0) {
        return null;
    }
    public <R>R setView(kd.bos.form.IFormView p0) {
        return null;
    }
}
