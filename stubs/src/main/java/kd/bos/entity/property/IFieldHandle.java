// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class IFieldHandle extends kd.bos.dataentity.metadata.IDataEntityProperty {
    public java.util.List<kd.bos.entity.filter.CompareType> getCompareTypes() {
        return null;
    }
    public String getDefaultCompareTypeId() {
        return null;
    }
    public boolean isWorkflowModifiable() {
        return false;
    }
}
