// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class FormShowParameter {
    public <R>R addCustPlugin(String p0) {
        return null;
    }
    public static kd.bos.form.FormShowParameter createFormShowParameter(Object p0) {
        return null;
    }
    public String getAppId() {
        return null;
    }
    public String getCaption() {
        return null;
    }
    public kd.bos.form.CloseCallBack getCloseCallBack() {
        return null;
    }
    public <R>R getCustomParam(String p0) {
        return null;
    }
    public java.util.Map<String, Object> getCustomParams() {
        return null;
    }
    public kd.bos.form.FormConfig getFormConfig() {
        return null;
    }
    public String getFormId() {
        return null;
    }
    public kd.bos.form.OpenStyle getOpenStyle() {
        return null;
    }
    public String getPageId() {
        return null;
    }
    public <R>R getParentFormId() {
        return null;
    }
    public <R>R getParentPageId() {
        return null;
    }
    public <R>R getRootPageId() {
        return null;
    }
    public <R>R getServiceAppId() {
        return null;
    }
    public kd.bos.bill.OperationStatus getStatus() {
        return null;
    }
    public <R>R initFormConfig() {
        return null;
    }
    public <R>R setAppId(String p0) {
        return null;
    }
    public <R>R setCaption(String p0) {
        return null;
    }
    public <R>R setClientParam(String p0, Object p1) {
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
    public <R>R setHasRight(boolean p0) {
        return null;
    }
    public <R>R setOpenStyle(kd.bos.form.OpenStyle p0) {
        return null;
    }
    public <R>R setPageId(String p0) {
        return null;
    }
    public <R>R setParentFormId(String p0) {
        return null;
    }
    public <R>R setParentPageId(Object p0) {
        return null;
    }
    public <R>R setResizable(boolean p0) {
        return null;
    }
    public <R>R setShowClose(boolean p0) {
        return null;
    }
    public <R>R setShowTitle(Object p0) {
        return null;
    }
    public <R>R setStatus(kd.bos.bill.OperationStatus p0) {
        return null;
    }
    public <R>R setStatusValue(int p0) {
        return null;
    }
}
