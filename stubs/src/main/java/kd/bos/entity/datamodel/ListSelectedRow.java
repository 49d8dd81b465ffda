// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    /**
     * No setter fills this or rowKey, so it is always null here (and rowKey always 0), while the
     * platform gives the selected entry row's key.
     */
    public Object getEntryPrimaryKeyValue() {
        return entryPrimaryKeyValue;
    }
    public String getName() {
        return name;
    }
    public String getNumber() {
        return number;
    }
    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }
    public int getRowKey() {
        return rowKey;
    }
    public void setSelected(boolean p0) {
        this.selected = p0;
    }
    private Object primaryKeyValue;
    private Object entryPrimaryKeyValue;
    private String name;
    private String number;
    private int rowKey;
    private boolean selected;
    public ListSelectedRow() {
    }
    public ListSelectedRow(Object p0) {
        this.primaryKeyValue = p0;
    }
    public void setName(String p0) {
        this.name = p0;
    }
    public void setNumber(String p0) {
        this.number = p0;
    }
    public void setPrimaryKeyValue(Object p0) {
        this.primaryKeyValue = p0;
    }
    public boolean isSelected() {
        return selected;
    }
    @Override
    public String toString() {
        return String.valueOf(primaryKeyValue);
    }
}
