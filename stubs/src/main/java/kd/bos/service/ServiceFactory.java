// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.service;

public class ServiceFactory {
    public static <T> T getService(Class<T> p0) {
        return null;
    }
}
