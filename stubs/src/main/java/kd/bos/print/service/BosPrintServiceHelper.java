// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.service;

public class BosPrintServiceHelper {
    /** Prints the work's tasks as a new print task (as the print service does for the dialog) and gives back its attachments. */
    public static kd.bos.print.core.service.PrtAttach execPrint(kd.bos.print.api.PrintWork p0) {
        String taskId = java.util.UUID.randomUUID().toString();
        kd.bos.print.api.PrintParam param = new kd.bos.print.api.PrintParam();
        param.setExpType(p0.getExpType());
        param.setTaskList(p0.getTaskList());
        new kd.bos.mservice.print.BosPrintBusinessService().doPrint(taskId, param);
        return getPrtAttach(taskId);
    }
    public static <R>R getPrintLang(Long p0, String p1) {
        return null;
    }
    public static <R>R getPrinterId(Long p0, String p1) {
        return null;
    }
    /** The print task's attachments from its prt_taskresult row (null without one). */
    public static kd.bos.print.core.service.PrtAttach getPrtAttach(String p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("prt_taskresult", p0);
        if (row == null) {
            return null;
        }
        kd.bos.print.core.service.PrtAttach attach = new kd.bos.print.core.service.PrtAttach();
        attach.setTaskId(p0);
        for (Object id : (java.util.List<?>) row.get("attach")) {
            kd.bos.print.core.service.PrtAttach.AttachDetail detail = new kd.bos.print.core.service.PrtAttach.AttachDetail();
            detail.setAttachId(String.valueOf(id));
            attach.<java.util.List<kd.bos.print.core.service.PrtAttach.AttachDetail>>getAttachDetail().add(detail);
        }
        return attach;
    }
}
