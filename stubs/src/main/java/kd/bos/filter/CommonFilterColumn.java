// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.filter;

public class CommonFilterColumn extends kd.bos.filter.FilterColumn {
    public <R>R setComboItems(java.util.List<kd.bos.form.field.ComboItem> p0) {
        this.comboItems = p0;
        return null;
    }
    public <R>R setMustInput(boolean p0) {
        return null;
    }
    private java.util.List<kd.bos.form.field.ComboItem> comboItems = new java.util.ArrayList<>();
    public java.util.List<kd.bos.form.field.ComboItem> getComboItems() {
        return comboItems;
    }
}
