/*
 * Starts a launcher and opens the task plugin dialog for the run point of an audit task on
 * er_expense, row 2. Choosing a user operation must show the embedded external-interface editor
 * with the class and script plugin kinds. The test fills that editor's fields through its model
 * and presses OK. The data returned to the parent must hold the plugin, the chosen operation, and
 * the row index passed in when the dialog was opened.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.IFormView;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ConsoleFormView;
import kd.bos.stub.view.ViewOut;
import kd.bos.workflow.ConsoleRun;

/** The task plugin dialog: the run-time point picks the kind of plugin the embedded editor offers; OK returns the plugin typed there. */
class WorkflowTaskExtItfConsoleTest {

    @Test
    void returnsThePluginTypedInTheEmbeddedEditor() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            launcher.getConsole().execute("open wf_taskplugin type=run stencil_type=AuditTask entityId=er_expense rowIndex=2");
            ViewOut.clear();
            // Choosing calculate_participant is what shows the embedded editor. Output is cleared
            // just before, so its showForm line is the one checked.
            launcher.getConsole().execute("set useroperation calculate_participant");
            String text = ConsoleRun.text(ViewOut.lines());
            assertTrue(text.contains("showForm wf_external_interface {\"entityId\":\"er_expense\",\"data\":{},\"types\":\"class,script\""), text);

            ConsoleFormView view = launcher.getConsole().current();
            // The embedded editor's page id is kept in the dialog's page cache under pageId. The
            // test writes typefield and pluginfield on that view's model directly rather than
            // through console commands.
            IFormView editor = view.getView(view.getPageCache().get("pageId"));
            editor.getModel().setValue("typefield", "class");
            editor.getModel().setValue("pluginfield", "com.acme.TaskPlugin");
            ViewOut.clear();
            launcher.getConsole().execute("click btnok");
            List<String> lines = ViewOut.lines();
            assertTrue(ConsoleRun.has(lines, "returnDataToParent") && ConsoleRun.has(lines, "com.acme.TaskPlugin")
                && ConsoleRun.has(lines, "\"operation\":\"calculate_participant\"") && ConsoleRun.has(lines, "\"rowIndex\":\"2\""), lines.toString());
        } finally {
            launcher.stop();
        }
    }
}
