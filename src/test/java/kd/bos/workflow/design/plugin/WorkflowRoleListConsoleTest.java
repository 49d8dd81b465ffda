/*
 * Seeds role R1 and runs the role list's reset-approver item twice. Without a grant only the
 * permission tip appears. With a grant for user 1001 the dialog opens with the ticked role ids,
 * isSelectedRows true and entrance wf_role. Replaying the dialog's OK reply then shows the success
 * tip and refreshes the list.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The workflow role list opens the reset-approver dialog for the ticked roles and reports its result. */
class WorkflowRoleListConsoleTest {

    @Test
    void resetApproverOpensTheDialogForTheTickedRolesAndRefreshesOnSuccess() throws Exception {
        // Both tables are emptied so a grant or role left by another test cannot change the first
        // run's result.
        MemoryStore.table("perm_grant").clear();
        MemoryStore.table("wf_role").clear();
        DynamicObject role = MemoryStore.newRow("wf_role");
        role.set("id", 1L);
        role.set("number", "R1");
        MemoryStore.save("wf_role", role);
        String denied = ConsoleRun.text(ConsoleRun.run("open wf_role_list", "select 1", "item resetapprover"));
        assertTrue(denied.contains("showTipNotification 您没有“工作流角色”的“重新设置审批人”权限。"), denied);

        DynamicObject grant = MemoryStore.newRow("perm_grant");
        grant.set("userid", 1001L);
        grant.set("appid", "a479ec06000000ac");
        grant.set("entity", "wf_role");
        grant.set("permitem", "/AGOO46A0IE8");
        MemoryStore.save("perm_grant", grant);
        // The callback step replays the dialog's reply "OK" under the resetapprover key the list
        // asked for.
        List<String> lines = ConsoleRun.run("open wf_role_list", "select 1", "item resetapprover",
            "callback resetapprover \"OK\"");
        String text = ConsoleRun.text(lines);
        assertTrue(text.contains("showForm wf_resetapprover {\"rowIds\":[1],\"isSelectedRows\":true,\"entrance\":\"wf_role\"}"
            + " callback=resetapprover"), text);
        // refresh must come straight after the success tip.
        assertTrue(text.contains("showSuccessNotification 重新设置审批人成功。\nrefresh"), text);
    }
}
