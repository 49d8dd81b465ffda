// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.base;

public class BaseShowParameter extends kd.bos.form.FormShowParameter {
    public <R>R getBillStatus() {
        return null;
    }
    public <R>R getCustomParam(String p0) {
        return null;
    }
    public java.util.Map<String, Object> getCustomParams() {
        return null;
    }
    public kd.bos.form.OpenStyle getOpenStyle() {
        return null;
    }
    public String getPageId() {
        return null;
    }
    public <R>R getPkId() {
        return null;
    }
    public kd.bos.bill.OperationStatus getStatus() {
        return null;
    }
    public <R>R setCaption(String p0) {
        return null;
    }
    public <R>R setCloseCallBack(kd.bos.form.CloseCallBack p0) {
        return null;
    }
    public <R>R setCustomParam(String p0, Object p1) {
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
    public <R>R setShowTitle(boolean p0) {
        return null;
    }
    public <R>R setStatus(Object p0) {
        return null;
    }
}
