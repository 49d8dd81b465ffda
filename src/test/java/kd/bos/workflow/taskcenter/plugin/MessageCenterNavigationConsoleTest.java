/*
 * Each test goes through run, which starts a fresh launcher, seeds one custom folder row for user
 * 1001, feeds the given commands to the console and returns the printed view lines. The tests
 * drive the message center in four ways: a navigation click, deleting the seeded folder after a
 * confirm, adding a folder through the editor dialog, and opening the auto-rule list. The store is
 * cleared again at the end of the tests that would leave rows behind.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The task center shell: a navigation click opens its list, a custom folder is added or deleted, the auto rules open. */
class MessageCenterNavigationConsoleTest {

    /**
     * The order of steps matters here. Settings and the store are set before start, the folder row
     * is saved after start but before the console runs, and ViewOut is cleared so that only this
     * run's lines are returned. Any line containing "error " fails the test before the test
     * reaches its own checks.
     */
    private static List<String> run(String... commands) throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // Folder id 1 is the id that the delete test names in both its item command and its
            // confirm command.
            DynamicObject folder = MemoryStore.newRow("wf_tasknavigation");
            folder.set("id", 1L);
            folder.set("userid", 1001L);
            folder.set("number", "myfolder");
            folder.set("name", "my folder");
            folder.set("group", "custom");
            folder.set("type", "folder");
            folder.set("seq", 1);
            MemoryStore.save("wf_tasknavigation", folder);
            ViewOut.clear();
            // A quit command is appended after the given commands so the console run ends once
            // they are done.
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n", commands) + "\nquit\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().noneMatch(l -> l.contains("error ")), lines.toString());
            return lines;
        } finally {
            // The launcher is stopped in finally, so it is shut down even when the error check or
            // a command fails.
            launcher.stop();
        }
    }

    @Test
    void navigationClickOpensTheHandledList() throws Exception {
        List<String> lines = run("open wf_msg_center", "item {\"number\":\"wf_hitaskinst\",\"parentid\":\"task\",\"name\":\"Handled\"} generalItemClick");
        assertTrue(has(lines, "showForm wf_hitaskinst {\"tabletype\":\"wf_hitaskinst\""), lines.toString());
        assertTrue(has(lines, "] open wf_hitaskinst "), lines.toString());
    }

    @Test
    void deletingACustomFolderAsksThenRemovesIt() throws Exception {
        // The item command only asks for confirmation; the confirm command answers Yes for the
        // same id, and only after that is the row expected to be gone.
        List<String> lines = run("open wf_msg_center", "item {\"id\":\"1\"} deleteCustomFolder", "confirm deleteCustomFolder Yes {\"id\":\"1\"}");
        assertTrue(has(lines, "callback=deleteCustomFolder"), lines.toString());
        // The success notice has to be the last line printed, after the confirm command.
        assertTrue(lines.get(lines.size() - 1).endsWith("showSuccessNotification 删除成功。"), lines.toString());
        assertNull(MemoryStore.findById("wf_tasknavigation", 1L));
        // Cleared again so the seeded folder, or anything the test wrote, does not leak into later
        // tests.
        MemoryStore.clear();
    }

    @Test
    void addingAFolderOpensTheEditorAndRefreshesTheNavigationOnClose() throws Exception {
        // The shown and close commands act on the editor dialog that the add item opened.
        List<String> lines = run("open wf_msg_center", "item add addCustomFolder", "shown", "close");
        assertTrue(has(lines, "showForm wf_taskfolderedit {\"folderValue\":\"\"} callback=addCustomFolder"), lines.toString());
        // Finds the index of the editor's first close line. When there is none, orElse("")
        // normally gives -1, and the closed > 0 check then fails.
        int closed = lines.indexOf(lines.stream().filter(l -> l.startsWith("[wf_taskfolderedit-") && l.endsWith("] close")).findFirst().orElse(""));
        // subList starts at the close line itself, so the navigation refresh action must be
        // printed at or after the editor closes.
        assertTrue(closed > 0 && lines.subList(closed, lines.size()).stream()
            .anyMatch(l -> l.endsWith("addAction refreshWfNavigation {\"key\":\"wfnavigationbarap\"}")), lines.toString());
        MemoryStore.clear();
    }

    @Test
    void autoRulesOpenTheUsersRuleList() throws Exception {
        // The rule list must be opened with empty params {} and callback setAutoRuler, and its own
        // open line must follow.
        List<String> lines = run("open wf_msg_center", "item rules setAutoRuler", "shown");
        assertTrue(has(lines, "showForm wf_taskrulelist {} callback=setAutoRuler") && has(lines, "] open wf_taskrulelist "), lines.toString());
        MemoryStore.clear();
    }
}
