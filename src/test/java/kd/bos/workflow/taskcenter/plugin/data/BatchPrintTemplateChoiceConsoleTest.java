/*
 * Prints row 900061, whose bill matches two templates, through the template dialog. Choice 2 with
 * no template first shows a tip and then prints with the picked template. Choice 1 prints with
 * both matched templates.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** Batch print of one bill that matches two templates: the dialog prints with the chosen template, or directly with both. */
class BatchPrintTemplateChoiceConsoleTest {
    @Test
    void printsWithTheChosenTemplateOrWithEveryMatchedOne() throws Exception {
        // The first btnconfilm is clicked with no template picked, then tpl_voucher is picked and
        // confirmed.
        List<String> chosen = print("set radiogroupfield 2", "click btnconfilm", "set selecttemplate tpl_voucher", "click btnconfilm");
        // Confirming with no template picked only shows this tip and does not print.
        assertTrue(has(chosen, "showTipNotification 请选择模板。"), chosen.toString());
        assertEquals(List.of("er_dailyreimbursebill_tpl_voucher.pdf"), previews(chosen), chosen.toString());
        // Choice 1 prints with every matched template, in the order tpl_claim then tpl_voucher.
        List<String> direct = print("set radiogroupfield 1", "click btnconfilm");
        assertEquals(List.of("er_dailyreimbursebill_tpl_claim.pdf", "er_dailyreimbursebill_tpl_voucher.pdf"), previews(direct), direct.toString());
    }

    /**
     * Appends the dialog steps in choice after the common steps that open the dialog for row
     * 900061.
     */
    private static List<String> print(String... choice) throws Exception {
        return ConsoleRun.runIn("BatchPrintTemplateChoiceConsoleTest", Stream.concat(Stream.of("open wf_msg_center",
            "open wf_execution_tcnew entityNumber=er_dailyreimbursebill", "select 900061", "item batchprint", "shown"), Stream.of(choice))
            .toArray(String[]::new));
    }

    /** The attachments the list previews from the print download address. */
    private static List<String> previews(List<String> lines) {
        // Here the task id must be digits only and the attachId runs up to a quote. A line that
        // does not match is kept whole and fails the comparison.
        return lines.stream().filter(l -> l.contains("showForm bos_printpreview {\"src\":\"http://127.0.0.1:"))
            .map(l -> l.replaceAll(".*/api/print/download\\.do\\?taskId=\\d+&attachId=([^\"]+)\".*", "$1")).collect(Collectors.toList());
    }
}
