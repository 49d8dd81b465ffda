package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The instance monitor opens the participant dialog on one ticked instance of the data folder; its id reaches the dialog as a long. */
class WfDynModifyUserConsoleTest {

    @Test
    void opensTheParticipantDialogOnOneInstance() throws Exception {
        MemoryStore.clear();
        String text = ConsoleRun.text(ConsoleRun.runIn("WfDynModifyUserConsoleTest", "open wf_execution", "select 900001", "item updateprocinst",
            "shown"));
        MemoryStore.clear();
        // The dialog finds the instance (the stand-in engine gives it no executions to edit yet).
        assertTrue(text.contains("showForm wf_dynamicresource {\"procInstId\":[900001]}") && !text.contains("error ")
            && text.endsWith("showErrorNotification 未找到合适的流程实例。"), text);
    }
}
