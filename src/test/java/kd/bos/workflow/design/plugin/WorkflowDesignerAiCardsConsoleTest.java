/*
 * Before each test, the in-memory store gets one expense model and its graph, the launcher starts
 * with its HTTP server on a free port, and the designer is opened and loaded. Every test then
 * works on that live designer page. Chat events go in as fireCustomEvent calls built by fire. Page
 * answers come back through console callback lines. Results are read from the designer's
 * GraphModel, the recorded view lines or the launcher's HTTP endpoints. After each test the
 * launcher is stopped and the store tables are emptied, so no rows or sessions carry over between
 * tests.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;
import kd.bos.workflow.aimodeling.agent.BpmnAgentFactory;
import kd.bos.workflow.component.WorkflowDesigner;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.util.ViewUtil;

/**
 * The AI chat's node-setting cards on a live designer: each opener shows its page with its close callback and
 * the callback writes the chosen value into the designer's model; the confirm* selections, the save the agent
 * asks for, the access token, the session cleared on page release, and the designer staged by /openDesigner.
 */
class WorkflowDesignerAiCardsConsoleTest {

    /**
     * The graph has three shapes chained by two flows: start, then f1, then audit, then f2, then
     * end. The audit node carries the bill keys and an inMsg entry with id m1, which the
     * message-receiver events target by targetMessageId.
     */
    private static final String GRAPH = "{'resourceId':'node_1','stencil':{'id':'BPMNDiagram'},"
        + "'properties':{'process_id':'Proc_exp','number':'Proc_exp','name':'Expense','entraBill':'er_expense','orgUnitId':100000},'childShapes':["
        + node("start", "StartSignalEvent", "Start", "f1", "") + ","
        + node("audit", "AuditTask", "Manager", "f2", ",'entityNumber':'er_expense','billSetting':{'formkey':'er_expense'},'inMsg':[{'id':'m1','receiver':[]}]") + ","
        + node("end", "EndNoneEvent", "End", null, "") + "," + flow("f1", "start", "audit") + "," + flow("f2", "audit", "end") + "]}";

    /** eventName, eventData, close callback, the page's answer, the text the node (or flow) then holds. */
    private static final String[][] CARDS = {
        {"setCirculate", "{}", "aiSetCirculateParticipantCallBack", "{'type':'person','value':'3002'}", "3002"},
        {"setAutoCoordinate", "{}", "aiSetAutoCoordinateParticipantCallBack", "{'type':'person','value':'3003'}", "3003"},
        {"setMessageReceiver", "{'targetScope':'inMsg','targetMessageId':'m1'}", "aiSetMessageReceiverCallBack",
            "{'type':'person','value':'3004'}", "3004"},
        {"openDecisionOptions", "{}", "aiSetDecisionOptionsCallBack",
            "{'decisionOptions':[{'number':'Consent','name':'AgreeX','auditType':'approve'}]}", "AgreeX"},
        {"setTaskSubject", "{}", "aiSetTaskSubjectCallBack", "{'taskSubject':'SubjectX'}", "SubjectX"},
        {"setPageParameter", "{}", "aiSetPageParameterCallBack", "[{'name':'ParamX'}]", "ParamX"},
        {"setPcBillAttrConfig", "{}", "aiSetPcBillAttrConfigCallBack", "{'id':'AttrX'}", "AttrX"},
        {"setSubmitValidation", "{}", "aiSetSubmitValidationCallBack", "'OpSaveX'", "OpSaveX"},
        {"setSensitiveField", "{}", "aiSetSensitiveFieldCallBack", "{'fields':'AmountX'}", "AmountX"},
        {"setDisplayInfo", "{}", "aiSetDisplayInfoCallBack", "{'settingValue':'DisplayX'}", "DisplayX"},
        {"setSkipCondition", "{}", "aiSetSkipConditionCallBack", "{'expression':'SkipX'}", "SkipX"},
        {"setAutoAuditCondition", "{}", "aiSetAutoAuditConditionCallBack", "{'expression':'AutoX'}", "AutoX"},
        {"setExecutionListener", "{'event':'start'}", "aiSetExecutionListenerCallBack", "{'extItf':'ExecX'}", "ExecX"},
        {"setTaskListener", "{}", "aiSetTaskListenerCallBack", "{'extItf':'TaskX'}", "TaskX"},
        {"setFlowRecordFormatter", "{}", "aiSetFlowRecordFormatterCallBack", "'FormatX'", "FormatX"},
        {"setAuditPoint", "{}", "aiSetAuditPointCallBack", "{'displayName':'PointX'}", "PointX"},
        {"setSequenceCondition", "{'flowId':'f2','flowName':'ToEnd'}", "aiSetSequenceConditionCallBack",
            "{'expression':'CondX','showtext':'CondX'}", "CondX"},
    };

