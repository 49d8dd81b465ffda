/*
 * Opens the batch handling page on one stored bill and to-do, switches the decision radio to
 * Reject, ticks the bill and submits. The test checks three things: the opinion field is reset to
 * the reject default, the page returns success to its parent, and the task's history row records
 * reject. The launcher is stopped and the store cleared in finally, even when an assertion fails.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The batch handling page: switching the decision radio to reject changes the default opinion, and the ticked bill's task is rejected. */
class BatchTaskHandleRejectConsoleTest {

    @Test
    void rejectsTheTickedBillsTaskWithTheRejectOpinion() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // The bill row and the appnumber variable of its process are stored before the page
            // opens on that process's task.
            MemoryStore.save("er_dailyreimbursebill", MemoryStore.fromJson("er_dailyreimbursebill",
                JSONObject.parseObject("{\"id\":100000800001,\"billno\":\"BX-0001\"}")));
            MemoryStore.save("wf_variableinstance", MemoryStore.fromJson("wf_variableinstance",
                JSONObject.parseObject("{\"id\":1,\"processinstanceid\":100000900001,\"name\":\"appnumber\",\"textvalue\":\"er\"}")));
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_batchtask_handle batchTaskIds=\"100000700001\""
                + " taskIdToBusinessKey={\"100000700001\":\"100000800001\"}"
                + " businessKeyToTaskId={\"er_dailyreimbursebill|100000950001|AuditTask1\":{\"100000800001\":100000700001}}\n"
                + "set decision_radio_group Reject\nselect 100000800001\nitem btnsubmit\nquit\n")));
            List<String> lines = ViewOut.lines();
            // The default opinion is set as a locale map keyed by zh_CN.
            assertTrue(has(lines, "setValue msg_approval {\"zh_CN\":\"Please revise\"}"), lines.toString());
            assertTrue(lines.get(lines.size() - 2).endsWith("returnDataToParent success"), lines.toString());
            assertEquals("reject", MemoryStore.findById("wf_hitaskinst", 100000700001L).getString("handlestate"));
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
