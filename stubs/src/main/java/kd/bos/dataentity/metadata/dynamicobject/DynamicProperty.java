// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicProperty extends kd.bos.dataentity.metadata.ISimpleProperty {
    public <R>R getValue(kd.bos.dataentity.entity.DynamicObject p0) {
        return null;
    }
    public boolean isEnableNull() {
        return false;
    }
}
