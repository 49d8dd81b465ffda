/*
 * Seeds one key auditor set whose only auditor has enable set to false, opens it by id and saves
 * twice: first with a number that starts with a digit, then with a valid one. The auditor and
 * change log tables are emptied first, so the count of one log row is exact.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A key auditor set: the code is checked; after the save the change is logged and a disabled auditor is named. */
class WorkflowKeyAuditorConsoleTest {

    @Test
    void savesLogsAndWarnsOfDisabledAuditors() throws Exception {
        MemoryStore.table("wf_keyauditor").clear();
        MemoryStore.table("wf_basechangelogs").clear();
        MemoryStore.save("wf_keyauditor", MemoryStore.fromJson("wf_keyauditor", JSON.parseObject(
            "{\"id\":21,\"number\":\"KA1\",\"orgunit\":{\"id\":100000000001,\"name\":\"HQ\"},\"keyauditor\":[{\"fbasedataid\":"
                + "{\"id\":11,\"name\":\"Li\",\"number\":\"N001\",\"enable\":false,\"isforbidden\":false}}]}")));
        String text = ConsoleRun.text(ConsoleRun.run("open wf_keyauditor pkId=21", "set number 1x", "op save",
            "set number KA2", "op save"));
        // "1x" starts with a digit, so the first save is refused with the code-format tip and
        // cancelled.
        assertTrue(text.contains("showTipNotification “编码”只能包含字母、数字、下划线，且必须以字母开头。\noperationCancelled save"), text);
        // The warning names the auditor by name and number because its enable flag is false; the
        // save still goes through.
        assertTrue(text.endsWith("showTipNotification “Li（N001）”已禁用，保存后当前设置可能未生效，请谨慎操作。"), text);
        assertEquals("KA2", MemoryStore.findById("wf_keyauditor", 21L).get("number"));
        // Only the second, successful save writes a change log row.
        assertEquals(1, MemoryStore.find("wf_basechangelogs", null).size(), text);
    }
}
