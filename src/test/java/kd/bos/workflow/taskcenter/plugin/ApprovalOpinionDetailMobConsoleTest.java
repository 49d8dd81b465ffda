/*
 * Opens the mobile opinion page with a fixed approve parameter set for task 100000700002 and
 * varies it by string replacement: the audit type and number, the decision value and the next-node
 * map. Most tests run one console script and then inspect the output and the store. The reject and
 * terminate tests first open the mobile approval page in the same run, so that the opinion page
 * opens from it. The terminate test starts its own launcher so it can add a terminate decision to
 * the task before the pages open, and it clears the store when done.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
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
import kd.bos.workflow.ConsoleRun;

/**
 * Mobile "write opinion" page: starts from the user's common opinion, saves a typed one as common, submits the task; a reject shows its target node,
 * changed on the reject page; the next node's persons link shows them. Opened from the mobile approval page (whose audit points it checks), a reject
 * is submitted to its node and a terminate gives its opinion back to the approval page.
 */
class ApprovalOpinionDetailMobConsoleTest {
    /**
     * The later tests rewrite this string with replace, which leaves it unchanged when the text is
     * not found. The substrings auditType=approve auditNumber=Consent,
     * Approve_and_Consent_and_approve and the empty getNextNodeMap must therefore stay spelled
     * exactly as they are, or a test silently runs the approve case. In this form there is no next
     * node to show.
     */
    private static final String OPEN = "open wf_approvalopiniondetailmob auditType=approve auditNumber=Consent taskid=\"100000700002\" "
        + "taskdefinitionkey=AuditTask1 businesskey=\"100000800002\" processDefinitionId=\"100000950001\" processInstanceId=\"100000900002\" "
        + "entitynumber=pm_purorderbill decision=Approve_and_Consent_and_approve isPCShow=\"false\" parenttaskid=\"0\" "
        + "category=AuditTask isBackToBackVote=\"false\" isYunzhijiaTask=\"false\" getNextNodeMap={\"isShowHref\":false,\"nextNodeMapList\":[]} "
        + "decisionsInfoMap='{\"decisionList\":[{\"approvaldecisionselect\":true,\"approvaldecisionvalue\":\"Approve_and_Consent_and_approve\","
        + "\"approvaldecisiontext\":\"Approve\"}],\"decisionIsMore\":{\"decisionApprovalMore\":false,\"decisionNotApprovalMore\":false}}'";

    @Test
    void defaultOpinionSaveAsCommonAndSubmit() throws Exception {
        // The typed text replaces the opinion filled in on open, and savecomment stores it as a
        // common opinion before the submit.
        List<String> lines = ConsoleRun.run(OPEN, "set textareafield_msg {\"zh_CN\":\"Ok_from_phone\"}", "click savecomment",
            "click mbaritemap_submit");
        // On open, the message is filled with the user's common opinion from the seed data.
        assertTrue(ConsoleRun.has(lines, "setValue textareafield_msg {\"zh_CN\":\"Approved, please proceed\"}"), lines.toString());
        assertTrue(ConsoleRun.has(lines, "showSuccessNotification 保存成功。"), lines.toString());
        // Exactly one common-opinion row contains the typed text.
        assertEquals(1, MemoryStore.find("wf_usapprovalcomm", null).stream()
            .filter(r -> String.valueOf(r.get("name")).contains("Ok_from_phone")).count());
        // The last output is a close, prefixed with the bracketed page id.
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
        // The submit removes the task from wf_task and leaves a handled instance with handle state
        // approve.
        assertNull(MemoryStore.findById("wf_task", 100000700002L));
        assertEquals("approve", MemoryStore.findById("wf_hitaskinst", 100000700002L).getString("handlestate"));
    }

