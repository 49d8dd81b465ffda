// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class DynamicObjectJsonSerializer {
    public static <R>R convertDynamicObjectToJson(kd.bos.dataentity.entity.DynamicObject p0) {
        return null;
    }
    public static <R>R parseDynamicObjectJson(String p0, String p1) {
        return null;
    }
}
