// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.util;

public class HttpClientUtils {
    public static <R>R postjson(String p0, java.util.Map<String,String> p1, String p2) {
        return null;
    }
}
