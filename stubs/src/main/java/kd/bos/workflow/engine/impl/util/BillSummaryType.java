// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class BillSummaryType {
    public static Object billRelationCardSummary;
    public static Object billRelationStackedCardSummary;
    public static Object floatlayerSummary;
    public static Object flowchartSummary;
    public static Object mobileSummary;
}
