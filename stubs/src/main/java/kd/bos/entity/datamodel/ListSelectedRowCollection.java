// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel;

public class ListSelectedRowCollection extends java.util.ArrayList<kd.bos.entity.datamodel.ListSelectedRow> {
    public kd.bos.entity.datamodel.ListSelectedRowCollection getBillListSelectedRowCollection() {
        return null;
    }
    public Object[] getPrimaryKeyValues() {
        return null;
    }
}
