/*
 * Drives the admin user list page with its group tree through the console. One test adds a group
 * from a tree node and checks that only the tree's callback answers. The other saves and
 * authorizes a new group under the root, sets its switches, and lists admins for the new group and
 * then for the root. Both tests begin and end with the group, admin, and grant tables empty.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The group dialog the tree showed answers only the tree plugin that asked, not the user list plugin beside it. */
class WfAdminTreeCallbackConsoleTest {

    @AfterEach
    void clear() {
        for (String t : new String[] {"wf_admin_group", "wf_admin_user", "perm_grant"}) {
            MemoryStore.table(t).clear();
        }
    }

    @Test
    void theAddedGroupAnswersOnlyTheTree() throws Exception {
        // Calling it first too means each test starts with these tables empty, whatever ran
        // before.
        clear();
        String text = ConsoleRun.text(ConsoleRun.runIn("WfAdminTreeCallbackConsoleTest", "open wf_admin_user_list",
            "invoke treeview treeNodeClick 100000 100001", "click addtreenode", "shown", "set groupname audit", "click buttonsave", "close"));
        // The group form returns with isSaveAndAuth false, and the user list plugin beside the
        // tree must not receive that close.
        assertTrue(text.contains("returnDataToParent {\"isSaveAndAuth\":false") && !text.contains("closedCallBack WfAdminUserListPlugin"), text);
    }

    /**
     * On data/ (its root group, the administrator its admin): a group saved from the dialog is authorized at once (its switches
     * are stored as booleans); a tree node narrows the admin list to the group's admins.
     */
    @Test
    void theSavedGroupIsAuthorizedAndANodeNarrowsTheList() throws Exception {
        clear();
        // The new group's id is not known in advance, so it is found by its name.
        QFilter[] audit = {new QFilter("groupname", "=", "audit")};
        // Later steps are suppliers, built only after the earlier steps run, because the new
        // group's key exists only once the first step has saved it.
        String text = ConsoleRun.text(ConsoleRun.runSteps(() -> String.join("\n", "open wf_admin_user_list", "list",
            "invoke treeview treeNodeClick 0 100000", "click addtreenode", "shown", "set groupname audit", "click buttonsaveandauth", "close",
            "shown", "set orgusestatus false", "set orgsyncsup true", "set appsyncsup true", "op save", "close"),
            () -> "invoke treeview treeNodeClick 100000 " + MemoryStore.find("wf_admin_group", audit).get(0).getPkValue() + "\nlist",
            () -> "invoke treeview treeNodeClick 0 100000\nlist"));
        DynamicObject group = MemoryStore.find("wf_admin_group", audit).get(0);
        // The new group has no admins, so its list shows 0 rows. Clicking the root again lists
        // admin 1001 as the only row.
        assertTrue(!text.contains("error ") && text.contains("refresh billlistap\nrows 0") && text.endsWith("\"adminuserid_id\":1001}\nrows 1"), text);
        // The first child of the root gets number 0001.
        assertEquals("0001", group.get("number"));
        assertEquals(Boolean.FALSE, group.get("orgusestatus"));
        assertEquals(Boolean.TRUE, group.get("orgsyncsup"));
    }
}
