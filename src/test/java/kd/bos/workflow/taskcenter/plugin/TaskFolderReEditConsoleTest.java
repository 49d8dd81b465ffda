/*
 * Saves a folder named Leave through the editor, then reads its id and rule id back from the
 * store. It opens the editor again with those ids as folderValue, renames the folder and saves.
 * The editor must show the old name, the save must succeed as the last line, and the store must
 * still hold one folder, now named Leave_requests.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The custom folder editor opened on a saved folder: it shows the folder's name and saves the renamed folder in place. */
class TaskFolderReEditConsoleTest {
    /**
     * The same single condition on the leave bill is given in both saves, so only the name changes
     * between them.
     */
    private static final String LEAVE = "[{\"fieldName\":\"task.entityNumber\",\"compareType\":\"=\",\"value\":\"hr_leavebill\"}]";

    @Test
    void renamesTheSavedFolder() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_taskfolderedit\nset foldername {\"zh_CN\":\"Leave\"}\n"
                + "state condition " + LEAVE + "\nclick confirm\nquit\n")));
            // get(0) is the one folder the first run saved.
            DynamicObject folder = MemoryStore.find("wf_tasknavigation", new QFilter[] {new QFilter("type", "=", "folder")}).get(0);
            // Built from the saved row's id and taskcenterruleid; this is the JSON the editor is
            // opened with the second time.
            String value = "{\"id\":\"" + folder.get("id") + "\",\"taskcenterruleid\":\"" + folder.get("taskcenterruleid") + "\"}";
            // Cleared so that the checks below see only the re-edit run's lines.
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_taskfolderedit folderValue='" + value + "'\n"
                + "set foldername {\"zh_CN\":\"Leave_requests\"}\nstate condition " + LEAVE + "\nclick confirm\nquit\n")));
            List<String> lines = ViewOut.lines();
            // The reopened editor must fill foldername with the saved name Leave before it is
            // renamed.
            assertTrue(lines.stream().anyMatch(l -> l.contains("setValue foldername {") && l.contains("\"zh_CN\":\"Leave\"")), lines.toString());
            assertTrue(lines.get(lines.size() - 1).endsWith("showSuccessNotification 保存成功。"), lines.toString());
            List<DynamicObject> folders = MemoryStore.find("wf_tasknavigation", new QFilter[] {new QFilter("type", "=", "folder")});
            // One folder, not two, so the rename updated the saved row instead of adding a new
            // one.
            assertEquals(1, folders.size(), folders.toString());
            assertEquals("Leave_requests", folders.get(0).get("name").toString());
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
