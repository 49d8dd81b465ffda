/*
 * Covers every toolbar action of the to-do list on ticked tasks. Most tests go through run, which
 * starts a fresh launcher and lets a Runnable edit the loaded rows before the commands run. The
 * store is left as it is afterwards, so each test can read the resulting rows. A few tests use
 * ConsoleRun.runIn with their own ids and clear the store themselves.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The to-do list's toolbar on a ticked task: handle it, transfer it, circulate it, reject it in a batch, view its bill, mark it important, cancel a business flow's task (batch page: BatchTaskHandleConsoleTest). */
class ToHandleListActionsConsoleTest {

    /**
     * Clears the store and starts a launcher, then runs the row edits and feeds the commands to
     * its console with a closing quit. It returns every output line and fails if any line starts
     * with "error ".
     */
    private static List<String> run(Runnable rows, String... commands) throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // Row edits run after start because they change rows the launcher has loaded. Run any
            // earlier and the emptied store would leave findById with nothing to return.
            rows.run();
            ViewOut.clear();
            // The commands are joined with newlines and "quit" is appended, which ends the
            // console's read loop.
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n", commands) + "\nquit\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().noneMatch(l -> l.startsWith("error ")), lines.toString());
            return lines;
        } finally {
            // Only the launcher is stopped here. The store is kept so the caller can assert on it,
            // and the next run clears it on entry.
            launcher.stop();
        }
    }

    @Test
    void handleOpensTheApprovalPageAndTheListDropsTheApprovedTask() throws Exception {
        List<String> lines = run(() -> { }, "open wf_task", "select 100000700001", "item btnhandle", "shown",
            "set msg_approval {\"zh_CN\":\"ok\"}", "click btnsubmit_approval", "close", "list");
        assertTrue(has(lines, "showForm wf_approvalpage_bac {\"taskId\":100000700001,\"type\":\"toHandle\"} callback=approvalpagelistcallback"), lines.toString());
        assertEquals("approve", MemoryStore.findById("wf_hitaskinst", 100000700001L).getString("handlestate"));
        // The to-do list lists two rows for the user; once one task is approved the list refreshes
        // and the final listing shows "rows 1".
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[wf_task-") && l.endsWith("] refresh")) && lines.get(lines.size() - 1).endsWith("rows 1"), lines.toString());
    }

    @Test
    void transferHandsTheTaskToThePickedUser() throws Exception {
        List<String> lines = run(() -> { }, "open wf_task", "select 100000700002", "item btntransfer", "shown",
            "set transferto 1002", "set suggestion Please_take_over", "click confirmbtn", "close", "list");
        assertTrue(has(lines, "showForm wf_transfertohandletask {\"taskIds\":[100000700002]} callback=transfer"), lines.toString());
        // A batch of one is reported with no failures and as 1/1. The task's assignee becomes
        // 1002, so it drops out of the user's two-row list, leaving "rows 1".
        assertTrue(has(lines, "\"failCount\":\"0\"") && has(lines, "showMessage 转交: 1/1  Default"), lines.toString());
        assertEquals(1002L, MemoryStore.findById("wf_task", 100000700002L).getLong("assigneeid"));
        assertTrue(lines.get(lines.size() - 1).endsWith("rows 1"), lines.toString());
    }

    @Test
    void transferIsRefusedWhenATickedTaskForbidsItAfterOneWithoutControl() throws Exception {
        // 100000700001 has no control; 100000700002's node forbids transfer.
        List<String> lines = run(() -> MemoryStore.findById("wf_task", 100000700002L).set("control", "{\"transfer\":false}"),
            "open wf_task", "select 100000700001 100000700002", "item btntransfer");
        // A single ticked task that forbids transfer refuses the whole batch, even though the
        // other task has no control, and the transfer dialog never opens.
        assertTrue(has(lines, "showTipNotification 您没有该操作的权限。") && !has(lines, "showForm wf_transfertohandletask"), lines.toString());
    }

    @Test
    void aClickedTaskOffersTransferAndCirculateAsItsControlAllows() throws Exception {
        MemoryStore.clear();
        List<String> lines = kd.bos.workflow.ConsoleRun.runIn("ToHandleListActionsConsoleTest", "open wf_task", "select 700002",
            "invoke billlistap listRowClick [700002]", "select 700001", "invoke billlistap listRowClick [700001]");
        String text = kd.bos.workflow.ConsoleRun.text(lines);
        // text joins lines with "\n", so each contains call pins the enable calls right after
        // their row click. Task 700002 enables transfer and circulate; 700001 disables both.
        assertTrue(text.contains("listRowClick billlistap 700002\nsetEnable true [btntransfer]\nsetEnable true [btncirculated]")
            && text.contains("listRowClick billlistap 700001\nsetEnable false [btntransfer]\nsetEnable false [btncirculated]"), text);
    }

    @Test
    void batchRejectRejectsTheTickedTask() throws Exception {
        List<String> lines = run(() -> { }, "open wf_task", "select 100000700001", "item btnbatchreject", "shown", "click btnok", "close");
        // The batch page gets the ids as a comma-terminated string along with the reject operation
        // type.
        assertTrue(has(lines, "showForm wf_approvalpage_batch {\"taskids\":\"100000700001,\",\"batchoptype\":\"reject\"}"), lines.toString());
        assertTrue(has(lines, "\"opType\":\"reject\",\"successCount\":1"), lines.toString());
        assertEquals("reject", MemoryStore.findById("wf_hitaskinst", 100000700001L).getString("handlestate"));
    }

    @Test
    void circulateSendsTheTaskToThePickedPeople() throws Exception {
        List<String> lines = run(() -> { }, "open wf_task", "select 100000700001", "item btncirculated", "shown",
            "set circulationperson [1002,1003]", "click btnok", "close");
        assertTrue(has(lines, "showForm wf_taskcirculation {\"taskid\":100000700001,\"isIgnoreLicense\":true} callback=showCirculationPage"), lines.toString());
        // The circulation success notice shows on the to-do list's view, which runs the dialog's
        // callback.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[wf_task-") && l.endsWith("showSuccessNotification 传阅成功。")), lines.toString());
    }

    @Test
    void viewBillOpensTheTasksBill() throws Exception {
        List<String> lines = run(() -> {
            DynamicObject bill = MemoryStore.newRow("er_dailyreimbursebill");
            bill.set("id", 100000800001L);
            MemoryStore.save("er_dailyreimbursebill", bill);
            MemoryStore.save("bos_entityobject", MemoryStore.fromJson("bos_entityobject",
                JSON.parseObject("{\"id\":\"er_dailyreimbursebill\",\"name\":\"Expense claim\"}")));
        }, "open wf_task", "select 100000700001", "item btnbill");
        // The bill's id reaches wf_openbills as a string pkId, together with its form id.
        assertTrue(has(lines, "showForm wf_openbills ") && has(lines, "\"pkId\":\"100000800001\"")
            && has(lines, "\"formId\":\"er_dailyreimbursebill\""), lines.toString());
    }

    @Test
    void markImportantRaisesTheTasksPriorityForItsParticipantsAndTheUser() throws Exception {
        // The participants are store rows (t_wf_participant), the user's relations t_wf_rtrelation rows of the data folder.
        MemoryStore.clear();
        List<String> lines = kd.bos.workflow.ConsoleRun.runIn("ToHandleListActionsConsoleTest", "open wf_task", "select 700001",
            "item mark_important");
        assertTrue(has(lines, "showSuccessNotification 任务已标记为“重要”。"), lines.toString());
        // Marking raises the participant's priority to 60, read both through the store and through
        // SQL below.
        assertEquals(60L, MemoryStore.findById("wf_participant", 720001L).getLong("priority"));
        // Participants ordered by fid yield "60,0,0": the first is raised and the other two stay
        // at 0.
        assertEquals("60,0,0", DB.query(DBRoute.workflow, "select fpriority from t_wf_participant order by fid", null, rs -> {
            StringBuilder b = new StringBuilder();
            while (rs.next()) {
                // No separator goes before the first value, so the joined text has no leading
                // comma.
                b.append(b.length() == 0 ? "" : ",").append(rs.getInt(1));
            }
            return b.toString();
        }));
        // The first relation gets priority 60 together with a mark id; the second keeps 0 for
        // both.
        assertEquals("60:234356998068515840,0:0", DB.query(DBRoute.workflow, "select fpriority, fmarkid from t_wf_rtrelation order by fid", null, rs -> {
            StringBuilder b = new StringBuilder();
            while (rs.next()) {
                b.append(b.length() == 0 ? "" : ",").append(rs.getInt(1)).append(':').append(rs.getLong(2));
            }
            return b.toString();
        }));
        MemoryStore.clear();
    }

    @Test
    void cancelClosesTheTickedTaskAfterConfirming() throws Exception {
        // Only a business flow's task is cancelled: the stored instance of an audit flow's is refused.
        assertTrue(has(run(() -> { }, "open wf_task", "select 100000700001", "item btncancel"), "showTipNotification 您没有该操作的权限。"));
        // Turning the task's execution into a business flow is what lets the second cancel go
        // through.
        List<String> lines = run(() -> MemoryStore.findById("wf_execution", 100000900001L).set("processtype", "BizFlow"),
            "open wf_task", "select 100000700001", "item btncancel", "confirm btncancel Yes", "list");
        // The confirmation counts one ticked task, and the success notice follows the "Yes"
        // answer.
        assertTrue(has(lines, "showConfirm 确定要取消选中的“1”条任务吗？ callback=btncancel") && has(lines, "showSuccessNotification 取消成功。"), lines.toString());
        assertNull(MemoryStore.findById("wf_task", 100000700001L));
        // The cancelled task leaves the store, so the two-row list relists with "rows 1".
        assertTrue(lines.get(lines.size() - 1).endsWith("rows 1"), lines.toString());
    }
}
