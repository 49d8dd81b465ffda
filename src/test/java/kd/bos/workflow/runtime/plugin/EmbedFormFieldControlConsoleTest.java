/*
 * Opens a host form with an embed key and a field configuration string, as an approval bill would
 * pass them, and checks the visibility and enable calls the form makes. The launcher is always
 * stopped in finally.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;

/** A form embedded in an approval bill applies the node's field settings handed down to it. */
class EmbedFormFieldControlConsoleTest {

    @Test
    void appliesTheNodesFieldSettings() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // Description is hidden and read-only; amount is shown and editable, and its last flag
            // is true.
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_embed_host wf_embedFormKey=emb1 "
                + "wf_embedFieldConfigs=\"description|emb1.description|true|false|false;amount|emb1.amount|false|true|true\"\nquit\n")));
            String text = String.join("\n", ViewOut.lines());
            assertTrue(text.contains("setVisible false [description]"), text);
            assertTrue(text.contains("setEnable true [amount]"), text);
            // The embedded form also hides its pagepanel, alongside the field settings.
            assertTrue(text.contains("setVisible false [pagepanel]"), text);
        } finally {
            launcher.stop();
        }
    }
}
