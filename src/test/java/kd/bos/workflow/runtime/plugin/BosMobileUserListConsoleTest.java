/*
 * Limits the mobile participant list to two people through a setting. Within one run, it first
 * confirms too many people, which should raise a tip and cancel the close. It then confirms an
 * allowed choice, which should be handed back before the page closes. The limit is restored in
 * finally.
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

/** The mobile participant list: too many people keep the page open with a tip; an allowed choice is handed back. */
class BosMobileUserListConsoleTest {

    @Test
    void limitsTheNumberOfChosenPeople() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        // Set before the launcher starts, so the page sees a limit of 2.
        Settings.set("workflow.config.choosePersonSize", "2");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "open bos_moblisttabf7\nselect 2001 2002 2002 2003\nclick confirm\nclose\nselect 2001 2002 2002\nclick confirm\nclose\nquit\n")));
            List<String> lines = ViewOut.lines();
            String text = String.join("\n", lines);
            assertTrue(text.contains("showTipNotification 当前指定“参与人”过多，最多可设置2人。"), text);
            assertTrue(text.contains("closeCancelled"), text);
            assertTrue(lines.stream().anyMatch(l -> l.contains("setReturnData") && l.contains("2001")), text);
            assertTrue(lines.get(lines.size() - 1).endsWith("] close"), text);
        } finally {
            // Restores the setting to 100 even when an assertion fails, so the limit of 2 does not
            // reach other tests.
            Settings.set("workflow.config.choosePersonSize", "100");
            launcher.stop();
        }
    }
}
