package kd.bos.workflow.aimodeling.layout;

import kd.bos.workflow.design.graph.model.GraphModel;

/**
 * 分层布局算法主入口 — 自实现 ELK Layered (Sugiyama) 算法
 * <p>
 * 按顺序执行以下流程:
 *  1. Cycle breaking (环路打破)
 *  2. Layer assignment (层分配)
 *  3. Long edge splitting (长边拆分)
 *  4. Crossing minimization (交叉最小化)
 *  5. Node placement (节点放置)
 *  6. Long edge restoring (长边恢复)
 *  7. Edge routing (边路由)
 *  8. Apply coordinates (写回坐标)
 * </p>
 *
 * <p>使用方式:</p>
 * <pre>
 * ElkLayoutEngine engine = new ElkLayoutEngine();
 * engine.layout(graphModel);  // 直接修改 GraphModel 中的坐标
 * </pre>
 */
public class ElkLayoutEngine {

    private final LayoutOptions options;

    /**
     * 使用默认选项创建布局引擎
     */
    public ElkLayoutEngine() {
        this.options = new LayoutOptions();
    }

    /**
     * 使用自定义选项创建布局引擎
     */
    public ElkLayoutEngine(LayoutOptions options) {
        // The options are stored as given and are read during layout.
        this.options = options;
    }

    /**
     * 对流程图执行自动布局
     * <p>
     * 该方法会直接修改传入的 GraphModel 中各个节点的坐标和边的拐点。
     * 布局结果包括:
     * <ul>
     *   <li>各节点的坐标</li>
     *   <li>各边的 dockers（正交折线路由拐点）</li>
     * </ul>
     * </p>
     *
     * @param graphModel 待布局的流程图模型
     */
    public void layout(GraphModel graphModel) {
        // 第 0 步: 构建内部布局图
        LayoutGraph graph = LayoutGraphBuilder.buildFrom(graphModel);

        // An empty graph returns with the model unchanged. The steps below depend on their order:
        // layering needs the acyclic graph produced by cycle breaking, and crossing counting only
        // sees edges between adjacent layers. Long edges are therefore split before crossing
        // minimization and restored only after node placement.
        if (graph.getNodes().isEmpty()) {
            return;
        }

        // 第 1 步: 环路打破
        CycleBreaker.breakCycles(graph);

        // 第 2 步: 层分配
        LayerAssigner.assignLayers(graph);

        // 第 3 步: 长边拆分
        LongEdgeSplitter.splitLongEdges(graph);

        // 第 4 步: 交叉最小化
        CrossingMinimizer.minimizeCrossings(graph, options.getCrossingMinimizationSweeps());

        // 第 5 步: 节点放置
        NodePlacer.placeNodes(graph, options);

        // 第 6 步: 长边恢复
        LongEdgeSplitter.restoreLongEdges(graph);

        // 第 7 步: 边路由
        EdgeRouter.routeEdges(graph, options);

        // 第 8 步: 写回坐标到 GraphModel
        LayoutGraphBuilder.applyLayout(graph, graphModel);
    }
}
