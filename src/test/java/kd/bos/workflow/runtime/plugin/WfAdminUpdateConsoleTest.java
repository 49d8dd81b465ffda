/*
 * Drives the wf_admin_update page through the stub launcher's console with a short script: open
 * it, click the close button, quit. Afterwards it checks the view lines recorded in ViewOut. The
 * launcher is started before the console runs and is always stopped in the finally block.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;

/** The admin-data upgrade page: picture in the user's language; closing without upgrading tells the caller so. */
class WfAdminUpdateConsoleTest {

    @Test
    void closingWithoutUpgradeAnswersNoUpdate() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // Clearing first leaves only this run's lines, so the last two lines belong to the
            // close button.
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_admin_update\nclick btnclose\nquit\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setUrl image_admin_update /workflow/images/pc/other/wf_lcsjgl_update.png")),
                lines.toString());
            // The answer to the parent must be the second-to-last line and the close the last, so
            // the answer is sent before the page closes.
            assertTrue(lines.get(lines.size() - 2).endsWith("returnDataToParent {\"isNeedUpdate\":\"0\"}"), lines.toString());
            assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
        } finally {
            launcher.stop();
        }
    }
}
