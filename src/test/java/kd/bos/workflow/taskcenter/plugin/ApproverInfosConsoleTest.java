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
        List<String> lines = ConsoleRun.run("open wf_approverinfos signtype=huiqian throughrule=All_must_approve groupdecisiontype=wait "
            + "approvers=[{\"assignee\":\"Ann（001）\",\"userStr\":\"1002\",\"openId\":\"\",\"avatar\":\"a.png\",\"showUserNameFormat\":false,"
            + "\"groupDecisionType\":\"approve\"},{\"assignee\":\"\",\"userStr\":\"1003\"},"
            + "{\"assignee\":\"Bob(002)\",\"userStr\":\"1004\",\"openId\":\"o1\",\"showUserNameFormat\":false,\"groupDecisionType\":\"wait\"}]",
            "click closeflex");
        assertTrue(has(lines, "setText signtype 会签") && has(lines, "setText rule All_must_approve"), lines.toString());
        assertTrue(has(lines, "setText resultinfo 待审批") && has(lines, "setText labelap3 (3 人)"), lines.toString());
        assertTrue(has(lines, "setValue username Ann 0") && has(lines, "setValue gonghao (001) 0"), lines.toString());
        assertTrue(has(lines, "setValue username Bob 1") && has(lines, "setValue gonghao (002) 1"), lines.toString());
        assertTrue(has(lines, "icon_ufdss.png 1"), lines.toString());
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
    }
}
