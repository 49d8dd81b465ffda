/*
 * Drives the approver-info dialog in two ways: with approvers passed directly on the open line,
 * and with approvers taken from an approval record on the approval page. The first test opens a
 * countersign node with three approvers and checks the header labels and one card row per named
 * approver. The second uses runSteps so that its later step can read the record the first step
 * emitted and build the next command from it.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The approvers of a countersign node: rule, state and one card per named approver, name and number apart. */
class ApproverInfosConsoleTest {

    @Test
    void showsTheCountersignRuleAndTheApprovers() throws Exception {
        // Ann's number uses full-width brackets and Bob's uses ASCII ones, and the second approver
        // has an empty assignee. Ann（001） comes out as username Ann and gonghao (001) with ASCII
        // brackets.
        List<String> lines = ConsoleRun.run("open wf_approverinfos signtype=huiqian throughrule=All_must_approve groupdecisiontype=wait "
            + "approvers=[{\"assignee\":\"Ann（001）\",\"userStr\":\"1002\",\"openId\":\"\",\"avatar\":\"a.png\",\"showUserNameFormat\":false,"
            + "\"groupDecisionType\":\"approve\"},{\"assignee\":\"\",\"userStr\":\"1003\"},"
            + "{\"assignee\":\"Bob(002)\",\"userStr\":\"1004\",\"openId\":\"o1\",\"showUserNameFormat\":false,\"groupDecisionType\":\"wait\"}]",
            "click closeflex");
        assertTrue(has(lines, "setText signtype 会签") && has(lines, "setText rule All_must_approve"), lines.toString());
        // The count label counts all three entries. The cards, indexed 0 and 1, go only to Ann and
        // Bob, the two approvers with a name.
        assertTrue(has(lines, "setText resultinfo 待审批") && has(lines, "setText labelap3 (3 人)"), lines.toString());
        assertTrue(has(lines, "setValue username Ann 0") && has(lines, "setValue gonghao (001) 0"), lines.toString());
        assertTrue(has(lines, "setValue username Bob 1") && has(lines, "setValue gonghao (002) 1"), lines.toString());
        // Bob's card, row 1, carries the icon_ufdss.png image.
        assertTrue(has(lines, "icon_ufdss.png 1"), lines.toString());
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
    }

    /** A node's approvers taken from the page's approval record (data/): the dialog lists its handler. */
    @Test
    @SuppressWarnings("unchecked")
    void listsTheApproversOfTheRecord() throws Exception {
        // The first step opens the approval page and switches to the record tab. The second step
        // runs afterwards, so the SHOW_APPROVALRECORD line it searches for already exists.
        List<String> lines = ConsoleRun.runSteps(() -> "open wf_approvalpage_bac taskId=100000700001\ntab tabap tabpageap_approvalrecord",
            () -> {
                String record = kd.bos.stub.view.ViewOut.lines().stream().filter(l -> l.contains("SHOW_APPROVALRECORD")).findFirst().get();
                // Takes the children of the second record item (index 1) as the approver list.
                Object children = com.alibaba.fastjson.JSON.parseObject(record.substring(record.indexOf('{')))
                    .getJSONArray("approvalRecordItems").getJSONObject(1).get("children");
                // Spaces become underscores so the JSON stays one console token, which is why the
                // name is asserted as Team_Lead.
                return "invoke approvalrecordap showApprovalsPage " + com.alibaba.fastjson.JSON.toJSONString(children).replace(' ', '_')
                    + " countersign approve 1 false\nshown";
            });
        assertTrue(has(lines, "setValue userid 1002 0") && has(lines, "setValue username Team_Lead 0"), lines.toString());
    }
}
