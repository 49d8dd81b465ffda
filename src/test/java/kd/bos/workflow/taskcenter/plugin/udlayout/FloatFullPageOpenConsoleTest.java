/*
 * Gives the launcher the form and entity metadata of the purchase order bill plus a historical
 * process row for process 100000900002. It then opens the full float page on task 100000700002. It
 * checks that initialisation reports no failure, that the bill form opens with the task id and
 * that the approval record action is added. Each test runs with its own launcher and a cleared
 * store.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The unified float page opens on a task whose bill form is known: the bill is embedded read-only and the records show. */
class FloatFullPageOpenConsoleTest {
    private Launcher launcher;

    @BeforeEach
    void start() throws Exception {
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

    /**
     * Saves one row of the entity built from JSON. It supplies what the seeded store lacks.
     */
    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void opensWithTheBillEmbedded() throws Exception {
        // The page to open must also be the task's processing page.
        MemoryStore.findById("wf_task", 100000700002L).set("processingpage", "wf_approvalpage_udfloatfull");
        row("bos_formmeta", "{\"id\":\"fmpo\",\"number\":\"pm_purorderbill\",\"modeltype\":\"BillFormModel\"}");
        row("bos_entityobject", "{\"id\":\"pm_purorderbill\",\"number\":\"pm_purorderbill\",\"billno\":\"billno\"}");
        // superProcessInstanceId "0" gives the process no parent process.
        row("wf_historicalprocesses", "{\"id\":100000900002,\"superProcessInstanceId\":\"0\"}");
        ViewOut.clear();
        launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalpage_udfloatfull taskId=100000700002\nquit\n")));
        List<String> lines = ViewOut.lines();
        // An initialisation failure shows up as a message in the output rather than as an
        // exception, so the test looks for its text.
        assertTrue(lines.stream().noneMatch(l -> l.contains("初始化失败")), lines.toString());
        // The bill form parameters carry taskid as a number.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm pm_purorderbill {") && l.contains("\"taskid\":100000700002")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("addAction SHOW_APPROVALRECORD")), lines.toString());
    }
}
