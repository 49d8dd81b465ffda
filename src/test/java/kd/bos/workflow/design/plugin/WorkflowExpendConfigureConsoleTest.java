/*
 * Seeds one extension template row for AuditTask nodes, opens the extension configure form from a
 * designer console whose graph is a three-node flow, and edits one attribute field. It then checks
 * two things: the console line that shows the template's default, and the node's cell properties
 * read back from the parent designer's graph model. The template table is emptied in finally, so
 * the row never reaches other tests.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.component.WorkflowDesigner;

/** The node's extension attribute panel shows the template's default and writes an edited value into the node. */
class WorkflowExpendConfigureConsoleTest {

    @Test
    void editedAttributeLandsInTheNode() throws Exception {
        // The attributes column is itself a JSON string, so its quotes are escaped twice; the
        // field key used below joins the group number g1, the attribute type text and the
        // attribute number remark.
        MemoryStore.save("wf_nodetemplateexpend", MemoryStore.fromJson("wf_nodetemplateexpend", JSON.parseObject(
            "{\"id\":5401,\"stenciltype\":\"AuditTask\",\"number\":\"g1\",\"name\":\"Extra\",\"attributes\":"
            + "\"[{\\\"attributeNumber\\\":\\\"remark\\\",\\\"attributeType\\\":\\\"text\\\",\\\"attrDefault\\\":\\\"first\\\"}]\"}")));
        // The try-with-resources closes the designer console, and the finally still empties the
        // template table if an assertion fails.
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end")))) {
            List<String> lines = designer.run(
                "open wf_expendinfo_configure itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel",
                "set attributefield_g1_text_remark second");
            // Before the edit, the form must have pushed the template default "first" into the
            // field.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue attributefield_g1_text_remark first")), lines.toString());
            // The configure form's parent view is the designer, and its workflowdesigner control
            // holds the graph model that the edit is written into.
            WorkflowDesigner control = (WorkflowDesigner) designer.launcher.getConsole().current().getParentView().getControl("workflowdesigner");
            // The node's extAttrGroup is serialized to JSON, so the check does not depend on its
            // Java type.
            String group = JSON.toJSONString(control.getGraphModel().<java.util.Map<String, Object>>getCellProperties("audit").get("extAttrGroup"));
            assertTrue(group.contains("\"remark\":\"second\""), group);
        } finally {
            MemoryStore.table("wf_nodetemplateexpend").clear();
        }
    }
}
