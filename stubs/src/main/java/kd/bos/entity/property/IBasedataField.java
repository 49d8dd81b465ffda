// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class IBasedataField extends kd.bos.dataentity.metadata.IDataEntityProperty {
    public kd.bos.entity.filter.FilterField createFilterField(kd.bos.entity.MainEntityType p0, String p1) {
        return null;
    }
}
