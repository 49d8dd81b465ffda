// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class AppMetadataCache {
    /** The app of that number: named after its number (the stand-in keeps no app metadata); none without a number. */
    public static kd.bos.entity.AppInfo getAppInfo(String p0) {
        if (p0 == null || p0.isEmpty()) {
            return null;
        }
        kd.bos.entity.AppInfo info = new kd.bos.entity.AppInfo();
        info.setName(new kd.bos.dataentity.entity.LocaleString(p0));
        return info;
    }
}
