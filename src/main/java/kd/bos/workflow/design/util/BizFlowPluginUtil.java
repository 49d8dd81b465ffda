package kd.bos.workflow.design.util;

public class BizFlowPluginUtil {
    public static <R>R addOrUpdateStartItemEntity(String p0, kd.bos.form.IFormView p1, com.alibaba.fastjson.JSONObject p2) {
        return null;
    }
    public static <R>R getListPropertyValue(kd.bos.workflow.design.graph.model.GraphModel p0, String p1, String p2) {
        return null;
    }
    public static <R>R getNotOverlengthOperations(java.util.List<java.util.Map<String,Object>> p0, int p1) {
        return null;
    }
    public static <R>R getProcessEntityNumber(com.alibaba.fastjson.JSONObject p0) {
        return null;
    }
    public static boolean isBizFlow(Object p0) {
        return false;
    }
    public static boolean isStartItemCorrelationStencil(String p0) {
        return false;
    }
    public static <R>R openBillRelationGraph(Long p0, kd.bos.form.IFormView p1) {
        return null;
    }
    public static <R>R openBizEventListPage(kd.bos.form.IFormView p0, Object p1, String p2) {
        return null;
    }
    public static <R>R setEntryFieldEnable(boolean p0, int p1, kd.bos.form.field.FieldEdit p2, kd.bos.form.field.FieldEdit p3) {
        return null;
    }
    public static <R>R setStartItemBatchNumber(kd.bos.form.IFormView p0, Object p1, String p2, String p3, String p4) {
        return null;
    }
    public static <R>R showBatchNumberPage(kd.bos.form.IFormView p0, Object p1, String p2, String p3, String p4, String p5) {
        return null;
    }
    public static <R>R updateStartItemOperation(String p0, String p1, kd.bos.form.IFormView p2, Object p3) {
        return null;
    }
    public static <R>R updateStartItemWhenEntityNumberChanged(kd.bos.form.IFormView p0, com.alibaba.fastjson.JSONObject p1, String p2, String p3) {
        return null;
    }
}
