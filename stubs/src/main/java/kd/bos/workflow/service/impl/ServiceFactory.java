// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.service.impl;

public class ServiceFactory {
    private static final java.util.Map<Class<?>, Object> SERVICES = new java.util.concurrent.ConcurrentHashMap<>();
    @SuppressWarnings("unchecked")
    public static <T>T getService(Class<T> p0) {
        return (T) SERVICES.computeIfAbsent(p0, c -> {
            try {
                return c.isInterface() ? null : c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                return null;
            }
        });
    }
    public static <T> void register(Class<T> p0, T p1) {
        SERVICES.put(p0, p1);
    }
}
