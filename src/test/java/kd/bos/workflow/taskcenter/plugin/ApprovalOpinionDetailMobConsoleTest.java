package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Mobile "write opinion" page: starts from the user's common opinion, saves a typed one as common, submits the task; a reject shows its target node, changed on the reject page; the next node's persons link shows them. */
class ApprovalOpinionDetailMobConsoleTest {
    private static final String OPEN = "open wf_approvalopiniondetailmob auditType=approve auditNumber=Consent taskid=\"700002\" "
        + "taskdefinitionkey=AuditTask1 businesskey=\"800002\" processDefinitionId=\"950001\" processInstanceId=\"900002\" "
        + "entitynumber=pm_purorderbill decision=Approve_and_Consent_and_approve isPCShow=\"false\" parenttaskid=\"0\" "
        + "category=AuditTask isBackToBackVote=\"false\" isYunzhijiaTask=\"false\" getNextNodeMap={\"isShowHref\":false,\"nextNodeMapList\":[]} "
        + "decisionsInfoMap='{\"decisionList\":[{\"approvaldecisionselect\":true,\"approvaldecisionvalue\":\"Approve_and_Consent_and_approve\","
        + "\"approvaldecisiontext\":\"Approve\"}],\"decisionIsMore\":{\"decisionApprovalMore\":false,\"decisionNotApprovalMore\":false}}'";

    @Test
    void defaultOpinionSaveAsCommonAndSubmit() throws Exception {
        List<String> lines = ConsoleRun.run(OPEN, "set textareafield_msg {\"zh_CN\":\"Ok_from_phone\"}", "click savecomment",
            "click mbaritemap_submit");
        assertTrue(ConsoleRun.has(lines, "setValue textareafield_msg {\"zh_CN\":\"Approved, please proceed\"}"), lines.toString());
        assertTrue(ConsoleRun.has(lines, "showSuccessNotification 保存成功。"), lines.toString());
        assertEquals(1, MemoryStore.find("wf_usapprovalcomm", null).stream()
            .filter(r -> String.valueOf(r.get("name")).contains("Ok_from_phone")).count());
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
        assertNull(MemoryStore.findById("wf_task", 700002L));
        assertEquals("approve", MemoryStore.findById("wf_hitaskinst", 700002L).getString("handlestate"));
    }

    @Test
    void rejectShowsTheTargetNodeAndTheRejectPageChangesIt() throws Exception {
        String node0 = "{\"nextNodeValue\":\"AuditTask0\",\"nextNodeText\":\"Team_lead_review\",\"nextDealPersonText\":\"Team_Lead、\",\"nextDealPersonValue\":\"1002\"}";
        String node1 = "{\"nextNodeValue\":\"UserTask1\",\"nextNodeText\":\"Submit\",\"nextDealPersonText\":\"Travel_Clerk、\",\"nextDealPersonValue\":\"1003\"}";
        List<String> lines = ConsoleRun.run(OPEN.replace("auditType=approve auditNumber=Consent", "auditType=reject auditNumber=Reject")
                .replace("{\"isShowHref\":false,\"nextNodeMapList\":[]}", "{\"isShowHref\":true,\"nextNodeMapList\":[" + node0 + "],\"dataItems\":[" + node0 + "," + node1 + "]}"),
            "click imageap_reject",
            "callback imageap_reject {\"auditType\":\"reject\",\"auditNumber\":\"Reject\",\"getNextNodeMap\":{\"isShowHref\":true,\"nextNodeMapList\":[" + node1 + "]}}");
        assertTrue(ConsoleRun.has(lines, "setValue nodename_reject Team_lead_review 0"), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_approvalrejectmobile") && l.endsWith("callback=imageap_reject")
            && l.contains("\"dataItems\":[{\"nextNodeValue\":\"UserTask1\"")), lines.toString());
        assertTrue(ConsoleRun.has(lines, "setValue name_reject Travel_Clerk 0"), lines.toString());
    }

    @Test
    void nextNodePersonsLinkShowsTheSelectedPersons() throws Exception {
        String node = "{\"nextNodeValue\":\"AuditTask2\",\"nextNodeText\":\"CFO_approval\",\"nextDealPersonText\":\"Finance_Lead、CFO、\","
            + "\"nextDealPersonValueSb\":\"1002、1004、\",\"avatar\":[]}";
        List<String> lines = ConsoleRun.run(OPEN.replace("{\"isShowHref\":false,\"nextNodeMapList\":[]}",
            "{\"isShowHref\":true,\"nextNodeMapList\":[" + node + "]}"), "link calculate_person 0");
        assertTrue(ConsoleRun.has(lines, "setValue approval_usernames Finance_Lead、CFO 0"), lines.toString());
        assertTrue(lines.get(lines.size() - 1).endsWith("showForm wf_mobassign_selected {\"markCloseable\":true,\"selectedUserIds\":\"1002、1004\"} callback=null"), lines.toString());
    }
}
