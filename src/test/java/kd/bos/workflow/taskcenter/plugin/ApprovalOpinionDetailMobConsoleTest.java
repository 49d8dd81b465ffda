package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Mobile "write opinion" page: starts from the user's common opinion, saves a typed one as common, submits the task. */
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
}
