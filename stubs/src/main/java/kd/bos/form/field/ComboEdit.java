// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field;

public class ComboEdit extends kd.bos.form.control.Control {
    /** The field's property: a ComboProp with the items the form's metadata declares under "combos". */
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        kd.bos.entity.property.ComboProp prop = new kd.bos.entity.property.ComboProp();
        prop.setName(key);
        java.util.List<kd.bos.entity.ValueMapItem> items = prop.getComboItems();
        if (view instanceof kd.bos.stub.view.ConsoleFormView) {
            for (String[] item : ((kd.bos.stub.view.ConsoleFormView) view).getMeta().combos.getOrDefault(key, java.util.List.of())) {
                items.add(new kd.bos.entity.ValueMapItem(null, item[0], new kd.bos.dataentity.entity.LocaleString(item[1])));
            }
        }
        return prop;
    }
    /**
     * The caption is dropped here; the platform shows it on the client.
     */
    public <R>R setCaption(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    /** Prints the items the client is given, as value:caption. */
    public <R>R setComboItems(Object p0) {
        if (p0 instanceof java.util.List) {
            java.util.List<String> items = new java.util.ArrayList<>();
            for (Object o : (java.util.List<?>) p0) {
                ComboItem item = (ComboItem) o;
                items.add(item.getValue() + ":" + (item.getCaption() == null ? "" : item.getCaption().getLocaleValue()));
            }
            record("setComboItems", items);
        }
        return null;
    }
    public <R>R setEnable(String p0, Boolean p1, int p2) {
        return null;
    }
}
