// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.util;

public class JSONUtils {
    public static <R>R cast(String p0, Class<java.util.List> p1) {
        return null;
    }
    public static String toString(Object p0) {
        return com.alibaba.fastjson.JSON.toJSONString(p0);
    }
}
