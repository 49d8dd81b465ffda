/*
 * Sends designer client events through the console and reads the server-side GraphModel from the
 * designer control to see that the graph follows each edit. After each change the page cache entry
 * data_changed must read "true". The unsaved-close prompt in another test relies on that flag.
 * Deleting required cells must produce a warning, and pasting into a process whose bill is named
 * by id must go on to the designer's paste.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.workflow.component.WorkflowDesigner;
import kd.bos.workflow.design.graph.model.GraphModel;

/** Cells the user deletes, drops, connects or pastes in the designer: the graph follows and the diagram counts as changed. */
class DesignerCellEditsConsoleTest {

    /**
     * Looks up the designer control on the console's current page, so it is valid only while the
     * designer is the top page.
     */
    private static GraphModel graph(DesignerConsole designer) {
        return ((WorkflowDesigner) designer.launcher.getConsole().current().getControl("workflowdesigner")).getGraphModel();
    }

    /**
     * Reads the change flag the designer keeps in its page cache; the save test accepts null or
     * "false" as unchanged.
     */
    private static String changed(DesignerConsole designer) {
        return designer.launcher.getConsole().current().getPageCache().get("data_changed");
    }

    @Test
    void deletedNodeLeavesTheGraph() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            // JSON.toJSONString of a String quotes and escapes it, so the payload carries the cell
            // list as text holding JSON, not as an array.
            String cells = JSON.toJSONString("[{\"resourceId\":\"audit\",\"stencil\":{\"id\":\"AuditTask\"}}]");
            designer.run("invoke workflowdesigner removeCells ide_workflowdesigner {\"cells\":" + cells + "}");
            assertNull(graph(designer).getGraphCell("audit"));
            // The start node must survive, proving that only the listed cell was removed and not
            // the whole graph.
            assertNotNull(graph(designer).getGraphCell("start"));
            assertEquals("true", changed(designer));
        }
    }

    @Test
    void droppedNodeJoinsTheGraph() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            // A single inserted cell goes under cell, again as a quoted JSON string; its
            // resourceId user becomes the key getGraphCell finds.
            String cell = JSON.toJSONString("{\"resourceId\":\"user\",\"stencil\":{\"id\":\"UserTask\"},\"properties\":{\"name\":\"Clerk\"}}");
            designer.run("invoke workflowdesigner cellsInserted ide_workflowdesigner {\"cell\":" + cell + "}");
            assertNotNull(graph(designer).getGraphCell("user"));
            assertEquals("true", changed(designer));
        }
    }

    @Test
    void connectedFlowJoinsTheGraph() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            String edge = JSON.toJSONString("{\"resourceId\":\"f9\",\"stencil\":{\"id\":\"SequenceFlow\"}}");
            // The connect event names the ends by resourceId. Start and end both exist in the
            // default graph, and the new flow's target must resolve to the end cell object.
            designer.run("invoke workflowdesigner connect ide_workflowdesigner {\"edge\":" + edge + ",\"sourceId\":\"start\",\"targetId\":\"end\"}");
            assertEquals("end", graph(designer).getGraphCell("f9").getTarget().getResourceId());
            assertEquals("true", changed(designer));
        }
    }

    @Test
    void cellsThatCouldNotBeDeletedAreReported() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            // Reports that the client deleted nothing (cells is an empty list as text) while start
            // was selected, so the server must warn that required nodes or lines cannot be
            // deleted.
            String selected = JSON.toJSONString("[{\"resourceId\":\"start\",\"stencil\":{\"id\":\"StartSignalEvent\"}}]");
            java.util.List<String> lines = designer.run(
                "invoke workflowdesigner afterDeleteCells ide_workflowdesigner {\"cells\":\"[]\",\"selectedCells\":" + selected + "}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("showTipNotification 必选节点或线不能删除。")), lines.toString());
        }
    }

    @Test
    void pasteOfCellsIntoAProcessWithItsBillGoesAhead() throws Exception {
        // The graph gets an extra flow from audit to end, and the replace adds entraBillId EXP01
        // next to entraBill. The search text must match what graph() writes with single quotes
        // exactly; otherwise the replace silently changes nothing.
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end"))
            .replace("'entraBill':'er_expense'", "'entraBill':'er_expense','entraBillId':'EXP01'"))) {
            String cells = JSON.toJSONString("[{\"resourceId\":\"audit\",\"stencil\":{\"id\":\"AuditTask\"}}]");
            java.util.List<String> lines = designer.run("invoke workflowdesigner beforePasteCells ide_workflowdesigner {\"cells\":" + cells + "}");
            assertTrue(lines.stream().anyMatch(l -> l.contains("invokeControlMethod workflowdesigner paste")), lines.toString());
        }
    }
}
