/*
 * Seeds users 11 and 12, then drives the reset-approver dialog as opened from the workflow role
 * list with no rows selected, checking the tips each confirm shows. The first run has no
 * permission grant and expects both the no-role tip and the missing-permission tip. The second
 * saves a grant for user 1001 and walks through the rules that an original approver must be set
 * and that the new approver must differ, ending with the dialog closing.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Resetting the approver of workflow roles: permission, both users picked and different, then the dialog closes. */
class WorkflowResetApproverConsoleTest {

    @Test
    void checksPermissionAndUsersBeforeReplacing() throws Exception {
        // MemoryStore tables are static, and WorkflowRoleListConsoleTest also writes grants, so
        // both tables are emptied first.
        MemoryStore.table("perm_grant").clear();
        MemoryStore.table("bos_user").clear();
        for (long id : new long[] {11L, 12L}) {
            DynamicObject user = MemoryStore.newRow("bos_user");
            user.set("id", id);
            user.set("name", "user" + id);
            MemoryStore.save("bos_user", user);
        }
        String open = "open wf_resetapprover entrance=wf_role isSelectedRows=false";
        // Without a grant a single confirm gives two tips: no workflow role selected, and no
        // reset-approver permission on workflow role.
        String denied = ConsoleRun.text(ConsoleRun.run(open, "click btn_confirm"));
        assertTrue(denied.contains("showTipNotification 未选择工作流角色"), denied);
        assertTrue(denied.contains("showTipNotification 您没有“工作流角色”的“重新设置审批人”权限。"), denied);

        DynamicObject grant = MemoryStore.newRow("perm_grant");
        // The grant row ties user 1001 to wf_role with this app and permission item; with it
        // saved, the second run gets past the permission check.
        grant.set("userid", 1001L);
        grant.set("appid", "a479ec06000000ac");
        grant.set("entity", "wf_role");
        grant.set("permitem", "/AGOO46A0IE8");
        MemoryStore.save("perm_grant", grant);
        // Confirm with nothing set gives the original-approver tip; setting both users to 11 gives
        // the unchanged-approver tip; changing the approver to 12 lets the last confirm close the
        // dialog.
        List<String> lines = ConsoleRun.run(open, "click btn_confirm", "set originalapprover 11", "set approver 11",
            "click btn_confirm", "set approver 12", "click btn_confirm");
        String text = ConsoleRun.text(lines);
        assertTrue(text.contains("showTipNotification 请选择“原审批人”。"), text);
        assertTrue(text.contains("showTipNotification 审批人未发生变化，请重新选择。"), text);
        // The close line carries a bracketed prefix, so only its ending is compared.
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), text);
    }
}
