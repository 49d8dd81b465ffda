// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class ApprovalRecordHtmlAdapter {
    /** The message as the record shows it (plain text stays as it is). */
    @SuppressWarnings("unchecked")
    public static <R>R adaptHtml(String p0) {
        return (R) p0;
    }
    public static <R>R approvalHistoryRecordsHtmlAdapter(Object p0) {
        return null;
    }
    /** The text without its HTML tags. */
    public static <R>R filterHtml(String p0) {
        return p0 == null ? null : (R) p0.replaceAll("<[^>]*>", "");
    }
}
