// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class DecimalProp extends kd.bos.entity.property.FieldProp {
    public <R>R getValue(kd.bos.dataentity.entity.DynamicObject p0) {
        return null;
    }
    public <R>R getValueComparator() {
        return null;
    }
}
