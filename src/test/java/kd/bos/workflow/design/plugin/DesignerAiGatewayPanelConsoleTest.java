/*
 * Loads the seeded model 100000960001 in the designer and has the chat add an exclusive gateway
 * named Gate in series between the audit node and the end node. The designer is then switched to
 * that gateway.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** A gateway the AI chat adds to data/'s model opens its panel when the designer switches to it. */
class DesignerAiGatewayPanelConsoleTest {

    @Test
    void switchToTheAddedGatewayOpensItsPanel() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_designer_parent_page",
            "open ide_workflowdesigner id='100000960001' model_type=WorkflowModel",
            "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"100000960001\"}",
            "custom wfdesign_chat sendMessage [\"addNode {\\\"sourceNodeId\\\":\\\"audit\\\",\\\"targetNodeId\\\":\\\"end\\\","
                + "\\\"relation\\\":\\\"SERIAL\\\",\\\"nodeDef\\\":{\\\"type\\\":\\\"ExclusiveGateway\\\",\\\"name\\\":\\\"Gate\\\"}}\"]",
            "invoke workflowdesigner change ide_workflowdesigner ExclusiveGateway Proc_claim_ExclusiveGateway0 {}"));
        // The id switched to, Proc_claim_ExclusiveGateway0, must reach the gateway's settings form
        // as itemId, and no node-switch failure message may appear.
        assertTrue(text.contains("showForm wf_exclusivegateway_configure {\"itemId\":\"Proc_claim_ExclusiveGateway0\"")
            && !text.contains("节点切换失败"), text);
    }
}
