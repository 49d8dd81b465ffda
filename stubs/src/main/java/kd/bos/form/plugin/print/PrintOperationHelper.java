// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin.print;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.PrintJob;

public class PrintOperationHelper {
    /**
     * The jobs in the order of the sort ids (a job by its first bill there; bills not among them come last), the jobs of one
     * template merged into one: their bills, each once, in that order.
     */
    public static List<PrintJob> sortAndMergeJobs(List p0, List<PrintJob> p1) {
        List<String> order = new ArrayList<>();
        for (Object id : p0) {
            order.add(String.valueOf(id));
        }
        Map<String, PrintJob> merged = new LinkedHashMap<>();
        for (PrintJob job : p1) {
            PrintJob one = merged.get(job.getTemplateId());
            if (one == null) {
                one = new PrintJob(job.getPageId(), job.getFormId());
                one.setName(job.getName());
                one.setTemplateId(job.getTemplateId());
                one.setType(job.getType());
                one.setBillIds(new ArrayList<>());
                merged.put(job.getTemplateId(), one);
            }
            for (Object billId : job.getBillIds() == null ? List.of() : job.getBillIds()) {
                if (one.getBillIds().stream().noneMatch(id -> String.valueOf(id).equals(String.valueOf(billId)))) {
                    one.getBillIds().add(billId);
                }
            }
        }
        java.util.function.ToIntFunction<Object> place = id -> {
            int at = order.indexOf(String.valueOf(id));
            return at < 0 ? order.size() : at;
        };
        List<PrintJob> jobs = new ArrayList<>(merged.values());
        for (PrintJob job : jobs) {
            job.getBillIds().sort(java.util.Comparator.comparingInt(place));
        }
        jobs.sort(java.util.Comparator.comparingInt(job -> job.getBillIds().isEmpty() ? order.size() : place.applyAsInt(job.getBillIds().get(0))));
        return jobs;
    }
    public static <R>R updatePrintCountField(String p0, java.util.List<Object> p1) {
        return null;
    }
}
