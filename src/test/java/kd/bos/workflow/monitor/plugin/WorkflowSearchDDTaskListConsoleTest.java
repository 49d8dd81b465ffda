package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** DingTalk to-do search: a user with a DingTalk account gets the recorded to-dos, newest first (DingTalk itself answers nothing here). */
class WorkflowSearchDDTaskListConsoleTest {

    @Test
    void listsTheUsersRecordedDingTalkToDos() throws Exception {
        MemoryStore.clear();
        DB.execute(DBRoute.base, "INSERT INTO t_bas_immapping (fuserid, fimtypeid, fopenid) VALUES (?, 2, ?)", new Object[] {1002L, "dd-1002"});
        todo(1L, "700011", "td-old", "2026-01-05");
        todo(2L, "700012", "td-new", "2026-02-07");
        List<String> lines;
        try {
            lines = ConsoleRun.run("open wf_searchddtask", "click btnquery", "set user 1002", "click btnquery");
        } finally {
            DB.execute(DBRoute.base, "DELETE FROM t_bas_immapping WHERE fuserid = ?", new Object[] {1002L});
        }
        String text = ConsoleRun.text(lines);
        assertTrue(text.contains("showErrorNotification 用户不可为空"), text);
        assertTrue(lines.stream().noneMatch(l -> l.contains("] error ")), text);
        int newer = text.indexOf("td-new");
        assertTrue(newer > 0 && newer < text.indexOf("td-old") && text.endsWith("updateView entryentity"), text);
    }

    private static void todo(long id, String taskId, String todoId, String created) {
        DynamicObject row = MemoryStore.newRow("wf_msg_dingtodo");
        row.set("id", id);
        row.set("userid", 1002L);
        row.set("taskid", taskId);
        row.set("procinstid", "900011");
        row.set("dtodoid", todoId);
        row.set("type", "0");
        row.set("createdate", created);
        MemoryStore.save("wf_msg_dingtodo", row);
    }
}
