// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print;

public class PrintJob {
    public PrintJob() {
    }
    public PrintJob(String p0, String p1) {
    }
    public java.util.List<Object> getBillIds() {
        return null;
    }
    public String getFormId() {
        return null;
    }
    public String getPageId() {
        return null;
    }
    public <R>R getTemplateId() {
        return null;
    }
    public <R>R getType() {
        return null;
    }
    public <R>R setBillIds(java.util.List<Object> p0) {
        return null;
    }
    public <R>R setFormId(String p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
    public <R>R setPageId(String p0) {
        return null;
    }
    public <R>R setTemplateId(String p0) {
        return null;
    }
    public <R>R setType(String p0) {
        return null;
    }
}
