/*
 * Seeds a wf_model row and its wf_resource graph, linked through bpmnxmlid 2071 matching the
 * resource id. It opens the workflow designer on that model through the launcher console. It then
 * posts a chat message with an attached image to the WfDesignSSE servlet. The image bytes go into
 * the temp-file cache under the same path sent in filePaths. The message carries a
 * createFlowFromTopology payload of three nodes and two edges. The test checks that the stream
 * ends with [DONE], that a refreshControl action was sent, and that the designer's live graph
 * holds the audit node. Both tables are emptied in finally, since this class has no AfterEach
 * hook.
 */
package kd.bos.workflow.aimodeling.sse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.component.WorkflowDesigner;

/**
 * The designer chat with a picture attached: the vision model gets the image and may only build a new flow from the
 * nodes and edges it reads in it; the designer then shows that flow.
 */
class WfDesignSSEPhotoToFlowTest {

    /**
     * Stored graph with only a start event; its process_id and number share Proc_pic with the key
     * of the seeded wf_model row, and the expected element id below starts with that same key.
     */
    private static final String GRAPH = "{\"resourceId\":\"canvas\",\"stencil\":{\"id\":\"BPMNDiagram\"},"
        + "\"properties\":{\"process_id\":\"Proc_pic\",\"number\":\"Proc_pic\",\"name\":\"Picture\",\"entraBill\":\"er_expense\"},\"childShapes\":["
        + "{\"resourceId\":\"start\",\"stencil\":{\"id\":\"StartSignalEvent\"},\"properties\":{\"number\":\"start\",\"name\":\"Start\"},"
        + "\"bounds\":{\"upperLeft\":{\"x\":0,\"y\":0},\"lowerRight\":{\"x\":150,\"y\":50}},\"outgoing\":[]}]}";

    @Test
    void picturedFlowReplacesTheDesignerModel() throws Exception {
        MemoryStore.save("wf_model", MemoryStore.fromJson("wf_model", JSON.parseObject(
            "{\"id\":1071,\"key\":\"Proc_pic\",\"name\":\"Picture\",\"entitynumber\":\"er_expense\",\"bpmnxmlid\":2071}")));
        JSONObject resource = new JSONObject();
        resource.put("id", 2071L);
        resource.put("data", GRAPH);
        MemoryStore.save("wf_resource", MemoryStore.fromJson("wf_resource", resource));
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // Order matters: parent page, then designer, then loadData. The pageId is read while
            // the designer is the current page, and the request body sends it so the servlet acts
            // on that view.
            launcher.getConsole().execute("open wf_designer_parent_page");
            launcher.getConsole().execute("open ide_workflowdesigner id='1071' model_type=WorkflowModel");
            String pageId = launcher.getConsole().current().getPageId();
            launcher.getConsole().execute("invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"1071\"}");
            // The cache key must equal the filePaths entry sent in the body; the byte content is
            // kept minimal.
            CacheFactory.getCommonCacheFactory().getTempFileCache().put("tmp/flow.png", new byte[] {(byte) 0x89, 'P', 'N', 'G'});

            JSONObject body = new JSONObject();
            body.put("pageId", pageId);
            body.put("filePaths", List.of("tmp/flow.png"));
            body.put("fileNames", List.of("flow.png"));
            // Each node carries grid coordinates x and y, and the edges chain start to Director to
            // End; the assertion expects Director under the id Proc_pic_AuditTask2.
            body.put("message", "createFlowFromTopology {\"nodes\":[{\"id\":\"s\",\"name\":\"Start\",\"type\":\"StartSignalEvent\",\"x\":0,\"y\":0},"
                + "{\"id\":\"a\",\"name\":\"Director\",\"type\":\"AuditTask\",\"x\":0,\"y\":1},{\"id\":\"e\",\"name\":\"End\",\"type\":\"EndNoneEvent\",\"x\":0,\"y\":2}],"
                + "\"edges\":[{\"from\":\"s\",\"to\":\"a\"},{\"from\":\"a\",\"to\":\"e\"}]}");
            String stream = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                    URI.create("http://127.0.0.1:" + launcher.getHttpPort() + "/kapi/servlet/WfDesignSSE"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body.toJSONString())).build(),
                HttpResponse.BodyHandlers.ofString()).body();
            // Keeps only data lines minus their six-character prefix; the whole event list is
            // passed as the failure message so a mismatch shows what was streamed.
            List<String> events = stream.lines().filter(l -> l.startsWith("data: ")).map(l -> l.substring(6)).toList();
            assertEquals("[DONE]", events.get(events.size() - 1), events.toString());
            assertTrue(events.stream().anyMatch(e -> e.contains("\"actionName\":\"refreshControl\"")), events.toString());

            // The model is read back from the live designer control, not from the store, so the
            // check covers what the designer now shows.
            BpmnModel shown = ((WorkflowDesigner) launcher.getConsole().current().getControl("workflowdesigner")).getGraphModel().getBpmnModel();
            assertEquals("Director", shown.getFlowElement("Proc_pic_AuditTask2").getName(), events.toString());
        } finally {
            launcher.stop();
            MemoryStore.table("wf_model").clear();
            MemoryStore.table("wf_resource").clear();
        }
    }
}
