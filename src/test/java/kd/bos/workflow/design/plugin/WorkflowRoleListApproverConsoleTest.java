/*
 * Runs the role list against the rows of the data folder named by FOLDER, which hold role R1 and
 * its members. One test expects the validity check to count one invalid member. The other resets
 * approver 1003 to 1004 through the list's dialog, then expects the check to pass and role 1's
 * second entry to hold user 1004.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The role list's member checks on role R1 (Zhang, and Li who is disabled): the validity check and the approver reset. */
class WorkflowRoleListApproverConsoleTest {

    private static final String FOLDER = "WorkflowRoleListApproverConsoleTest";

    /**
     * Runs both before and after each test, so the reset's change to role 1 does not reach the
     * other test.
     */
    @BeforeEach
    @AfterEach
    void clearRows() {
        DataFolder.clear(FOLDER);
    }

    @Test
    void validityCheckFindsTheDisabledMember() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn(FOLDER, "open wf_role_list", "select 1", "item personnelvalidity"));
        // The tip's counts are matched exactly as printed, and no line may contain an error.
        assertTrue(text.endsWith("showTipNotification 工作流角色校验: 0/1, 1") && !text.contains(" error "), text);
    }

    @Test
    void resetApproverReplacesTheMember() throws Exception {
        // One run covers the whole flow: the dialog is shown, both users set, confirm pressed and
        // the dialog closed, then the list reselects role 1 and checks again.
        String text = ConsoleRun.text(ConsoleRun.runIn(FOLDER, "open wf_role_list", "select 1", "item resetapprover", "shown",
            "set originalapprover 1003", "set approver 1004", "click btn_confirm", "close", "select 1", "item personnelvalidity"));
        assertTrue(text.contains("returnDataToParent OK") && text.contains("showSuccessNotification 重新设置审批人成功。")
            && text.endsWith("showSuccessNotification 所选工作流角色中的人员均有效。"), text);
        // Entry index 1 is the member that was replaced.
        DynamicObject entry = (DynamicObject) MemoryStore.findById("wf_role", 1L).getDynamicObjectCollection("roleentry").get(1);
        assertEquals(1004L, ((DynamicObject) entry.get("user")).getPkValue());
    }
}
