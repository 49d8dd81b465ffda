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

/** A custom folder saved in the folder editor, clicked in the message center's navigation: its list holds the to-dos its conditions hold for. */
class TaskFolderListConsoleTest {

    @Test
    void folderListsTheToDosItsConditionsHoldFor() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_taskfolderedit\nset foldername {\"zh_CN\":\"Expense_claims\"}\n"
                + "state condition [{\"fieldName\":\"task.entityNumber\",\"compareType\":\"==\",\"value\":{\"task.entityNumber\":[{\"number\":\"er_dailyreimbursebill\"}]}}]\n"
                + "click confirm\n")));
            Object folder = MemoryStore.find("wf_tasknavigation", new QFilter[] {new QFilter("type", "=", "folder")}).get(0).get("id");
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_msg_center\nitem {\"id\":\"" + folder + "\",\"type\":\"wf_task\"} customItemClick\n"
                + "in wf_task list\nquit\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.get(lines.size() - 1).endsWith("rows 1") && lines.get(lines.size() - 2).contains("\"billno\":\"BX-0001\""), lines.toString());
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
