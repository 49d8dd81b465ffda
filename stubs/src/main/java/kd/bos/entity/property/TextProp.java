// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class TextProp extends kd.bos.entity.property.FieldProp {
    public kd.bos.entity.validate.ValueComparator getValueComparator() {
        return null;
    }
    public <R>R setPrimaryKey(boolean p0) {
        return null;
    }
}
