/*
 * Opens the message center, then the newer running list for er_dailyreimbursebill, ticks rows and
 * runs batchprint. The job's showForm line is checked for the template and bill ids, and the
 * preview line is checked for a local address. The second test ticks a bill that fails the print
 * condition, answers the confirm with Yes, and checks that only the other bill is printed.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Batch print from the newer "my running processes" list: the bills' print template is matched and the print job runs and its preview opens on the message center; bills the form's print condition leaves out are asked about and not printed. */
class BatchPrintListConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void dispatchesTheBatchPrintWithTheFormsTemplate() throws Exception {
        // Rows 900041 and 900042 are ticked, and their bills are 800041 and 800042.
        List<String> lines = ConsoleRun.runIn("BatchPrintListConsoleTest", "open wf_msg_center", "open wf_execution_tcnew entityNumber=er_dailyreimbursebill",
            "select 900041 900042", "item batchprint");
        // Takes the first sch_task progress form line, or an empty string if none appears, which
        // fails the checks below.
        String job = lines.stream().filter(l -> l.contains("showForm sch_taskprogress")).findFirst().orElse("");
        assertTrue(job.contains("BatchPrintDataTask") && job.contains("\"templateId\":\"tpl_claim\"") && job.contains("\"billIds\":[800041,800042]"), lines.toString());
        assertTrue(has(lines, "showForm bos_printpreview {\"src\":\"http://127.0.0.1:"), lines.toString());
        // No output line may contain "error" anywhere.
        assertTrue(!has(lines, "error"), lines.toString());
    }

    @Test
    void printsOnlyTheBillsThatMeetTheFormsPrintConditionAfterAsking() throws Exception {
        // 900043's bill fails the print condition, and the confirm is answered Yes.
        List<String> lines = ConsoleRun.runIn("BatchPrintListConsoleTest", "open wf_msg_center", "open wf_execution_tcnew entityNumber=er_dailyreimbursebill",
            "select 900041 900043", "item batchprint", "confirm callBack_contentChange Yes");
        assertTrue(has(lines, "showConfirm 批量打印时，所选数据中存在部分数据不满足打印条件") && has(lines, "callback=callBack_contentChange"), lines.toString());
        // Yes: only the bill that meets it is printed.
        String job = lines.stream().filter(l -> l.contains("showForm sch_taskprogress")).findFirst().orElse("");
        // Only bill 800041 remains in the job.
        assertTrue(job.contains("\"billIds\":[800041]") && !has(lines, "error"), lines.toString());
    }
}
