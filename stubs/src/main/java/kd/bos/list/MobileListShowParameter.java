// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

/** A mobile list's show parameter: its open style and caption are the list's. */
public class MobileListShowParameter extends kd.bos.list.ListShowParameter {
    public <R>R setListSelectedRowCollection(kd.bos.entity.datamodel.ListSelectedRowCollection p0) {
        return null;
    }
}
