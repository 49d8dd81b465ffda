// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.businessfield;

public class BasedataPropField extends kd.bos.metadata.entity.EntityItem {
    public String getKey() {
        return null;
    }
    public <R>R getRefBaseFieldId() {
        return null;
    }
    public <R>R getRefDisplayProp() {
        return null;
    }
}
