// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.businessfield;

public class BasedataPropField extends kd.bos.metadata.entity.EntityItem {
    private String refBaseFieldId;
    private String refDisplayProp;
    public String getRefBaseFieldId() {
        return refBaseFieldId;
    }
    public void setRefBaseFieldId(String p0) {
        this.refBaseFieldId = p0;
    }
    public String getRefDisplayProp() {
        return refDisplayProp;
    }
    public void setRefDisplayProp(String p0) {
        this.refDisplayProp = p0;
    }
}
