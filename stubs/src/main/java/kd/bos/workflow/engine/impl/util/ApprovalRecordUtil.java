// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class ApprovalRecordUtil {
    public static <R>R initPersonalLabelName(java.util.Map<String,Object> p0) {
        return null;
    }
    public static <R>R setApprovalRecordItems(java.util.Map<String,Object> p0, Long p1, String p2) {
        return null;
    }
    public static <R>R sortItems(java.util.List<kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup> p0, String p1) {
        return null;
    }
}
