/*
 * Drives a live designer through console commands. It opens model 18001, has the chat agent rename
 * the "audit" node to Boss, and then asks it to retract. It then checks that the designer was
 * handed the model with the name Manager again.
 */
package kd.bos.workflow.aimodeling.function;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** doOperate retract on a live designer: the model goes back to the one before the agent's last change. */
class DoOperateRetractConsoleTest {

    @Test
    void retractRestoresTheNodeTheAgentRenamed() throws Exception {
        // The commands run in order, and each needs the page the one before it opened. The parent
        // page comes first, then the designer for the model, then the load of its data. Only after
        // that can the chat messages edit a model.
        List<String> lines = ConsoleRun.runIn("DoOperateRetractConsoleTest",
            "open wf_designer_parent_page",
            "open ide_workflowdesigner id='18001' model_type=WorkflowModel",
            "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"18001\"}",
            "custom wfdesign_chat sendMessage [\"updateNode {\\\"targetNodeId\\\":\\\"audit\\\",\\\"nodeDef\\\":{\\\"type\\\":\\\"AuditTask\\\",\\\"name\\\":\\\"Boss\\\"}}\"]",
            "custom wfdesign_chat sendMessage [\"doOperate {\\\"operateType\\\":\\\"retract\\\"}\"]");
        String text = ConsoleRun.text(lines);
        assertTrue(text.contains("doOperate answered: 撤回成功"), text);
        // Only the text from the last time the designer was sent a model is kept. The earlier
        // send, made right after the rename, contains Boss and would fail the check below.
        String shown = text.substring(text.lastIndexOf("invokeControlMethod workflowdesigner open"));
        // The quotes are escaped because the model reaches the console as escaped JSON text.
        assertTrue(shown.contains("value=\\\"Manager\\\"") && !shown.contains("Boss"), shown);
    }
}
