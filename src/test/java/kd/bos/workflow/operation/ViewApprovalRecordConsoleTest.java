package kd.bos.workflow.operation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The approval record page of a bill lists its process instance's records (ids of the data folder as the host's: long). */
class ViewApprovalRecordConsoleTest {

    @Test
    void listsTheBillsApprovalRecords() throws Exception {
        MemoryStore.clear();
        List<String> lines = ConsoleRun.runIn("ViewApprovalRecordConsoleTest",
            "open wf_viewapprovalrecord businessKey='800001' entityNumber=er_dailyreimbursebill");
        MemoryStore.clear();
        String text = ConsoleRun.text(lines);
        assertTrue(text.contains("Team Lead") && text.indexOf("Travel Clerk") < text.indexOf("Team Lead"), text);
    }
}
