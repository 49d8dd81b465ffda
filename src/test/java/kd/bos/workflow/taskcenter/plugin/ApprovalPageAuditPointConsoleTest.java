/*
 * Before each test the launcher starts on a fresh store, and task 100000700001 is switched to the
 * audit-point page with a title. Three audit-point instances are saved for the task: a text
 * reminder, a failed automatic check with a reason, and a manual check that needs a reason. The
 * test opens the page, selects the manual row and marks it failed. It then checks the title, the
 * row count, the failure reason, the manual row's name, and the failed icon that ends the output.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** PC approval page's audit points: one card a check (reminder, failed automatic check, manual check), the manual one set by the user. */
class ApprovalPageAuditPointConsoleTest {
    private Launcher launcher;

    @BeforeEach
    void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        launcher = new Launcher();
        launcher.start();
        DynamicObject task = MemoryStore.findById("wf_task", 100000700001L);
        task.set("processingpage", "wf_approvalpage_auditpoint");
        task.set("auditpointtitle", "Before you approve");
        point("{\"id\":960001,\"taskid\":100000700001,\"type\":\"textreminder\",\"displayname\":{\"zh_CN\":\"Read the contract\"}}");
        point("{\"id\":960002,\"taskid\":100000700001,\"type\":\"automaticchecks\",\"displayname\":{\"zh_CN\":\"Budget\"},"
            + "\"checkresult\":\"failed\",\"failedreason\":{\"zh_CN\":\"Over_budget\"}}");
        point("{\"id\":960003,\"taskid\":100000700001,\"type\":\"manualchecks\",\"displayname\":{\"zh_CN\":\"Invoice\"},\"needreason\":true}");
    }

    /**
     * Parses the JSON and saves it through the store's JSON mapping as a wf_auditpointinstance row
     * tied to the task by taskid.
     */
    private static void point(String json) {
        MemoryStore.save("wf_auditpointinstance", MemoryStore.fromJson("wf_auditpointinstance", JSONObject.parseObject(json)));
    }

    @AfterEach
    void stop() throws Exception {
        MemoryStore.clear();
        launcher.stop();
    }

    @Test
    void showsTheChecksAndTakesTheManualResult() throws Exception {
        ViewOut.clear();
        // Row indexes start at 0, so row 2 is the manual check, saved third. The assertions below
        // confirm this: Budget's reason lands on row 1 and Invoice on row 2.
        launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalpage_auditpoint taskId=100000700001\n"
            + "row entryentity_auditpoint 2\nset combo_ispass failed 2\nquit\n")));
        List<String> lines = ViewOut.lines();
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setText auditpoints_title Before you approve")), lines.toString());
        // One entry row is created per saved point, so the count is 3.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("batchCreateNewEntryRow entryentity_auditpoint 3")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue errormessage Over_budget 1")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue displayname Invoice 2")), lines.toString());
        // Setting combo_ispass to failed swaps the row's image, and that must be the last thing
        // printed.
        assertTrue(lines.get(lines.size() - 1).endsWith("setValue imageap_ispass /icons/pc/other/deleteicon_hover.png 2"), lines.toString());
    }
}
