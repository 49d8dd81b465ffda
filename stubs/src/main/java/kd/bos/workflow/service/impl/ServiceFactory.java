// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.service.impl;

public class ServiceFactory {
    private static final java.util.Map<Class<?>, Object> SERVICES = new java.util.concurrent.ConcurrentHashMap<>();
    public static <T> void register(Class<T> p0, T p1) {
        SERVICES.put(p0, p1);
    }
    @SuppressWarnings("unchecked")
    public static <T>T getService(Class<T> p0) {
        // The host hands its services in; the stand-in makes one instance of each service class.
        return (T) SERVICES.computeIfAbsent(p0, c -> {
            try {
                return c.isInterface() ? null : c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                return null;
            }
        });
    }
}
