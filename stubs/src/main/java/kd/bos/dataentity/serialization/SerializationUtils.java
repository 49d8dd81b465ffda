// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.serialization;

public class SerializationUtils {
    public static <R>R deSerializeFromBase64(String p0) {
        return null;
    }
    public static <R>R fromJsonString(String p0, Class<java.util.Map> p1) {
        return null;
    }
    public static <R>R fromJsonStringToList(String p0, Class<Long> p1) {
        return null;
    }
    public static <R>R serializeToBase64(Object p0) {
        return null;
    }
    public static <R>R toJsonString(Object p0) {
        return null;
    }
    public static <R>R toJsonString(Object p0, boolean p1) {
        return null;
    }
}
