// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.service.impl;

/** Hands out the platform's services: one instance per service type, made on first use unless registered. */
public class ServiceFactory {
    private static final java.util.Map<Class<?>, Object> SERVICES = new java.util.concurrent.ConcurrentHashMap<>();
    @SuppressWarnings("unchecked")
    public static <T>T getService(Class<T> p0) {
        return (T) SERVICES.computeIfAbsent(p0, ServiceFactory::create);
    }
    public static <T> void register(Class<T> p0, T p1) {
        SERVICES.put(p0, p1);
    }
    private static Object create(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
