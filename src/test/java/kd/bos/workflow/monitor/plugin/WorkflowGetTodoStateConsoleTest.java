/*
 * Checks the to-do state tool's form logic without calling the external service. Choosing a task
 * fills in its first participant. A query is refused when the chosen user has no OpenID, or is not
 * a participant of the task. The app choice merges the configured app with the latest entry of
 * each switched app. The config row added for that is deleted in `finally` so other tests do not
 * see it.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The Yunzhijia to-do tool: its app choice lists the configured and the switched apps; a task fills in its first participant, and a query checks the user before calling Yunzhijia. */
class WorkflowGetTodoStateConsoleTest {

    @Test
    void fillsTheParticipantAndChecksTheUser() throws Exception {
        // User 1004 has an OpenID, so it gets past the OpenID check and reaches the participant
        // check.
        MemoryStore.save("bos_user", MemoryStore.fromJson("bos_user",
            JSON.parseObject("{\"id\":1004,\"number\":\"ext\",\"name\":\"Outside\",\"useropenid\":\"open-1004\"}")));
        // Trace: setting task 100000700003 fills `userid` with 1002. Querying as 1003 gets the
        // no-OpenID tip. Querying as 1004 with app A1 gets the not-a-participant tip.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_todostate", "set task 100000700003", "set userid 1003", "click btnok",
            "set userid 1004", "set appid \"A1::S1\"", "click btnok"));
        // The filled user value is a reference object whose `pkValue` is 1002.
        assertTrue(text.contains("setValue task ") && text.matches("(?s).*setValue userid \\{[^\\n]*\"pkValue\":1002}.*"), text);
        assertTrue(text.contains("showTipNotification 查询失败，所选用户没有OpenID。"), text);
        assertTrue(text.endsWith("showTipNotification 该用户不是所选任务的参与人。"), text);
    }

    @Test
    void offersTheConfiguredAndTheLatestSwitchedApps() throws Exception {
        // Four switch entries: A1 switched twice (secrets S1 then S1b), `flowassist`, and A2 tied
        // to the `yunzhijiaup` channel.
        MemoryStore.save("wf_confcenter", MemoryStore.fromJson("wf_confcenter", JSON.parseObject("{\"id\":7401,"
            + "\"key\":\"msg.channel.yzjappidchange\",\"value\":\"[{\\\"appId\\\":\\\"A1\\\",\\\"appSecret\\\":\\\"S1\\\",\\\"switchDate\\\":100},"
            + "{\\\"appId\\\":\\\"A1\\\",\\\"appSecret\\\":\\\"S1b\\\",\\\"switchDate\\\":200},"
            + "{\\\"appId\\\":\\\"flowassist\\\",\\\"appSecret\\\":\\\"S0\\\",\\\"switchDate\\\":300},"
            + "{\\\"appId\\\":\\\"A2\\\",\\\"appSecret\\\":\\\"S2\\\",\\\"channelNumber\\\":\\\"yunzhijiaup\\\",\\\"switchDate\\\":400}]\"}")));
        try {
            // The configured app is the launcher's setting (workflow.config.yunzhijia.flowassist.appId / appSecret).
            String text = ConsoleRun.text(ConsoleRun.run("open wf_todostate"));
            // Only two choices: the configured `flowassist` with its launcher secret, and A1 with
            // S1b, its highest `switchDate` entry. The switch list's own `flowassist` entry and A2
            // are not offered.
            assertTrue(text.contains("setComboItems appid [\"flowassist::flowassist-secret:flowassist\",\"A1::S1b:A1\"]"), text);
        } finally {
            MemoryStore.delete("wf_confcenter", new QFilter[] {new QFilter("id", "=", 7401L)});
        }
    }
}
