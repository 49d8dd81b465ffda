/*
 * Adds a group through the library's add button, saves it, and checks that the stored row is
 * enabled.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** data/'s administrator adds a node template group in the library: its form stores it, enabled, so the group tree takes it. */
class NodeTemplateGroupAddConsoleTest {

    @Test
    void addedGroupIsStored() throws Exception {
        // This filter both finds the new group and removes it afterward.
        QFilter[] added = {new QFilter("number", "=", "approvals")};
        try {
            // The group form opens from btn_adddim. The name is given as JSON keyed by locale, and
            // "op save" runs the save operation before the form closes.
            String text = ConsoleRun.text(ConsoleRun.run("open wf_nodetemplatelibrary", "click btn_adddim", "shown", "set number approvals",
                "set name {\"zh_CN\":\"Approvals\"}", "op save", "close"));
            // The output must show the group form opened, with no error and no permission message.
            assertTrue(text.contains("open wf_nodetemplategroup") && !text.contains("error") && !text.contains("权限"), text);
            assertEquals("1", MemoryStore.find("wf_nodetemplategroup", added).get(0).getString("enable"));
        } finally {
            // Deletes only the rows this test added, and does so even when an assertion fails.
            MemoryStore.delete("wf_nodetemplategroup", added);
        }
    }
}
