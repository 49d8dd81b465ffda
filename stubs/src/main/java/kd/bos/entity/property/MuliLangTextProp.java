// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class MuliLangTextProp extends kd.bos.entity.property.TextProp {
    public boolean isMustInput() {
        return false;
    }
    public <R>R setLocaleProperty(kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty p0, kd.bos.entity.property.TextProp p1) {
        return null;
    }
}
