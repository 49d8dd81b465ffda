/*
 * Checks the batch handling page's submit path, both when the page is opened directly and when it
 * is reached from the to-do list. The first test runs its own Launcher. It verifies that
 * submitting with nothing ticked only shows a tip, and that ticking the bill submits its task: the
 * row leaves wf_task and its wf_hitaskinst row records approve. The other two tests start from the
 * wf_task list through ConsoleRun. They check the group combo and that task ids beyond int range
 * survive the hand-off to the batch page.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The batch handling page submits the tasks of the bills ticked in its embedded bill list (it opens with the group's bills ticked). */
class BatchTaskHandleConsoleTest {
    @Test
    void submitsTheTasksOfTheTickedBills() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // data/'s bill of the to-do and its process's app; first with no bill ticked.
            ViewOut.clear();
            // The first btnsubmit follows an empty select and must stop at the tip. The second
            // follows ticking the bill and submits it.
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_batchtask_handle batchTaskIds=\"100000700001\""
                + " taskIdToBusinessKey={\"100000700001\":\"100000800001\"}"
                + " businessKeyToTaskId={\"er_dailyreimbursebill|100000950001|AuditTask1\":{\"100000800001\":100000700001}}\n"
                + "select\nitem btnsubmit\nselect 100000800001\nitem btnsubmit\nquit\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("showTipNotification 请至少勾选一条待处理任务。")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm er_dailyreimbursebill")), lines.toString());
            // Checked at size minus 2 because one more line follows the success return.
            assertTrue(lines.get(lines.size() - 2).endsWith("returnDataToParent success"), lines.toString());
            // Approval removes the to-do from wf_task, while its history row in wf_hitaskinst
            // keeps the same id.
            assertNull(MemoryStore.findById("wf_task", 100000700001L));
            assertEquals("approve", MemoryStore.findById("wf_hitaskinst", 100000700001L).getString("handlestate"));
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }

    @Test
    void toDoListBatchPageSubmitsTheTickedTask() throws Exception {
        // The to-do of the data folder (its id beyond int range, as the host's ids) goes to the batch page grouped.
        MemoryStore.clear();
        // 7000000001 is larger than Integer.MAX_VALUE (2147483647), so converting it to int
        // anywhere along the path would change the id.
        List<String> lines = kd.bos.workflow.ConsoleRun.runIn("BatchTaskHandleConsoleTest", "open wf_task", "select 7000000001",
            "item btnbatchtask", "shown", "select 800001", "item btnsubmit", "close");
        // Read before the store is cleared, because the clear drops the row.
        String state = MemoryStore.findById("wf_hitaskinst", 7000000001L).getString("handlestate");
        MemoryStore.clear();
        // The combo entry joins the group key to a display label that ends with the number of
        // tasks in the group, here 1.
        assertTrue(kd.bos.workflow.ConsoleRun.has(lines, "combo_task_group [\"er_dailyreimbursebill|950001|AuditTask1:Expense claim|||Manager approval（共1条）\"]"),
            lines.toString());
        assertTrue(kd.bos.workflow.ConsoleRun.has(lines, "showForm wf_batchtask_handle {\"batchTaskIds\":\"7000000001\"")
            && lines.get(lines.size() - 1).endsWith("showSuccessNotification 批量审批成功。"), lines.toString());
        assertEquals("approve", state);
    }

    @Test
    void toDoListBatchPageOpensOnTheDefaultData() throws Exception {
        // data/'s to-dos (ids beyond int range) reach the batch page through its own JSON round trip.
        MemoryStore.clear();
        // Two ticked to-dos from the same group give one combo value, the group key, and no error
        // line.
        List<String> lines = kd.bos.workflow.ConsoleRun.run("open wf_task", "select 100000700001 100000700002", "item btnbatchtask", "shown");
        MemoryStore.clear();
        assertTrue(kd.bos.workflow.ConsoleRun.has(lines, "setValue combo_task_group er_dailyreimbursebill|100000950001|AuditTask1")
            && !kd.bos.workflow.ConsoleRun.has(lines, "] error "), lines.toString());
    }
}
