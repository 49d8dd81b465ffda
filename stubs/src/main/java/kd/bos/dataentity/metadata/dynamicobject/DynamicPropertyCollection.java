// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicPropertyCollection implements Iterable<kd.bos.dataentity.metadata.IDataEntityProperty> {
    private final java.util.List<kd.bos.dataentity.metadata.IDataEntityProperty> properties = new java.util.ArrayList<>();
    public java.util.Iterator<kd.bos.dataentity.metadata.IDataEntityProperty> iterator() {
        return properties.iterator();
    }
}
