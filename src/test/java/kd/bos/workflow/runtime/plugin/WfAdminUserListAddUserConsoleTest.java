/*
 * Runs a scripted console session through ConsoleRun on wf_admin_user_list. The add-user operation
 * is tried first on group 100002, which is refused, then on group 100001, where a user list opens
 * and user 1002 is ticked. It then reads the admins stored under group 100001 from MemoryStore and
 * checks the notifications in the recorded text.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The data-admin groups and their admins (rows of the data folder): the users ticked in the user list join the clicked group (one with an org or app range). */
class WfAdminUserListAddUserConsoleTest {

    @Test
    void addsTheTickedUsersToTheGroup() throws Exception {
        // The store is cleared before and after the run so rows from other tests can't change the
        // member count.
        MemoryStore.clear();
        String text = ConsoleRun.text(ConsoleRun.runIn("WfAdminUserListAddUserConsoleTest", "open wf_admin_user_list",
            "invoke treeview treeNodeClick 100000 100002", "op donothing_adduser", "invoke treeview treeNodeClick 100000 100001", "op donothing_adduser", "shown", "select 1002", "close"));
        List<DynamicObject> members = MemoryStore.find("wf_admin_user", new QFilter[] {new QFilter("groupid", "=", 100001L)});
        MemoryStore.clear();
        // The tree sorts the root's child groups by their creation dates (dates of the data folder).
        assertTrue(text.contains("showSuccessNotification 添加成功。") && !text.contains("error "), text);
        // The group hr has no org or app range yet: no user is added to it.
        assertTrue(text.contains("showTipNotification 无法新增用户。请先点击“分组授权”按钮，为该分组配置组织或应用范围。"), text);
        assertEquals(2, members.size());
        assertEquals(1002L, members.get(1).getLong("adminuserid"));
    }
}
