/*
 * Drives the workflow configuration center page through ConsoleRun. One test edits fields and
 * checks that guarded switches are undone and that the participant display dialog round-trips its
 * value. The other saves, reopens the page and reads the stored values back, both on the page and
 * through WfConfigurationUtil.
 */
package kd.bos.workflow.configurationcenter;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;
import kd.bos.workflow.engine.WfConfigurationUtil;

/** The workflow configuration center: guarded switches, the kept EAS URL and the participant display dialog. */
class WorkFlowConfigurationCenterConsoleTest {

    @Test
    void guardsSwitchesAndEditsTheDisplaySetting() throws Exception {
        // Sets the EAS detail URL and then clears it, tries two guarded switches, and edits
        // display info through its dialog and callback.
        List<String> lines = ConsoleRun.run("open wf_configurationcenter",
            "set easworkflowdetailurl http://eas/detail", "set easworkflowdetailurl",
            "set wfarchiveservice true", "set isopenworkcalendar true",
            "set displayinfo old", "click displayinfo", "callback displayinfo {\"settingValue\":\"name,number\"}");
        String text = ConsoleRun.text(lines);
        // Clearing the URL first writes null and then puts the previous URL back, so an empty
        // input keeps the old value.
        assertTrue(text.contains("setValue easworkflowdetailurl null\nsetValue easworkflowdetailurl http://eas/detail"), text);
        // With archive.enable unset, switching the archive service on shows a tip and is reset to
        // false straight after.
        assertTrue(text.contains("showTipNotification MC中归档服务未启动，请先到MC中进行配置。\nsetValue wfarchiveservice false"), text);
        // The work calendar switch is reset to false as well.
        assertTrue(has(lines, "setValue isopenworkcalendar false"), text);
        assertTrue(has(lines, "showForm wf_participantsetting {\"value\":\"old\"} callback=displayinfo"), text);
        // The dialog's settingValue is written to displayinfo as the very last action.
        assertTrue(lines.get(lines.size() - 1).endsWith("setValue displayinfo name,number"), text);
    }

    /** Saved values go to the configuration center (wf_confcenter rows): the reopened page shows them and the pages read them. */
    @Test
    void savedValuesAreThereOnReopen() throws Exception {
        try {
            String text = ConsoleRun.text(ConsoleRun.run("open wf_configurationcenter", "click displayinfo",
                "callback displayinfo {\"settingValue\":\"name,number\"}", "set ignoredefaultadvice true", "op save",
                "open wf_configurationcenter", "click displayinfo"));
            // The reopened page passes the saved display value to the dialog.
            assertTrue(text.endsWith("showForm wf_participantsetting {\"value\":\"name,number\"} callback=displayinfo"), text);
            // The saved flag is read back through the utility, not only through the page.
            assertTrue(WfConfigurationUtil.isIgnoreDefaultAdvice(), text);
        } finally {
            // The wf_confcenter rows are cleared so saved values do not leak into other tests.
            kd.bos.stub.store.MemoryStore.table("wf_confcenter").clear();
        }
    }
}
