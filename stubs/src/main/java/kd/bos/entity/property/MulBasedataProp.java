// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class MulBasedataProp extends kd.bos.dataentity.metadata.IDataEntityProperty {
    public <R>R getBaseEntityId() {
        return null;
    }
    public <R>R getComplexType() {
        return null;
    }
}
