// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public enum BillSummaryType {
    billRelationCardSummary, billRelationStackedCardSummary, floatlayerSummary, flowchartSummary, mobileSummary;
}
