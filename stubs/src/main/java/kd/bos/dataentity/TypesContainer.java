// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity;

public class TypesContainer {
    public static <R>R createInstance(Object p0) {
        return null;
    }
    public static <R>R getOrRegisterSingletonInstance(String p0) {
        return null;
    }
}
