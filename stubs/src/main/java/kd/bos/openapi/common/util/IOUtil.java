// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.openapi.common.util;

public class IOUtil {
    public static <R>R closeQuietly(java.io.PrintWriter p0) {
        if (p0 != null) {
            p0.close();
        }
        return null;
    }
    @SuppressWarnings("unchecked")
    public static <R>R getByteArray(javax.servlet.ServletInputStream p0) {
        try {
            return (R) p0.readAllBytes();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
