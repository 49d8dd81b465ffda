/*
 * Checks that the instance tree monitor lists only top-level audit flows and guards abandon with a
 * permission. Three executions differ in scope and process type, and only the scope 1 AuditFlow
 * row may be listed. Without a permission row, abandon ends in the no-permission tip. Once the row
 * is saved, a second run opens the abandon option dialog.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The instance tree monitor lists the top-level audit and business flows and asks for the abandon option of the ticked one, with the right. */
class WorkflowProcessInstanceNewConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void listsTopLevelFlowsAndAsksForTheAbandonOption() throws Exception {
        // Scope 1 and AuditFlow, the one row the tree must list.
        row("wf_execution", "{\"id\":9061,\"subject\":\"T-9061\",\"scope\":\"1\",\"processtype\":\"AuditFlow\"}");
        // Scope 0, so it is left out even though it is an audit flow.
        row("wf_execution", "{\"id\":9062,\"subject\":\"T-9062\",\"scope\":\"0\",\"processtype\":\"AuditFlow\"}");
        // NoCodeFlow, left out even at scope 1.
        row("wf_execution", "{\"id\":9063,\"subject\":\"T-9063\",\"scope\":\"1\",\"processtype\":\"NoCodeFlow\"}");

        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution_tree", "list", "select 9061", "item abandonbill"));
        assertTrue(text.contains("T-9061") && !text.contains("T-9062") && !text.contains("T-9063"), text);
        // No permission row exists yet, so abandon ends with the tip that abandon rights on the
        // process instance are missing.
        assertTrue(text.endsWith("showTipNotification 您没有“流程实例”的“强制终止”权限。"), text);

        // Saved mid-test so that the second run has the right and the first did not; the row stays
        // in the store afterwards.
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"/8M3RG6213GO\",\"entity\":\"wf_execution_tree\"}");
        // The second run skips listing and goes straight to abandon on the still-stored 9061.
        text = ConsoleRun.text(ConsoleRun.run("open wf_execution_tree", "select 9061", "item abandonbill"));
        assertTrue(text.endsWith("showForm wf_adminabandon_option {} callback=wf_adminabandon_option"), text);
    }
}
