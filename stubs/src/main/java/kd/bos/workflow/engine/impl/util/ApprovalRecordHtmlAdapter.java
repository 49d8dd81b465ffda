// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class ApprovalRecordHtmlAdapter {
    public static <R>R adaptHtml(String p0) {
        return null;
    }
    public static <R>R approvalHistoryRecordsHtmlAdapter(Object p0) {
        return null;
    }
    /** The text without its HTML tags. */
    public static <R>R filterHtml(String p0) {
        return p0 == null ? null : (R) p0.replaceAll("<[^>]*>", "");
    }
}
