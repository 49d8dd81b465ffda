// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class ComboProp extends kd.bos.entity.property.FieldProp {
    public <R>R getComboItems() {
        return null;
    }
}
