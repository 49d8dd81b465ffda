// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel;

public class AbstractFormDataModel extends kd.bos.entity.datamodel.IDataModel {
    public <R>R batchCreateNewEntryRow(String p0, kd.bos.entity.datamodel.TableValueSetter p1) {
        return null;
    }
    public <R>R endInit() {
        return null;
    }
}
