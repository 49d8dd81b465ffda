/*
 * Dispatches a batch-print job for one bill against a wf_task console view and reads the result
 * stored on the run's sch_task row. The result must report success and a download address whose
 * attachId is built from the form and template ids.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.print.PrintJob;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.stub.launcher.FormMeta;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ConsoleFormView;

/** The background batch print prints the bills and hands back the download address of the result. */
class BatchPrintDataTaskTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void printsTheJobsAndGivesTheDownloadAddress() throws Exception {
        ConsoleFormView main = new ConsoleFormView(FormMeta.load("wf_task"), new FormShowParameter(), null);
        // One type A job prints bill 800001 of er_dailyreimbursebill with template tpl_claim.
        PrintJob job = new PrintJob();
        job.setFormId("er_dailyreimbursebill");
        job.setTemplateId("tpl_claim");
        job.setType("A");
        job.setBillIds(List.of(800001L));
        JobInfo info = new JobInfo();
        info.setId("batch-print-1");
        info.setTaskClassname(BatchPrintDataTask.class.getName());
        Map<String, Object> params = new HashMap<>();
        params.put("printJobs", Arrays.asList(job));
        params.put("time", 1);
        params.put("printLang", "zh_CN");
        info.setParams(params);
        // Runs the job to completion, so the sch_task row already holds its data.
        JobForm.dispatch(new JobFormInfo(info), main);
        // The result is stored in the data field of the run's sch_task row, found by job id.
        String data = MemoryStore.find("sch_task", new QFilter[] {new QFilter("jobid", "=", "batch-print-1")}).get(0).getString("data");
        // The attachId is formId_templateId.pdf, here er_dailyreimbursebill_tpl_claim.pdf, and no
        // newPrintUrl key may appear.
        assertTrue(data.contains("\"success\":true") && data.contains("/api/print/download.do?taskId=")
            && data.contains("attachId=er_dailyreimbursebill_tpl_claim.pdf") && !data.contains("newPrintUrl"), data);
    }
}
