// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.portal.service;

public class VersionService {
    public static <R>R getVersionCount() {
        return null;
    }
}
