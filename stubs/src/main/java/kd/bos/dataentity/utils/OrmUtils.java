// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.utils;

public class OrmUtils {
    public static kd.bos.entity.MainEntityType getDataEntityType(Class<kd.bos.entity.operate.result.OperationResult> p0) {
        return null;
    }
}
