// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.openapi.common.util;

public class IOUtil {
    public static <R>R closeQuietly(java.io.PrintWriter p0) {
        return null;
    }
    public static <R>R getByteArray(javax.servlet.ServletInputStream p0) {
        return null;
    }
}
