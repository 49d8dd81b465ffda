// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class DynamicObjectSafeGetter {
    public DynamicObjectSafeGetter() {
    }
    public DynamicObjectSafeGetter(kd.bos.dataentity.entity.DynamicObject p0) {
    }
    public String getString(String p0) {
        return null;
    }
}
