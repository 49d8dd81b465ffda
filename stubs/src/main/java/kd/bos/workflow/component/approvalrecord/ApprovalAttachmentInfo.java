// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.component.approvalrecord;

public class ApprovalAttachmentInfo {
    public <R>R getDownloadUrl() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getPreviewUrl() {
        return null;
    }
    public <R>R setDownloadUrl(String p0) {
        return null;
    }
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setPreviewUrl(String p0) {
        return null;
    }
}
