/*
 * In one console run, the folder editor saves two folders: one on the claim bill's entity number
 * and one on priority 60, with task 100000700002 marked important between the two saves. A second
 * run opens the message center and clicks the first folder's to-do and handled tabs and then the
 * second folder's to-do tab, listing each one. The output is cut down to row lines, and each list
 * must hold exactly one bill, in click order: BX-0001, BX-0000, PO-0042.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/**
 * Custom folders saved in the folder editor, clicked in the message center's navigation: their to-do and handled tabs hold
 * the tasks their conditions hold for, also a to-do the user marked important.
 */
class TaskFolderListConsoleTest {

    @Test
    void folderListsTheTasksItsConditionsHoldFor() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // The second folder's only condition is priority 60, and the to-do expected in its
            // list, PO-0042, is the one this run marks important.
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_taskfolderedit\nset foldername {\"zh_CN\":\"Expense_claims\"}\n"
                + "state condition [{\"fieldName\":\"task.entityNumber\",\"compareType\":\"==\",\"value\":{\"task.entityNumber\":[{\"number\":\"er_dailyreimbursebill\"}]}}]\n"
                + "click confirm\nopen wf_task\nselect 100000700002\nitem mark_important\n"
                + "open wf_taskfolderedit\nset foldername {\"zh_CN\":\"Important\"}\n"
                + "state condition [{\"fieldName\":\"task.priority\",\"compareType\":\"==\",\"value\":\"60\"}]\nclick confirm\n")));
            // folders.get(0) and get(1) are taken to be the first and second saved folders, in the
            // order the store returns them.
            List<Object> folders = MemoryStore.find("wf_tasknavigation", new QFilter[] {new QFilter("type", "=", "folder")}).stream()
                .map(f -> f.get("id")).collect(java.util.stream.Collectors.toList());
            // Cleared so that only the second run's lines are filtered and matched.
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_msg_center\n"
                + "item {\"id\":\"" + folders.get(0) + "\",\"type\":\"wf_task\"} customItemClick\nin wf_task list\n"
                + "item {\"id\":\"" + folders.get(0) + "\",\"type\":\"wf_hitaskinst\"} customItemClick\nin wf_hitaskinst list\n"
                + "item {\"id\":\"" + folders.get(1) + "\",\"type\":\"wf_task\"} customItemClick\nin wf_task list\nquit\n")));
            // Removes every bracket-prefixed line whose text after the prefix does not start with
            // "row " or "rows ", leaving only list rows and their counts.
            String rows = String.join("\n", ViewOut.lines()).replaceAll("(?m)^\\[[^]]*\\] (?!row |rows ).*\n", "");
            // Each tab must show exactly one row followed by "rows 1", and the three blocks must
            // appear in the order the folders were clicked.
            assertTrue(rows.matches("(?s)[^\n]*\"billno\":\"BX-0001\"[^\n]*\n[^\n]*rows 1\n"
                + "[^\n]*\"billno\":\"BX-0000\"[^\n]*\n[^\n]*rows 1\n[^\n]*\"billno\":\"PO-0042\"[^\n]*\n[^\n]*rows 1"), rows);
        } finally {
            // Cleared and stopped in finally, so a failed match does not leave folders or a
            // running launcher for later tests.
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
