// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.isc.util.dt;

public class D {
    public static <R>R l(Object p0) {
        return null;
    }
}
