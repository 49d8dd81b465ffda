// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.management.batchsetting;

public class BatchSettingProperty {
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        return null;
    }
    public <R>R setGroup(String p0) {
        return null;
    }
    public <R>R setProperty(String p0) {
        return null;
    }
    public <R>R setStencilTypes(Object p0) {
        return null;
    }
    public <R>R setValue(Object p0) {
        return null;
    }
}
