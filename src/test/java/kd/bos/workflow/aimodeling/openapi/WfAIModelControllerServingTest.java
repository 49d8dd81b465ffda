/*
 * Starts the launcher with HTTP serving on a free port and sends real POST requests to the
 * workflow REST paths. It checks three outcomes in order: a rejected createWorkflow, a successful
 * one for a bill found among the loaded entities, and the topology of an existing model once it is
 * opened in the designer. The designer page has to be opened and loaded before getFlowTopology can
 * answer for the page id that openDesigner returned.
 */
package kd.bos.workflow.aimodeling.openapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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

/** A POST through the launcher's HTTP serving reaches createWorkflow, which rejects a body without basicInfo and creates one naming a bill of data/; data/'s model opened in the designer gives its topology. */
class WfAIModelControllerServingTest {

    @Test
    void createWorkflowOverHttpReportsMissingBasicInfo() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // The body has nodes but no basicInfo, which createWorkflow must reject.
            HttpResponse<String> resp = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + launcher.getHttpPort() + "/kapi/v2/wf/createWorkflow"))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString("{\"nodes\":[]}")).build(),
                HttpResponse.BodyHandlers.ofString());
            // A rejection still comes back as HTTP 200. The failure shows only in the body's
            // status and errorCode.
            assertEquals(200, resp.statusCode(), resp.body());
            JSONObject result = JSON.parseObject(resp.body());
            assertFalse(result.getBooleanValue("status"), resp.body());
            // The rejection must carry this exact error code.
            assertEquals("39301", result.getString("errorCode"));

            // A bill named by its number alone is found among data/'s entities (bos_entitymeta), so the model is created.
            resp = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + launcher.getHttpPort() + "/kapi/v2/wf/createWorkflow"))
                    .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(
                        "{\"basicInfo\":{\"processName\":\"Claim\",\"entraBill\":\"er_dailyreimbursebill\"},\"nodes\":[{\"id\":\"a\",\"name\":\"Manager\"}]}")).build(),
                HttpResponse.BodyHandlers.ofString());
            // Only the success flag in data is checked, not the id of the new model.
            assertEquals(Boolean.TRUE, JSON.parseObject(resp.body()).getJSONObject("data").getBoolean("success"), resp.body());

            // data/'s model opened by /openDesigner: its topology lists its flows.
            resp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + launcher.getHttpPort()
                + "/kapi/v2/wf/openDesigner")).POST(HttpRequest.BodyPublishers.ofString("{\"modelId\":\"100000960001\"}")).build(),
                HttpResponse.BodyHandlers.ofString());
            // openDesigner returns the page id that getFlowTopology needs. The page only becomes
            // readable after the two console commands below.
            String pageId = JSON.parseObject(resp.body()).getJSONObject("data").getString("pageId");
            launcher.getConsole().execute("open wf_designer_parent_page");
            launcher.getConsole().execute("in ide_workflowdesigner invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"100000960001\"}");
            resp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + launcher.getHttpPort()
                + "/kapi/v2/wf/getFlowTopology")).POST(HttpRequest.BodyPublishers.ofString("{\"pageId\":\"" + pageId + "\"}")).build(),
                HttpResponse.BodyHandlers.ofString());
            // Each flow appears as a line with its id, its label and its source → target. Both
            // flows of the existing model must be listed.
            assertTrue(resp.body().contains("f2 | submit ---> audit") && resp.body().contains("f3 | audit ---> end"), resp.body());
        } finally {
            // Clears the cached AI model id and page id before stopping, so later tests start
            // without them.
            kd.bos.workflow.engine.impl.cache.WfCacheHelper.putAIModelId(null);
            kd.bos.workflow.engine.impl.cache.WfCacheHelper.putAIModelPageId(null);
            launcher.stop();
        }
    }
}
