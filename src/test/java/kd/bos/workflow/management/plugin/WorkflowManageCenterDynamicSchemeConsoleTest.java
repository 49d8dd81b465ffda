/*
 * Stores a process definition and runs the process list's dynamic scheme toolbar item twice. As
 * user 1002 it must get a missing-permission tip; as user 1001 it must see the scheme config form
 * opened with the process id. A second test reaches the same form through the list's hyperlink on
 * the key column, after which the default link handling is cancelled.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The process management list opens the dynamic scheme configuration of the selected process (toolbar or code link), behind its permission (data/'s administrator holds it). */
class WorkflowManageCenterDynamicSchemeConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void opensTheSchemeConfigurationOfTheProcess() throws Exception {
        row("wf_processdefinition", "{\"id\":9881,\"key\":\"proc_ds\",\"orgunitid\":100000,\"bizapp\":\"83bfebc8000037ac\",\"type\":\"AuditFlow\"}");
        // Switches the request user to 1002 on the request context; the finally block restores
        // 1001 so that the next run and later tests act as that user.
        kd.bos.context.RequestContext.get().setUserId("1002");
        try {
            String text = ConsoleRun.text(ConsoleRun.run("open wf_processdefinition selectedRows=9881", "item barprocesssalution"));
            // The run ends at the tip, so no form opens for user 1002.
            assertTrue(text.endsWith("showTipNotification 您没有“流程动态方案配置”的权限。"), text);
        } finally {
            kd.bos.context.RequestContext.get().setUserId("1001");
        }
        String text = ConsoleRun.text(ConsoleRun.run("open wf_processdefinition selectedRows=9881", "item barprocesssalution"));
        // The form receives the model type and the selected row's id; the callback is null, so no
        // result returns to the list.
        assertTrue(text.endsWith("showForm wf_processconfig_scheme {\"model_type\":\"WorkflowModel\",\"procDefId\":9881} callback=null"), text);
    }

    @Test
    void codeLinkOpensTheSchemeConfiguration() throws Exception {
        row("wf_processdefinition", "{\"id\":9882,\"key\":\"proc_ln\",\"orgunitid\":100000,\"bizapp\":\"83bfebc8000037ac\",\"type\":\"AuditFlow\"}");
        // Clicks the key cell of row 9882 without selecting any row first.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_processdefinition", "listlink key 9882"));
        // The form opens before the click is cancelled, so the list does not also run its default
        // link action.
        assertTrue(text.endsWith("showForm wf_processconfig_scheme {\"model_type\":\"WorkflowModel\",\"procDefId\":9882} callback=null\n"
            + "billListHyperLinkClickCancelled key"), text);
    }
}
