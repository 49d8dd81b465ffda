package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.workflow.component.WorkflowDesigner;
import kd.bos.workflow.design.graph.model.GraphModel;

/** Cells the user deletes or drops in the designer leave or join its graph, and the diagram counts as changed. */
class DesignerCellEditsConsoleTest {

    private static GraphModel graph(DesignerConsole designer) {
        return ((WorkflowDesigner) designer.launcher.getConsole().current().getControl("workflowdesigner")).getGraphModel();
    }

    private static String changed(DesignerConsole designer) {
        return designer.launcher.getConsole().current().getPageCache().get("data_changed");
    }

    @Test
    void deletedNodeLeavesTheGraph() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            String cells = JSON.toJSONString("[{\"resourceId\":\"audit\",\"stencil\":{\"id\":\"AuditTask\"}}]");
            designer.run("invoke workflowdesigner removeCells ide_workflowdesigner {\"cells\":" + cells + "}");
            assertNull(graph(designer).getGraphCell("audit"));
            assertNotNull(graph(designer).getGraphCell("start"));
            assertEquals("true", changed(designer));
        }
    }

    @Test
    void droppedNodeJoinsTheGraph() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            String cell = JSON.toJSONString("{\"resourceId\":\"user\",\"stencil\":{\"id\":\"UserTask\"},\"properties\":{\"name\":\"Clerk\"}}");
            designer.run("invoke workflowdesigner cellsInserted ide_workflowdesigner {\"cell\":" + cell + "}");
            assertNotNull(graph(designer).getGraphCell("user"));
            assertEquals("true", changed(designer));
        }
    }
}
