// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.data;

public class BusinessDataReader {
    public static <R>R loadFromCache(Long[] p0, kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType p1, boolean p2) {
        return null;
    }
}
