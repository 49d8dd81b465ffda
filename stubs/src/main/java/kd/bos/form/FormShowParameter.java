// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class FormShowParameter implements java.io.Serializable {
    public void addCustPlugin(String p0) {
        custPlugins.add(p0);
    }
    /**
     * Only a String argument sets the form id in this stub; anything else yields a bare parameter.
     */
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
        return caption;
    }
    public kd.bos.form.CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }
    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String p0) {
        return (T) customParams.get(p0);
    }
    public java.util.Map<String, Object> getCustomParams() {
        return customParams;
    }
    public kd.bos.form.FormConfig getFormConfig() {
        return formConfig;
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
    /** The page id the shown form will have: assigned on first read, as the platform gives each show parameter its page. */
    public String getPageId() {
        if (pageId == null) {
            pageId = (getFormId() != null ? getFormId() : "page") + "-" + PAGE_IDS.incrementAndGet();
        }
        return pageId;
    }
    private static final java.util.concurrent.atomic.AtomicInteger PAGE_IDS = new java.util.concurrent.atomic.AtomicInteger();
    public String getParentFormId() {
        return parentFormId;
    }
    public String getParentPageId() {
        return parentPageId;
    }
    public String getRootPageId() {
        return rootPageId;
    }
    public String getServiceAppId() {
        return serviceAppId;
    }
    public kd.bos.bill.OperationStatus getStatus() {
        return status;
    }
    /**
     * Returns the default empty FormConfig here; the platform loads the form's configuration from
     * its metadata.
     */
    public kd.bos.form.FormConfig initFormConfig() {
        return formConfig;
    }
    public void setAppId(String p0) {
        this.appId = p0;
    }
    public void setCaption(kd.bos.dataentity.entity.LocaleString p0) {
        this.caption = p0;
    }
    public void setCaption(String p0) {
        this.caption = new kd.bos.dataentity.entity.LocaleString(p0);
    }
    public void setClientParam(String p0, Object p1) {
        clientParams.put(p0, p1);
    }
    public void setCloseCallBack(kd.bos.form.CloseCallBack p0) {
        this.closeCallBack = p0;
    }
    public void setCustomParam(String p0, Object p1) {
        customParams.put(p0, p1);
    }
    /**
     * A non-Map argument is dropped silently in this stub.
     */
    public <R>R setCustomParams(Object p0) {
        if (p0 instanceof java.util.Map) {
            customParams.putAll((java.util.Map<String, Object>) p0);
        }
        return null;
    }
    public void setFormId(String p0) {
        this.formId = p0;
    }
    public void setHasRight(boolean p0) {
        this.hasRight = p0;
    }
    public void setOpenStyle(kd.bos.form.OpenStyle p0) {
        this.openStyle = p0;
    }
    public void setPageId(String p0) {
        this.pageId = p0;
    }
    public void setParentFormId(String p0) {
        this.parentFormId = p0;
    }
    public <R>R setParentPageId(Object p0) {
        parentPageId = p0 == null ? null : p0.toString();
        return null;
    }
    public void setResizable(boolean p0) {
        this.resizable = p0;
    }
    public void setShowClose(boolean p0) {
        this.showClose = p0;
    }
    public void setStatus(kd.bos.bill.OperationStatus p0) {
        this.status = p0;
    }
    public void setStatusValue(int p0) {
        this.status = kd.bos.bill.OperationStatus.values()[p0];
    }

    // Stand-in state: what was set is given back.
    private String formId;
    private String pageId;
    private String appId;
    private kd.bos.dataentity.entity.LocaleString caption;
    private String parentFormId;
    private String parentPageId;
    private kd.bos.form.CloseCallBack closeCallBack;
    private kd.bos.form.OpenStyle openStyle = new kd.bos.form.OpenStyle();
    private kd.bos.bill.OperationStatus status = kd.bos.bill.OperationStatus.ADDNEW;
    private final java.util.Map<String, Object> customParams = new java.util.LinkedHashMap<>();
    private final java.util.Map<String, Object> clientParams = new java.util.LinkedHashMap<>();
    private static final long serialVersionUID = 1L;
    private String rootPageId;
    private String serviceAppId;
    private kd.bos.form.FormConfig formConfig = new kd.bos.form.FormConfig();
    private boolean hasRight;
    private boolean resizable;
    private boolean showClose = true;
    private boolean showTitle = true;
    private final java.util.List<String> custPlugins = new java.util.ArrayList<>();
    public java.util.List<String> getCustPlugins() {
        return custPlugins;
    }
    /**
     * Reads only the formId entry in this stub.
     */
    public static kd.bos.form.FormShowParameter createFormShowParameter(java.util.Map<String, Object> p0) {
        kd.bos.form.FormShowParameter parameter = new kd.bos.form.FormShowParameter();
        if (p0 != null) {
            parameter.setFormId((String) p0.get("formId"));
        }
        return parameter;
    }
    public java.util.Map<String, Object> getClientParams() {
        return clientParams;
    }
    public void setCustomParams(java.util.Map<String, Object> p0) {
        customParams.clear();
        if (p0 != null) {
            customParams.putAll(p0);
        }
    }
    public void setCustomParams(String p0, Object p1) {
        customParams.put(p0, p1);
    }
    public boolean isHasRight() {
        return hasRight;
    }
    public void setParentPageId(String p0) {
        this.parentPageId = p0;
    }
    public void setShowTitle(boolean p0) {
        this.showTitle = p0;
    }
}
