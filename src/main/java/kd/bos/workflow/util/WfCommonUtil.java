package kd.bos.workflow.util;

public class WfCommonUtil {
    public static <R>R executeOperate(String p0, String p1, Object[] p2, kd.bos.dataentity.OperateOption p3) {
        return null;
    }
    public static <R>R getBooleanValueFromJson(java.util.Map<String,Object> p0, String p1) {
        return null;
    }
    public static <R>R getValueFromJson(java.util.Map<String,Object> p0, String p1) {
        return null;
    }
    public static <R>R getValueFromMapJson(String p0) {
        return null;
    }
}
