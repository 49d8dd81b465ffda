/*
 * Drives the validation-info form through the in-process console and checks what it prints. The
 * launcher is started, handed a three-command script that opens the form with one error finding,
 * clicks OK and quits, and then stopped in the finally block. The assertions read the view's
 * output lines afterwards.
 */
package kd.bos.workflow.design.plugin.validate;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;

/** Shows the validator's findings of a process and, opened without a result plugin, returns "true" on OK. */
class WorkflowValidateInfoConsoleTest {

    @Test
    void listsTheFindingsAndConfirms() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // Empties the shared output buffer first, so the assertions see only the lines this
            // script produces.
            ViewOut.clear();
            // The messages parameter is a JSON array with one finding; btnok runs after the form
            // has filled its rows, and quit ends the console loop.
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "open wf_validateinfos messages=[{\"title\":\"Leave\",\"info\":\"No_end_node\",\"infoType\":\"error\"}]\n"
                    + "click btnok\nquit\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(has(lines, "] setValue info No_end_node 0"), lines.toString());
            // The finding's infoType "error" must appear in row 0 as the form's display label 错误,
            // not as the raw code.
            assertTrue(has(lines, "] setValue infotype 错误 0"), lines.toString());
            assertTrue(has(lines, "] returnDataToParent true"), lines.toString());
            // The OK click must return "true" to the parent and then close the form, so "close"
            // has to be the very last line printed.
            assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
        } finally {
            launcher.stop();
        }
    }

    /**
     * Each output line starts with a bracketed form tag, so matching on the line's ending skips
     * that tag.
     */
    private static boolean has(List<String> lines, String end) {
        return lines.stream().anyMatch(l -> l.endsWith(end));
    }
}