    /**
     * A new launcher is made for each test: it is started in openDesigner and stopped in stop.
     */
    private Launcher launcher;
    /**
     * This is the page id of the designer opened in openDesigner. The AI session is looked up by
     * it.
     */
    private String pageId;

    @BeforeEach
    void openDesigner() throws Exception {
        // bpmnxmlid 2001 matches the id of the resource row saved below, which pairs the model row
        // with the graph data.
        MemoryStore.save("wf_model", MemoryStore.fromJson("wf_model", JSON.parseObject(
            "{\"id\":1001,\"key\":\"Proc_exp\",\"name\":\"Expense\",\"entitynumber\":\"er_expense\",\"bpmnxmlid\":2001}")));
        JSONObject resource = new JSONObject();
        resource.put("id", 2001L);
        resource.put("data", GRAPH.replace('\'', '"'));
        MemoryStore.save("wf_resource", MemoryStore.fromJson("wf_resource", resource));
        // Port 0 lets the server take any free port. post reads the port actually taken from
        // getHttpPort.
        Settings.set(Settings.HTTP_PORT, "0");
        launcher = new Launcher();
        launcher.start();
        // The parent page opens first, then the designer, then loadData asks for model 1001 as a
        // client would. The designer is the current page afterwards, which pageId and graph rely
        // on.
        run("open wf_designer_parent_page", "open ide_workflowdesigner id='1001' model_type=WorkflowModel",
            "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"1001\"}");
        pageId = launcher.getConsole().current().getPageId();
    }

    @AfterEach
    void stop() throws Exception {
        launcher.stop();
        MemoryStore.table("wf_model").clear();
        MemoryStore.table("wf_resource").clear();
        // Only agentSaveGoesThroughTheLiveDesigner fills this table, but it is emptied after every
        // test.
        MemoryStore.table("perm_userpermission").clear();
    }

