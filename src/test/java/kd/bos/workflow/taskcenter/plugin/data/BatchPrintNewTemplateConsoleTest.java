/*
 * Runs batchprint twice on the newer running list: once for two rows, printed directly, and once
 * for one row, with tpl_invoice chosen in the dialog. The preview attachments are compared in
 * output order.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** Batch print with a new-style (type B) template: in the background for two bills, and chosen in the dialog for one. */
class BatchPrintNewTemplateConsoleTest {
    @Test
    void previewsTheNewTemplatesPrint() throws Exception {
        // Two rows print in the background with no dialog step, one attachment per template.
        List<String> both = ConsoleRun.runIn("BatchPrintNewTemplateConsoleTest", "open wf_msg_center",
            "open wf_execution_tcnew entityNumber=er_dailyreimbursebill", "select 900071 900072", "item batchprint");
        assertEquals(List.of("er_dailyreimbursebill_tpl_claim.pdf", "er_dailyreimbursebill_tpl_invoice.pdf"), previews(both), both.toString());
        // With one row, "shown" opens the dialog, radiogroupfield 2 selects choosing a template,
        // and tpl_invoice is picked before confirming.
        List<String> chosen = ConsoleRun.runIn("BatchPrintNewTemplateConsoleTest", "open wf_msg_center",
            "open wf_execution_tcnew entityNumber=er_dailyreimbursebill", "select 900071", "item batchprint", "shown",
            "set radiogroupfield 2", "set selecttemplate tpl_invoice", "click btnconfilm");
        assertEquals(List.of("er_dailyreimbursebill_tpl_invoice.pdf"), previews(chosen), chosen.toString());
    }

    /** The attachments the list previews from the print download address. */
    private static List<String> previews(List<String> lines) {
        // The task id may contain word characters and hyphens, and the attachId runs up to the
        // next quote or ampersand. A line that does not match is kept whole, so the equality check
        // fails.
        return lines.stream().filter(l -> l.contains("showForm bos_printpreview {\"src\":\"http://127.0.0.1:"))
            .map(l -> l.replaceAll(".*/api/print/download\\.do\\?taskId=[\\w-]+&attachId=([^\"&]+)[\"&].*", "$1")).collect(Collectors.toList());
    }
}
