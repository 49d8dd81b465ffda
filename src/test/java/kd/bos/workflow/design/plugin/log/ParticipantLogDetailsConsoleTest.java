/*
 * Opens the log detail form with a logMsg parameter and clicks OK. The text must be shown in the
 * logmsg field, and the form must close last.
 */
package kd.bos.workflow.design.plugin.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;

/** Opens the parse-log detail form on the launcher's console and closes it with the OK button. */
class ParticipantLogDetailsConsoleTest {

    @Test
    void showsTheLogTextAndClosesOnOk() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // logMsg=parsed is passed as a form parameter, and btnok is clicked only after the
            // form has shown it.
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "open wf_parselogdateils logMsg=parsed\nclick btnok\nquit\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setText logmsg parsed")), lines.toString());
            // close must be the very last line, so nothing is printed after OK closes the form.
            assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
        } finally {
            launcher.stop();
        }
    }
}
