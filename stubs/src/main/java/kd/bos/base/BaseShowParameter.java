// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.base;

public class BaseShowParameter extends kd.bos.form.FormShowParameter {
    public <R>R getBillStatus() {
        return null;
    }
    public <R>R getPkId() {
        return null;
    }
    public <R>R setPkId(Object p0) {
        return null;
    }
}
