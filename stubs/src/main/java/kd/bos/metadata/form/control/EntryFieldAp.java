// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.control;

/**
 * Every setter here drops its value; the platform stores each one.
 */
public class EntryFieldAp extends kd.bos.metadata.form.control.FieldAp {
    public <R>R setDisplayFormatString(Object p0) {
        return null;
    }
    public <R>R setFieldFontSize(Integer p0) {
        return null;
    }
    public <R>R setFieldTextAlign(String p0) {
        return null;
    }
    public <R>R setFontSize(Integer p0) {
        return null;
    }
    public <R>R setForeColor(String p0) {
        return null;
    }
    public <R>R setLock(String p0) {
        return null;
    }
    public <R>R setNoDisplayScaleZero(boolean p0) {
        return null;
    }
}
