// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class BasedataProp extends kd.bos.dataentity.metadata.dynamicobject.DynamicProperty {
    public <R>R createRefIDProp() {
        return null;
    }
    public <R>R getBaseEntityId() {
        return null;
    }
    public kd.bos.entity.BasedataEntityType getComplexType() {
        return null;
    }
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return null;
    }
    public kd.bos.dataentity.metadata.IDataEntityProperty getRefIdProp() {
        return null;
    }
    public <R>R setBaseEntityId(String p0) {
        return null;
    }
    public <R>R setComplexType(kd.bos.entity.EntityType p0) {
        return null;
    }
    public <R>R setRefIdProp(Object p0) {
        return null;
    }
    public <R>R setRefIdPropName(String p0) {
        return null;
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicProperty getCompareProp() {
        return null;
    }
    private boolean mustInput;
    public boolean isMustInput() {
        return mustInput;
    }
    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
