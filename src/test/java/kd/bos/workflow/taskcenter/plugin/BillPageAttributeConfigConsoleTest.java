/*
 * Opens the bill page attribute dialog with a context naming the bill entity and a page key, and
 * checks what the dialog lists and returns. The first test ticks hide on row 1 and submits. The
 * returned data must name payee as the hidden field and billSummary as the page, and the dialog
 * closes. The second test names an entity with no stored metadata and expects an error
 * notification as the last line instead.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The designer's per-node bill page attribute dialog lists the bill's fields and returns the ones hidden. */
class BillPageAttributeConfigConsoleTest {
    @Test
    void listsTheSummaryFieldsAndReturnsTheHiddenOne() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // The fields of data/'s bos_entityobject row of the bill.
            ViewOut.clear();
            // Row 0 is billno and row 1 is payee, so setting hide on index 1 hides payee.
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_billpageattrcfg context={\"openPageType\":\"pc\","
                + "\"nodeProperties\":{\"formKey\":\"billSummary\",\"formKeyText\":\"Summary\",\"entityName\":\"Expense_claim\","
                + "\"entityNumber\":\"er_dailyreimbursebill\"}}\nset hide true 1\nclick btn_submit\nquit\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue fieldnumber billno 0")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue fieldnumber payee 1")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("returnDataToParent")
                && l.contains("\"hide\":{\"fieldname\":\"payee\",\"fieldnumber\":\"payee\"}") && l.contains("\"pagenumber\":\"billSummary\"")),
                lines.toString());
            // The dialog closes only after returning its data.
            assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }

    @Test
    void saysWhichPageHasNoMetadata() throws Exception {
        // Nothing is set or submitted here; the missing-metadata notification is the last line the
        // dialog emits.
        List<String> lines = kd.bos.workflow.ConsoleRun.run("open wf_billpageattrcfg context={\"openPageType\":\"pc\","
            + "\"nodeProperties\":{\"formKey\":\"billSummary\",\"entityName\":\"Leave\",\"entityNumber\":\"hr_leavebill\"}}");
        assertTrue(lines.get(lines.size() - 1).endsWith("showErrorNotification 单据表单的元数据不存在。"), lines.toString());
    }
}
