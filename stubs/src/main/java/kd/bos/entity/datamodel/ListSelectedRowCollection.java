// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel;

public class ListSelectedRowCollection extends java.util.ArrayList<kd.bos.entity.datamodel.ListSelectedRow> {
    /**
     * Returns itself; the platform merges rows per bill.
     */
    public ListSelectedRowCollection getBillListSelectedRowCollection() {
        return this;
    }
    public Object[] getPrimaryKeyValues() {
        return stream().map(kd.bos.entity.datamodel.ListSelectedRow::getPrimaryKeyValue).toArray();
    }
    private static final long serialVersionUID = 1L;
}
