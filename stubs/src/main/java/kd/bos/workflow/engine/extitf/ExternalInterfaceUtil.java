// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.extitf;

public class ExternalInterfaceUtil {
    public static <R>R buildExtItfOperation(String p0, String p1, String p2, String p3) {
        return null;
    }
    public static <R>R buildExtItfOperationValue(String p0, String p1, String p2, String p3) {
        return null;
    }
    public static <R>R castJSONToMap(Object p0) {
        return null;
    }
    public static com.alibaba.fastjson.JSONObject castObjectToJSON(Object p0) {
        return null;
    }
    public static <R>R getExtItfType(String p0) {
        return null;
    }
    public static <R>R getFormattedPluginValue(String p0, Boolean p1, String p2) {
        return null;
    }
    public static <R>R getFormattedPluginValueWithParams(String p0, Boolean p1, String p2, String p3) {
        return null;
    }
    /** The text shown for a stored external interface ({"type", "value"} JSON): its value. */
    public static String getFormattedShowValue(String p0) {
        if (p0 == null || !p0.trim().startsWith("{")) {
            return p0;
        }
        return com.alibaba.fastjson.JSON.parseObject(p0).getString("value");
    }
    public static <R>R getFormattedValue(String p0, String p1) {
        return null;
    }
    public static <R>R getTypes(Object p0) {
        return null;
    }
    public static <R>R getTypes(String p0, String p1) {
        return null;
    }
    public static <R>R getTypes(String p0, String p1, String p2) {
        return null;
    }
    public static <R>R invokeCustomApprovalRecordExtItf(String p0, String p1) {
        return null;
    }
    public static <R>R invokeValidateExtItf(kd.bos.dataentity.entity.DynamicObject p0, String p1) {
        return null;
    }
    public static <R>R invokeValidateExtItf(kd.bos.dataentity.entity.DynamicObject p0, String p1, java.util.Map<String,Object> p2) {
        return null;
    }
    public static boolean isValidValue(String p0) {
        return false;
    }
}
