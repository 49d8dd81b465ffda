/*
 * Runs the AI creator form through console commands. The test seeds one entity metadata row, fires
 * a startCreate event whose description holds a JSON draft, and checks the output for the parse
 * result pushed back to the control. The AfterEach empties the metadata table so the seeded row
 * reaches no other test.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The blocking creator: the aicreator control's startCreate event pushes the parsed draft back to it. */
class AICreatorFormPluginConsoleTest {

    @AfterEach
    void clearBills() {
        MemoryStore.table("bos_entitymeta").clear();
    }

    @Test
    void startCreatePushesParseResult() throws Exception {
        MemoryStore.save("bos_entitymeta", MemoryStore.fromJson("bos_entitymeta",
                JSON.parseObject("{\"id\":1001,\"number\":\"er-expense\",\"name\":\"Expense bill\"}")));
        // The draft is JSON inside the description string, so it is escaped twice here;
        // toJSONString below wraps it again as the single argument of fireCustomEvent.
        String event = "{\"eventName\":\"startCreate\",\"eventData\":{\"description\":"
                + "\"Expense approval: {\\\"name\\\":\\\"Expense approval\\\",\\\"bill\\\":\\\"Expense\\\","
                + "\\\"nodes\\\":[{\\\"id\\\":\\\"1\\\",\\\"n\\\":\\\"Manager\\\",\\\"t\\\":\\\"AuditTask\\\"}],\\\"edges\\\":[]}\"}}";

        List<String> out = ConsoleRun.run("open wf_aicreator",
                "custom aicreator fireCustomEvent " + JSON.toJSONString(List.of(event)));

        String text = ConsoleRun.text(out);
        assertTrue(text.contains("setData aicreator"), text);
        assertTrue(text.contains("\"eventName\":\"aiParseResult\",\"success\":true"), text);
        assertTrue(text.contains("\"processName\":\"Expense approval\""), text);
    }
}
