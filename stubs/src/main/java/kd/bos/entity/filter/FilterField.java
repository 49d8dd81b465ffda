// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.filter;

public class FilterField {
    public FilterField() {
    }
    public FilterField(kd.bos.entity.MainEntityType p0, kd.bos.dataentity.metadata.IDataEntityProperty p1, kd.bos.dataentity.metadata.IDataEntityProperty p2, kd.bos.dataentity.metadata.IDataEntityProperty p3, String p4) {
    }
    /**
     * Null here, and the constructor keeps nothing, unlike the platform.
     */
    public kd.bos.entity.filter.FilterField convertToId() {
        return null;
    }
    public java.util.Map<String,Object> createFilterColumn() {
        return null;
    }
    public kd.bos.entity.property.FieldProp getFieldProp() {
        return null;
    }
    public String getFullFieldName() {
        return null;
    }
}
