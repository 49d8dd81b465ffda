// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.svc.util.print;

public class PrtTaskResultServiceHelper {
    /** The print task's result from its prt_taskresult row (no row: no attachments). */
    @SuppressWarnings("unchecked")
    public static <R>R getPrtResult(String p0) {
        PrtTaskResult result = new PrtTaskResult();
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("prt_taskresult", p0);
        if (row != null) {
            for (Object id : (java.util.List<?>) row.get("attach")) {
                PrtTaskResult.Attach attach = new PrtTaskResult.Attach();
                attach.setAttachId(String.valueOf(id));
                result.<java.util.List<PrtTaskResult.Attach>>getAttach().add(attach);
            }
        }
        return (R) result;
    }
}
