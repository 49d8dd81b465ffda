// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bill;

public class BillShowParameter extends kd.bos.form.FormShowParameter {
    public <R>R addCustPlugin(String p0) {
        return null;
    }
    public kd.bos.form.OpenStyle getOpenStyle() {
        return null;
    }
    public <R>R getPkId() {
        return null;
    }
    public <R>R setBillStatus(String p0) {
        return null;
    }
    public <R>R setCloseCallBack(kd.bos.form.CloseCallBack p0) {
        return null;
    }
    public <R>R setCustomParam(String p0, Object p1) {
        return null;
    }
    public <R>R setCustomParams(Object p0) {
        return null;
    }
    public <R>R setFormId(String p0) {
        return null;
    }
    public <R>R setPageId(String p0) {
        return null;
    }
    public <R>R setPkId(Object p0) {
        return null;
    }
    public <R>R setStatus(String p0) {
        return null;
    }
}
