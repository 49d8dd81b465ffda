// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class FieldTip {
    public enum FieldTipsLevel {
        Info, Warning, Error;
    }
    public enum FieldTipsTypes {
        others, notNull;
    }
    public <R>R setDeleteRule(kd.bos.form.fieldtip.DeleteRule p0) {
        return null;
    }
    public <R>R setFieldKey(String p0) {
        return null;
    }
    public <R>R setSuccess(boolean p0) {
        return null;
    }
    public <R>R setTip(String p0) {
        return null;
    }
    public void setLevel(FieldTipsLevel p0) {
    }
    public void setTipsType(FieldTipsTypes p0) {
    }
}
