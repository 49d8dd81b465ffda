// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.api;

/**
 * extParam starts as an empty map, and setExtParam replaces it; every setter returns null.
 */
@SuppressWarnings("unchecked")
public class PrintWork {
    private java.util.Map<String, Object> extParam = new java.util.HashMap<>();
    private java.util.List<kd.bos.print.api.PrintTask> taskList;
    private String expType;
    private String printLang;

    public <R>R getExtParam() {
        return (R) extParam;
    }
    public <R>R getTaskList() {
        return (R) taskList;
    }
    public <R>R setExpType(String p0) {
        expType = p0;
        return null;
    }
    public String getExpType() {
        return expType;
    }
    public <R>R setExtParam(java.util.Map<String,Object> p0) {
        extParam = p0;
        return null;
    }
    public <R>R setPrintLang(String p0) {
        printLang = p0;
        return null;
    }
    public String getPrintLang() {
        return printLang;
    }
    public <R>R setTaskList(java.util.List<kd.bos.print.api.PrintTask> p0) {
        taskList = p0;
        return null;
    }
}
