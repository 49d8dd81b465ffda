// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.fieldtip;

public class DeleteRule {
    public <R>R setAction(String p0) {
        return null;
    }
    public <R>R setFields(java.util.List<String> p0) {
        return null;
    }
}
