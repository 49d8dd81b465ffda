// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class MulBasedataProp extends kd.bos.entity.property.FieldProp {
    public <R>R getBaseEntityId() {
        return null;
    }
    public kd.bos.entity.BasedataEntityType getComplexType() {
        return null;
    }
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return null;
    }
}
