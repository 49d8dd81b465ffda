// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class SignatureUtils {
    public static String checkForceSignature(kd.bos.form.IPageCache p0, String p1) {
        return null;
    }
    public static <R>R getSignatureByCache(kd.bos.form.IPageCache p0, String p1) {
        return null;
    }
    public static <R>R getSignatureFromModel(kd.bos.form.IFormView p0) {
        return null;
    }
    public static <R>R getSignatureFromModel(kd.bos.form.IFormView p0, Object p1) {
        return null;
    }
    public static <R>R handleApprovalGroupSignatureUrl(java.util.List<kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup> p0) {
        return null;
    }
    public static <R>R handleApprovalHisRecordSignatureUrl(java.util.List<kd.bos.workflow.engine.impl.cmd.model.ApprovalHistoryRecord> p0) {
        return null;
    }
    public static <R>R handleApprovalRecordSignatureUrl(Object p0) {
        return null;
    }
    public static <R>R handleApprovalRecordSignatureUrl(kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem p0, String p1) {
        return null;
    }
    public static <R>R initSignatureFP(kd.bos.form.IFormView p0, boolean p1) {
        return null;
    }
    public static <R>R initSignatureFP(kd.bos.form.IFormView p0, boolean p1, String p2, String p3) {
        return null;
    }
}
