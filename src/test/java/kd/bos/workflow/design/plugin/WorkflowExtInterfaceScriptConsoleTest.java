/*
 * Before each test this builds a small hierarchy of app, cloud and unit relation rows plus three
 * plugin scripts in the in-memory store. It then opens the script picker for the er_expense bill
 * with script s1 stored as the current value. Three tests drive the form through ConsoleRun
 * command lists. The hyperlink test starts its own Launcher so it can reach the plugin instance
 * and fire the click event directly. Every seeded table is emptied after each test.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;
import kd.bos.workflow.ConsoleRun;

/** The plugin script picker lists the workflow scripts of the bill's app and its child apps; OK returns the picked one. */
class WorkflowExtInterfaceScriptConsoleTest {

    /**
     * Lists every table that apps() seeds; clear() empties each one so rows never leak between
     * tests.
     */
    private static final String[] TABLES = {"bos_devportal_unitrelform", "bos_devportal_bizapp", "bos_devportal_bizcloud", "ide_pluginscript"};

    /**
     * The value parameter carries the stored script id s1, which the picker has to preselect and
     * return.
     */
    private static final String OPEN = "open wf_ext_interface_script entityId=er_expense value='{\"id\":\"s1\"}'";

    @BeforeEach
    void apps() {
        save("bos_devportal_unitrelform", "{'id':1,'form':'er_expense','bizapp':'app1'}");
        // The inheritpath of app2 starts with app1, which makes it a child of the bill's app. app3
        // is in another cloud and its path does not include app1.
        save("bos_devportal_bizapp", "{'id':'app1','bizcloud':'cloud1','inheritpath':'app1'}");
        save("bos_devportal_bizapp", "{'id':'app2','bizcloud':'cloud1','inheritpath':'app1,app2'}");
        save("bos_devportal_bizapp", "{'id':'app3','bizcloud':'cloud2','inheritpath':'app3'}");
        save("bos_devportal_bizcloud", "{'id':'cloud1','number':'fi'}");
        // Script s1 belongs to app2 and s2 to app1, so both must be listed; s3 belongs to app3 and
        // must not be.
        script("s1", "Check", "fi.er.Check", "app2");
        script("s2", "Calc", "fi.er.Calc", "app1");
        script("s3", "Other", "x.Other", "app3");
    }

    @AfterEach
    void clear() {
        for (String t : TABLES) {
            MemoryStore.table(t).clear();
        }
    }

    @Test
    void preselectsTheStoredScriptAndReturnsIt() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "click confirmbtn"));
        // Exactly two rows are created, and the script numbers come out lower-cased: fi.er.Calc is
        // written to row 0 and fi.er.Check to row 1, while x.Other never appears.
        assertTrue(text.contains("batchCreateNewEntryRow entryentity 2\nsetValue scriptnumber fi.er.calc 0")
            && text.contains("setValue scriptnumber fi.er.check 1") && !text.contains("x.other"), text);
        // Confirming returns the number and id of the row that matches the preselected id s1, then
        // closes the form.
        assertTrue(text.endsWith("returnDataToParent {\"number\":\"fi.er.check\", \"id\":\"s1\"}\nclose"), text);
    }

    @Test
    void kdeOpensTheClassicDesignerOfTheApp() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "click kde"));
        // The kde button opens the designer with the bill's own app, app1, found through the unit
        // relation row, together with that app's cloud.
        assertTrue(text.endsWith("showForm bos_devp_kde {\"bizappid\":\"app1\",\"bizcloudid\":\"cloud1\"} callback=null"), text);
    }

    @Test
    void refreshListsTheScriptsAgain() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "click refresh"));
        // Refresh first deletes all entry rows and then recreates the same two.
        assertTrue(text.contains("deleteEntryData entryentity\nbatchCreateNewEntryRow entryentity 2"), text);
    }

    @Test
    void scriptNumberLinkOpensTheScriptInTheClassicDesigner() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            launcher.getConsole().execute(OPEN);
            // The first plugin of the opened form is cast to the script plugin, so this depends on
            // the form's plugin order.
            WorkflowExtInterfaceScriptPlugin plugin = (WorkflowExtInterfaceScriptPlugin) launcher.getConsole().current().getPlugins().get(0);
            // Output from opening the form is discarded, so the check below sees only the lines
            // produced by the click.
            ViewOut.clear();
            // Row 1 holds fi.er.check, which is script s1 of app2, so the link must open that
            // script with app2 and its cloud.
            plugin.hyperLinkClick(new HyperLinkClickEvent(launcher.getConsole().current().getControl("entryentity"), "scriptnumber", 1));
            String text = ConsoleRun.text(ViewOut.lines());
            assertTrue(text.equals("showForm bos_devp_kde {\"bizappid\":\"app2\",\"bizcloudid\":\"cloud1\",\"bizscriptid\":\"s1\"} callback=null"), text);
        } finally {
            // The launcher is stopped even when an assertion fails.
            launcher.stop();
        }
    }

    /**
     * Seeds one script row whose name doubles as its script number; all three rows share the same
     * script type value.
     */
    private static void script(String id, String name, String className, String app) {
        save("ide_pluginscript", "{'id':'" + id + "','txt_scriptname':'" + name + "','txt_scriptnumber':'" + name
            + "','cbox_script_type':'7','classname':'" + className + "','bizappid':'" + app + "'}");
    }

    private static void save(String entity, String json) {
        // The test JSON is written with single quotes and turned into double quotes before
        // parsing, so no seeded value can contain an apostrophe.
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json.replace('\'', '"'))));
    }
}
