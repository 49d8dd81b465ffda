// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper;

public class MetadataServiceHelper {
    public static kd.bos.entity.MainEntityType getDataEntityType(String p0) {
        return kd.bos.entity.EntityMetadataCache.getDataEntityType(p0);
    }
}
