// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.format;

public class FormatFactory {
    /**
     * Always null, unlike the platform's format.
     */
    public static <R>R getFormat(Object p0) {
        return null;
    }
}
