// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity;

public class TypesContainer {
    /** A new instance of the class (or class name) through its no-argument constructor. */
    @SuppressWarnings("unchecked")
    public static <R>R createInstance(Object p0) {
        try {
            Class<?> type = p0 instanceof Class ? (Class<?>) p0 : Class.forName(String.valueOf(p0));
            return (R) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + p0, e);
        }
    }
    private static final java.util.Map<String, Object> SINGLETONS = new java.util.concurrent.ConcurrentHashMap<>();
    /** One instance per class name, made with its no-argument constructor. */
    @SuppressWarnings("unchecked")
    public static <R>R getOrRegisterSingletonInstance(String p0) {
        return (R) SINGLETONS.computeIfAbsent(p0, n -> {
            try {
                return Class.forName(n).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no class " + n, e);
            }
        });
    }
}
