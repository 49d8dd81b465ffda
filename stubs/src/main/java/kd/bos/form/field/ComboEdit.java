// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field;

public class ComboEdit extends kd.bos.form.control.Control {
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        return null;
    }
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
