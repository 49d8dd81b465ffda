// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel;

public class ListSelectedRowCollection extends java.util.ArrayList<kd.bos.entity.datamodel.ListSelectedRow> {
    public <R>R add(kd.bos.entity.datamodel.ListSelectedRow p0) {
        return null;
    }
    public <R>R clear() {
        return null;
    }
    public <R>R forEach(Object p0) {
        return null;
    }
    public <R>R get(int p0) {
        return null;
    }
    public <R>R getBillListSelectedRowCollection() {
        return null;
    }
    public <R>R getPrimaryKeyValues() {
        return null;
    }
    public boolean isEmpty() {
        return false;
    }
    public <R>R iterator() {
        return null;
    }
    public <R>R removeIf(Object p0) {
        return null;
    }
    public int size() {
        return 0;
    }
    public <R>R stream() {
        return null;
    }
}
