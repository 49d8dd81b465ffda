/*
 * Opens the mobile progress page inside the console scenario named after this class, and checks
 * the pass-rule label the page sets for the node. The test also requires that no line reports an
 * error.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** Mobile progress page of a Yunzhijia node: the pass rule of the node in the process's model. */
class ApprovalProgressPageRuleConsoleTest {

    @Test
    void showsTheNodesPassRule() throws Exception {
        // The ids here (700101, 900101, 950101) are the short ones used by this scenario, not the
        // 100000700001-range ids the other tests open with.
        List<String> lines = ConsoleRun.runIn("ApprovalProgressPageRuleConsoleTest", "open wf_approvalprogresspage processDefinitionId=\"950101\""
            + " processInstanceId=\"900101\" taskdefinitionkey=YunzhijiaTask1 parenttaskid=\"700101\" businesskey=\"800101\" taskid=\"700101\"");
        assertTrue(ConsoleRun.has(lines, "setText labelap_rule 全部投票：同意人数达到2/3即通过。"), lines.toString());
        // Any line containing " error " fails the test, even if the rule label was set correctly.
        assertTrue(lines.stream().noneMatch(l -> l.contains(" error ")), lines.toString());
    }
}
