package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Adding admin users to a data-admin group: the users ticked in the user list become the group's admins. */
class WfAdminUserListAddUserConsoleTest {

    @Test
    void addsTheTickedUsersToTheGroup() throws Exception {
        for (String t : new String[] {"wf_admin_group", "wf_admin_user", "perm_grant"}) {
            MemoryStore.table(t).clear();
        }
        group(100000L, 0L, "root");
        group(100001L, 100000L, "finance");
        DynamicObject admin = MemoryStore.newRow("wf_admin_user");
        admin.set("id", 1L);
        admin.set("adminuserid_id", 1001L);
        admin.set("groupid", 100000L);
        MemoryStore.save("wf_admin_user", admin);
        DynamicObject grant = MemoryStore.newRow("perm_grant");
        grant.set("id", 1L);
        grant.set("userid", 1001L);
        grant.set("appid", "a479ec06000000ac");
        grant.set("entity", "wf_admin_user");
        grant.set("permitem", "5+C=GDJQXHGM");
        MemoryStore.save("perm_grant", grant);
        String text = ConsoleRun.text(ConsoleRun.run("open wf_admin_user_list", "invoke treeview treeNodeClick 100000 100001",
            "op donothing_adduser", "shown", "select 1002", "close"));
        assertTrue(text.contains("showSuccessNotification 添加成功。"), text);
        DynamicObject added = MemoryStore.find("wf_admin_user", new QFilter[] {new QFilter("groupid", "=", 100001L)}).get(0);
        assertEquals(1002L, added.getLong("adminuserid"));
    }

    private static void group(long id, long parent, String name) {
        DynamicObject row = MemoryStore.newRow("wf_admin_group");
        row.set("id", id);
        row.set("parentid", parent);
        row.set("groupname", name);
        row.set("createdate", new Date(id));
        MemoryStore.save("wf_admin_group", row);
    }
}
