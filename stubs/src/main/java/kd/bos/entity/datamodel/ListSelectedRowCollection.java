// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel;

public class ListSelectedRowCollection extends java.util.ArrayList<kd.bos.entity.datamodel.ListSelectedRow> {
    public <R>R getBillListSelectedRowCollection() {
        return null;
    }
    public <R>R getPrimaryKeyValues() {
        return null;
    }
}
