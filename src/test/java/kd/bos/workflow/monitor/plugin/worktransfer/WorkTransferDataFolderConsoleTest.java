/*
 * Runs one console session that prepares the work-transfer data and opens the task tab for user
 * 1001. It lists the tasks, selects task 100000700001, opens batch transfer, picks receiver 1003,
 * confirms and lists again.
 */
package kd.bos.workflow.monitor.plugin.worktransfer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** data/'s administrator transfers one of his to-dos on the work-transfer page: his task list shows both, then the one left. */
class WorkTransferDataFolderConsoleTest {

    @Test
    void listsAndTransfersTheAdministratorsToDos() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_worktransfer", "click renovateworktransfer", "confirm renovateworktransfer Yes",
            "invoke tabap activeTab tabpage_task", "set transfer 1001", "list", "select 100000700001", "item batchtransfer", "shown",
            "set resetparticipate [1003]", "click btnok", "close", "list"));
        // The first list must show two rows just before the select, including a bill number from
        // the data folder.
        assertTrue(text.contains("PO-0042") && text.contains("rows 2\nselect 100000700001") && !text.contains("没有"), text);
        // After the transfer the title reads 1/1, and the final list is down to one row.
        assertTrue(text.contains("returnDataToParent {\"details\":\"\",\"title\":\"移交: 1/1\"}") && text.endsWith("rows 1"), text);
    }
}
