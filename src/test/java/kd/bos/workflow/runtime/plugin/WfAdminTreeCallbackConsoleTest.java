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
        String text = ConsoleRun.text(ConsoleRun.runIn("WfAdminTreeCallbackConsoleTest", "open wf_admin_user_list",
            "invoke treeview treeNodeClick 100000 100001", "click addtreenode", "shown", "set groupname audit", "click buttonsave", "close"));
        assertTrue(text.contains("returnDataToParent {\"isSaveAndAuth\":false") && !text.contains("closedCallBack WfAdminUserListPlugin"), text);
    }

    /** A group saved from the dialog is authorized at once (its switches are stored as booleans); a tree node narrows the admin list. */
    @Test
    void theSavedGroupIsAuthorizedAndANodeNarrowsTheList() throws Exception {
        clear();
        String text = ConsoleRun.text(ConsoleRun.runIn("WfAdminTreeCallbackConsoleTest", "open wf_admin_user_list", "list",
            "invoke treeview treeNodeClick 0 100000", "click addtreenode", "shown", "set groupname audit", "click buttonsaveandauth", "close",
            "shown", "set orgusestatus false", "set orgsyncsup true", "set appsyncsup true", "op save", "close",
            "invoke treeview treeNodeClick 100000 100001", "list"));
        DynamicObject group = MemoryStore.find("wf_admin_group", new QFilter[] {new QFilter("groupname", "=", "audit")}).get(0);
        assertTrue(!text.contains("error ") && text.endsWith("\"adminuserid_id\":1002}\nrows 1"), text);
        assertEquals("0001", group.get("number"));
        assertEquals(Boolean.FALSE, group.get("orgusestatus"));
        assertEquals(Boolean.TRUE, group.get("orgsyncsup"));
    }
}
