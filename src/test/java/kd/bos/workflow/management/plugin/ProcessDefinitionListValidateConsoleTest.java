/*
 * Loads the definitions from the data named after this class, lists them, validates the selected
 * definition 17101 and reads the validation form that opens.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The process definition list pages the stored definitions (but testing versions); validate checks each ticked model, naming its process. */
class ProcessDefinitionListValidateConsoleTest {

    /** The permission granted from the data folder does not outlast the test. */
    @AfterEach
    void dropPermission() {
        // Only the grant for this entity and item is removed; other permission rows stay as they
        // are.
        MemoryStore.delete("perm_userpermission", new QFilter[] {new QFilter("entity", "=", "wf_processdefinition"), new QFilter("permitem", "=", "47150e89000000ac")});
    }

    @Test
    void listsAndValidatesTheModel() throws Exception {
        // The "shown" step records the opened validation form, so its rows appear in the text.
        String text = ConsoleRun.text(ConsoleRun.runIn("ProcessDefinitionListValidateConsoleTest",
            "open wf_processdefinition", "list", "select 17101", "item barvalidate", "shown"));
        // The list shows proc_broken and leaves out proc_test.
        assertTrue(text.contains("proc_broken") && !text.contains("proc_test"), text);
        // Validating opens the validation-info form, which carries the node error message.
        assertTrue(text.contains("showForm wf_validateinfos") && text.contains("节点没有流出线"), text);
        // Each error names its process and the node's type.
        assertTrue(text.contains("setValue wfname Broken 0") && text.contains("setValue objtype StartNoneEvent 0"), text);
    }
}
