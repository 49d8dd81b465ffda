/*
 * Runs a live designer session for model 18011 in which the chat agent sets a participant on
 * "audit", copies its documentation to "finance", and then queries both nodes. The console shows
 * only a short line for each answer. The full query result is therefore read from the agent
 * session's message history, found by the page id the console printed. It is then parsed as JSON
 * and checked per node.
 */
package kd.bos.workflow.aimodeling.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.workflow.ConsoleRun;
import kd.bos.workflow.aimodeling.agent.BpmnAgentFactory;
import kd.bos.workflow.aimodeling.llm.model.LLMRequest;

/** queryNodesPropValue on a live designer reads a participant the agent set and a property it synced to another node. */
class NodePropQueryConsoleTest {

    @Test
    void queryReadsTheParticipantAndTheSyncedDocumentation() throws Exception {
        List<String> lines = ConsoleRun.runIn("NodePropQueryConsoleTest",
            "open wf_designer_parent_page",
            "open ide_workflowdesigner id='18011' model_type=WorkflowModel",
            "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"18011\"}",
            chat("setParticipant {'nodeId':'audit','nodeName':'Manager','mode':'direct','participants':[{'type':'person','name':'Li Si'}]}"),
            chat("syncNodeProperties {'sourceNodeId':'audit','targetNodeIds':['finance'],'propertyNames':['documentation']}"),
            chat("queryNodesPropValue {'targetNodeIds':['audit','finance'],'propertyNames':['participant','documentation']}"));
        assertTrue(ConsoleRun.has(lines, "queryNodesPropValue answered"), lines.toString());
        // Console lines for the designer start with "[ide_workflowdesigner-…]". The regex keeps
        // only the text inside the first brackets, which is the page id and also the session key.
        String pageId = lines.stream().filter(l -> l.startsWith("[ide_workflowdesigner-")).findFirst().get().replaceAll("^\\[([^]]*)].*", "$1");
        // The query's full answer is the tool message of the last turn.
        String answer = BpmnAgentFactory.getInstance().getSessionManager().getSession(pageId).getMessageHistory().stream()
            .filter(m -> "tool".equals(m.getRole())).map(LLMRequest.Message::getContent).reduce((a, b) -> b).get();
        // Only the text from the first "{" to the last "}" is parsed, which drops any words the
        // tool message puts around the JSON.
        JSONObject result = JSON.parseObject(answer.substring(answer.indexOf('{'), answer.lastIndexOf('}') + 1));
        // Nodes come back in the order given in targetNodeIds, so index 0 is audit and index 1 is
        // finance.
        JSONObject audit = result.getJSONArray("nodes").getJSONObject(0).getJSONObject("properties");
        JSONObject finance = result.getJSONArray("nodes").getJSONObject(1).getJSONObject("properties");
        // The participant property nests a participant list, and the first entry's value is
        // compared.
        assertEquals("18021", audit.getJSONObject("participant").getJSONArray("participant").getJSONObject(0).getString("value"), answer);
        // Finance's documentation must equal audit's, which is what the sync step copied.
        assertEquals("Check the amount", finance.getString("documentation"), answer);
    }

    /** The chat message as the console's sendMessage argument. */
    private static String chat(String message) {
        // Single quotes let the tests write JSON without escaping. Each one becomes \" because the
        // message sits inside a JSON string in the console argument, so {'a':1} is sent as
        // {\"a\":1}.
        return "custom wfdesign_chat sendMessage [\"" + message.replace("'", "\\\"") + "\"]";
    }
}
