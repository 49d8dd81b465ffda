/*
 * Opens the confirm form twice with ruleId 5, once answering yes and once answering no. Both paths
 * must close the form. Only the no path returns confirmClosed to a parent.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** "Run the rule in the background?": yes runs it and closes, no tells the rule page and closes. */
class WfOperationConfirmConsoleTest {

    @Test
    void yesClosesQuietlyAndNoReturnsConfirmClosed() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_operationconfirm ruleId=5 userId=1001", "click btnyes");
        // The prompt text is set into the text field as soon as the form opens.
        assertTrue(has(lines, "setValue text 当前有多个任务需要应用规则，是否在后台运行？"), lines.toString());
        // Yes hands nothing back to a parent.
        assertFalse(has(lines, "returnDataToParent"), lines.toString());
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());

        // userId is passed quoted here, and the form must still open and handle no.
        lines = ConsoleRun.run("open wf_operationconfirm ruleId=5 userId=\"1001\"", "click btnno");
        assertTrue(has(lines, "returnDataToParent confirmClosed"), lines.toString());
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
    }
}
