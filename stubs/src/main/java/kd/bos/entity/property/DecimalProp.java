// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class DecimalProp extends kd.bos.dataentity.metadata.dynamicobject.DynamicProperty {
    public java.util.Comparator<Object> getValueComparator() {
        return null;
    }
}
