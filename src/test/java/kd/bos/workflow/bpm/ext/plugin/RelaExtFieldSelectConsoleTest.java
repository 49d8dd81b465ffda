/*
 * Seeds one entity with the fields billno and description and opens the bpm_ext_fieldselect picker
 * twice through the console. The first open passes field=description, so the tree should focus
 * that node, and OK returns nothing. The second open clicks description and then billno. OK is
 * then expected to return billno with parentid er_tripreqbill and close the page. Every output
 * line starts with a bracketed page tag, which is how the assertions tell the two opens apart.
 */
package kd.bos.workflow.bpm.ext.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The field picker of the relation extension: the entity's field tree, the given field focused, the last clicked returned. */
class RelaExtFieldSelectConsoleTest {

    @Test
    void returnsTheLastClickedField() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.table("bos_entityobject").clear();
        DynamicObject entity = MemoryStore.newRow("bos_entityobject");
        entity.set("id", "er_tripreqbill");
        entity.set("fields", List.of("billno", "description"));
        MemoryStore.save("bos_entityobject", entity);
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n",
                "open bpm_ext_fieldselect entitynumber=er_tripreqbill field=description",
                "click btnok",
                "open bpm_ext_fieldselect entitynumber=er_tripreqbill",
                "invoke fieldtree treeNodeClick er_tripreqbill description",
                "invoke fieldtree treeNodeClick er_tripreqbill billno",
                "click btnok",
                "quit"))));
            List<String> lines = ViewOut.lines();
            String text = String.join("\n", lines);
            // Each line containing "] open " marks a new page; its text up to and including the
            // first ']' is the tag that prefixes that page's later lines, so get(0) and get(1) are
            // the first and second picker.
            List<String> pages = lines.stream().filter(l -> l.contains("] open "))
                .map(l -> l.substring(0, l.indexOf(']') + 1)).collect(Collectors.toList());
            assertTrue(text.contains(pages.get(0) + " addNode fieldtree er_tripreqbill"), text);
            assertTrue(text.contains(pages.get(0) + " focusNode fieldtree description"), text);
            assertFalse(text.contains(pages.get(0) + " returnDataToParent"), text);
            assertTrue(lines.stream().anyMatch(l -> l.startsWith(pages.get(1) + " returnDataToParent") && l.contains("\"id\":\"billno\"")
                && l.contains("\"parentid\":\"er_tripreqbill\"")), text);
            // The final output line must be the second picker closing, so nothing may be logged
            // after it.
            assertTrue(lines.get(lines.size() - 1).endsWith(pages.get(1) + " close"), text);
        } finally {
            launcher.stop();
        }
    }
}
