/*
 * Checks automatic layout at two levels. The first test builds a GraphModel of three nodes at the
 * same spot and links them by edge cells. Each node lists its outgoing edge id, and each edge
 * names only its target. ElkLayoutEngine.layout then rewrites the bounds and edge styles in place,
 * and the test checks vertical order, aligned centers and edge anchors. The second test works on a
 * LayoutGraph and checks that splitting and restoring a long edge on one thread is not disturbed
 * by a split on another thread.
 */
package kd.bos.workflow.aimodeling.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.bpmn.graph.model.GraphBound;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.graph.model.GraphItem;
import kd.bos.workflow.bpmn.graph.model.GraphPoint;
import kd.bos.workflow.bpmn.graph.model.GraphStencil;
import kd.bos.workflow.design.graph.model.GraphModel;

/** Auto layout of start → audit → end, all drawn on one spot: the layers come out top-down. */
class ElkLayoutEngineTest {

    @Test
    void layoutPlacesChainInLayers() {
        GraphModel graph = new GraphModel();
        // start lists f1 as outgoing and f1 targets audit, so an edge's source comes from the node
        // that lists it.
        GraphCell start = node(graph, "start", "StartSignalEvent", "f1");
        GraphCell audit = node(graph, "audit", "AuditTask", "f2");
        // A null outgoing becomes an empty list in node(), so end has no outgoing edges.
        GraphCell end = node(graph, "end", "EndNoneEvent", null);
        edge(graph, "f1", "audit");
        GraphCell f2 = edge(graph, "f2", "end");

        new ElkLayoutEngine().layout(graph);

        // top is the upper-left y, so a larger value lies lower and the order means start, audit,
        // end from top to bottom.
        assertTrue(top(start) < top(audit) && top(audit) < top(end));
        // The 0.5 tolerance allows for rounding, and since all nodes are 150 wide, equal centers
        // also mean equal left edges.
        assertEquals(centerX(start), centerX(audit), 0.5);
        assertEquals(centerX(audit), centerX(end), 0.5);
        // The style must leave the source at its bottom center (0.5, 1) and enter the target at
        // its top center (0.5, 0).
        assertTrue(f2.getStyle().contains("exitX=0.5;exitY=1;entryX=0.5;entryY=0;"));
    }

    /** A long edge split on this thread is restored even when another layout runs in between. */
    @Test
    void aLayoutOnAnotherThreadLeavesThisThreadsSplitEdges() throws Exception {
        LayoutGraph graph = new LayoutGraph();
        LayoutNode[] nodes = new LayoutNode[3];
        for (int i = 0; i < 3; i++) {
            nodes[i] = new LayoutNode("n" + i, "AuditTask", 150, 50);
            // Layers are set by hand to 0, 1 and 2, so e02 is the only edge that skips a layer and
            // the one that gets split.
            nodes[i].setLayer(i);
            graph.addNode(nodes[i]);
        }
        graph.addEdge(new LayoutEdge("e01", nodes[0], nodes[1]));
        graph.addEdge(new LayoutEdge("e12", nodes[1], nodes[2]));
        graph.addEdge(new LayoutEdge("e02", nodes[0], nodes[2]));
        LongEdgeSplitter.splitLongEdges(graph);
        // The other thread splits an empty graph between this thread's split and restore.
        Thread other = new Thread(() -> LongEdgeSplitter.splitLongEdges(new LayoutGraph()));
        other.start();
        other.join();
        LongEdgeSplitter.restoreLongEdges(graph);
        // e02 must be back and the node count must be 3 again, and the edge list is printed if
        // either fails.
        assertTrue(graph.getEdge("e02") != null && graph.getNodes().size() == 3, String.valueOf(graph.getEdges()));
    }

    private static GraphCell node(GraphModel graph, String id, String stencil, String outgoing) {
        GraphCell cell = new GraphCell();
        cell.setResourceId(id);
        GraphStencil s = new GraphStencil();
        s.setId(stencil);
        cell.setStencil(s);
        GraphBound bounds = new GraphBound();
        // Coordinates are strings, and every node starts at (0,0)-(150,50) so any separation comes
        // from the layout.
        bounds.setUpperLeft(new GraphPoint("0", "0"));
        bounds.setLowerRight(new GraphPoint("150", "50"));
        cell.setBounds(bounds);
        cell.setOutgoing(outgoing == null ? Collections.emptyList() : Collections.singletonList(new GraphItem(outgoing)));
        graph.addCell(cell);
        return cell;
    }

    private static GraphCell edge(GraphModel graph, String id, String target) {
        GraphCell cell = new GraphCell();
        cell.setResourceId(id);
        cell.setEdge(true);
        GraphStencil s = new GraphStencil();
        s.setId("SequenceFlow");
        cell.setStencil(s);
        cell.setTarget(new GraphItem(target));
        graph.addCell(cell);
        return cell;
    }

    private static double top(GraphCell cell) {
        return Double.parseDouble(cell.getBounds().getUpperLeft().getY());
    }

    private static double centerX(GraphCell cell) {
        GraphBound b = cell.getBounds();
        // The center is the mean of the left and right x, so for example (0 + 150) / 2 = 75.
        return (Double.parseDouble(b.getUpperLeft().getX()) + Double.parseDouble(b.getLowerRight().getX())) / 2;
    }
}
