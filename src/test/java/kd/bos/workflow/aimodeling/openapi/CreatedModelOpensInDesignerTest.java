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
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;

/** A model made by /createWorkflow opens in the designer with the nodes and flows created. */
class CreatedModelOpensInDesignerTest {

    @Test
    void createdModelOpensWithItsNodesAndFlows() throws Exception {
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
            launcher.getConsole().execute("open wf_designer_parent_page");
            launcher.getConsole().execute("in ide_workflowdesigner invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"" + modelId + "\"}");

            String topology = post(launcher, "/kapi/v2/wf/getFlowTopology",
                "{\"pageId\":\"" + pageId + "\"}").getJSONObject("data").getString("flowTopology");
            assertTrue(topology.contains("Leave提交") && topology.contains("Manager") && topology.contains("Director"), topology);
            assertTrue(topology.contains("Proc_leave_AuditTask5 ---> Proc_leave_AuditTask7"), topology);
        } finally {
            WfCacheHelper.putAIModelId(null);
            WfCacheHelper.putAIModelPageId(null);
            launcher.stop();
        }
    }

    private static JSONObject post(Launcher launcher, String path, String body) throws Exception {
        return JSON.parseObject(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:"
            + launcher.getHttpPort() + path)).header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body());
    }
}
