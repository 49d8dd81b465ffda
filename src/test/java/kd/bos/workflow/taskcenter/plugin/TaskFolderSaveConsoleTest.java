/*
 * Runs the folder editor twice with the same name and condition, then opens the message center,
 * all in one console run. The second save must be refused with a tip, the rule table must keep a
 * single row, and a message center line must show the name Claims.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A saved folder shows in the message center's navigation; a second one of the same name and conditions is refused. */
class TaskFolderSaveConsoleTest {
    /**
     * The whole state command, so it can be passed as-is to both editor runs.
     */
    private static final String CONDITION = "state condition [{\"fieldName\":\"task.entityNumber\",\"compareType\":\"==\","
        + "\"value\":{\"task.entityNumber\":[{\"number\":\"er_dailyreimbursebill\"}]}}]";

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void savedFolderShowsInTheNavigationAndASecondIsRefused() throws Exception {
        // Each editor run ends with close, so the second editor and the message center open one
        // after the other.
        List<String> lines = ConsoleRun.runIn("TaskFolderSaveConsoleTest",
            "open wf_taskfolderedit", "set foldername {\"zh_CN\":\"Claims\"}", CONDITION, "click confirm", "close",
            "open wf_taskfolderedit", "set foldername {\"zh_CN\":\"Claims\"}", CONDITION, "click confirm", "close",
            "open wf_msg_center");
        assertTrue(has(lines, "showTipNotification 文件夹已存在。"), lines.toString());
        // A single rule row means the refused save wrote no rule.
        assertEquals(1, MemoryStore.find("wf_taskattributerule", null).size());
        // The name is looked for only in lines prefixed by the message center form.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[wf_msg_center") && l.contains("Claims")), lines.toString());
    }
}
