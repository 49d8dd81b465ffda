/*
 * Covers submitting approvals end to end: PC approve, PC reject to a chosen node, mobile approve
 * and reject through the deal page, and batch approval from the to-do list. Each test starts its
 * own launcher over a cleared store and feeds one console script. It then checks the captured
 * lines and the rows the submission leaves behind. The to-do row leaves wf_task, a handled row
 * with the same id appears in wf_hitaskinst, and comment rows in wf_hicomment are found by taskid.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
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

/** Opens a to-do task on the PC or mobile approval page, approves or rejects it with an opinion and submits it. */
class ApprovalPageSubmitConsoleTest {

    @Test
    void approvingMovesTheTaskToHandledWithDecisionAndOpinion() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // Only the opinion is typed, so the decision must come from the node's default.
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalpage_bac taskId=100000700002\n"
                + "set msg_approval {\"zh_CN\":\"Within_budget\"}\nclick btnsubmit_approval\nquit\n")));
            List<String> lines = ViewOut.lines();
            // Neither an error line nor an error message box may appear.
            assertTrue(lines.stream().noneMatch(l -> l.contains("] error ") || l.contains("showErrMessage")), lines.toString());
            // The combo value joins decision name, number and audit type with _and_: Approve,
            // Consent, approve.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue combo_decision Approve_and_Consent_and_approve")), lines.toString());
            // A successful submit closes the page, and that close is the last output.
            assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
            assertNull(MemoryStore.findById("wf_task", 100000700002L));
            // The handled copy keeps the task id. handlestate holds the audit type and auditnumber
            // the decision number.
            DynamicObject handled = MemoryStore.findById("wf_hitaskinst", 100000700002L);
            assertEquals("approve", handled.getString("handlestate"));
            assertEquals("Consent", handled.getString("auditnumber"));
            assertTrue(handled.getString("auditmessage").contains("Within_budget"), handled.toString());
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }

    @Test
    void rejectingSendsTheTaskBackToTheNodePickedNewestFirst() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // Picks reject, opens the reject dialog through rejectstatus, confirms its first row
            // and closes it, then types the opinion and submits.
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalpage_bac taskId=100000700001\n"
                + "set combo_decision Reject_and_Reject_and_reject\nclick rejectstatus\nshown\nclick btn_ok\nclose\n"
                + "set msg_approval {\"zh_CN\":\"Missing_receipts\"}\nclick btnsubmit_approval\nquit\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().noneMatch(l -> l.contains("] error ")), lines.toString());
            // Submit is the next node before the dialog. After confirming, the next node becomes
            // Team lead review, the dialog's row 0, whose record shows the seeded comment's time
            // and result.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue textfield_nextnode_node Submit 0")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue node_record 2026-12-09 16:20:00 Approved 0")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue textfield_nextnode_node Team lead review 0")), lines.toString());
            DynamicObject handled = MemoryStore.findById("wf_hitaskinst", 100000700001L);
            assertEquals("reject", handled.getString("handlestate"));
            // The rejection stores AuditTask0 as the node the task goes back to.
            assertEquals("AuditTask0", handled.getString("nextnodeid"));
            assertTrue(handled.getString("auditmessage").contains("Missing_receipts"), handled.toString());
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }

    @Test
    void mobilePageApprovesAndRejectsOnTheDealPage() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // One script, three pages. Task 100000700002 is approved on the mobile page and
            // reopened as handled on wf_approvalbillmob. Task 100000700001 is then rejected,
            // choosing row 0 of the reject list before typing the opinion.
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalpage_mob taskId=100000700002\n"
                + "click consent\nshown\nset approvalmsg Fine_by_me\nclick mbaritemap_submit\nclose\n"
                + "open wf_approvalbillmob taskId=100000700002 type=handled\nshown\n"
                + "open wf_approvalpage_mob taskId=100000700001\nclick reject\nshown\nrow entryentity_reject 0\nclose\n"
                + "shown\nset approvalmsg Wrong_cost_center\nclick mbaritemap_reject\nclose\nquit\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().noneMatch(l -> l.contains("] error ") || l.contains("showErrMessage")), lines.toString());
            // The mobile toolbar is rebuilt from the node's decisions, so Consent appears as an
            // item named Approve.
            assertTrue(lines.stream().anyMatch(l -> l.contains("updateControlMetadata mtoolbarap")
                && l.contains("{\"id\":\"Consent\",\"key\":\"Consent\",\"name\":\"Approve\"}")), lines.toString());
            // The handled bill page shows the bill number on labelap_reason.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setText labelap_reason 单据编号：PO-0042")), lines.toString());
            // The approve deal page replies through callback approvalBtn.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_approvaldealpagemobile") && l.contains("callback=approvalBtn")), lines.toString());
            // Row 0 of the reject list names the handler and, in parentheses, the node.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue textfield_name_reject Team Lead (Team lead review) 0")), lines.toString());
            String last = lines.get(lines.size() - 1);
            // The last line is the approval page's own close after the reject.
            assertTrue(last.startsWith("[wf_approvalpage_mob-") && last.endsWith("] close"), lines.toString());
            // The approval keeps decision number Consent and the typed opinion.
            DynamicObject handled = MemoryStore.findById("wf_hitaskinst", 100000700002L);
            assertEquals("Consent", handled.getString("auditnumber"));
            assertTrue(handled.getString("auditmessage").contains("Fine_by_me"), handled.toString());
            DynamicObject rejected = MemoryStore.findById("wf_hitaskinst", 100000700001L);
            assertEquals("reject", rejected.getString("handlestate"));
            // The mobile rejection goes back to AuditTask0, the same target as the PC reject.
            assertEquals("AuditTask0", rejected.getString("nextnodeid"));
            // The handled task opens view-only (a history task): no decisions; both decisions are in the approval record.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("\"items\":[{\"id\":\"mbaritem_more\",\"key\":\"mbaritem_more\",\"name\":\"...\","
                + "\"dropdownItems\":[\"btnviewflowchart\"]}]}")), lines.toString());
            // Each submission writes a wf_hicomment row found by taskid. The approval's row keeps
            // the opinion text, and the rejection's row keeps decision type reject.
            assertEquals("Fine_by_me", MemoryStore.find("wf_hicomment", new QFilter[] {new QFilter("taskid", "=", 100000700002L)}).get(0).getString("message"));
            assertEquals("reject", MemoryStore.find("wf_hicomment", new QFilter[] {new QFilter("taskid", "=", 100000700001L)}).get(0).getString("decisiontype"));
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }

    @Test
    void batchApprovalFromTheToDoListCompletesEveryChosenTask() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // The list selects both to-dos by id, opens batch approval, and confirms the dialog
            // without typing an opinion.
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "open wf_task\nselect 100000700001 100000700002\nitem btnbatchapprove\nshown\nclick btnok\nclose\nquit\n")));
            List<String> lines = ViewOut.lines();
            // The batch dialog fills a default opinion itself.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue msg_approval {\"zh_CN\":\"同意。\"}")), lines.toString());
            // The dialog reports 2 successes and 0 failures to the list.
            assertTrue(lines.stream().anyMatch(l -> l.contains("returnDataToParent {\"failedCount\":0,\"opType\":\"approve\",\"successCount\":2")), lines.toString());
            // The list refreshes and then shows 2/2, successes over chosen tasks.
            assertTrue(lines.stream().anyMatch(l -> l.startsWith("[wf_task-") && l.endsWith("] refresh")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.startsWith("[wf_task-") && l.endsWith("showMessage 批量同意: 2/2  Default")), lines.toString());
            // Each chosen task is checked the same way as a single approval.
            for (long id : new long[] {100000700001L, 100000700002L}) {
                assertNull(MemoryStore.findById("wf_task", id));
                assertEquals("approve", MemoryStore.findById("wf_hitaskinst", id).getString("handlestate"));
                // The record names the node's decision of the batch's type.
                assertEquals("Approve", MemoryStore.find("wf_hicomment", new QFilter[] {new QFilter("taskid", "=", id)}).get(0).getString("resultname"));
            }
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
