// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.api;

/**
 * Every setter stores its argument and returns null, so calls cannot be chained.
 */
public class PrintTask {
    private String formId;
    private String pageId;
    private java.util.List<Object> pkIds;
    private String printType;
    private String tplId;

    public String getPageId() {
        return pageId;
    }
    @SuppressWarnings("unchecked")
    public <R>R getPkIds() {
        return (R) pkIds;
    }
    public <R>R setFormId(String p0) {
        formId = p0;
        return null;
    }
    public String getFormId() {
        return formId;
    }
    public <R>R setPageId(String p0) {
        pageId = p0;
        return null;
    }
    public <R>R setPkIds(java.util.List<Object> p0) {
        pkIds = p0;
        return null;
    }
    public <R>R setPrintType(String p0) {
        printType = p0;
        return null;
    }
    public String getPrintType() {
        return printType;
    }
    public <R>R setTplId(String p0) {
        tplId = p0;
        return null;
    }
    public String getTplId() {
        return tplId;
    }
}
