/*
 * Walks the participant wizard through its steps. Clicking next with no type chosen must raise a
 * tip. The test then selects the person card by firing a row click straight at the type page's
 * plugin and clicks next, which must open the user list. It sets the list's selected rows through
 * its show parameter and confirms. The embedded pages are found through the wizard's page cache,
 * keyed by form id.
 */
package kd.bos.workflow.design.plugin.participant;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ConsoleFormView;
import kd.bos.stub.view.ViewOut;

/** The participant wizard: next without a type asks for one; the person type of data/ opens the user list, and OK returns the picked persons. */
class ParticipantWizardConsoleTest {

    @Test
    void choosesPersonsThroughTheSteps() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // The first btnnext runs before any type is picked, which produces the "select a type"
            // tip asserted below.
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_participant_assist_new\nclick btnnext\n")));
            ConsoleFormView wizard = launcher.getConsole().current();
            // The type page lists data/'s participant types; the user clicks the person card.
            ConsoleFormView typePage = (ConsoleFormView) wizard.getView(wizard.getPageCache().get("wf_part_type_new"));
            ((kd.bos.form.control.events.RowClickEventListener) typePage.getPlugins().get(0))
                .entryRowClick(new RowClickEvent(typePage.getControl("normal_entryentity"), 0));
            // With the person row clicked, this next click opens bos_usertreelistf7_part.
            launcher.getConsole().run(new BufferedReader(new StringReader("click btnnext\n")));
            // ... and ticks two users in the list.
            IFormView users = wizard.getView(wizard.getPageCache().get("bos_usertreelistf7_part"));
            // Setting selectedRows as a comma string on the list's show parameter makes btnok read
            // 11 and 12 as the picked users.
            users.getFormShowParameter().setCustomParam("selectedRows", "11,12");
            launcher.getConsole().run(new BufferedReader(new StringReader("click btnok\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().anyMatch(l -> l.contains("] showTipNotification 请至少选中一种类型。")), lines.toString());
            // Row 0 of the type list gets the person image, which shows the data's person type was
            // listed first.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("] setValue image /workflow/images/pc/other/lcfwy_ry_72_72.png 0")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("] open bos_usertreelistf7_part ")), lines.toString());
            String returned = lines.stream().filter(l -> l.contains("] returnDataToParent ")).findFirst().orElse("");
            // The returned participant keeps the ids as the same comma string and tags them with
            // type person.
            assertTrue(returned.contains("\"value\":\"11,12\"") && returned.contains("\"type\":\"person\""), lines.toString());
        } finally {
            // Empties the participant type table in finally, whatever rows this run left in it.
            MemoryStore.table("wf_participantmodelconfig").clear();
            launcher.stop();
        }
    }
}
