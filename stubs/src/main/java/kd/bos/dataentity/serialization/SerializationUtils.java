// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.serialization;

public class SerializationUtils {
    public static <R>R deSerializeFromBase64(String p0) {
        return null;
    }
    public static <T> T fromJsonString(String p0, Class<T> p1) {
        return p0 == null ? null : com.alibaba.fastjson.JSON.parseObject(p0, p1);
    }
    public static <T>java.util.List<T> fromJsonStringToList(String p0, Class<?> p1) {
        return p0 == null ? null : (java.util.List<T>) (java.util.List) com.alibaba.fastjson.JSON.parseArray(p0, p1);
    }
    public static <R>R serializeToBase64(Object p0) {
        return null;
    }
    public static String toJsonString(Object p0) {
        return com.alibaba.fastjson.JSON.toJSONString(p0);
    }
    public static String toJsonString(Object p0, boolean p1) {
        return com.alibaba.fastjson.JSON.toJSONString(p0);
    }
}
