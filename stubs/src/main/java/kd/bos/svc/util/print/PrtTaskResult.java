// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.svc.util.print;

public class PrtTaskResult {
    public <R>R getAttach() {
        return null;
    }
    public static class Attach {
        public <R>R getAttachId() {
            return null;
        }
    }
}
