// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.core.service;

public class PrtAttach {
    public <R>R getAttachDetail() {
        return null;
    }
    public <R>R getTaskId() {
        return null;
    }
    public static class AttachDetail {
        public <R>R getAttachId() {
            return null;
        }
    }
}
