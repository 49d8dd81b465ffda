/*
 * Seeds one extension participant type, opens the type page inside a parent page, and clicks the
 * first extension row. The parent view is captured before the type page opens, because its page
 * cache is where the pick is handed. The finally block removes the seeded config by primary key.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ConsoleFormView;
import kd.bos.stub.view.ViewOut;

/**
 * The participant type page: an edited participant with a condition ticks the condition box; extension types are
 * listed on their tab, and picking one tells the wizard its number.
 */
class PartTypeConsoleTest {

    @Test
    void listsExtensionTypesAndHandsThePickedOneToTheWizard() {
        MemoryStore.save("wf_participantmodelconfig", MemoryStore.fromJson("wf_participantmodelconfig", JSON.parseObject(
            "{\"id\":71,\"number\":\"ext_cc\",\"name\":\"Cost center owner\",\"type\":\"extend\",\"applicationid\":\"app1\"}")));
        try {
            Launcher launcher = new Launcher();
            ViewOut.clear();
            launcher.getConsole().execute("open wf_designer_parent_page");
            ConsoleFormView wizard = launcher.getConsole().current();
            // An edited person participant with a condrule makes the condition box ticked.
            launcher.getConsole().execute("open wf_part_type part={\"type\":\"person\",\"condrule\":\"r1\"}");
            launcher.getConsole().execute("row entryentity_ext 0");
            String text = String.join("\n", ViewOut.lines());
            // Extension rows are filled from the config table, and each setValue line ends with
            // its row index 0.
            assertTrue(text.contains("setValue textfield_name_ext Cost center owner 0\n")
                && text.contains("setValue textfield_number_ext ext_cc 0"), text);
            assertTrue(text.contains("setValue checkbox_condition true"), text);
            // The picked number lands in the wizard's page cache, not the type page's.
            assertEquals("ext_cc", wizard.getPageCache().get("type_extend_number"), text);
        } finally {
            MemoryStore.table("wf_participantmodelconfig").removeIf(r -> Long.valueOf(71).equals(r.getPkValue()));
        }
    }
}
