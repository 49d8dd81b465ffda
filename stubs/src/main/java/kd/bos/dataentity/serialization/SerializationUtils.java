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
    public static <R>R deSerializeFromBase64(String p0) {
        if (p0 == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(p0)))) {
            return (R) in.readObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    public static <T> T fromJsonString(String p0, Class<T> p1) {
        return p0 == null ? null : com.alibaba.fastjson.JSON.parseObject(p0, p1);
    }
    public static <T>java.util.List<T> fromJsonStringToList(String p0, Class<?> p1) {
        return p0 == null ? null : (java.util.List<T>) (java.util.List) com.alibaba.fastjson.JSON.parseArray(p0, p1);
    }
    public static String serializeToBase64(Object p0) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(p0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
    public static String toJsonString(Object p0) {
        return com.alibaba.fastjson.JSON.toJSONString(p0);
    }
    public static String toJsonString(Object p0, boolean p1) {
        return com.alibaba.fastjson.JSON.toJSONString(p0);
    }
}
