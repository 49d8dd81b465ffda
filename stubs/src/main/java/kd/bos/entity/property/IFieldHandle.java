// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class IFieldHandle extends kd.bos.dataentity.metadata.IDataEntityProperty {
    public <R>R getCompareTypes() {
        return null;
    }
    public <R>R getDefaultCompareTypeId() {
        return null;
    }
    public boolean isWorkflowModifiable() {
        return false;
    }
}
