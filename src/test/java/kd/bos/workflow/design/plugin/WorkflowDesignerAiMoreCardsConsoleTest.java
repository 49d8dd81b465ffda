/*
 * Before each test, model 1081 and its graph are saved to the in-memory store, the launcher starts
 * on a free HTTP port, and the designer opens and loads the model. The single test walks CARDS.
 * For each card it fires the event at the chat for the audit node, expects a showForm that names
 * the card's close callback, answers through that callback, and looks for the expected text in
 * audit's properties. After each test the launcher stops and both tables are emptied.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;
import kd.bos.workflow.component.WorkflowDesigner;

/**
 * The AI chat's cards for the mobile bill page, the reject validation and the batch approve / reject conditions: each
 * opens its page on the live designer, and the page's answer goes into the node.
 */
class WorkflowDesignerAiMoreCardsConsoleTest {

    /**
     * The audit node's billSetting names a mobilformkey as well as a formkey. Flows f1 and f2
     * chain start, audit and end.
     */
    private static final String GRAPH = "{'resourceId':'node_1','stencil':{'id':'BPMNDiagram'},"
        + "'properties':{'process_id':'Proc_more','number':'Proc_more','name':'More','entraBill':'er_expense','orgUnitId':100000},'childShapes':["
        + node("start", "StartSignalEvent", "Start", "f1", "") + ","
        + node("audit", "AuditTask", "Manager", "f2", ",'entityNumber':'er_expense','billSetting':{'formkey':'er_expense','mobilformkey':'er_expense_mob'}") + ","
        + node("end", "EndNoneEvent", "End", null, "") + "," + flow("f1", "start", "audit") + "," + flow("f2", "audit", "end") + "]}";

    /** eventName, close callback, the page's answer, the text the node then holds. */
    private static final String[][] CARDS = {
        {"setMobileBillAttrConfig", "aiSetMobileBillAttrConfigCallBack", "{'id':'MobAttrX'}", "MobAttrX"},
        {"setRejectValidation", "aiSetRejectValidationCallBack", "'OpRejectX'", "OpRejectX"},
        {"setBatchApproveCondition", "aiSetBatchApproveConditionCallBack", "{'expression':'BatchOkX'}", "BatchOkX"},
        {"setBatchRejectCondition", "aiSetBatchRejectConditionCallBack", "{'expression':'BatchNoX'}", "BatchNoX"},
    };

    private Launcher launcher;

    @BeforeEach
    void openDesigner() throws Exception {
        // bpmnxmlid 2081 matches the id of the resource row saved below, which pairs the model row
        // with its graph.
        MemoryStore.save("wf_model", MemoryStore.fromJson("wf_model", JSON.parseObject(
            "{\"id\":1081,\"key\":\"Proc_more\",\"name\":\"More\",\"entitynumber\":\"er_expense\",\"bpmnxmlid\":2081}")));
        JSONObject resource = new JSONObject();
        resource.put("id", 2081L);
        resource.put("data", GRAPH.replace('\'', '"'));
        MemoryStore.save("wf_resource", MemoryStore.fromJson("wf_resource", resource));
        // Port 0 lets the server take any free port.
        Settings.set(Settings.HTTP_PORT, "0");
        launcher = new Launcher();
        launcher.start();
        // The parent page is opened first, then the designer, then loadData for model 1081. This
        // leaves the designer as the current page, which the test reads from.
        run("open wf_designer_parent_page", "open ide_workflowdesigner id='1081' model_type=WorkflowModel",
            "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"1081\"}");
    }

    @AfterEach
    void stop() throws Exception {
        launcher.stop();
        MemoryStore.table("wf_model").clear();
        MemoryStore.table("wf_resource").clear();
    }

    @Test
    void eachCardOpensItsPageAndItsAnswerGoesIntoTheNode() {
        for (String[] card : CARDS) {
            // Every card here targets the audit node, so the event data is always its id and name.
            JSONObject data = new JSONObject();
            data.put("nodeId", "audit");
            data.put("nodeName", "Manager");
            JSONObject event = new JSONObject();
            event.put("eventName", card[0]);
            event.put("eventData", data);
            ViewOut.clear();
            // The event is serialized twice: once as an object string, then as the only element of
            // a JSON array.
            run("custom wfdesign_chat fireCustomEvent " + JSON.toJSONString(new String[] {event.toJSONString()}));
            assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("showForm") && l.contains("callback=" + card[1])),
                card[0] + ": " + ViewOut.lines());
            // For example, setRejectValidation answers with the JSON string "OpRejectX" and then
            // expects OpRejectX in audit.
            run("callback " + card[1] + " " + card[2].replace('\'', '"'));
            // The properties are read again after each callback. Earlier cards' values stay in the
            // node, so each check looks only for its own text.
            String props = JSON.toJSONString(((WorkflowDesigner) launcher.getConsole().current().getControl("workflowdesigner"))
                .getGraphModel().getCellProperties("audit"));
            assertTrue(props.contains(card[3]), card[0] + ": " + props + ViewOut.lines());
        }
    }

    private void run(String... lines) {
        for (String line : lines) {
            launcher.getConsole().execute(line);
        }
    }

    /**
     * Builds one shape in single-quote form. extra follows name directly, so it must be empty or
     * begin with a comma. A null out leaves outgoing empty.
     */
    private static String node(String id, String stencil, String name, String out, String extra) {
        return "{'resourceId':'" + id + "','stencil':{'id':'" + stencil + "'},'properties':{'number':'" + id + "','name':'" + name
            + "'" + extra + "},'bounds':{'upperLeft':{'x':0,'y':0},'lowerRight':{'x':150,'y':50}},'outgoing':["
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
