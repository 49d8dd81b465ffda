// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impexp.model;

public class ImportFileInfo {
    public ImportFileInfo() {
    }
    public ImportFileInfo(String p0, String p1, String p2, Object p3) {
    }
    public ImportFileInfo(String p0, String p1, String p2, String p3) {
    }
    public <R>R getContent() {
        return null;
    }
    public <R>R getFileName() {
        return null;
    }
    public <R>R getProcName() {
        return null;
    }
    public <R>R getProcNumber() {
        return null;
    }
    public <R>R getProcType() {
        return null;
    }
    public <R>R getZipFileName() {
        return null;
    }
    public <R>R getZipFileUrl() {
        return null;
    }
    public <R>R setEntraBill(String p0) {
        return null;
    }
    public <R>R setProcName(String p0) {
        return null;
    }
    public <R>R setProcNumber(String p0) {
        return null;
    }
    public <R>R setProcType(String p0) {
        return null;
    }
}
