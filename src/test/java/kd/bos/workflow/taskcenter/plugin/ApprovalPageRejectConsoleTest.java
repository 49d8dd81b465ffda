/*
 * Seeds history comments for two nodes of process instance 97100 once for the class. It then opens
 * the reject dialog with three candidate nodes and confirms the first row. The dialog must order
 * candidates by their latest comment time, fill each row's record from those comments, and return
 * the chosen node to the parent with the reject number.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** PC reject dialog: the reject-to nodes are listed newest approval first and the chosen one goes back. */
class ApprovalPageRejectConsoleTest {
    /**
     * Shared by every test of the class: started once in start() and stopped in stop().
     */
    private static Launcher launcher;

    @BeforeAll
    static void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        // UserTask2's time, 1_700_000_000_000 ms, is later than UserTask1's 1_000_000_000_000. So
        // Director (UserTask2) must be row 0 and Manager row 1, while UserTask3, with no comment,
        // falls last.
        comment(1, "UserTask1", 1_000_000_000_000L, "Agree_first");
        comment(2, "UserTask2", 1_700_000_000_000L, "Agree_second");
        launcher = new Launcher();
        launcher.start();
    }

    /**
     * Only stops the launcher. The comments saved in start() are left in the store.
     */
    @AfterAll
    static void stop() throws Exception {
        launcher.stop();
    }

    /**
     * Saves one wf_hicomment row with id 97000 + id (so 97001 and 97002) for instance 97100 and
     * the given node. The time is read as epoch milliseconds.
     */
    private static void comment(long id, String node, long time, String result) {
        DynamicObject row = MemoryStore.newRow("wf_hicomment");
        row.set("id", 97000L + id);
        row.set("processinstanceid", 97100L);
        row.set("activityid", node);
        row.set("time", new Date(time));
        row.set("resultname", result);
        MemoryStore.save("wf_hicomment", row);
    }

    @Test
    void rejectNodesAreListedNewestFirstAndTheSelectedOneIsReturned() throws Exception {
        ViewOut.clear();
        String nodes = "[{\"nextNodeValue\":\"UserTask1\",\"nextNodeText\":\"Manager\",\"nextDealPersonText\":\"Team_Lead\"},"
            + "{\"nextNodeValue\":\"UserTask2\",\"nextNodeText\":\"Director\",\"nextDealPersonText\":\"Boss\"},"
            + "{\"nextNodeValue\":\"UserTask3\",\"nextNodeText\":\"Finance\",\"nextDealPersonText\":\"Clerk\"}]";
        // The dialog receives the instance, the reject audit number and the candidate list as open
        // parameters. btn_ok confirms with no row picked by the script.
        launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalpagereject processInstanceId=\"97100\" "
            + "auditNumber=reject nextNodeDataList=" + nodes + "\nclick btn_ok\nquit\n")));
        List<String> lines = ViewOut.lines();
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue node_name Director 0")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue node_name Manager 1")), lines.toString());
        // Row 0's record shows the newer comment's result. UserTask3 sits in row 2 with the
        // placeholder text for nodes without records.
        assertTrue(lines.stream().anyMatch(l -> l.contains("node_record") && l.contains("Agree_second") && l.endsWith(" 0")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("setValue node_record 暂无记录信息。 2")), lines.toString());
        // The confirmed choice is the top row, Director, returned together with the reject number.
        assertTrue(lines.stream().anyMatch(l -> l.contains("returnDataToParent") && l.contains("Director") && l.contains("reject")),
            lines.toString());
    }
}
