// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class IListColumn {
    private String listFieldKey;

    public String getListFieldKey() {
        return listFieldKey;
    }
    public void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }
    /**
     * From here on, the setters drop their value in this stub; the platform's column keeps it.
     */
    public <R>R setBlankFieldCanOrderAndFilter(boolean p0) {
        return null;
    }
    public <R>R setColumnFilter(boolean p0) {
        return null;
    }
    public <R>R setColumnOrder(boolean p0) {
        return null;
    }
    public <R>R setColumnOrderAndFilter(boolean p0) {
        return null;
    }
    public <R>R setHyperlink(boolean p0) {
        return null;
    }
    public <R>R setParent(kd.bos.form.container.Container p0) {
        return null;
    }
    public <R>R setParentViewKey(String p0) {
        return null;
    }
    public <R>R setTextAlign(String p0) {
        return null;
    }
    public <R>R setVisible(int p0) {
        return null;
    }
}
