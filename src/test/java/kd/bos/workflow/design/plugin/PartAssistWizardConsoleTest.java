/*
 * Drives the older participant wizard partly through the Launcher console and partly by calling an
 * embedded page's plugin and model directly, reading every view call from ViewOut. The wizard
 * keeps the embedded type page's id in its page cache under wf_part_type, which is how the tests
 * reach that page. Each test clears ViewOut before opening, so the joined text holds only that
 * test's output.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.view.ConsoleFormView;
import kd.bos.stub.view.ViewOut;

/**
 * The old participant wizard: the person type leads to the user list, and OK returns the ticked persons; with a
 * condition ticked, Next leads from the type's page to the condition rule, and Back returns to the kept page.
 */
class PartAssistWizardConsoleTest {

    @Test
    void returnsThePersonsTickedAfterThePersonType() {
        Launcher launcher = new Launcher();
        ViewOut.clear();
        launcher.getConsole().execute("open wf_participant_assist");
        ConsoleFormView wizard = launcher.getConsole().current();
        // The user clicks the person row (the fourth) on the type page.
        ConsoleFormView typePage = (ConsoleFormView) wizard.getView(wizard.getPageCache().get("wf_part_type"));
        EntryGrid grid = typePage.getControl("entryentity");
        // The focus row is set to the same index as the click event, so the grid state agrees with
        // the row being clicked.
        grid.getEntryState().setFocusRow(3);
        ((RowClickEventListener) typePage.getPlugins().get(0)).entryRowClick(new RowClickEvent(grid, 3));
        // Next opens the user list for the person type, select ticks users 11 and 12, and OK
        // returns them.
        for (String c : new String[] {"click btnnext", "select 11 12", "click btnok"}) {
            launcher.getConsole().execute(c);
        }
        List<String> lines = ViewOut.lines();
        String text = String.join("\n", lines);
        assertTrue(text.contains("showForm bos_usertreelistf7_part {\"externalUserType\":\"all\""), text);
        // Output lines carry a bracketed prefix, so the return line is found with contains; an
        // empty string stands for no return.
        String returned = lines.stream().filter(l -> l.contains("] returnDataToParent ")).findFirst().orElse("");
        // The ticked ids come back as one value joined by a comma, 11,12.
        assertTrue(returned.contains("\"type\":\"person\"") && returned.contains("\"value\":\"11,12\""), text);
        assertTrue(text.endsWith("close"), text);
    }

    @Test
    void conditionStepFollowsTheTypePageAndBackReturnsToIt() {
        Launcher launcher = new Launcher();
        ViewOut.clear();
        // context={} gives the wizard an empty context, which the relation form receives
        // unchanged.
        launcher.getConsole().execute("open wf_participant_assist context={}");
        ConsoleFormView wizard = launcher.getConsole().current();
        ConsoleFormView typePage = (ConsoleFormView) wizard.getView(wizard.getPageCache().get("wf_part_type"));
        // The user ticks "with condition" on the type page (relation stays chosen).
        typePage.getModel().setValue("checkbox_condition", true);
        // The first Next goes from the type page to the relation page, the second to the condition
        // rule, and Back returns to the relation page.
        for (String c : new String[] {"click btnnext", "click btnnext", "click btnprev"}) {
            launcher.getConsole().execute(c);
        }
        // The regex strips the bracketed prefix from every line so that sequences spanning several
        // lines can be matched.
        String text = String.join("\n", ViewOut.lines()).replaceAll("(?m)^\\[[^]]*\\] ", "");
        assertTrue(text.contains("showForm wf_part_relation_new {\"context\":{},\"isIgnoreLicense\":true} callback=null\n")
            && text.contains("setVisible true [btnprev]\nsetVisible true [btnnext]\nsetVisible true [btnok]"), text);
        // The condition rule form is embedded with its own buttons hidden.
        assertTrue(text.contains("setVisible true [container_condition_rule]\nshowForm wf_conditionrule_update {\"hideBtns\":true,"), text);
        assertTrue(text.endsWith("setVisible true [container_relation]\nsetVisible true [btnprev]\nsetVisible true [btnnext]\nsetVisible true [btnok]"), text);
        // The relation form is shown only once, so Back reuses the kept page rather than opening a
        // new one.
        assertTrue(text.indexOf("showForm wf_part_relation") == text.lastIndexOf("showForm wf_part_relation"), text);
    }

    @Test
    void theRoleStepWithoutAModelNamesTheCause() throws Exception {
        // Row 1 on the type page is the role type, as PartTypePickConsoleTest shows, so Next opens
        // the role page.
        String text = kd.bos.workflow.ConsoleRun.text(kd.bos.workflow.ConsoleRun.run("open wf_participant_assist context={}",
            "in wf_part_type row entryentity 1", "click btnnext"));
        // With context={} there is no model, and the role page's plugin fails; the exact logged
        // exception text is checked.
        assertTrue(text.contains("showForm wf_part_role") && text.contains("PartRolePlugin kd.bos.exception.KDException: argument \"content\" is null"), text);
    }
}
