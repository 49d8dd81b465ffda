// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    public <R>R getEntryPrimaryKeyValue() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
    public Object getPrimaryKeyValue() {
        return null;
    }
    public <R>R getRowKey() {
        return null;
    }
    public <R>R setPrimaryKeyValue(Long p0) {
        return null;
    }
    public <R>R setSelected(boolean p0) {
        return null;
    }
}
