/*
 * Opens the group form under parent 100000 with nothing entered and clicks save.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** Saving a data-admin group without a name is refused with the save-failed result. */
class AdminGroupEmptyNameConsoleTest {

    @Test
    void refusesAnEmptyName() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("AdminGroupEmptyNameConsoleTest", "open wf_admin_group parentid=100000", "click buttonsave"));
        // The save-failed message must appear with no error output, so the refusal is a handled
        // result.
        assertTrue(text.contains("“数据管理分组”保存失败。") && !text.contains("error"), text);
    }
}
