// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.extitf;

public class ExternalInterfaceUtil {
    /** The forward (number p0, name p1) and withdraw (number p2, name p3) operations as JSON text, keyed as the picker reads them back. */
    @SuppressWarnings("unchecked")
    public static <R>R buildExtItfOperation(String p0, String p1, String p2, String p3) {
        java.util.Map<String, Object> value = new java.util.LinkedHashMap<>();
        value.put("forward", p0);
        value.put("forwardName", p1);
        value.put("withdraw", p2);
        value.put("withdrawName", p3);
        return (R) com.alibaba.fastjson.JSON.toJSONString(value, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue);
    }
    public static <R>R buildExtItfOperationValue(String p0, String p1, String p2, String p3) {
        return null;
    }
    /** A JSON text (or map) as a map; null gives null. */
    @SuppressWarnings("unchecked")
    public static <R>R castJSONToMap(Object p0) {
        if (p0 == null || p0 instanceof java.util.Map) {
            return (R) (p0 == null ? null : new java.util.HashMap<>((java.util.Map<String, Object>) p0));
        }
        return (R) new java.util.HashMap<>(com.alibaba.fastjson.JSON.parseObject(p0.toString()));
    }
    public static com.alibaba.fastjson.JSONObject castObjectToJSON(Object p0) {
        return null;
    }
    /** The type of a stored external interface ({"type", "value"} JSON), else null. */
    @SuppressWarnings("unchecked")
    public static <R>R getExtItfType(String p0) {
        if (p0 == null || !p0.trim().startsWith("{")) {
            return null;
        }
        return (R) com.alibaba.fastjson.JSON.parseObject(p0).getString("type");
    }
    /** A stored external interface: {"type", "value", "microservice"} JSON. */
    @SuppressWarnings("unchecked")
    public static <R>R getFormattedPluginValue(String p0, Boolean p1, String p2) {
        com.alibaba.fastjson.JSONObject v = new com.alibaba.fastjson.JSONObject(true);
        v.put("type", p0);
        v.put("value", p2);
        v.put("microservice", Boolean.TRUE.equals(p1));
        return (R) v.toJSONString();
    }
    /** As getFormattedPluginValue, with the plugin's "params". */
    @SuppressWarnings("unchecked")
    public static <R>R getFormattedPluginValueWithParams(String p0, Boolean p1, String p2, String p3) {
        com.alibaba.fastjson.JSONObject v = com.alibaba.fastjson.JSON.parseObject(ExternalInterfaceUtil.<String>getFormattedPluginValue(p0, p1, p2));
        v.put("params", p3);
        return (R) v.toJSONString();
    }
    /** The text shown for a stored external interface ({"type", "value"} JSON): its value. */
    public static String getFormattedShowValue(String p0) {
        if (p0 == null || !p0.trim().startsWith("{")) {
            return p0;
        }
        return com.alibaba.fastjson.JSON.parseObject(p0).getString("value");
    }
    /** A stored external interface: {"type", "value"} JSON. */
    @SuppressWarnings("unchecked")
    public static <R>R getFormattedValue(String p0, String p1) {
        com.alibaba.fastjson.JSONObject v = new com.alibaba.fastjson.JSONObject(true);
        v.put("type", p0);
        v.put("value", p1);
        return (R) v.toJSONString();
    }
    /** The offered types, comma-separated. */
    @SuppressWarnings("unchecked")
    public static <R>R getTypes(Object p0) {
        return (R) (p0 instanceof String[] ? String.join(",", (String[]) p0) : p0 == null ? null : p0.toString());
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
    /** Whether p0 is a stored external interface: {"type", "value"} JSON with both given. */
    public static boolean isValidValue(String p0) {
        if (p0 == null || !p0.trim().startsWith("{")) {
            return false;
        }
        com.alibaba.fastjson.JSONObject v = com.alibaba.fastjson.JSON.parseObject(p0);
        return v.getString("type") != null && !v.getString("type").isEmpty() && v.get("value") != null && !String.valueOf(v.get("value")).isEmpty();
    }
}
