// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class AppMetadataCache {
    public static kd.bos.entity.AppInfo getAppInfo(String p0) {
        return null;
    }
}
