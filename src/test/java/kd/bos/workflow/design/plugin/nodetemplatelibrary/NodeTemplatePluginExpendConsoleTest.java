/*
 * Tests that a node template's plugin extensions load into the wf_nodetemplatepluginexpend grid
 * and come back out on save. The expendInitialize custom command feeds the EXPEND JSON to the
 * page, and the test checks that row 0 receives the plugin number. Saving bypasses the console: a
 * NodeTemplateExpendSaveCustomEvent is built and passed straight to the plugin's customEvent. The
 * test then reads the rebuilt extension map from that same event.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ConsoleFormView;
import kd.bos.stub.view.ViewOut;

/** A node template's plugin extensions: loaded into the grid from the template and saved back into its properties. */
class NodeTemplatePluginExpendConsoleTest {

    /**
     * Holds one executionListeners entry. Its pluginTypeAndValue is itself an escaped JSON string
     * whose value names the class, and after saving that class is expected under "implementation".
     */
    private static final String EXPEND = "{\"plugins\":{\"executionListeners\":[{\"pluginNumber\":\"P1\",\"pluginName\":{\"zh_CN\":\"Notify\"},"
        + "\"pluginScene\":\"runtime\",\"event\":\"start\",\"implementationtype\":\"class\","
        + "\"pluginTypeAndValue\":\"{\\\"type\\\":\\\"class\\\",\\\"value\\\":\\\"kd.demo.NotifyPlugin\\\"}\",\"plugindeScription\":{\"zh_CN\":\"Sends a notice\"}}]}}";

    @Test
    @SuppressWarnings("unchecked")
    void loadsAndSavesThePluginExtensions() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "open wf_nodetemplatepluginexpend\ncustom expendInitialize expendInitialize " + EXPEND + "\n")));
            List<String> lines = ViewOut.lines();
            // Row index 0 receives pluginnumber P1, which confirms the single listener became the
            // grid's first row.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("] setValue pluginnumber P1 0")), lines.toString());

            // The expend page was the last form opened, so it is the console's current view.
            ConsoleFormView view = launcher.getConsole().current();
            // The first plugin on the view is assumed to be the expend plugin; the cast throws if
            // it is not.
            NodeTemplatePluginExpendPlugin plugin = (NodeTemplatePluginExpendPlugin) view.getPlugins().get(0);
            // The event key appears twice, as in the console command above, and the last argument
            // is null.
            NodeTemplateExpendSaveCustomEvent save = new NodeTemplateExpendSaveCustomEvent(view, "expendSave", "expendSave", null);
            plugin.customEvent(save);
            // A cancelled save fails here, and the message shows the event's verify information.
            assertFalse(save.isCancel(), save.getVerifyInformation());
            Map<String, Object> plugins = (Map<String, Object>) save.getExpendPropertiesMap().get("plugins");
            List<Map<String, Object>> execution = (List<Map<String, Object>>) plugins.get("executionListeners");
            assertEquals(1, execution.size());
            // The class named inside the nested pluginTypeAndValue string comes back as the
            // implementation of the only listener.
            assertEquals("kd.demo.NotifyPlugin", execution.get(0).get("implementation"));
        } finally {
            launcher.stop();
        }
    }
}
