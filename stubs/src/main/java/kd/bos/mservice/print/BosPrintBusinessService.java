// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.mservice.print;

public class BosPrintBusinessService {
    /** Prints the param's tasks into the print task's result as the old print does: one attachment per task in its prt_taskresult row. */
    public <R>R doPrint(String p0, kd.bos.print.api.PrintParam p1) {
        java.util.List<kd.bos.print.PrintJob> jobs = new java.util.ArrayList<>();
        for (kd.bos.print.api.PrintTask task : p1.<java.util.List<kd.bos.print.api.PrintTask>>getTaskList()) {
            kd.bos.print.PrintJob job = new kd.bos.print.PrintJob(task.getPageId(), task.getFormId());
            job.setTemplateId(task.getTplId());
            job.setBillIds(task.getPkIds());
            jobs.add(job);
        }
        kd.bos.form.plugin.print.OldPrintOperationHelper.doPrint(p0, p1.getExpType(), jobs, null);
        return null;
    }
}
