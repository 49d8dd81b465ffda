package kd.bos.workflow.taskcenter.plugin.data;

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

/** Handled list: withdrawing the user's handled task puts it back among the to-dos. */
class HandledListWithdrawConsoleTest {

    @Test
    void withdrawTakesTheHandledTaskBackToTheToDoList() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_hitaskinst\nlist\nselect 100000710001\n"
                + "item btnwithdraw\nquit\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().noneMatch(l -> l.contains("] error ")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("showSuccessNotification 任务已成功撤回。")), lines.toString());
            assertNull(MemoryStore.findById("wf_hitaskinst", 100000710001L));
            assertEquals(1001L, MemoryStore.findById("wf_task", 100000710001L).getLong("assigneeid"));
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
