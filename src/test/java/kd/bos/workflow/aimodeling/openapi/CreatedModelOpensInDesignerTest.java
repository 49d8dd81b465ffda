/*
 * Starts the full launcher with an HTTP port and goes through a model's whole life over its REST
 * paths and console. It creates a model with two nodes, opens it and checks the topology. Then it
 * renames a flow in its panel, adds a node through the AI path, saves, reopens, and checks that
 * both edits and the process's bill name survived. The model id and page id returned by each call
 * feed the next. The AI model ids cached in WfCacheHelper are cleared at the end.
 */
package kd.bos.workflow.aimodeling.openapi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;

/**
 * A model made by /createWorkflow opens in the designer with the nodes and flows created; a panel edit and the
 * process's properties stay through an AI change, the save and the reopen.
 */
class CreatedModelOpensInDesignerTest {

    @Test
    void createdModelOpensWithItsNodesAndFlows() throws Exception {
        // Port 0 lets the launcher take any free port, which the post helper reads back.
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            String modelId = post(launcher, "/kapi/v2/wf/createWorkflow", "{\"basicInfo\":{\"processName\":\"Leave\","
                + "\"processCode\":\"Proc_leave\",\"entraBill\":\"hr_leave\",\"entraBillName\":\"Leave\",\"entraBillId\":\"5001\","
                + "\"orgUnitId\":\"100000\"},\"nodes\":[{\"id\":\"a\",\"name\":\"Manager\"},{\"id\":\"b\",\"name\":\"Director\"}]}")
                .getJSONObject("data").getString("modelId");
            // /openDesigner names the model and page the designer's container page opens.
            String pageId = post(launcher, "/kapi/v2/wf/openDesigner", "{\"modelId\":\"" + modelId + "\"}").getJSONObject("data").getString("pageId");
            // The container page opens first, and the designer then loads the created model within
            // it. getFlowTopology reads that open page.
            launcher.getConsole().execute("open wf_designer_parent_page");
            launcher.getConsole().execute("in ide_workflowdesigner invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"" + modelId + "\"}");

            String topology = post(launcher, "/kapi/v2/wf/getFlowTopology",
                "{\"pageId\":\"" + pageId + "\"}").getJSONObject("data").getString("flowTopology");
            // The topology must contain the two requested node names and a node text beginning
            // with the process name.
            assertTrue(topology.contains("Leave提交") && topology.contains("Manager") && topology.contains("Director"), topology);
            // The Manager and Director tasks must be joined in request order, in "source --->
            // target" form.
            assertTrue(topology.contains("Proc_leave_AuditTask5 ---> Proc_leave_AuditTask7"), topology);

            // A flow renamed in its panel stays through an AI change, the save and the reopen, as do the process's properties.
            launcher.getConsole().execute("in ide_workflowdesigner invoke workflowdesigner change ide_workflowdesigner SequenceFlow Proc_leave_SequenceFlow6 {}");
            launcher.getConsole().execute("in wf_sequenceflow_configure set name \"ToDirector\"");
            // The AI change goes through the REST path on the same page, putting an HR task
            // between Director and the end event.
            post(launcher, "/kapi/v2/wf/addNode", "{\"pageId\":\"" + pageId + "\",\"sourceNodeId\":\"Proc_leave_AuditTask7\","
                + "\"targetNodeId\":\"Proc_leave_EndNoneEvent9\",\"nodeDef\":{\"type\":\"AuditTask\",\"name\":\"HR\"}}");
            // The save keeps both the panel rename and the AI change, which the reopen below must
            // show.
            launcher.getConsole().execute("in ide_workflowdesigner item item_save");
            // Reopening gives a new page id. The old one must not be reused for the topology call.
            pageId = post(launcher, "/kapi/v2/wf/openDesigner", "{\"modelId\":\"" + modelId + "\"}").getJSONObject("data").getString("pageId");
            launcher.getConsole().execute("open wf_designer_parent_page");
            launcher.getConsole().execute("in ide_workflowdesigner invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"" + modelId + "\"}");
            topology = post(launcher, "/kapi/v2/wf/getFlowTopology", "{\"pageId\":\"" + pageId + "\"}").getJSONObject("data").getString("flowTopology");
            // The renamed flow now shows its label after "|", and the added HR node is still
            // there.
            assertTrue(topology.contains("Proc_leave_AuditTask5 ---> Proc_leave_AuditTask7 | ToDirector") && topology.contains("HR"), topology);
            // Clears the captured view output, so the check below sees only what the next command
            // sent.
            ViewOut.clear();
            launcher.getConsole().execute("in ide_workflowdesigner invoke workflowdesigner change ide_workflowdesigner BPMNDiagram node_1 {}");
            // Opening the diagram's own properties must still set the bill name to Leave, which
            // shows the process's properties survived.
            assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("setValue entrabillname Leave")), ViewOut.lines().toString());
        } finally {
            // Clears the cached AI model id and page id, so later tests do not start with this
            // test's model.
            WfCacheHelper.putAIModelId(null);
            WfCacheHelper.putAIModelPageId(null);
            launcher.stop();
        }
    }

    /**
     * POSTs a JSON body to the launcher's local port and parses the response body as JSON. The
     * HTTP status is not checked.
     */
    private static JSONObject post(Launcher launcher, String path, String body) throws Exception {
        return JSON.parseObject(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:"
            + launcher.getHttpPort() + path)).header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body());
    }
}
