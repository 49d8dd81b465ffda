package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The org type list: the ticked type's change log opens, and deleting it removes the row. */
class OrgTypeEditListConsoleTest {

    @Test
    void showsTheLogAndDeletes() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("OrgTypeEditListConsoleTest", "open wf_orgtype_editlist", "list",
            "select 18601", "item query", "op delete", "list"));
        assertTrue(text.contains("ot_18601") && text.contains("showForm "), text);
        assertTrue(!text.substring(text.lastIndexOf("showForm ")).contains("ot_18601"), text);
    }
}