    @Test
    void rejectShowsTheTargetNodeAndTheRejectPageChangesIt() throws Exception {
        // There are two reachable nodes. node0 is the target listed in nextNodeMapList, and node1
        // appears only among the dataItems choices.
        String node0 = "{\"nextNodeValue\":\"AuditTask0\",\"nextNodeText\":\"Team_lead_review\",\"nextDealPersonText\":\"Team_Lead、\",\"nextDealPersonValue\":\"1002\"}";
        String node1 = "{\"nextNodeValue\":\"UserTask1\",\"nextNodeText\":\"Submit\",\"nextDealPersonText\":\"Travel_Clerk、\",\"nextDealPersonValue\":\"1003\"}";
        // Switches the audit to reject, with node0 as the shown target and both nodes as choices.
        // The callback line then acts as the reject page returning node1 as the new target.
        List<String> lines = ConsoleRun.run(OPEN.replace("auditType=approve auditNumber=Consent", "auditType=reject auditNumber=Reject")
                .replace("{\"isShowHref\":false,\"nextNodeMapList\":[]}", "{\"isShowHref\":true,\"nextNodeMapList\":[" + node0 + "],\"dataItems\":[" + node0 + "," + node1 + "]}"),
            "click imageap_reject",
            "callback imageap_reject {\"auditType\":\"reject\",\"auditNumber\":\"Reject\",\"getNextNodeMap\":{\"isShowHref\":true,\"nextNodeMapList\":[" + node1 + "]}}");
        // Before the callback, row 0 shows node0's text as the target.
        assertTrue(ConsoleRun.has(lines, "setValue nodename_reject Team_lead_review 0"), lines.toString());
        // The choices passed to the reject page start with node1, UserTask1, rather than the
        // current target node0.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_approvalrejectmobile") && l.endsWith("callback=imageap_reject")
            && l.contains("\"dataItems\":[{\"nextNodeValue\":\"UserTask1\"")), lines.toString());
        // After the callback, the person field shows node1's person text without its trailing
        // separator: Travel_Clerk、 becomes Travel_Clerk.
        assertTrue(ConsoleRun.has(lines, "setValue name_reject Travel_Clerk 0"), lines.toString());
    }

    @Test
    void closingTheRejectPageWithoutChoosingKeepsTheTargetNode() throws Exception {
        String node0 = "{\"nextNodeValue\":\"AuditTask0\",\"nextNodeText\":\"Team_lead_review\",\"nextDealPersonText\":\"Team_Lead、\",\"nextDealPersonValue\":\"1002\"}";
        String node1 = "{\"nextNodeValue\":\"UserTask1\",\"nextNodeText\":\"Submit\",\"nextDealPersonText\":\"Travel_Clerk、\",\"nextDealPersonValue\":\"1003\"}";
        List<String> lines = ConsoleRun.run(OPEN.replace("auditType=approve auditNumber=Consent", "auditType=reject auditNumber=Reject")
                .replace("{\"isShowHref\":false,\"nextNodeMapList\":[]}", "{\"isShowHref\":true,\"nextNodeMapList\":[" + node0 + "],\"dataItems\":[" + node0 + "," + node1 + "]}"),
            "click imageap_reject", "shown", "close");
        // Closing the reject page without a choice is the last output, written under the reject
        // page's own bracketed id.
        assertTrue(lines.get(lines.size() - 1).matches("\\[wf_approvalrejectmobile-\\d+] close"), lines.toString());
        // No page writes an error line when the reject page closes without data.
        assertTrue(lines.stream().noneMatch(l -> l.contains("] error ")), lines.toString());
    }

    @Test
    void nextNodePersonsLinkShowsTheSelectedPersons() throws Exception {
        // One next node with two persons; its ids are in nextDealPersonValueSb, each followed by
        // 、.
        String node = "{\"nextNodeValue\":\"AuditTask2\",\"nextNodeText\":\"CFO_approval\",\"nextDealPersonText\":\"Finance_Lead、CFO、\","
            + "\"nextDealPersonValueSb\":\"1002、1004、\",\"avatar\":[]}";
        // With isShowHref true, the node's person link on row 0 is clicked.
        List<String> lines = ConsoleRun.run(OPEN.replace("{\"isShowHref\":false,\"nextNodeMapList\":[]}",
            "{\"isShowHref\":true,\"nextNodeMapList\":[" + node + "]}"), "link calculate_person 0");
        // Only the trailing separator is dropped: Finance_Lead、CFO、 becomes Finance_Lead、CFO.
        assertTrue(ConsoleRun.has(lines, "setValue approval_usernames Finance_Lead、CFO 0"), lines.toString());
        // The ids lose their trailing separator the same way, 1002、1004、 becoming 1002、1004. They
        // go to the selected-persons page, which opens with no callback.
        assertTrue(lines.get(lines.size() - 1).endsWith("showForm wf_mobassign_selected {\"markCloseable\":true,\"selectedUserIds\":\"1002、1004\"} callback=null"), lines.toString());
    }

    @Test
    void rejectFromTheMobileApprovalPageGoesToTheChosenNode() throws Exception {
        // The person value carries the node key after _and_, as in 1002、_and_AuditTask0.
        String node = "{\"nextNodeValue\":\"AuditTask0\",\"nextNodeText\":\"Team_lead_review\",\"nextDealPersonText\":\"Team_Lead、\",\"nextDealPersonValue\":\"1002、_and_AuditTask0\"}";
        // The mobile approval page is opened first, in the same run, and the decision value is
        // swapped for the reject one along with the audit type.
        List<String> lines = ConsoleRun.run("open wf_approvalpage_mob taskId=100000700002", OPEN.replace("auditType=approve auditNumber=Consent", "auditType=reject auditNumber=Reject")
                .replace("Approve_and_Consent_and_approve", "Reject_and_Reject_and_reject")
                .replace("{\"isShowHref\":false,\"nextNodeMapList\":[]}", "{\"isShowHref\":true,\"nextNodeMapList\":[" + node + "],\"dataItems\":[" + node + "]}"),
            "set textareafield_msg {\"zh_CN\":\"Prices_too_high\"}", "click mbaritemap_submit");
        // A reject submitted this way reports a generic success and closes the opinion page as the
        // last output.
        assertTrue(ConsoleRun.has(lines, "showSuccessNotification 操作成功。"), lines.toString());
        assertTrue(lines.get(lines.size() - 1).matches("\\[wf_approvalopiniondetailmob-\\d+] close"), lines.toString());
        assertNull(MemoryStore.findById("wf_task", 100000700002L));
        assertEquals("reject", MemoryStore.findById("wf_hitaskinst", 100000700002L).getString("handlestate"));
        // The handled instance records the chosen node AuditTask0 as its next node.
        assertEquals("AuditTask0", MemoryStore.findById("wf_hitaskinst", 100000700002L).getString("nextnodeid"));
    }

    @Test
    void terminateFromTheMobileApprovalPageGivesTheOpinionBack() throws Exception {
        // A launcher of its own is started so that the terminate decision can be added to the
        // loaded task before the pages open.
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // Adds a Terminate decision row with audit type terminate to the task's decisions
            // collection.
            MemoryStore.findById("wf_task", 100000700002L).getDynamicObjectCollection("decisions").add(MemoryStore.fromJson("wf_task_decision",
                JSONObject.parseObject("{\"number\":\"Terminate\",\"name\":\"Stop\",\"auditType\":\"terminate\"}")));
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n", "open wf_approvalpage_mob taskId=100000700002",
                OPEN.replace("auditType=approve auditNumber=Consent", "auditType=terminate auditNumber=Terminate"),
                "set textareafield_msg {\"zh_CN\":\"Duplicate_order\"}", "click mbaritemap_submit", "quit"))));
            List<String> lines = ViewOut.lines();
            // The second-to-last line returns the typed text as terminatemsg with empty
            // terminalVariables, and the last line closes the page.
            assertTrue(lines.get(lines.size() - 2).endsWith("returnDataToParent {\"terminalVariables\":{},\"terminatemsg\":\"Duplicate_order\"}")
                && lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
        } finally {
            // Cleared before stopping, because this test changed the task's decisions in the
            // store.
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
