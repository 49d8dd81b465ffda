/*
 * Before each test, model 1001 and its graph are saved to the in-memory store, the launcher starts
 * on a free HTTP port, and the designer opens and is asked for the model with loadData. Setup
 * checks that the open call was sent and that audit exists. Tests then reach the live designer
 * through console items, the chat control, the controller called in-process and HTTP endpoints.
 * They read results back through the GraphModel and BpmnModel, the page cache and the recorded
 * view lines. nameAfter finds the node that follows a given one, which is how an inserted node is
 * checked. Cleanup stops the launcher and empties both tables.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;
import kd.bos.workflow.aimodeling.openapi.WfAIModelController;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.component.WorkflowDesigner;
import kd.bos.workflow.design.graph.model.GraphModel;

/**
 * The designer opened from the console loads its model as the client asks for it (loadData), and the
 * jobs that need the live designer then run on it: auto layout, the AI controller's topology and
 * addNode, the blocking and the streamed chat (on the LLM stand-in; a panel edit before it is kept, the tool selection
 * and the follow-up suggestions run), and a node-setting card.
 */
class WorkflowDesignerLiveConsoleTest {

    /**
     * The root properties carry entraBillName, which must still be there after a tool replaces the
     * whole flow. All shapes start at y 0.
     */
    private static final String GRAPH = "{'resourceId':'canvas','stencil':{'id':'BPMNDiagram'},"
        + "'properties':{'process_id':'Proc_exp','number':'Proc_exp','name':'Expense','entraBill':'er_expense','entraBillName':'Expense bill'},'childShapes':["
        + node("start", "StartSignalEvent", "Start", "f1") + "," + node("audit", "AuditTask", "Manager", "f2") + ","
        + node("end", "EndNoneEvent", "End", null) + "," + flow("f1", "start", "audit") + "," + flow("f2", "audit", "end") + "]}";

    private Launcher launcher;
    private String pageId;

