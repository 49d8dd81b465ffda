// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.core.service;

/**
 * The getters cast the stored task id and the detail list to the caller's type.
 */
@SuppressWarnings("unchecked")
public class PrtAttach {
    private String taskId;
    private final java.util.List<AttachDetail> attachDetail = new java.util.ArrayList<>();
    public <R>R getAttachDetail() {
        return (R) attachDetail;
    }
    public <R>R getTaskId() {
        return (R) taskId;
    }
    public static class AttachDetail {
        private String attachId;
        public <R>R getAttachId() {
            return (R) attachId;
        }
        public void setAttachId(String p0) {
            this.attachId = p0;
        }
    }
    public void setTaskId(String p0) {
        this.taskId = p0;
    }
}
