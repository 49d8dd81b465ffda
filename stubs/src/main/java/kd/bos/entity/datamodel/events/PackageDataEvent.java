// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel.events;

public class PackageDataEvent {
    public <R>R getFormatValue() {
        return null;
    }
    public kd.bos.dataentity.entity.DynamicObject getRowData() {
        return null;
    }
    public Object getSource() {
        return null;
    }
    /**
     * Ignored; the platform displays this value.
     */
    public <R>R setFormatValue(Object p0) {
        return null;
    }
}
