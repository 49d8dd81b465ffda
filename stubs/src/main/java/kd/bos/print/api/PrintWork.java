// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.api;

public class PrintWork {
    public <R>R getExtParam() {
        return null;
    }
    public <R>R getTaskList() {
        return null;
    }
    public <R>R setExpType(String p0) {
        return null;
    }
    public <R>R setExtParam(java.util.Map<String,Object> p0) {
        return null;
    }
    public <R>R setPrintLang(String p0) {
        return null;
    }
    public <R>R setTaskList(java.util.List<kd.bos.print.api.PrintTask> p0) {
        return null;
    }
}
