// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

@SuppressWarnings("unchecked")
public class FormShowParameter {
    public <R>R addCustPlugin(String p0) {
        return null;
    }
    public static kd.bos.form.FormShowParameter createFormShowParameter(Object p0) {
        FormShowParameter p = new FormShowParameter();
        if (p0 instanceof String) {
            p.setFormId((String) p0);
        }
        return p;
    }
    public String getAppId() {
        return appId;
    }
    public kd.bos.dataentity.entity.LocaleString getCaption() {
        return caption == null ? null : new kd.bos.dataentity.entity.LocaleString(caption);
    }
    public kd.bos.form.CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }
    public <R>R getCustomParam(String p0) {
        return (R) customParams.get(p0);
    }
    public java.util.Map<String, Object> getCustomParams() {
        return customParams;
    }
    public kd.bos.form.FormConfig getFormConfig() {
        return null;
    }
    public String getFormId() {
        return formId;
    }
    public kd.bos.form.OpenStyle getOpenStyle() {
        if (openStyle == null) {
            openStyle = new OpenStyle();
        }
        return openStyle;
    }
    public String getPageId() {
        return pageId;
    }
    public <R>R getParentFormId() {
        return (R) parentFormId;
    }
    public <R>R getParentPageId() {
        return (R) parentPageId;
    }
    public <R>R getRootPageId() {
        return (R) (parentPageId != null ? parentPageId : pageId);
    }
    public <R>R getServiceAppId() {
        return (R) appId;
    }
    public kd.bos.bill.OperationStatus getStatus() {
        return status;
    }
    public <R>R initFormConfig() {
        return null;
    }
    public <R>R setAppId(String p0) {
        appId = p0;
        return null;
    }
    public <R>R setCaption(String p0) {
        caption = p0;
        return null;
    }
    public <R>R setClientParam(String p0, Object p1) {
        clientParams.put(p0, p1);
        return null;
    }
    public <R>R setCloseCallBack(kd.bos.form.CloseCallBack p0) {
        closeCallBack = p0;
        return null;
    }
    public <R>R setCustomParam(String p0, Object p1) {
        customParams.put(p0, p1);
        return null;
    }
    public <R>R setCustomParams(Object p0) {
        if (p0 instanceof java.util.Map) {
            customParams.putAll((java.util.Map<String, Object>) p0);
        }
        return null;
    }
    public <R>R setFormId(String p0) {
        formId = p0;
        return null;
    }
    public <R>R setHasRight(boolean p0) {
        return null;
    }
    public <R>R setOpenStyle(kd.bos.form.OpenStyle p0) {
        openStyle = p0;
        return null;
    }
    public <R>R setPageId(String p0) {
        pageId = p0;
        return null;
    }
    public <R>R setParentFormId(String p0) {
        parentFormId = p0;
        return null;
    }
    public <R>R setParentPageId(Object p0) {
        parentPageId = p0 == null ? null : p0.toString();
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
        status = p0;
        return null;
    }
    public <R>R setStatusValue(int p0) {
        return null;
    }

    // Stand-in state: what was set is given back.
    private String formId;
    private String pageId;
    private String appId;
    private String caption;
    private String parentFormId;
    private String parentPageId;
    private kd.bos.form.CloseCallBack closeCallBack;
    private kd.bos.form.OpenStyle openStyle;
    private kd.bos.bill.OperationStatus status;
    private final java.util.Map<String, Object> customParams = new java.util.LinkedHashMap<>();
    private final java.util.Map<String, Object> clientParams = new java.util.LinkedHashMap<>();
}
