/*
 * Replays a console session with ConsoleRun.runIn under this class's name. The session opens
 * registration 60 and runs save_enable, and the test checks the text output. The flag must become
 * 1 without the filter-check failure message. The saved relaCondition must keep an empty target
 * filter list and a non-empty source filterRow list.
 */
package kd.bos.workflow.bpm.ext.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** A stored relation registration with a source filter row is saved and enabled; its filter row stays in its condition. */
class RelaExtRegisterRelationConsoleTest {

    @Test
    void savesARelationWithItsFilterRows() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("RelaExtRegisterRelationConsoleTest",
            "open bpm_ext_register pkId=60", "op save_enable"));
        assertTrue(text.contains("setValue enable 1") && !text.contains("过滤设置校验不通过"), text);
        // The double escaping is needed because each filter grid value is itself a JSON string
        // nested inside the condition JSON.
        assertTrue(text.contains("setValue relaCondition {\"targetfiltergridap\":\"{\\\"filterRow\\\":[]}\",\"srcfiltergridap\":\"{\\\"filterRow\\\":[{"), text);
    }
}
