/*
 * Runs each of the guide-only tools with the same node arguments. Each must stop the turn to wait
 * for the user and return exactly one card. The card's description must state that AI cannot yet
 * set this directly. Its first button must name the tool as its event and carry the node id, so
 * that clicking it opens that tool's own page for node P_Audit.
 */
package kd.bos.workflow.aimodeling.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.alibaba.fastjson.JSONObject;

import kd.bos.workflow.aimodeling.AgentTools;
import kd.bos.workflow.aimodeling.agent.AgentResponse;

/** The guide-only tools: each ends the turn with a card whose button opens that tool's page for the node. */
class GuideCardToolsTest extends AgentTools {

    @ParameterizedTest
    @ValueSource(strings = {"setTaskSubject", "setPageParameter", "setPcBillAttrConfig", "setMobileBillAttrConfig",
            "setSubmitValidation", "setRejectValidation", "setSensitiveField", "setSkipCondition",
            "setExecutionListener", "setTaskListener", "setFlowRecordFormatter"})
    void toolShowsGuideCard(String tool) {
        // askWithCards fills the inherited cards list, which the assertions below read.
        AgentResponse r = askWithCards(tool, "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\",\"event\":\"start\"}");

        // "request_user" means the turn ends waiting for the user instead of the agent carrying
        // on.
        assertEquals("request_user", r.getFinishReason());
        assertEquals(1, cards.size());
        assertTrue(cards.get(0).getString("description").startsWith("当前暂不支持 AI 直接设置"));
        JSONObject action = cards.get(0).getJSONArray("actions").getJSONObject(0);
        assertEquals(tool, action.getString("eventName"));
        // The node id must reach the button's event data unchanged, or the page it opens would not
        // know which node to edit.
        assertEquals("P_Audit", action.getJSONObject("eventData").getString("nodeId"));
    }
}
