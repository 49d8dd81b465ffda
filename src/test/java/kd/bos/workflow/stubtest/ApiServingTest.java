package kd.bos.workflow.stubtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

/** POSTs a JSON body to a controller the launcher serves and reads the CustomApiResult back. */
class ApiServingTest {

    @Test
    void postReachesTheController() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            HttpResponse<String> resp = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + launcher.getHttpPort() + "/kapi/v2/test/echo"))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString("{\"name\":\"flow\"}")).build(),
                HttpResponse.BodyHandlers.ofString());
            assertEquals(200, resp.statusCode());
            JSONObject result = JSON.parseObject(resp.body());
            assertTrue(result.getBooleanValue("status"), resp.body());
            assertEquals("flow", result.getJSONObject("data").getString("name"));
            assertEquals(1, result.getJSONObject("data").getIntValue("size"));
        } finally {
            launcher.stop();
        }
    }
}
