package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The Yunzhijia to-do tool: a task fills in its first participant, and a query checks the user before calling Yunzhijia. */
class WorkflowGetTodoStateConsoleTest {

    @Test
    void fillsTheParticipantAndChecksTheUser() throws Exception {
        MemoryStore.save("bos_user", MemoryStore.fromJson("bos_user",
            JSON.parseObject("{\"id\":1004,\"number\":\"ext\",\"name\":\"Outside\",\"useropenid\":\"open-1004\"}")));
        String text = ConsoleRun.text(ConsoleRun.run("open wf_todostate", "set task 700003", "set userid 1003", "click btnok",
            "set userid 1004", "set appid \"A1::S1\"", "click btnok"));
        assertTrue(text.contains("setValue task ") && text.matches("(?s).*setValue userid \\{[^\\n]*\"pkValue\":1002}.*"), text);
        assertTrue(text.contains("showTipNotification 查询失败，所选用户没有OpenID。"), text);
        assertTrue(text.endsWith("showTipNotification 该用户不是所选任务的参与人。"), text);
    }
}
