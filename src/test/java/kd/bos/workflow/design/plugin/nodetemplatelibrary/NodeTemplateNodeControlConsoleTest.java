/*
 * Drives a Launcher console through two scripts to show that NodeTemplateNodeControlPlugin
 * disables controls by stencil type only when the library was opened without an entity. The first
 * script opens the library bare and expects locked controls for both SSCApprove and AuditTask. The
 * second passes entityid and expects no setEnable output at all. ViewOut is cleared before each
 * script so each set of assertions sees only its own lines.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;

/** A node template without a bill locks the bill-bound controls of its node page, by stencil type. */
class NodeTemplateNodeControlConsoleTest {

    private static final String PLUGIN = "kd.bos.workflow.design.plugin.nodetemplatelibrary.NodeTemplateNodeControlPlugin";

    @Test
    void locksBillBoundControlsOnlyWithoutAnEntity() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // ViewOut keeps collecting across console runs, so it is cleared before each script.
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "open wf_nodetemplatelibrary\nopen " + PLUGIN + " stencil_type=SSCApprove\n"
                    + "open " + PLUGIN + " stencil_type=AuditTask\n")));
            List<String> lines = ViewOut.lines();
            // For SSCApprove the matching line must end with [circulate], so circulate is the only
            // control in that call.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("] setEnable false [circulate]")), lines.toString());
            // Only the start of the AuditTask list is checked, so controls after
            // autoauditwhenmatch may change without breaking the test.
            assertTrue(lines.stream().anyMatch(l -> l.contains("] setEnable false [autocoordinate,autoauditwhenmatch,")), lines.toString());

            // Without this clear, the setEnable lines from the first script would make the
            // assertFalse below fail.
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "open wf_nodetemplatelibrary entityid=er_tripreqbill\nopen " + PLUGIN + " stencil_type=AuditTask\n")));
            lines = ViewOut.lines();
            assertFalse(lines.stream().anyMatch(l -> l.contains("setEnable")), lines.toString());
        } finally {
            // Stopping in finally shuts the launcher down even when an assertion throws.
            launcher.stop();
        }
    }
}
