// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.apply;

public class ApplyFileResult {
    private String fileCode;
    private String status;
    public String getFileCode() {
        return fileCode;
    }
    public void setFileCode(String p0) {
        this.fileCode = p0;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String p0) {
        this.status = p0;
    }
}
