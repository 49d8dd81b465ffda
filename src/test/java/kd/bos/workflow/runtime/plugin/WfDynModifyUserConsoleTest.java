package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The instance monitor opens the participant dialog on one ticked instance of the data folder; its id reaches the dialog as a long, and the dialog shows the node the instance stands at. */
class WfDynModifyUserConsoleTest {

    @Test
    void opensTheParticipantDialogOnOneInstance() throws Exception {
        MemoryStore.clear();
        String text = ConsoleRun.text(ConsoleRun.runIn("WfDynModifyUserConsoleTest", "open wf_execution", "select 900001", "item updateprocinst",
            "shown"));
        MemoryStore.clear();
        // The dialog finds the instance, offers its nodes and shows the node it stands at.
        assertTrue(text.contains("showForm wf_dynamicresource {\"procInstId\":[900001]}") && !text.contains("error ")
            && text.contains("setComboItems nodes [\"audit1:Manager\"]\nsetValue nodes audit1"), text);
    }
}
