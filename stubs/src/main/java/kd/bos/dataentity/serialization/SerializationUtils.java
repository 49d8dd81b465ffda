// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.List;





public class SerializationUtils {
    @SuppressWarnings("unchecked")
    public static <T> T deSerializeFromBase64(String p0) {
        if (p0 == null) {
            return null;
        }
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(p0)))) {
            return (T) in.readObject();
        } catch (java.io.IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
    public static <T> T fromJsonString(String p0, Class<T> p1) {
        if (p0 != null && (p1 == java.util.Map.class || p1 == java.util.List.class || p1 == com.alibaba.fastjson.JSONArray.class)) {
            // Plain maps and lists all the way down (HashMap/ArrayList kinds), as the host's JSON reader gives (a JSONArray of them too).
            try {
                return MAPPER.readValue(p0, p1);
            } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
                throw new IllegalStateException(e);
            }
        }
        return p0 == null ? null : com.alibaba.fastjson.JSON.parseObject(p0, p1);
    }
    @SuppressWarnings("rawtypes")
    public static java.util.List fromJsonStringToList(String p0, Class<?> p1) {
        return p0 == null ? null : com.alibaba.fastjson.JSON.parseArray(p0, p1);
    }
    public static String serializeToBase64(Object p0) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(p0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
    public static String toJsonString(Object p0) {
        try {
            return MAPPER.writeValueAsString(p0);
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
    public static String toJsonString(Object p0, boolean p1) {
        return com.alibaba.fastjson.JSON.toJSONString(p0);
    }
    private static final com.fasterxml.jackson.databind.ObjectMapper MAPPER = new com.fasterxml.jackson.databind.ObjectMapper()
            .configure(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(com.fasterxml.jackson.databind.SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
}
