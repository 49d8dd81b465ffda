/*
 * Starts a launcher, opens the to-do list, then opens the template dialog for one bill. It
 * confirms once without a template and once with one, then checks the validation notice and the
 * preview shown on the list.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Printing from the to-do list: the template dialog prints the bills with the chosen template and previews on the list. */
class PrintSelectTemplateConsoleTest {
    @Test
    void printsWithTheChosenTemplateAndPreviewsOnTheList() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // The first btnconfilm click has no template picked yet and must be refused; only the
            // second, after tpl_claim is set, prints.
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_task list\n"
                + "open msg_selecttemplate formid=er_dailyreimbursebill pkids=[800001] text=Choose_a_template\n"
                + "click btnconfilm\nset selecttemplate tpl_claim\nclick btnconfilm\nquit\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setText labelap Choose_a_template")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("showTipNotification 请选择模板。")), lines.toString());
            // The preview is shown on the to-do list's view, not the dialog's. Its attachment name
            // joins form id and template: er_dailyreimbursebill + "_" + tpl_claim + ".pdf".
            assertTrue(lines.stream().anyMatch(l -> l.startsWith("[wf_task-") && l.contains("showForm bos_printpreview")
                && l.contains("attachId=er_dailyreimbursebill_tpl_claim.pdf")), lines.toString());
            assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
