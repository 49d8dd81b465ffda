// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impexp.model;

/** One file of an uploaded zip: where it came from, its text, and the process it holds. */
@SuppressWarnings("unchecked")
public class ImportFileInfo {
    private String zipFileUrl;
    private String zipFileName;
    private String fileName;
    private Object content;
    private String procName;
    private String procNumber;
    private String procType;
    private String entraBill;

    public ImportFileInfo() {
    }
    public ImportFileInfo(String p0, String p1, String p2, Object p3) {
        this.zipFileUrl = p0;
        this.zipFileName = p1;
        this.fileName = p2;
        this.content = p3;
    }
    public ImportFileInfo(String p0, String p1, String p2, String p3) {
        this(p0, p1, p2, (Object) p3);
    }
    public <R>R getContent() {
        return (R) content;
    }
    public <R>R getFileName() {
        return (R) fileName;
    }
    public <R>R getProcName() {
        return (R) procName;
    }
    public <R>R getProcNumber() {
        return (R) procNumber;
    }
    public <R>R getProcType() {
        return (R) procType;
    }
    public <R>R getZipFileName() {
        return (R) zipFileName;
    }
    public <R>R getZipFileUrl() {
        return (R) zipFileUrl;
    }
    public String getEntraBill() {
        return entraBill;
    }
    public <R>R setEntraBill(String p0) {
        this.entraBill = p0;
        return null;
    }
    public <R>R setProcName(String p0) {
        this.procName = p0;
        return null;
    }
    public <R>R setProcNumber(String p0) {
        this.procNumber = p0;
        return null;
    }
    public <R>R setProcType(String p0) {
        this.procType = p0;
        return null;
    }
}
