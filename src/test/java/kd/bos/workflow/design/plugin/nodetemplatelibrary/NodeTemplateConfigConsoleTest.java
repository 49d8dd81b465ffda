package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Editing a node template's properties: the template's one-node model opens its stencil's page, and OK writes the template back. */
class NodeTemplateConfigConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.table("wf_nodetemplate").clear();
        MemoryStore.table("perm_grant").clear();
    }

    @Test
    void opensTheStencilPageAndSavesTheTemplate() throws Exception {
        JSONObject template = JSONObject.parseObject("{\"id\":701,\"number\":\"ApprovalTpl\",\"name\":\"Approval\",\"stenciltype\":\"AuditTask\","
            + "\"processtype\":\"AuditFlow\"}");
        template.put("modifytime", new java.util.Date());
        template.put("properties", "{\"number\":\"ApprovalTpl\",\"name\":\"Approval\",\"entityNumber\":\"er_expense\"}");
        MemoryStore.save("wf_nodetemplate", MemoryStore.fromJson("wf_nodetemplate", template));
        MemoryStore.save("perm_grant", MemoryStore.fromJson("perm_grant", JSONObject.parseObject(
            "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_nodetemplate\",\"permitem\":\"4715a0df000000ac\"}")));
        List<String> lines = ConsoleRun.run("open wf_nodeconfigview number=ApprovalTpl processType=AuditFlow", "click btnok");
        assertTrue(ConsoleRun.has(lines, "showForm wf_audittask_propconf") && ConsoleRun.has(lines, "\"node_template_number\":\"ApprovalTpl\""),
            lines.toString());
        assertTrue(ConsoleRun.has(lines, "returnDataToParent true"), lines.toString());
        DynamicObject row = MemoryStore.findById("wf_nodetemplate", 701L);
        assertEquals("er_expense", row.getString("entityid"), row.getString("properties"));
        assertEquals("Approval", JSON.parseObject(row.getString("properties")).getString("name"));
    }
}
