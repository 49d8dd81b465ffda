// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.api;

public class PrintParam {
    public <R>R getTaskList() {
        return null;
    }
    public <R>R setBillFormId(String p0) {
        return null;
    }
    public <R>R setExpType(String p0) {
        return null;
    }
    public <R>R setExtParam(java.util.Map<String,Object> p0) {
        return null;
    }
    public <R>R setPageId(String p0) {
        return null;
    }
    public <R>R setPrintLang(Object p0) {
        return null;
    }
    public <R>R setPrinterName(Object p0) {
        return null;
    }
    public <R>R setServiceN(Object p0) {
        return null;
    }
    public <R>R setTaskList(java.util.List<kd.bos.print.api.PrintTask> p0) {
        return null;
    }
}
