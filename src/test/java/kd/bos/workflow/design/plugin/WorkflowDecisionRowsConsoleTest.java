/*
 * Drives the decision-options page through the stub console and checks the lines the stub view
 * records. runOn opens wf_decisionitempage with the graph and the node id in its context. It then
 * clears the recorded output and runs each command in turn, so the lines it returns come only from
 * those commands. run fixes the graph to one audit node. Most tests click btnexit last and look
 * for what the page hands back through returnDataToParent.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.view.ViewOut;

/**
 * The decision-options dialog's toolbar and node picker: add a decision, make one the default, delete one, pick a reject's
 * target nodes; a Yunzhijia node of the custom business model takes a second decision of a kind.
 */
class WorkflowDecisionRowsConsoleTest {

    private static List<String> run(String... commands) {
        return runOn(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end")), "audit", commands);
    }

    /** Opens the dialog on the node item of the graph, then runs the commands. */
    private static List<String> runOn(String graph, String item, String... commands) {
        // The graph is written with single quotes, so it becomes JSON only after this swap.
        // toJSONString then embeds the whole model as one escaped string value.
        String model = graph.replace('\'', '"');
        Launcher launcher = new Launcher();
        launcher.getConsole().execute("open wf_decisionitempage context={\"model\":" + JSON.toJSONString(model)
            + ",\"nodeProperties\":{\"itemId\":\"" + item + "\",\"entityId\":\"er_expense\"}}");
        // The output is cleared after open, so the dialog's own load never shows up in the lines a
        // test checks.
        ViewOut.clear();
        for (String c : commands) {
            launcher.getConsole().execute(c);
        }
        return ViewOut.lines();
    }

    private static boolean returned(List<String> lines, String part) {
        // Both texts must be on the same line. A matching fragment elsewhere, such as in a
        // setValue line, does not count as returned.
        return lines.stream().anyMatch(l -> l.contains("returnDataToParent") && l.contains(part));
    }

    @Test
    void addedDecisionIsReturned() {
        List<String> lines = run("item btnaddrow", "set workflownum Hold 2", "set decisionname {\"zh_CN\":\"Hold\"} 2",
            "set approvaltype approve 2", "set approvalscene approve 2", "click btnexit");
        // The new row lands at index 2, so this page starts with two decisions, at rows 0 and 1,
        // which the other tests rely on.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("createNewEntryRow entryentity 2")), lines.toString());
        assertTrue(returned(lines, "\"number\":\"Hold\""), lines.toString());
    }

    @Test
    void focusedDecisionBecomesTheDefault() {
        // Row 1 is focused before btntodefault. The returned autoDecision names Reject, so row 1
        // holds the Reject decision.
        List<String> lines = run("row entryentity 1", "item btntodefault", "click btnexit");
        assertTrue(returned(lines, "\"autoDecision\":\"Reject\""), lines.toString());
    }

    @Test
    void defaultDecisionStaysAndAnotherIsDeleted() {
        // Row 0 is the default, so its delete is refused with a message and the row stays. Row 1
        // is then deleted, so Consent is returned and Reject is not.
        List<String> lines = run("row entryentity 0", "item btndeleterow", "row entryentity 1", "item btndeleterow", "click btnexit");
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showMessage 无法删除“默认决策”，请更改默认决策后再进行删除操作。")), lines.toString());
        assertTrue(returned(lines, "\"number\":\"Consent\"") && !returned(lines, "\"number\":\"Reject\""), lines.toString());
    }

    @Test
    void pickedNodesBecomeTheRejectTargets() {
        // The callback answer is the picker's choice: a JSON list of name and id pairs, which is
        // written into row 1's selectnode field.
        List<String> lines = run("row entryentity 1", "click selectnode", "callback selectnode [{\"name\":\"Manager\",\"id\":\"audit\"}]",
            "click btnexit");
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_selectnodes") && l.endsWith("callback=selectnode")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue selectnode {Manager} 1")), lines.toString());
        assertTrue(returned(lines, "\"rejectOptions\":[{\"itemId\":\"audit\",\"name\":\"Manager\"}]"), lines.toString());
    }

    @Test
    void yunzhijiaNodeOfTheCustomBusinessModelTakesASecondApprove() {
        // The replace adds a dountersign object with businessModel custom to the yzj node's
        // properties. Here the new decision is set on row 3.
        List<String> lines = runOn(DesignerConsole.graph(DesignerConsole.node("yzj", "YunzhijiaTask", "Joint")
            .replace("'name':'Joint'", "'name':'Joint','dountersign':{'businessModel':'custom'}")), "yzj",
            "item btnaddrow", "set workflownum Hold 3", "set decisionname {\"zh_CN\":\"Hold\"} 3",
            "set approvaltype approve 3", "set approvalscene approve 3", "click btnexit");
        // The absence of any tip notification shows that this node accepts another approve-type
        // decision. Hold must also reach the returned data.
        assertTrue(lines.stream().noneMatch(l -> l.contains("showTipNotification")) && returned(lines, "\"number\":\"Hold\""), lines.toString());
    }
}
