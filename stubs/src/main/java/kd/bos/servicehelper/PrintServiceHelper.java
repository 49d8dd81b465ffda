// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper;

public class PrintServiceHelper {
    /** Prints the jobs as a new print task (its prt_taskresult row holds one pdf attachment per job); gives back the task id. */
    @SuppressWarnings("unchecked")
    public static <R>R execPrint(Object p0, String p1, java.util.List<kd.bos.print.PrintJob> p2, java.util.Map<String,Object> p3) {
        String taskId = p0 == null ? java.util.UUID.randomUUID().toString() : String.valueOf(p0);
        kd.bos.form.plugin.print.OldPrintOperationHelper.doPrint(taskId, "pdf", p2, p3);
        return (R) taskId;
    }
}
