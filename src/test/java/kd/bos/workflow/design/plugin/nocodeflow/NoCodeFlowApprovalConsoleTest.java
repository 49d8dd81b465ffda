/*
 * Opens the no-code approval plugin by class name and sends two approval done events, the first
 * with CloseWindow false and the second with true. The page must close exactly once, and only at
 * the end.
 */
package kd.bos.workflow.design.plugin.nocodeflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;

/** The no-code approval page closes itself only when the page's event asks for it. */
class NoCodeFlowApprovalConsoleTest {

    @Test
    void closesOnlyWhenAsked() throws Exception {
        // The port is set before the launcher is built, as in the other launcher tests.
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // The events carry CloseWindow as the strings "false" and "true" inside content.
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "open kd.bos.workflow.design.plugin.nocodeflow.NoCodeFlowApprovalPlugin\n"
                    + "custom approval done {\"content\":{\"CloseWindow\":\"false\"}}\n"
                    + "custom approval done {\"content\":{\"CloseWindow\":\"true\"}}\nquit\n")));
            List<String> lines = ViewOut.lines();
            // Exactly one close line: the false event must not close the page.
            assertEquals(1, lines.stream().filter(l -> l.endsWith("] close")).count(), lines.toString());
            // That one close is the last line, so it came from the true event.
            assertEquals(true, lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
        } finally {
            launcher.stop();
        }
    }
}
