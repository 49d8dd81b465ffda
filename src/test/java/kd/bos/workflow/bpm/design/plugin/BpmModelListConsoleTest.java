/*
 * Seeds two wf_model rows of types BizFlow and NoCodeFlow, then opens bpm_model_list, lists it and
 * runs the new operation. The list must show the BizFlow row and hide the NoCodeFlow one. new must
 * open wf_modelwizardbaseinfo with callback modelWindowClose, and the operation itself must be
 * cancelled.
 */
package kd.bos.workflow.bpm.design.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The business-flow model list: no-code flows stay hidden, and "new" opens the model wizard. */
class BpmModelListConsoleTest {

    @Test
    void listsModelsAndOpensTheWizard() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.table("wf_model").clear();
        model(1L, "BizFlow");
        model(2L, "NoCodeFlow");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("open bpm_model_list\nlist\nop new\nquit\n")));
            String text = String.join("\n", ViewOut.lines());
            assertFalse(text.contains("error"), text);
            assertTrue(text.contains("\"type\":\"BizFlow\""), text);
            assertFalse(text.contains("\"type\":\"NoCodeFlow\""), text);
            assertTrue(text.contains("rows 2"), text); // with data/'s approval model
            assertTrue(text.contains("showForm wf_modelwizardbaseinfo {} callback=modelWindowClose"), text);
            assertTrue(text.contains("operationCancelled new"), text);
        } finally {
            launcher.stop();
        }
    }

    /**
     * Saves a wf_model row with only id and type, so type alone separates the two seeded rows.
     */
    private static void model(long id, String type) {
        DynamicObject row = MemoryStore.newRow("wf_model");
        row.set("id", id);
        row.set("type", type);
        MemoryStore.save("wf_model", row);
    }
}
