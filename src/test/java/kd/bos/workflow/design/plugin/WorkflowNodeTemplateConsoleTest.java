/*
 * Walks the save-as-template action of an audit task's property panel through a designer console
 * and checks the rows it leaves in the in-memory store. The first test shows the click refused
 * without a save grant. Once granted, the click opens the basic-info dialog in new mode, saves a
 * wf_nodetemplate row and lists it in the toolbox. The second test starts from a node bound to an
 * existing template and takes the overwrite path. Grants and templates live in static store
 * tables, so each test clears them in finally, and grantSave must run before the click it is meant
 * to allow.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;

/**
 * "Save as node template" on a node's panel: the entered basic information makes a wf_nodetemplate row of the node, or, confirmed,
 * overwrites the developer template the node came from.
 */
class WorkflowNodeTemplateConsoleTest {

    private static final String OPEN =
        "open wf_audittask_propconf itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    @Test
    void savedNodeBecomesANodeTemplate() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            // Before any grant the click ends in the save-permission notice rather than opening
            // the dialog.
            List<String> lines = designer.run(OPEN, "click savevector");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("showErrorNotification 您没有“保存”的权限。")), lines.toString());

            grantSave();
            // No reopen is needed: the grant is checked when the button is clicked, on the panel
            // the first run left open.
            lines = designer.run("click savevector");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_nodecopybasicinfo") && l.contains("\"isNewAdd\":true")
                && l.endsWith("callback=copyInfo")), lines.toString());
            // data/'s group; the dialog's creator (the current user) and "retain bill" (unticked) stay as they open
            lines = designer.run("shown", "set nodenumber MyAudit", "set nodename Mine", "set nodegroup 100000970001", "click btnok", "close");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showSuccessNotification 节点模板复制成功")), lines.toString());
            List<kd.bos.dataentity.entity.DynamicObject> rows = MemoryStore.find("wf_nodetemplate", new QFilter[] {new QFilter("number", "=", "MyAudit")});
            assertEquals(1, rows.size());
            assertEquals("AuditTask", rows.get(0).get("stenciltype"));
            // The creator is the console's current user, the same user grantSave reads from the
            // request context.
            assertEquals(1001L, rows.get(0).getLong("creator"));
            // the toolbox offers it under its group
            lines = designer.run("open wf_nodeworkboxconfig");
            // The new template is listed as a child of group_mynodes, with its number as id and
            // its name as text.
            assertTrue(lines.stream().anyMatch(l -> l.contains("setTransferListData nodeselection [{\"children\":[{\"children\":[],\"id\":\"MyAudit\","
                + "\"text\":\"Mine\"}],\"id\":\"group_mynodes\"")), lines.toString());
        } finally {
            MemoryStore.table("wf_nodetemplate").clear();
            MemoryStore.table("perm_grant").clear();
        }
    }

    @Test
    void confirmedOverwriteUpdatesTheNodesTemplate() throws Exception {
        // Seeds a development-type D template MyAudit with empty properties; the node below points
        // at it, which turns the save click into an overwrite question.
        MemoryStore.save("wf_nodetemplate", MemoryStore.fromJson("wf_nodetemplate", com.alibaba.fastjson.JSON.parseObject(
            "{\"id\":8801,\"number\":\"MyAudit\",\"name\":\"Mine\",\"developmenttype\":\"D\",\"properties\":\"{}\"}")));
        grantSave();
        // The replace only works if the default graph holds the text 'name':'Manager'; it binds
        // the node to MyAudit and adds a remark that later shows the properties were copied.
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end"))
            .replace("'name':'Manager'", "'name':'Manager','template':'MyAudit','remark':'second'"))) {
            List<String> lines = designer.run(OPEN, "click savevector");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showConfirm 是否覆盖原有模板？") && l.endsWith("callback=nodeTemplateCopy")), lines.toString());
            lines = designer.run("confirm nodeTemplateCopy Yes");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_nodecopybasicinfo") && l.contains("\"nodeTempalteNumber\":\"MyAudit\"")
                && l.contains("\"isNewAdd\":false")), lines.toString());
            // Answers the basic-info dialog with the data it returns; isNewAdd false makes the
            // save update the existing row.
            designer.run("callback copyInfo {\"nodenumber\":\"MyAudit\",\"nodename\":\"Mine\",\"isNewAdd\":false}");
            List<kd.bos.dataentity.entity.DynamicObject> rows = MemoryStore.find("wf_nodetemplate", new QFilter[] {new QFilter("number", "=", "MyAudit")});
            assertEquals(1, rows.size());
            // Still one row, and its properties now carry the node's remark, so the seeded row was
            // overwritten, not duplicated.
            assertTrue(String.valueOf(rows.get(0).get("properties")).contains("\"remark\":\"second\""), String.valueOf(rows.get(0).get("properties")));
        } finally {
            MemoryStore.table("wf_nodetemplate").clear();
            MemoryStore.table("perm_grant").clear();
        }
    }

    /** Grants the current user the save item of the node template library and of the templates (the dialog checks those). */
    private static void grantSave() {
        // Both rows share the user, app and permission item and differ only in entity, one for the
        // library and one for the templates.
        kd.bos.dataentity.entity.DynamicObject row = MemoryStore.newRow("perm_grant");
        row.set("userid", Long.parseLong(kd.bos.context.RequestContext.get().getUserId()));
        row.set("appid", "a479ec06000000ac");
        row.set("entity", "wf_nodetemplatelibrary");
        row.set("permitem", "0=KX5+QVF5+R");
        MemoryStore.save("perm_grant", row);
        kd.bos.dataentity.entity.DynamicObject dialog = MemoryStore.newRow("perm_grant");
        dialog.set("userid", row.get("userid"));
        dialog.set("appid", "a479ec06000000ac");
        dialog.set("entity", "wf_nodetemplate");
        dialog.set("permitem", "0=KX5+QVF5+R");
        MemoryStore.save("perm_grant", dialog);
    }
}
