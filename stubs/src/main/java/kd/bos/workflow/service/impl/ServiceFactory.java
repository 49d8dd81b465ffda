// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.service.impl;

public class ServiceFactory {
    private static final java.util.Map<Class<?>, Object> SERVICES = new java.util.concurrent.ConcurrentHashMap<>();
    /** The registered service; a service class not registered yet gets one instance of itself
     * (an interface not registered gives null). */
    @SuppressWarnings("unchecked")
    public static <T>T getService(Class<T> p0) {
        return (T) SERVICES.computeIfAbsent(p0, c -> {
            if (c.isInterface() || java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
                return null;
            }
            try {
                return c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no stand-in service " + c.getName(), e);
            }
        });
    }
    public static <T> void register(Class<T> p0, T p1) {
        SERVICES.put(p0, p1);
    }
}
