/*
 * Opens the message center as user 1003, who has no navigation rows, and checks the default
 * navigation it sends and the list it opens first.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** A user without navigation rows gets the task nodes and the message node; the to-do list opens. */
class MessageCenterDefaultNavigationConsoleTest {

    @Test
    void userWithoutNavigationRowsGetsTheDefaultNodes() throws Exception {
        List<String> lines = ConsoleRun.runInAs("1003", "MessageCenterDefaultNavigationConsoleTest", "open wf_msg_center");
        String text = ConsoleRun.text(lines);
        // The (?s) regex lets the match span lines and requires the to-do node, then the
        // wf_hiprocinst node, then the message node, in that order.
        assertTrue(text.matches("(?s).*\"name\":\"待办\",\"number\":\"wf_task\".*\"number\":\"wf_hiprocinst\".*\"name\":\"消息\",\"number\":\"wf_msg_message\".*"), text);
        // The to-do list must be opened with tabletype wf_task, and no showMessage line may appear
        // anywhere in the run.
        assertTrue(has(lines, "showForm wf_task {\"tabletype\":\"wf_task\"") && !has(lines, "showMessage"), text);
    }
}
