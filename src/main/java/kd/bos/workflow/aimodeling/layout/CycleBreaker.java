/*
 * Makes the layout graph acyclic by depth-first search, reversing each edge that points back to a
 * node still on the current search path. Every node starts unvisited. Searches start from nodes
 * without in-edges, then from any node still unvisited, so graphs where every node lies on a cycle
 * are covered too. Reversal updates the edge and both nodes' adjacency lists, and the edge's
 * reversed flag lets later stages route such edges differently.
 */
package kd.bos.workflow.aimodeling.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 环路打破 — DFS 回边反转法
 * <p>
 * 使用深度优先搜索遍历有向图，
 * 遇到回边（指向当前 DFS 栈中节点的边）时将其反转，
 * 从而得到无环图用于后续分层。
 * </p>
 */
public final class CycleBreaker {

    private CycleBreaker() {}

    // DFS 状态常量
    private static final int UNVISITED = 0;
    private static final int IN_PROGRESS = 1;
    private static final int COMPLETED = 2;

    /**
     * 打破图中的所有环路，通过反转回边使图变为无环有向图
     *
     * @param graph 布局图
     */
    public static void breakCycles(LayoutGraph graph) {
        // 节点状态映射
        Map<String, Integer> state = new HashMap<>(32);
        for (LayoutNode node : graph.getNodes()) {
            state.put(node.getId(), UNVISITED);
        }

        // 从根节点开始 DFS
        List<LayoutNode> roots = graph.findRoots();
        for (LayoutNode root : roots) {
            // Roots already reached by an earlier search are skipped.
            if (state.get(root.getId()) == UNVISITED) {
                dfs(root, state);
            }
        }

        // 处理可能存在的不连通部分
        for (LayoutNode node : graph.getNodes()) {
            // Catches nodes not reachable from any root, such as those whose every in-edge comes
            // from a cycle.
            if (state.get(node.getId()) == UNVISITED) {
                dfs(node, state);
            }
        }
    }

    /**
     * DFS 遍历，遇到回边时反转
     */
    private static void dfs(LayoutNode node, Map<String, Integer> state) {
        state.put(node.getId(), IN_PROGRESS);

        // 复制出边列表，避免遍历过程中修改
        List<LayoutEdge> outEdges = new ArrayList<>(node.getOutEdges());
        // The loop walks a copy because reverseEdge removes edges from this node's own out-edge
        // list.
        for (LayoutEdge edge : outEdges) {
            LayoutNode target = edge.getTarget();
            int targetState = state.get(target.getId());

            // A target still in progress is an ancestor on the current path, so this edge closes a
            // cycle; a completed target adds no cycle.
            if (targetState == IN_PROGRESS) {
                // 发现回边，反转该边
                reverseEdge(edge);
            } else if (targetState == UNVISITED) {
                dfs(target, state);
            }
            // COMPLETED 状态的边不需要处理
        }

        state.put(node.getId(), COMPLETED);
    }

    /**
     * 反转一条边：交换 source 和 target，并更新邻接关系
     */
    private static void reverseEdge(LayoutEdge edge) {
        // Removal must use the old endpoints, before reverse swaps them; the edge is then added to
        // the lists of its new source and target.
        LayoutNode source = edge.getSource();
        LayoutNode target = edge.getTarget();

        // 从原始邻接列表中移除
        source.getOutEdges().remove(edge);
        target.getInEdges().remove(edge);

        // 反转边的方向
        edge.reverse();

        // 添加到新的邻接列表（reverse 后 source/target 已交换）
        edge.getSource().getOutEdges().add(edge);
        edge.getTarget().getInEdges().add(edge);
    }
}
