// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class AmountProp extends kd.bos.entity.property.DecimalProp {
    public <R>R getControlPropName() {
        return null;
    }
}
