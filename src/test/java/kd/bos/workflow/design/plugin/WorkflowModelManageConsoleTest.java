/*
 * Exercises the process model list's edit, AI design and discard buttons through the console. Each
 * test empties wf_model and perm_grant, then saves model 1001 keyed Proc_leave. Permission is
 * driven by perm_grant rows together with the request's current user id: the edit test first runs
 * as user 1002 without a grant and expects a refusal. It then restores the user and grants user
 * 1001 the item, so the same button opens the designer.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/**
 * The process model list: "edit" on the ticked model opens the process designer once the user may edit,
 * "AI design" opens the AI wizard, "discard" marks the ticked models after a confirm.
 */
class WorkflowModelManageConsoleTest {

    @Test
    void editOpensTheDesignerOfTheSelectedModel() throws Exception {
        MemoryStore.table("wf_model").clear();
        MemoryStore.table("perm_grant").clear();
        DynamicObject model = MemoryStore.newRow("wf_model");
        model.set("id", 1001L);
        model.set("key", "Proc_leave");
        MemoryStore.save("wf_model", model);

        // data/ lets its administrator edit models; the team lead (1002) may not.
        String user = RequestContext.get().getUserId();
        // The user id is swapped on the shared request context. The finally block puts it back
        // even if the run throws, so later steps and tests act as the original user.
        RequestContext.get().setUserId("1002");
        List<String> denied;
        try {
            denied = ConsoleRun.run("open wf_model", "select 1001", "item baredit");
        } finally {
            RequestContext.get().setUserId(user);
        }
        assertTrue(ConsoleRun.has(denied, "showTipNotification 您没有“流程”的“修改”权限。"), denied.toString());

        // Grants user 1001 the same permission item on wf_model that the discard test uses, after
        // the user switch has been undone.
        DynamicObject grant = MemoryStore.newRow("perm_grant");
        grant.set("userid", 1001L);
        grant.set("appid", "a479ec06000000ac");
        grant.set("entity", "wf_model");
        grant.set("permitem", "4715a0df000000ac");
        MemoryStore.save("perm_grant", grant);
        // Step order matters. The first "item baredit" comes before any row is ticked and yields
        // the select tip. Only the second one, after "select 1001", opens the designer. "item
        // aidesign" runs last, so its form is the final output line.
        List<String> lines = ConsoleRun.run("open wf_model", "item baredit", "select 1001", "item baredit", "item aidesign");
        String text = ConsoleRun.text(lines);
        assertTrue(text.contains("showTipNotification 请选择"), text);
        // The designer receives the model id as the string "1001" and the model type
        // WorkflowModel.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm ide_workflowdesigner") && l.contains("\"id\":\"1001\"")
            && l.contains("\"model_type\":\"WorkflowModel\"")), text);
        // The AI wizard opens with empty parameters and no callback.
        assertTrue(text.endsWith("showForm wf_model_aiwizard {} callback=null"), text);
    }

    @Test
    void discardMarksTheSelectedModelAfterConfirming() throws Exception {
        MemoryStore.table("wf_model").clear();
        MemoryStore.table("perm_grant").clear();
        DynamicObject model = MemoryStore.newRow("wf_model");
        model.set("id", 1001L);
        model.set("key", "Proc_leave");
        MemoryStore.save("wf_model", model);
        DynamicObject grant = MemoryStore.newRow("perm_grant");
        grant.set("userid", 1001L);
        grant.set("appid", "a479ec06000000ac");
        grant.set("entity", "wf_model");
        grant.set("permitem", "4715a0df000000ac");
        MemoryStore.save("perm_grant", grant);
        // Discard asks for confirmation first. The scripted "confirm discard Yes" answers that
        // prompt, and the count in the question is the number of ticked rows, here 1.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "select 1001", "item discard", "confirm discard Yes"));
        assertTrue(text.contains("showConfirm 确定要废弃选中的1条数据吗?"), text);
        assertTrue(text.endsWith("showSuccessNotification 废弃成功。"), text);
        // Discarding sets the row's discard field to TRUE in the store rather than removing the
        // row.
        assertEquals(Boolean.TRUE, MemoryStore.findById("wf_model", 1001L).get("discard"));
    }
}
