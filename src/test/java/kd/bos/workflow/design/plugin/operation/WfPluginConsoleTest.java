/*
 * Tests the expiry "execute plugin" dialog, which embeds the wf_external_interface editor with the
 * stored plugin and reads the result back from it. Opening WfPluginPlugin must log an open of the
 * editor carrying old.Plugin and both class and script types. The test then finds the embedded
 * editor through the page cache and types a class into its model. It calls returnData directly and
 * unwraps the nested config.
 */
package kd.bos.workflow.design.plugin.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ConsoleFormView;
import kd.bos.stub.view.ViewOut;

/** The expiry "execute plugin" dialog: embeds the class/script editor with the stored plugin and returns the plugin typed there. */
class WfPluginConsoleTest {

    @Test
    void embedsTheEditorAndReturnsThePluginOperation() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "open kd.bos.workflow.design.plugin.operation.WfPluginPlugin openParams='{\"plugin\":\"old.Plugin\"}'\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().anyMatch(l -> l.contains("] open wf_external_interface ") && l.contains("\"value\":\"old.Plugin\"")
                && l.contains("\"types\":\"class,script\"")), lines.toString());

            ConsoleFormView view = launcher.getConsole().current();
            WfPluginPlugin plugin = (WfPluginPlugin) view.getPlugins().get(0);
            // The dialog keeps the embedded editor's page id in its page cache under "pageId", and
            // getView resolves that id to the editor view.
            IFormView editor = view.getView(view.getPageCache().get("pageId"));
            editor.getModel().setValue("typefield", "class");
            editor.getModel().setValue("pluginfield", "com.acme.ExpirePlugin");
            // returnData is called directly, without a console ok, so the result is read from the
            // editor's current field values.
            Map<String, Object> op = plugin.returnData();
            assertEquals("pluginExpire", op.get("operationNumber"));
            // The config is a JSON string whose plugin entry is itself a JSON string, so it takes
            // two parses to reach the value.
            String stored = JSON.parseObject((String) op.get("config")).getString("plugin");
            assertEquals("com.acme.ExpirePlugin", JSON.parseObject(stored).getString("value"));
        } finally {
            launcher.stop();
        }
    }
}
