// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print;

/**
 * Each setter stores its argument and returns null, and getType casts the stored type string to
 * the caller's type.
 */
@SuppressWarnings("unchecked")
public class PrintJob {
    private java.util.List<Object> billIds;
    private String formId;
    private String pageId;
    private String templateId;
    private String type;
    private String name;
    public PrintJob() {
    }
    public PrintJob(String p0, String p1) {
        this.pageId = p0;
        this.formId = p1;
    }
    public java.util.List<Object> getBillIds() {
        return billIds;
    }
    public String getFormId() {
        return formId;
    }
    public String getPageId() {
        return pageId;
    }
    public String getTemplateId() {
        return templateId;
    }
    public <R>R getType() {
        return (R) type;
    }
    public String getName() {
        return name;
    }
    public <R>R setBillIds(java.util.List<Object> p0) {
        this.billIds = p0;
        return null;
    }
    public <R>R setFormId(String p0) {
        this.formId = p0;
        return null;
    }
    public <R>R setName(String p0) {
        this.name = p0;
        return null;
    }
    public <R>R setPageId(String p0) {
        this.pageId = p0;
        return null;
    }
    public <R>R setTemplateId(String p0) {
        this.templateId = p0;
        return null;
    }
    public <R>R setType(String p0) {
        this.type = p0;
        return null;
    }
}
