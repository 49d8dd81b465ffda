// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.openapi.common.result;

public class CustomApiResult<T> {
    public static <R>R fail(String p0, String p1) {
        return null;
    }
    public static <R>R success(java.util.Map<String,Object> p0) {
        return null;
    }
}
