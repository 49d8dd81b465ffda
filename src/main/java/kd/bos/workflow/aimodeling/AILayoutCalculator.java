package kd.bos.workflow.aimodeling;

/**
 * AI Modeling Layout Calculator.
 *
 * Provides layout coordinate calculations for serial/parallel node insertion operations.
 *
 * Uses a RELATIVE COORDINATE system:
 * - For serial insertion: calculates the center point between source and target nodes
 * - For parallel insertion: moves right from reference node
 *
 * This is a pure utility class with no dependencies on BPMN model classes.
 */
public final class AILayoutCalculator {

    // Default node dimensions
    public static final int NODE_WIDTH = 150;
    public static final int YUNZHIJIA_WIDTH = 162;
    public static final int NODE_HEIGHT = 50;
    public static final int GATEWAY_SIZE = 40;
    public static final int EVENT_SIZE = 30;

    public static final int HORIZONTAL_GAP = 150;
    public static final int VERTICAL_GAP = 100;
    public static final int MIN_X = 30;
    public static final int MIN_Y = 30;

    private AILayoutCalculator() {
        // Utility class
    }

    // ==================== SERIAL INSERTION ====================

    /**
     * Calculates Y coordinate for serial insertion using line-based positioning.
     * The new node is placed at the center between source bottom and target top.
     */
    public static double calcSerialInsertY(double sourceBottomY, double targetTopY,
                                           int nodeHeight) {
        // Example: sourceBottomY 100 and targetTopY 300 give centerY 200. The result is 175 for
        // nodeHeight 50, so the node spans 175 to 225.
        double centerY = (sourceBottomY + targetTopY) / 2;
        // The 2.0 keeps odd heights exact. A height of 51 subtracts 25.5, not 25.
        return centerY - nodeHeight / 2.0;
    }

    /**
     * Checks if there is enough vertical space for serial insertion.
     */
    public static boolean hasEnoughVerticalSpace(double sourceBottomY, double targetTopY,
                                                 int nodeHeight) {
        double availableSpace = targetTopY - sourceBottomY;
        // Requires 50 units of slack beyond the node itself. For example, a 50-high node needs a
        // gap of at least 100.
        return availableSpace >= nodeHeight + 50;
    }

    /**
     * Calculates the Y offset needed to make space for serial insertion.
     */
    public static double calcVerticalShiftAmount(int nodeHeight) {
        // Example: a 50-high node gives a shift of 50 + 100 = 150.
        return nodeHeight + VERTICAL_GAP;
    }

    // ==================== PARALLEL INSERTION ====================

    /**
     * Calculates X coordinate for parallel insertion.
     * The new node is placed to the right of the reference node.
     */
    public static double calcParallelInsertX(double refNodeRightX) {
        // Example: a reference right edge at 300 places the new node at 450.
        return refNodeRightX + HORIZONTAL_GAP;
    }

    // ==================== GATEWAY POSITIONING ====================

    /**
     * Calculates the X position for inserting a gateway, centered on the task node.
     */
    public static double calcGatewayCenterX(double taskNodeCenterX) {
        // Subtracts half of the 40-unit gateway. A task centre of 200 gives a gateway left edge of
        // 180.
        return taskNodeCenterX - GATEWAY_SIZE / 2.0;
    }

    /**
     * Calculates the Y position for inserting a gateway, slightly below the task node's top.
     */
    public static double calcGatewayCenterY(double taskNodeTopY) {
        return taskNodeTopY + 5;
    }
}
