// Stand-in for the host platform: small reflection helpers the launcher uses to drive plugins.
package kd.bos.stub.launcher;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class Reflect {
    private Reflect() {
    }

    /** Sets a field by name anywhere in the class hierarchy; returns false when there is none. */
    public static boolean setField(Object target, String name, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return true;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException | IllegalArgumentException e) {
                return false;
            }
        }
        return false;
    }

    /** Finds the public method by name with the given parameter count (most specific class first). */
    public static Method find(Class<?> type, String name, int params) {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == params) {
                return m;
            }
        }
        return null;
    }

    /** Builds an instance through its no-argument constructor, or null. */
    public static Object newInstance(Class<?> type) {
        try {
            var ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** Calls the method, unwrapping the plugin's own exception. */
    public static Object invoke(Method m, Object target, Object... args) {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            throw new IllegalStateException(t);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Value of a static field or enum constant of the type by name, or null. */
    public static Object constant(Class<?> type, String name) {
        if (type.isEnum()) {
            for (Object c : type.getEnumConstants()) {
                if (((Enum<?>) c).name().equalsIgnoreCase(name)) {
                    return c;
                }
            }
            return null;
        }
        try {
            Object v = type.getField(name).get(null);
            return v != null ? v : name;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
