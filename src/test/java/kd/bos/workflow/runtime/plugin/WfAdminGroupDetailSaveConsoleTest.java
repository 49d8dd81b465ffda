/*
 * Builds a three-level group chain, copies the level-3 group into the detail entity, and stores
 * one grant for user 1001. It then opens the level-2 group's authorization, switches org isolation
 * off, and saves. It checks that the prompt follows the change and that only the org switch of the
 * subgroup is turned off.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Saving a second-level group's authorization with org isolation switched off passes the switch down to its subgroups. */
class WfAdminGroupDetailSaveConsoleTest {

    @Test
    void savesAndPassesTheIsolationDown() throws Exception {
        // These four tables are emptied so that only the rows below exist.
        for (String t : new String[] {"wf_admin_group", "wf_admin_group_detail", "wf_admin_user", "perm_grant"}) {
            MemoryStore.table(t).clear();
        }
        group(100000L, 0L, 1, "0000");
        group(100001L, 100000L, 2, "0001");
        // Each number extends its parent's number, so the child of 0001 is 00010001.
        group(100002L, 100001L, 3, "00010001");
        // The subgroups' isolation switches are read and written through the detail entity.
        DynamicObject sub = MemoryStore.newRow("wf_admin_group_detail");
        // Copying all values keeps id 100002, so the subgroup can be found by that id in the
        // detail entity.
        sub.values().putAll(MemoryStore.findById("wf_admin_group", 100002L).values());
        MemoryStore.save("wf_admin_group_detail", sub);
        // A grant row for user 1001 on wf_admin_user, stored before the page runs.
        DynamicObject grant = MemoryStore.newRow("perm_grant");
        grant.set("id", 1L);
        grant.set("userid", 1001L);
        grant.set("appid", "a479ec06000000ac");
        grant.set("entity", "wf_admin_user");
        grant.set("permitem", "0=KX5+QVF5+R");
        MemoryStore.save("perm_grant", grant);
        String text = ConsoleRun.text(ConsoleRun.run("open wf_admin_group_detail pkId=100001 orgviewtype=\"15\"", "set orgusestatus false",
            "op save"));
        // The confirm follows straight after the value change.
        assertTrue(text.contains("setValue orgusestatus false\nshowConfirm 关闭“按组织范围进行数据隔离”参数"), text);
        // The switches are read as ints, 0 for off and 1 for on. The subgroup's org switch is now
        // off, while its app switch stays on because only the changed switch passes down.
        assertEquals(0, MemoryStore.findById("wf_admin_group_detail", 100002L).getInt("orgusestatus"), text);
        assertEquals(1, MemoryStore.findById("wf_admin_group_detail", 100002L).getInt("appusestatus"), text);
    }

    private static void group(long id, long parent, int level, String number) {
        DynamicObject row = MemoryStore.newRow("wf_admin_group");
        row.set("id", id);
        row.set("parentid", parent);
        row.set("level", level);
        row.set("number", number);
        row.set("groupname", "g" + number);
        row.set("type", "0");
        row.set("orgviewtype", "15");
        row.set("orgusestatus", true);
        row.set("appusestatus", true);
        row.set("orgsyncsup", true);
        row.set("appsyncsup", true);
        MemoryStore.save("wf_admin_group", row);
    }
}
