/*
 * Starts the stub launcher on a free port and posts a description to the AICreatorSSE servlet over
 * real HTTP. It then reads the server-sent-event stream. A bos_entitymeta row for the expense bill
 * is seeded first, and the AfterEach hook removes it. The response body is read whole and split
 * into lines. Only lines starting with "data: " are kept, with that six-character prefix cut off,
 * which gives one string per event in arrival order.
 */
package kd.bos.workflow.aimodeling.sse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;

/** The creator streamed through its servlet: stages, then the parsed draft, then [DONE]. */
class AICreatorSSETest {

    @AfterEach
    void clearBills() {
        MemoryStore.table("bos_entitymeta").clear();
    }

    @Test
    void creatorStreamsStagesAndFlowDraft() throws Exception {
        MemoryStore.save("bos_entitymeta", MemoryStore.fromJson("bos_entitymeta",
                JSON.parseObject("{\"id\":1001,\"number\":\"er-expense\",\"name\":\"Expense bill\"}")));
        // Port 0 asks for any free port; the request URL uses getHttpPort to learn which port was
        // actually bound.
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            JSONObject body = new JSONObject();
            body.put("pageId", "page-creator");
            // The embedded draft uses the short keys n and t for node name and type; the
            // assertions expect n to come back as name in the parsed result's nodes.
            body.put("description", "Expense approval: {\"name\":\"Expense approval\",\"bill\":\"Expense\","
                    + "\"nodes\":[{\"id\":\"1\",\"n\":\"Manager\",\"t\":\"AuditTask\"}],\"edges\":[]}");
            HttpResponse<String> resp = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + launcher.getHttpPort() + "/kapi/servlet/AICreatorSSE"))
                    .POST(HttpRequest.BodyPublishers.ofString(body.toJSONString())).build(),
                HttpResponse.BodyHandlers.ofString());

            List<String> events = resp.body().lines().filter(l -> l.startsWith("data: "))
                    .map(l -> l.substring(6)).collect(Collectors.toList());
            assertTrue(resp.headers().firstValue("Content-Type").orElse("").startsWith("text/event-stream"));
            assertEquals("analyzing", JSON.parseObject(events.get(0)).getString("stage"));
            // Event order is fixed: the first event has stage analyzing, the last is the literal
            // [DONE], and the parsed draft is read from size - 2, so nothing may be sent between
            // the draft and [DONE].
            assertEquals("[DONE]", events.get(events.size() - 1));
            JSONObject result = JSON.parseObject(events.get(events.size() - 2));
            assertEquals("aiParseResult", result.getString("eventName"));
            assertTrue(result.getBooleanValue("success"), result.toJSONString());
            assertEquals("Expense approval", result.getJSONObject("basicInfo").getString("processName"));
            assertEquals("Manager", result.getJSONArray("nodes").getJSONObject(0).getString("name"));
        } finally {
            // stop runs in finally so a failed assertion does not leave the server running for
            // later tests.
            launcher.stop();
        }
    }
}
