// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.logorm;

public class LogORM {
    public static <R>R create() {
        return null;
    }
}
