// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.operation;

public class DeleteServiceHelper {
    public static <R>R delete(Object p0, Object p1) {
        return null;
    }
    public static <R>R delete(String p0, kd.bos.orm.query.QFilter[] p1, int p2) {
        return null;
    }
}
