// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.isc.util.dt;

public class D {
    /** The value as a Long (numbers and their text), or null. */
    @SuppressWarnings("unchecked")
    public static <R>R l(Object p0) {
        if (p0 == null || "".equals(p0)) {
            return null;
        }
        return (R) (p0 instanceof Number ? Long.valueOf(((Number) p0).longValue()) : Long.valueOf(p0.toString().trim()));
    }
}
