// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.svc.util.print;

@SuppressWarnings("unchecked")
public class PrtTaskResult {
    private final java.util.List<Attach> attach = new java.util.ArrayList<>();
    public <R>R getAttach() {
        return (R) attach;
    }
    public static class Attach {
        private String attachId;
        public <R>R getAttachId() {
            return (R) attachId;
        }
        public void setAttachId(String p0) {
            this.attachId = p0;
        }
    }
}
