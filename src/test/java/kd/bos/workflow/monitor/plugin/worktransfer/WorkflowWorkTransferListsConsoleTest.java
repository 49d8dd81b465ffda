/*
 * Seeds one user, three tasks and two process definitions. It then lists each tab of the
 * work-transfer page for transferor 9611 through tab(). That helper opens the page, switches tab,
 * sets the transferor and returns the text of the list shown.
 */
package kd.bos.workflow.monitor.plugin.worktransfer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Choosing the transferor on the work-transfer page lists his tasks in transit and the process definitions naming him. */
class WorkflowWorkTransferListsConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    /**
     * listShown returns the list that appears after the steps, so each call starts on a fresh
     * page.
     */
    private static String tab(String tab) throws Exception {
        return ConsoleRun.text(ConsoleRun.listShown("open wf_worktransfer", "invoke tabap activeTab " + tab, "set transfer 9611"));
    }

    @Test
    void listsTheTransferorsTasksAndProcesses() throws Exception {
        row("bos_user", "{\"id\":9611,\"name\":\"Ann\",\"number\":\"u9611\",\"enable\":true}");
        row("wf_task", "{\"id\":9621,\"userid\":9611,\"delegateid\":0,\"handlestate\":\"active\",\"processtype\":\"AuditFlow\",\"subject\":\"S-9621\"}");
        // Same user, but handlestate converting keeps this task out of the list.
        row("wf_task", "{\"id\":9622,\"userid\":9611,\"delegateid\":0,\"handlestate\":\"converting\",\"processtype\":\"AuditFlow\",\"subject\":\"S-9622\"}");
        // This task is active but belongs to user 9612, so it is also excluded.
        row("wf_task", "{\"id\":9623,\"userid\":9612,\"delegateid\":0,\"handlestate\":\"active\",\"processtype\":\"AuditFlow\",\"subject\":\"S-9623\"}");
        row("wf_participativeprocdef", "{\"id\":9631,\"value\":\"[9611]\",\"proctype\":\"AuditFlow\",\"version\":\"1\",\"name\":\"P-9631\"}");
        // version testing, unlike version 1 on 9631, keeps this definition off the process tab.
        row("wf_participativeprocdef", "{\"id\":9632,\"value\":\"[9611]\",\"proctype\":\"AuditFlow\",\"version\":\"testing\",\"name\":\"P-9632\"}");

        String text = tab("tabpage_task");
        assertTrue(text.contains("S-9621") && !text.contains("S-9622") && !text.contains("S-9623"), text);
        // rows 1 proves that 9621 is the only task listed.
        assertTrue(text.endsWith("rows 1"), text);

        text = tab("tabpage_process");
        assertTrue(text.contains("P-9631") && !text.contains("P-9632"), text);
        assertTrue(text.endsWith("rows 1"), text);
    }
}
