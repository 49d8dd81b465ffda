// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.api;

public class PrintTask {
    public String getPageId() {
        return null;
    }
    public <R>R getPkIds() {
        return null;
    }
    public <R>R setFormId(String p0) {
        return null;
    }
    public <R>R setPageId(String p0) {
        return null;
    }
    public <R>R setPkIds(java.util.List<Object> p0) {
        return null;
    }
    public <R>R setPrintType(String p0) {
        return null;
    }
    public <R>R setTplId(String p0) {
        return null;
    }
}
