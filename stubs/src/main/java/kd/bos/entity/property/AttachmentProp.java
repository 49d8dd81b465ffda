// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class AttachmentProp extends kd.bos.dataentity.metadata.IDataEntityProperty {
    public <R>R getCheckDuplicateFileName() {
        return null;
    }
    public <R>R getExtendName() {
        return null;
    }
    public <R>R getMaxAtmCount() {
        return null;
    }
    public <R>R getMaxAtmSize() {
        return null;
    }
    public <R>R getSortField() {
        return null;
    }
    public <R>R getSortType() {
        return null;
    }
}
