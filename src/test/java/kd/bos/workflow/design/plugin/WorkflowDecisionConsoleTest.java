/*
 * The first test drives wf_decisionitempage directly on a Launcher, passing the model and the node
 * properties in its context. The second test runs the full designer on model 1001 through
 * ConsoleRun and changes the reject row's scene. ViewOut is cleared before each command, so the
 * opening output and the closing output are checked separately.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.view.ViewOut;
import kd.bos.workflow.ConsoleRun;

/** The decision-options dialog of an audit node starts with the default decisions and their scenes and hands the rows back. */
class WorkflowDecisionConsoleTest {

    @Test
    void defaultDecisionsComeWithTheirScenesAndAreReturned() {
        // The graph text uses single quotes, so it is turned into valid JSON and then serialized
        // again as a string to go into context.model.
        String model = DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end")).replace('\'', '"');
        Launcher launcher = new Launcher();
        ViewOut.clear();
        launcher.getConsole().execute("open wf_decisionitempage context={\"model\":" + JSON.toJSONString(model)
            + ",\"nodeProperties\":{\"itemId\":\"audit\",\"entityId\":\"er_expense\"}}");
        List<String> opened = ViewOut.lines();
        // The default decisions put Reject in row 1.
        assertTrue(opened.stream().anyMatch(l -> l.endsWith("setValue workflownum Reject 1")), opened.toString());

        ViewOut.clear();
        // btnexit hands the rows back to the parent and closes the dialog.
        launcher.getConsole().execute("click btnexit");
        List<String> closed = ViewOut.lines();
        // The returned data includes autoDecision Consent, and Reject with its default scene
        // rejectToAllAuditNode.
        assertTrue(closed.stream().anyMatch(l -> l.contains("returnDataToParent") && l.contains("\"autoDecision\":\"Consent\"")
            && l.contains("\"decisionScene\":\"rejectToAllAuditNode\"") && l.contains("\"number\":\"Reject\"")), closed.toString());
        assertTrue(closed.stream().anyMatch(l -> l.endsWith("close")), closed.toString());
    }

    /** After a submit node (model 1001: start, submit, audit, end) the audit node's reject may go back to it, which fills the target node. */
    @Test
    void rejectToTheSubmitNodeTargetsIt() throws Exception {
        // Opens the parent page, the designer for model 1001 and its data, then the audit panel.
        // Clicking participant_operation opens the decision dialog, "shown" comes next, and then
        // row 1 is selected and its scene set to rejectToEditNode.
        String text = ConsoleRun.text(ConsoleRun.runIn("WorkflowDecisionConsoleTest", "open wf_designer_parent_page",
            "open ide_workflowdesigner id='1001' model_type=WorkflowModel", "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"1001\"}",
            "open wf_audittask_propconf itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel",
            "click participant_operation", "shown", "row entryentity 1", "set approvalscene rejectToEditNode 1"));
        // The scene list offers rejectToEditNode, and choosing it fills row 1's selectnode with
        // the Submit node.
        assertTrue(text.contains("\"rejectToEditNode:驳回至提交节点\"") && text.contains("setValue selectnode {Submit} 1"), text);
    }
}
