/*
 * Runs the admin tree as user 1002, who is in no group. The user is first told so, and the page
 * closes once the message is confirmed. After a role row is given to 1002, the same page asks for
 * a synchronize and shows only the root. The role table and the user id are reset in finally.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/**
 * The data-admin group tree for a user in no group: he is told so and the page closes on confirm; a holder of the
 * data-admin role is asked to synchronize instead and sees the root alone.
 */
class WfAdminTreeListOutsideGroupsConsoleTest {

    @Test
    void userOutsideEveryGroupIsToldAndThePageCloses() throws Exception {
        // The group and admin tables are emptied and reloaded by each run, and any role row is
        // cleared so 1002 starts with no role.
        for (String t : new String[] {"wf_admin_group", "wf_admin_user", "perm_userrole"}) {
            MemoryStore.table(t).clear();
        }
        // data/'s root group, whose only admin is 1001: user 1002 is in no group.
        kd.bos.context.RequestContext.get().setUserId("1002");
        try {
            // Answering the message's closePageCallBack with Yes is what closes the page.
            String text = ConsoleRun.text(ConsoleRun.run("open wf_admin_user_list", "confirm closePageCallBack Yes"));
            // The message says the user is not in any workflow data admin group.
            assertTrue(text.contains("showMessage 您不在流程数据管理分组内") && text.contains("callback=closePageCallBack"), text);
            assertTrue(text.contains("\nclose"), text);

            // This role row for 1002 turns the refusal into the synchronize request below.
            DynamicObject role = MemoryStore.newRow("perm_userrole");
            role.set("id", 1L);
            role.set("roleid", "1GB7AW=QYD2S");
            role.set("userid", 1002L);
            MemoryStore.save("perm_userrole", role);
            text = ConsoleRun.text(ConsoleRun.run("open wf_admin_user_list"));
            // The message asks the user to click the synchronize button, and the tree still shows
            // root 100000.
            assertTrue(text.contains("showMessage 请点击“同步流程数据管理员数据”按钮更新数据。") && text.contains("addNodes treeview [100000]"), text);
        } finally {
            // Runs even when an assertion fails, so later tests run as 1001 without this role row.
            MemoryStore.table("perm_userrole").clear();
            kd.bos.context.RequestContext.get().setUserId("1001");
        }
    }
}
