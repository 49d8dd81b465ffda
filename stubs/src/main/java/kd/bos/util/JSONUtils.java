// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.util;

public class JSONUtils {
    public static <T> T cast(String p0, Class<T> p1) throws java.io.IOException {
        return com.alibaba.fastjson.JSON.parseObject(p0, p1);
    }
    public static String toString(Object p0) {
        return com.alibaba.fastjson.JSON.toJSONString(p0);
    }
    /** JSON text of the value, indented when pretty. */
    public static String toString(Object p0, boolean pretty) throws java.io.IOException {
        return pretty ? com.alibaba.fastjson.JSON.toJSONString(p0, com.alibaba.fastjson.serializer.SerializerFeature.PrettyFormat)
                : com.alibaba.fastjson.JSON.toJSONString(p0);
    }
}
