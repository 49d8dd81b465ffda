package kd.bos.workflow.management.plugin;

public class WFBillSummaryUtil {
    public static boolean checkBillSummary(java.util.Collection<kd.bos.dataentity.entity.DynamicObject> p0) {
        return false;
    }
    public static <R>R editable(kd.bos.dataentity.entity.DynamicObject p0) {
        return null;
    }
    public static <R>R getItems(kd.bos.metadata.entity.EntityMetadata p0) {
        return null;
    }
    public static <R>R getRefPropFieldId(Object p0) {
        return null;
    }
    public static <R>R getStartAndEndKey(Object p0) {
        return null;
    }
    public static <R>R previewBizFlowBillSummary(kd.bos.dataentity.entity.DynamicObject p0, kd.bos.form.IFormView p1) {
        return null;
    }
    public static <R>R setRefParentPropFieldValue(String p0, String p1, String p2, Object p3, kd.bos.entity.datamodel.IDataModel p4, kd.bos.logging.Log p5, int p6) {
        return null;
    }
}
