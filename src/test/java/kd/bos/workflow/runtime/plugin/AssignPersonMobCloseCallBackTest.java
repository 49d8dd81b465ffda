/*
 * Starts the launcher, opens a bill to get a live plugin view, and calls the callback directly
 * with two action ids. An unrelated id must produce no output. The id assignPersonMobile must
 * produce a refresh followed by a close, in that order.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;

/** The host calls this callback by class name when the mobile participant page closes: refresh, then close. */
class AssignPersonMobCloseCallBackTest {

    @Test
    void refreshesAndClosesOnlyForItsAction() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // A bill is opened only so that pluginView returns a real view for the events below.
            launcher.getConsole().run(new BufferedReader(new StringReader("open er_dailyreimbursebill\n")));
            IFormView view = launcher.getConsole().pluginView();
            // Output is cleared so that the count below holds only what the callback writes.
            ViewOut.clear();
            // The action id "other" is not the callback's own, so it must leave the view
            // untouched.
            new AssignPersonMobCloseCallBack().closedCallBack(new ClosedCallBackEvent(view, "other", null));
            assertEquals(0, ViewOut.lines().size(), ViewOut.lines().toString());
            new AssignPersonMobCloseCallBack().closedCallBack(new ClosedCallBackEvent(view, "assignPersonMobile", null));
            List<String> lines = ViewOut.lines();
            // The refresh has to come before the close; the indexes 0 and 1 check that order.
            assertTrue(lines.get(0).endsWith("invokeOperation refresh"), lines.toString());
            assertTrue(lines.get(1).endsWith("] close"), lines.toString());
        } finally {
            launcher.stop();
        }
    }
}
