package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.view.ViewOut;

/** The decision-options dialog of an audit node starts with the default decisions and their scenes and hands the rows back. */
class WorkflowDecisionConsoleTest {

    @Test
    void defaultDecisionsComeWithTheirScenesAndAreReturned() {
        String model = DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end")).replace('\'', '"');
        Launcher launcher = new Launcher();
        ViewOut.clear();
        launcher.getConsole().execute("open wf_decisionitempage context={\"model\":" + JSON.toJSONString(model)
            + ",\"nodeProperties\":{\"itemId\":\"audit\",\"entityId\":\"er_expense\"}}");
        List<String> opened = ViewOut.lines();
        assertTrue(opened.stream().anyMatch(l -> l.endsWith("setValue workflownum Reject 1")), opened.toString());

        ViewOut.clear();
        launcher.getConsole().execute("click btnexit");
        List<String> closed = ViewOut.lines();
        assertTrue(closed.stream().anyMatch(l -> l.contains("returnDataToParent") && l.contains("\"autoDecision\":\"Consent\"")
            && l.contains("\"decisionScene\":\"rejectToAllAuditNode\"") && l.contains("\"number\":\"Reject\"")), closed.toString());
        assertTrue(closed.stream().anyMatch(l -> l.endsWith("close")), closed.toString());
    }
}
