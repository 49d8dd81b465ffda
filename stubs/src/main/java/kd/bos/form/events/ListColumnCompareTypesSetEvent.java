// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class ListColumnCompareTypesSetEvent {
    public <R>R getComboItems() {
        return null;
    }
    public <R>R getListColumnCompareTypes() {
        return null;
    }
    public <R>R getListFieldKey() {
        return null;
    }
}
