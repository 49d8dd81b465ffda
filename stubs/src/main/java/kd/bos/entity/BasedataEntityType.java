// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class BasedataEntityType extends kd.bos.entity.MainEntityType {
    /** Base data are named by "name" and numbered by "number". */
    @SuppressWarnings("unchecked")
    public <R>R getNameProperty() {
        return (R) "name";
    }
    @SuppressWarnings("unchecked")
    public <R>R getNumberProperty() {
        return (R) "number";
    }
    public kd.bos.dataentity.metadata.ISimpleProperty getPrimaryKey() {
        return super.getPrimaryKey();
    }
    /** A property reading the row's value of that name. */
    @Override
    public kd.bos.dataentity.metadata.IDataEntityProperty findProperty(String p0) {
        kd.bos.dataentity.metadata.IDataEntityProperty prop = new kd.bos.dataentity.metadata.ISimpleProperty();
        prop.setName(p0);
        return prop;
    }
}
