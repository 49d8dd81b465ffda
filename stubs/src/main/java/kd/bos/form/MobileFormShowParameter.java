// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class MobileFormShowParameter {
    public <R>R getCustomParam(String p0) {
        return null;
    }
    public java.util.Map<String, Object> getCustomParams() {
        return null;
    }
    public kd.bos.form.OpenStyle getOpenStyle() {
        return null;
    }
    public <R>R setAppId(Object p0) {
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
    public <R>R setCustomParams(java.util.Map<String,Object> p0) {
        return null;
    }
    public <R>R setFormId(String p0) {
        return null;
    }
    public <R>R setHasRight(boolean p0) {
        return null;
    }
    public <R>R setPageId(String p0) {
        return null;
    }
    public <R>R setShowClose(boolean p0) {
        return null;
    }
    public <R>R setShowTitle(boolean p0) {
        return null;
    }
    public <R>R setStatus(String p0) {
        return null;
    }
}
