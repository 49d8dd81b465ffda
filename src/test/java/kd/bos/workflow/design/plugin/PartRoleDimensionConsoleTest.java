/*
 * Opens the role page for role 4102 in the PartRoleDimensionConsoleTest data folder, with a
 * minimal diagram as the model, and clicks the first dimension. The folder is cleared before and
 * after each test, so every run starts from the same folder content.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The role participant's dimension: its entity is resolved from its metadata, and the dimension picker opens on it. */
class PartRoleDimensionConsoleTest {

    @BeforeEach
    @AfterEach
    void clearRows() {
        DataFolder.clear("PartRoleDimensionConsoleTest");
    }

    @Test
    void dimensionOpensItsPicker() throws Exception {
        // The model is a bare BPMN diagram: process P on bill er_expense, type AuditFlow, and no
        // shapes.
        String text = ConsoleRun.text(ConsoleRun.runIn("PartRoleDimensionConsoleTest", "open wf_part_role context={\"model\":"
            + "\"{\\\"resourceId\\\":\\\"node_1\\\",\\\"stencil\\\":{\\\"id\\\":\\\"BPMNDiagram\\\"},\\\"properties\\\":{\\\"process_id\\\":\\\"P\\\","
            + "\\\"entraBill\\\":\\\"er_expense\\\",\\\"processType\\\":\\\"AuditFlow\\\"},\\\"childShapes\\\":[]}\"} part={\"type\":\"role\",\"roleId\":4102}",
            "click dimension1"));
        // Here the cost center metadata resolves, unlike in PartRoleConsoleTest, so no
        // missing-metadata error appears.
        assertTrue(text.contains("setVisible true [dimension1]") && !text.contains("元数据不存在"), text);
        // The picker opens captioned with the entity's name, and its callback goes to dimension1.
        assertTrue(text.contains("\"caption\":\"Cost center\",\"filterdimension\":\"bos_costcenter\"") && text.endsWith("callback=dimension1"), text);
    }
}