    @Test
    void eachCardOpensItsPageAndItsCallbackWritesTheChoiceIntoTheModel() {
        // For each card, the test fires the event, expects a showForm that names the card's close
        // callback, answers through that callback, and then looks for the expected text in the
        // target cell's properties.
        for (String[] card : CARDS) {
            JSONObject data = JSON.parseObject(card[1].replace('\'', '"'));
            // Flow cards name their flow with flowId. Every other card gets the audit node's id
            // and name added to its event data.
            if (!data.containsKey("flowId")) {
                data.put("nodeId", "audit");
                data.put("nodeName", "Manager");
            }
            // The output is cleared for each card, so the showForm check sees only this card's
            // output.
            ViewOut.clear();
            fire(card[0], data);
            assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("showForm") && l.contains("callback=" + card[2])),
                card[0] + ": " + ViewOut.lines());
            // The answer goes in as JSON. For example, the setTaskSubject row sends
            // {"taskSubject":"SubjectX"} and then expects SubjectX in audit's properties.
            run("callback " + card[2] + " " + card[3].replace('\'', '"'));
            // setSequenceCondition is the only card with a flowId, so it is checked on flow f2.
            // All the others are checked on audit.
            String target = data.containsKey("flowId") ? "f2" : "audit";
            assertTrue(JSON.toJSONString(graph().getCellProperties(target)).contains(card[4]),
                card[0] + ": " + JSON.toJSONString(graph().getCellProperties(target)) + ViewOut.lines());
        }
    }

    @Test
    void confirmedSelectionsAreWrittenWithAReceipt() {
        // Each row holds the event name, the selection fields joined after the node id and name,
        // and the text that audit's properties must then contain.
        String[][] confirms = {
            {"confirmSetParticipant", person(3005), "3005"},
            {"confirmSetCirculate", person(3006), "3006"},
            {"confirmSetAutoCoordinate", person(3007), "3007"},
            {"confirmSetMessageReceiver", person(3008) + ",'targetScope':'inMsg','targetMessageId':'m1'", "3008"},
            {"confirmSetDecisionOptions", "'operationType':'add','decisions':[{'name':'PassY','auditType':'approve'}]", "PassY"},
        };
        for (String[] confirm : confirms) {
            // For confirmSetParticipant this gives
            // {"nodeId":"audit","nodeName":"Manager","selectedItems":[{"type":"person","id":"3005","name":"Wang"}]}.
            JSONObject data = JSON.parseObject(("{'nodeId':'audit','nodeName':'Manager'," + confirm[1] + "}").replace('\'', '"'));
            ViewOut.clear();
            fire(confirm[0], data);
            // The receipt is a setData to the chat that names the node. No page is opened and no
            // callback is run for a confirm event.
            assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("setData wfdesign_chat") && l.contains("Manager")),
                confirm[0] + ": " + ViewOut.lines());
            // Values pile up in audit across the loop, so each one is checked right after its own
            // event.
            assertTrue(JSON.toJSONString(graph().getCellProperties("audit")).contains(confirm[2]),
                confirm[0] + ": " + JSON.toJSONString(graph().getCellProperties("audit")));
        }
    }

    @Test
    void orgFilterCardHandsTheChosenOrgBackToTheChat() {
        ViewOut.clear();
        fire("openOrgFilterDimensions", JSON.parseObject("{\"nodeId\":\"audit\",\"nodeName\":\"Manager\",\"roleId\":\"7\"}"));
        assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("showForm wf_filter_dimensions") && l.contains("callback=aiOrgFilterCallBack")),
            ViewOut.lines().toString());
        // This callback's answer is a JSON string that holds escaped JSON, not an object. That is
        // why the console line quotes it and escapes its inner quotes.
        run("callback aiOrgFilterCallBack \"{\\\"selectType\\\":\\\"fixed\\\",\\\"showName\\\":\\\"OrgX\\\"}\"");
        // The chosen org goes back to the chat under orgFilterResult. This test only checks the
        // chat output, not the model.
        assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("setData wfdesign_chat") && l.contains("orgFilterResult")
            && l.contains("OrgX")), ViewOut.lines().toString());
    }

    @Test
    void agentSaveGoesThroughTheLiveDesigner() {
        // This is a permission row for user 1001 on wf_model. Its permitem value is used as it
        // stands.
        MemoryStore.save("perm_userpermission", MemoryStore.fromJson("perm_userpermission",
            JSON.parseObject("{\"id\":1,\"user\":\"1001\",\"permitem\":\"0=KX5+QVF5+R\",\"entity\":\"wf_model\"}")));
        ViewOut.clear();
        // The chat message is a doOperate request with operateType save, sent as a one-element
        // JSON array.
        run("custom wfdesign_chat sendMessage [\"doOperate {\\\"operateType\\\":\\\"save\\\"}\"]");
        // savedModelId in the current page's cache shows that the save ran on the live designer
        // for model 1001.
        assertEquals("1001", launcher.getConsole().current().getPageCache().get("savedModelId"), ViewOut.lines().toString());
        assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("setData wfdesign_chat") && l.contains("doOperate")
            && !l.contains("ERROR")), ViewOut.lines().toString());
    }

    @Test
    void accessTokenComesFromTheConfigCenter() {
        // The test sets the token as a system property and expects it back in the chat's setData.
        // The finally block clears the property so later tests never see it.
        System.setProperty("aimodeling.kapi.access.token", "token-for-test");
        try {
            ViewOut.clear();
            // getAccessToken needs no event data, so an empty object is sent.
            fire("getAccessToken", new JSONObject());
            assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("setData wfdesign_chat") && l.contains("accessToken")
                && l.contains("token-for-test")), ViewOut.lines().toString());
        } finally {
            System.clearProperty("aimodeling.kapi.access.token");
        }
    }

    @Test
    void pageReleaseClearsTheAiSession() {
        // A chat message creates the AI session under this page's id.
        run("custom wfdesign_chat sendMessage [\"Hello\"]");
        assertNotNull(BpmnAgentFactory.getInstance().getSessionManager().getSession(pageId));
        // Closing the page must release it, and with it the session that the next line checks is
        // gone.
        run("close");
        assertNull(BpmnAgentFactory.getInstance().getSessionManager().getSession(pageId));
    }

    @Test
    void designerStagedByOpenDesignerIsFoundUnderItsPageId() throws Exception {
        // openDesigner over HTTP stages a page for model 1001 and returns that page's id under
        // data.pageId.
        JSONObject staged = JSON.parseObject(post("/kapi/v2/wf/openDesigner", "{\"modelId\":1001}"));
        String stagedPage = staged.getJSONObject("data").getString("pageId");
        // The staged id begins with wf_designer_page_ followed by the model id and an underscore.
        assertTrue(stagedPage.startsWith("wf_designer_page_1001_"), staged.toJSONString());
        ViewOut.clear();
        // Opening the parent page again must show the designer for model 1001, the one that was
        // staged.
        run("open wf_designer_parent_page");
        assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("showForm ide_workflowdesigner") && l.contains("1001")),
            ViewOut.lines().toString());
        // With an empty body, getDesignerView must report that the view exists and give the staged
        // page's id.
        JSONObject view = JSON.parseObject(post("/kapi/v2/wf/getDesignerView", "{}"));
        assertEquals(Boolean.TRUE, view.getJSONObject("data").getBoolean("viewExists"), view.toJSONString());
        assertEquals(stagedPage, view.getJSONObject("data").getString("pageId"));
        // The client of the staged page asks its designer for the model, which the designer opens there.
        ViewOut.clear();
        ((WorkflowDesigner) ViewUtil.getView(stagedPage).getControl("workflowdesigner"))
            .loadData("ide_workflowdesigner", Collections.singletonMap("modelId", "1001"));
        // The open call must be recorded under the staged page's id in brackets, so it ran on that
        // page and not on the console's current page.
        assertTrue(ViewOut.lines().stream().anyMatch(l -> l.startsWith("[" + stagedPage + "] invokeControlMethod workflowdesigner open")),
            ViewOut.lines().toString());
        // The staged page's cached model_json then holds the loaded graph, whose audit node is
        // named Manager.
        assertTrue(ViewUtil.getView(stagedPage).getPageCache().get("model_json").contains("Manager"));
    }

    /**
     * Builds a selectedItems fragment in single-quote form with the name fixed to Wang. Callers
     * join it into a larger object before the quotes are swapped.
     */
    private static String person(long id) {
        return "'selectedItems':[{'type':'person','id':'" + id + "','name':'Wang'}]";
    }

    /**
     * Wraps the event as {eventName, eventData}, turns that into a string, and sends the string as
     * the only element of a JSON array. That is the argument shape fireCustomEvent takes on this
     * console.
     */
    private void fire(String eventName, JSONObject eventData) {
        JSONObject event = new JSONObject();
        event.put("eventName", eventName);
        event.put("eventData", eventData);
        launcher.getConsole().execute("custom wfdesign_chat fireCustomEvent " + JSON.toJSONString(new String[] {event.toJSONString()}));
    }

    /**
     * Posts JSON to the launcher's HTTP server on loopback and returns the response body as text,
     * whatever the status code.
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
     * Reads the model of the designer control on the current page, so it follows whichever page
     * was opened last.
     */
    private GraphModel graph() {
        return ((WorkflowDesigner) launcher.getConsole().current().getControl("workflowdesigner")).getGraphModel();
    }

    /**
     * Builds one shape in single-quote form. extra is spliced right after name, so it must be
     * empty or start with a comma. A null out gives an empty outgoing list.
     */
    private static String node(String id, String stencil, String name, String out, String extra) {
        return "{'resourceId':'" + id + "','stencil':{'id':'" + stencil + "'},'properties':{'number':'" + id + "','name':'" + name
            + "'" + extra + "},'bounds':{'upperLeft':{'x':0,'y':0},'lowerRight':{'x':150,'y':50}},'outgoing':["
            + (out == null ? "" : "{'resourceId':'" + out + "'}") + "]}";
    }

    /**
     * Builds a sequence flow from one resource id to another, with an empty outgoing list.
     */
    private static String flow(String id, String from, String to) {
        return "{'resourceId':'" + id + "','stencil':{'id':'SequenceFlow'},'properties':{'number':'" + id + "'},"
            + "'source':{'resourceId':'" + from + "'},'target':{'resourceId':'" + to + "'},'outgoing':[]}";
    }
}
