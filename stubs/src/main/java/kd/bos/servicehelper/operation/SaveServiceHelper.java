// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.operation;

public class SaveServiceHelper {
    public static <R>R save(kd.bos.dataentity.entity.DynamicObject[] p0) {
        return null;
    }
    public static <R>R update(Object p0) {
        return null;
    }
}
