// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class QtyProp extends kd.bos.entity.property.DecimalProp {
    public <R>R getControlPropName() {
        return null;
    }
    public <R>R getRelatedUnit() {
        return null;
    }
}
