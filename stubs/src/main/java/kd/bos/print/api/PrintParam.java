// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.api;

/**
 * Only the task list and the export type can be read back; no getter returns the other stored
 * values.
 */
@SuppressWarnings("unchecked")
public class PrintParam {
    private String billFormId;
    private String expType;
    private java.util.Map<String, Object> extParam;
    private String pageId;
    private Object printLang;
    private Object printerName;
    private Object serviceN;
    private java.util.List<kd.bos.print.api.PrintTask> taskList;

    public <R>R getTaskList() {
        return (R) taskList;
    }
    public String getExpType() {
        return expType;
    }
    public <R>R setBillFormId(String p0) {
        billFormId = p0;
        return null;
    }
    public <R>R setExpType(String p0) {
        expType = p0;
        return null;
    }
    public <R>R setExtParam(java.util.Map<String,Object> p0) {
        extParam = p0;
        return null;
    }
    public <R>R setPageId(String p0) {
        pageId = p0;
        return null;
    }
    public <R>R setPrintLang(Object p0) {
        printLang = p0;
        return null;
    }
    public <R>R setPrinterName(Object p0) {
        printerName = p0;
        return null;
    }
    public <R>R setServiceN(Object p0) {
        serviceN = p0;
        return null;
    }
    public <R>R setTaskList(java.util.List<kd.bos.print.api.PrintTask> p0) {
        taskList = p0;
        return null;
    }
}
