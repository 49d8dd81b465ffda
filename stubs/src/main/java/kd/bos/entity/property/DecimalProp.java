// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class DecimalProp {
    public <R>R getValue(kd.bos.dataentity.entity.DynamicObject p0) {
        return null;
    }
    public java.util.Comparator<Object> getValueComparator() {
        return null;
    }
}
