// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin.print;

public class OldPrintOperationHelper {
    /** Prints the jobs: the task's result (one attachment per job) is kept as a prt_taskresult row. */
    @SuppressWarnings("unchecked")
    public static <R>R doPrint(String p0, String p1, java.util.List<kd.bos.print.PrintJob> p2, java.util.Map<String,Object> p3) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("prt_taskresult", p0);
        if (row == null) {
            row = kd.bos.stub.store.MemoryStore.newRow("prt_taskresult");
            row.set("id", p0);
            row.set("attach", new java.util.ArrayList<String>());
        }
        java.util.List<String> attach = (java.util.List<String>) row.get("attach");
        for (kd.bos.print.PrintJob job : p2) {
            attach.add(job.getFormId() + "_" + job.getTemplateId() + "." + p1);
        }
        kd.bos.stub.store.MemoryStore.save("prt_taskresult", row);
        return null;
    }
}
