// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class ComboProp extends kd.bos.entity.property.FieldProp {
    /** The field's items (ValueMapItem), as the form's metadata declares them. */
    private final java.util.List<kd.bos.entity.ValueMapItem> comboItems = new java.util.ArrayList<>();

    @SuppressWarnings("unchecked")
    public <R>R getComboItems() {
        return (R) comboItems;
    }
}
