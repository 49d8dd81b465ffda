package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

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
}