    @BeforeEach
    void openDesignerAndLoadModel() throws Exception {
        MemoryStore.save("wf_model", MemoryStore.fromJson("wf_model", JSON.parseObject(
            "{\"id\":1001,\"key\":\"Proc_exp\",\"name\":\"Expense\",\"entitynumber\":\"er_expense\",\"bpmnxmlid\":2001}")));
        JSONObject resource = new JSONObject();
        resource.put("id", 2001L);
        resource.put("data", GRAPH.replace('\'', '"'));
        MemoryStore.save("wf_resource", MemoryStore.fromJson("wf_resource", resource));
        Settings.set(Settings.HTTP_PORT, "0");
        launcher = new Launcher();
        launcher.start();
        run("open wf_designer_parent_page", "open ide_workflowdesigner id='1001' model_type=WorkflowModel");
        // The page id is taken before loadData, while the designer is the current page. It is the
        // key that the controller and HTTP calls use.
        pageId = launcher.getConsole().current().getPageId();
        // The output is cleared so the open check sees only what loadData produced.
        ViewOut.clear();
        run("invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"1001\"}");
        assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("invokeControlMethod workflowdesigner open")), ViewOut.lines().toString());
        // Finding audit in the BpmnModel shows that the graph was parsed into the model, not only
        // sent to the client.
        assertNotNull(bpmn().getFlowElement("audit"));
    }

    @AfterEach
    void stop() throws Exception {
        launcher.stop();
        MemoryStore.table("wf_model").clear();
        MemoryStore.table("wf_resource").clear();
    }

    @Test
    void autoLayoutStacksTheLoadedNodesAndMarksTheDiagramChanged() {
        ViewOut.clear();
        // data_changed is absent after the load, and autolayout must set it to "true".
        assertEquals(null, launcher.getConsole().current().getPageCache().get("data_changed"));
        run("item autolayout");
        JSONObject cached = JSON.parseObject(launcher.getConsole().current().getPageCache().get("model_json"));
        assertEquals("true", launcher.getConsole().current().getPageCache().get("data_changed"));
        // Every shape starts at y 0. After layout, start must sit above audit and audit above end,
        // following the flow order.
        assertTrue(top(cached, "start") < top(cached, "audit") && top(cached, "audit") < top(cached, "end"), cached.toJSONString());
        // The laid-out model is sent to the client again through open.
        assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("invokeControlMethod workflowdesigner open")), ViewOut.lines().toString());
    }

    @Test
    void controllerReadsTopologyAndAddsNodeToTheOpenDesigner() throws Exception {
        // The page id selects the designer. The topology text names nodes by their names, and
        // nodeIdNameMap maps audit to Manager.
        JSONObject topology = JSON.parseObject(post("/kapi/v2/wf/getFlowTopology", "{\"pageId\":\"" + pageId + "\"}"));
        assertTrue(topology.getBooleanValue("status"), topology.toJSONString());
        assertTrue(topology.getJSONObject("data").getString("flowTopology").contains("Manager"), topology.toJSONString());
        assertEquals("Manager", topology.getJSONObject("data").getJSONObject("nodeIdNameMap").getString("audit"));

        ViewOut.clear();
        // The controller is called in-process on the same page id. The body inserts a Finance
        // AuditTask between audit and end.
        CustomApiResult<Map<String, Object>> added = new WfAIModelController().addNode(JSON.parseObject("{\"pageId\":\"" + pageId
            + "\",\"sourceNodeId\":\"audit\",\"targetNodeId\":\"end\",\"nodeDef\":{\"type\":\"AuditTask\",\"name\":\"Finance\"}}"));
        assertTrue(added.isStatus() && Boolean.TRUE.equals(added.getData().get("success")), String.valueOf(added.getData()));
        // Finance must now follow audit, which means the insert put the new node on audit's first
        // outgoing flow.
        assertEquals("Finance", nameAfter("audit"));
        assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("invokeControlMethod workflowdesigner open")), ViewOut.lines().toString());
    }

    @Test
    void blockingChatAddsTheNodeTheModelAskedFor() {
        // A flow renamed in its panel before the chat keeps its name through it.
        run("invoke workflowdesigner change ide_workflowdesigner SequenceFlow f2 {}", "in wf_sequenceflow_configure set name \"ToEnd\"");
        ViewOut.clear();
        // The message is an addNode command with a JSON body using relation SERIAL, placing a
        // Finance AuditTask between audit and end. It is sent as a one-element array.
        run("custom wfdesign_chat sendMessage [\"addNode {\\\"sourceNodeId\\\":\\\"audit\\\",\\\"targetNodeId\\\":\\\"end\\\","
            + "\\\"relation\\\":\\\"SERIAL\\\",\\\"nodeDef\\\":{\\\"type\\\":\\\"AuditTask\\\",\\\"name\\\":\\\"Finance\\\"}}\"]");
        assertEquals("Finance", nameAfter("audit"));
        assertEquals("ToEnd", bpmn().getFlowElement("f2").getName());
        // The chat's reply reaches the chat control as a setData that carries status true.
        assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("setData wfdesign_chat") && l.contains("\"status\":true")),
            ViewOut.lines().toString());
    }

    @Test
    void blockingChatShowsTheFlowAToolCreated() throws Exception {
        // Four nodes form the chain s, a, b, e. The quotes are swapped to JSON before sending.
        String flow = "{'nodes':[{'id':'s','name':'Start','type':'StartSignalEvent'},{'id':'a','name':'Lead OK','type':'AuditTask'},"
            + "{'id':'b','name':'HR OK','type':'AuditTask'},{'id':'e','name':'End','type':'EndNoneEvent'}],"
            + "'edges':[{'from':'s','to':'a'},{'from':'a','to':'b'},{'from':'b','to':'e'}]}";
        // List.of wraps the message so toJSONString gives the one-element array that sendMessage
        // takes.
        run("custom wfdesign_chat sendMessage " + JSON.toJSONString(List.of("createFlowFromTopology " + flow.replace('\'', '"'))));
        // The created nodes get ids built from the process number. The node with id suffix
        // _AuditTask2 must be followed by HR OK, so the chain's order survived the new ids.
        assertEquals("HR OK", nameAfter(bpmn().getMainProcess().getNumber() + "_AuditTask2"));
        String topology = post("/kapi/v2/wf/getFlowTopology", "{\"pageId\":\"" + pageId + "\"}");
        // Manager must be gone, which shows the created flow replaced the loaded graph instead of
        // being added to it.
        assertTrue(topology.contains("Lead OK") && topology.contains("HR OK") && !topology.contains("Manager"), topology);
        // The new flow's process keeps the bill the process panel shows.
        assertEquals("Expense bill", graph().getRootCellProperty("entraBillName"));
    }

    @Test
    void streamedChatThroughWfDesignSSEAddsTheNodeAndAsksForARefresh() throws Exception {
        run("invoke workflowdesigner change ide_workflowdesigner SequenceFlow f2 {}", "in wf_sequenceflow_configure set name \"ToEnd\"");
        JSONObject body = new JSONObject();
        body.put("pageId", pageId);
        body.put("message", "addNode {\"sourceNodeId\":\"audit\",\"targetNodeId\":\"end\",\"relation\":\"SERIAL\","
            + "\"nodeDef\":{\"type\":\"AuditTask\",\"name\":\"Finance\"}}");
        // The SSE reply is read whole. Only "data: " lines are kept, with their six-character
        // prefix cut off.
        List<String> events = post("/kapi/servlet/WfDesignSSE", body.toJSONString()).lines().filter(l -> l.startsWith("data: ")).map(l -> l.substring(6)).toList();
        // The stream must end with a [DONE] event.
        assertEquals("[DONE]", events.get(events.size() - 1), events.toString());
        // A refreshControl action in the stream asks the client to redraw after the change.
        assertTrue(events.stream().anyMatch(e -> e.contains("\"actionName\":\"refreshControl\"")), events.toString());
        // The tool selection names the tool the message asks for, and the turn ends with its follow-up suggestions.
        assertTrue(events.stream().anyMatch(e -> e.contains("\"selectedTools\":[\"addNode\"]")), events.toString());
        assertTrue(events.stream().anyMatch(e -> e.contains("\"suggestions\":[\"addNode\"")), events.toString());
        // The model checks match the blocking chat: Finance follows audit and f2 keeps the name
        // set in its panel.
        assertEquals("Finance", nameAfter("audit"));
        assertEquals("ToEnd", bpmn().getFlowElement("f2").getName());
    }

    @Test
    void participantCardOpensThePageAndItsCallbackSetsTheParticipant() {
        ViewOut.clear();
        // The event data names the audit node, so the participant page opens for it.
        run("custom wfdesign_chat fireCustomEvent [\"{\\\"eventName\\\":\\\"setParticipant\\\","
            + "\\\"eventData\\\":{\\\"nodeId\\\":\\\"audit\\\",\\\"nodeName\\\":\\\"Manager\\\"}}\"]");
        assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("showForm wf_participant_assist")
            && l.contains("callback=aiSetParticipantCallBack")), ViewOut.lines().toString());

        // The answer is a person with value 3001. It must end up in audit's participant property.
        run("callback aiSetParticipantCallBack {\"type\":\"person\",\"value\":\"3001\",\"showtext\":\"Zhang\"}");
        Map<String, Object> props = graph().getCellProperties("audit");
        String participants = JSON.toJSONString(props.get("participant"));
        assertTrue(participants.contains("\"value\":\"3001\""), participants);
        // The chat gets a setData naming the node once the participant is written.
        assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("setData wfdesign_chat") && l.contains("Manager")),
            ViewOut.lines().toString());
    }

    /**
     * Posts JSON to the launcher's server on loopback and returns the body as text, whatever the
     * status code.
     */
    private String post(String path, String body) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + launcher.getHttpPort() + path))
            .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
            HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Each line runs on whichever page is current at that moment, in the order given.
     */
    private void run(String... lines) {
        for (String line : lines) {
            launcher.getConsole().execute(line);
        }
    }

    /**
     * Reads the designer control on the current page. Every check in this class goes through it.
     */
    private GraphModel graph() {
        return ((WorkflowDesigner) launcher.getConsole().current().getControl("workflowdesigner")).getGraphModel();
    }

    /**
     * This is the BPMN form of the designer's current graph, rebuilt from whatever the last change
     * left.
     */
    private BpmnModel bpmn() {
        return graph().getBpmnModel();
    }

    /** The name of the node the first flow out of the node leads to, in the designer's current model. */
    private String nameAfter(String id) {
        BpmnModel model = bpmn();
        // Only the first outgoing flow is followed. A node with no outgoing flow makes get(0)
        // fail, and a non-FlowNode id fails the cast.
        String next = ((FlowNode) model.getFlowElement(id)).getOutgoingFlows().get(0).getTargetRef();
        return model.getFlowElement(next).getName();
    }

    /**
     * Reads the y of the shape's upper-left corner from the cached JSON. If no shape has the id,
     * the test fails.
     */
    private static double top(JSONObject graph, String id) {
        for (Object shape : graph.getJSONArray("childShapes")) {
            JSONObject s = (JSONObject) shape;
            if (id.equals(s.getString("resourceId"))) {
                return s.getJSONObject("bounds").getJSONObject("upperLeft").getDoubleValue("y");
            }
        }
        throw new AssertionError("no shape " + id);
    }

    /**
     * Builds one shape in single-quote form with only number and name. A null out leaves outgoing
     * empty.
     */
    private static String node(String id, String stencil, String name, String out) {
        return "{'resourceId':'" + id + "','stencil':{'id':'" + stencil + "'},'properties':{'number':'" + id + "','name':'" + name
            + "'},'bounds':{'upperLeft':{'x':0,'y':0},'lowerRight':{'x':150,'y':50}},'outgoing':["
            + (out == null ? "" : "{'resourceId':'" + out + "'}") + "]}";
    }

    /**
     * Builds a sequence flow between two resource ids, with no outgoing entries.
     */
    private static String flow(String id, String from, String to) {
        return "{'resourceId':'" + id + "','stencil':{'id':'SequenceFlow'},'properties':{'number':'" + id + "'},"
            + "'source':{'resourceId':'" + from + "'},'target':{'resourceId':'" + to + "'},'outgoing':[]}";
    }
}
