/*
 * Drives the rule editor through the launcher's console and checks the lines it writes to ViewOut.
 * Each test starts a new Launcher on a cleared MemoryStore and stops it afterwards, so stored rows
 * never carry over from one test to the next. The test stores to-dos for user 1001, then scripts
 * the editor from opening to exit. It then checks that a confirm form names that user, that
 * nothing is returned to a parent, and that the editor closes last.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Auto-rule editor with "apply to existing tasks": a user with more than five to-dos is asked to run it in the background first. */
class TaskRuleApplyExistingConsoleTest {
    /**
     * Created and started fresh in start() and stopped in stop(), so every test gets its own
     * console.
     */
    private Launcher launcher;

    @BeforeEach
    void start() throws Exception {
        // Set before the launcher is created and started, so the launcher starts with this port
        // value in place.
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        launcher = new Launcher();
        launcher.start();
    }

    @AfterEach
    void stop() throws Exception {
        MemoryStore.clear();
        launcher.stop();
    }

    @Test
    void manyToDosAskBeforeTheRuleRunsThenTheEditorCloses() throws Exception {
        // Adds four rows, ids 700011 to 700014 inclusive, all assigned to user 1001, the user the
        // confirm form is expected to carry.
        for (long id = 700011L; id <= 700014L; id++) {
            DynamicObject task = MemoryStore.newRow("wf_task");
            task.set("id", id);
            task.set("assigneeid", 1001L);
            MemoryStore.save("wf_task", task);
        }
        // Drops earlier output so the assertions below see only the lines from this console run.
        ViewOut.clear();
        // Each line is one console command. After exit, the script replays the applyexisttasks
        // callback that the confirm form would trigger, and quit ends the run.
        launcher.getConsole().run(new BufferedReader(new StringReader("open wf_taskattributerule_cfg\n"
            + "set rulename {\"zh_CN\":\"Transfer_claims\"}\nset applyexisttasks true\n"
            + "state condition [{\"fieldName\":\"task.entityNumber\",\"compareType\":\"=\",\"value\":\"er_dailyreimbursebill\"}]\n"
            + "state operation [{\"fieldName\":\"Transfer\",\"value\":{\"Transfer\":[{\"value\":\"1002\"}],\"transferMsg\":\"\"}}]\n"
            + "click btnexit\ncallback applyexisttasks\nquit\n")));
        List<String> lines = ViewOut.lines();
        // The confirm form must be shown with userId 1001 in its parameters and with the callback
        // id that the script fires.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_operationconfirm {") && l.contains("\"userId\":1001")
            && l.endsWith("callback=applyexisttasks")), lines.toString());
        assertTrue(lines.stream().noneMatch(l -> l.contains("returnDataToParent ok")), lines.toString());
        // The last output line must be the editor's own close, prefixed by its form id in
        // brackets.
        assertTrue(lines.get(lines.size() - 1).startsWith("[wf_taskattributerule_cfg") && lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
    }
}
