/*
 * Opens the designer through DesignerConsole, which is closed by try-with-resources, then clicks
 * the AuditTask sidebar image. At least one output line must be an addNodeToDiagram call carrying
 * type AuditTask and the stencil's display name.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** A click on a node type of the designer's sidebar asks the designer to draw a node of that type, named after its stencil. */
class DesignerAddNodeConsoleTest {

    @Test
    void sidebarClickAddsTheNodeType() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            List<String> lines = designer.run("click AuditTaskimage");
            assertTrue(lines.stream().anyMatch(l -> l.contains("invokeControlMethod workflowdesigner addNodeToDiagram")
                && l.contains("\"type\":\"AuditTask\"") && l.contains("\"value\":\"审批节点\"")), lines.toString());
        }
    }
}
