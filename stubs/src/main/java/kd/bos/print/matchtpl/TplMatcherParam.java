// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.matchtpl;

public class TplMatcherParam {
    private String appId;
    private String entityId;
    private String formId;
    private java.util.List<Object> pkIds = new java.util.ArrayList<>();
    private String viewType;

    public <R>R setAppId(String p0) {
        appId = p0;
        return null;
    }
    public <R>R setEntityId(String p0) {
        entityId = p0;
        return null;
    }
    public <R>R setFormId(String p0) {
        formId = p0;
        return null;
    }
    public <R>R setPkIds(java.util.List<Object> p0) {
        pkIds = p0;
        return null;
    }
    public <R>R setViewType(String p0) {
        viewType = p0;
        return null;
    }
    public String getAppId() {
        return appId;
    }
    public String getEntityId() {
        return entityId;
    }
    public String getFormId() {
        return formId;
    }
    public java.util.List<Object> getPkIds() {
        return pkIds;
    }
    public String getViewType() {
        return viewType;
    }
}
