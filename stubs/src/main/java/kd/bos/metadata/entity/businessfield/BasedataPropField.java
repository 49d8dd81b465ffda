// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.businessfield;

public class BasedataPropField extends kd.bos.metadata.entity.EntityItem {
    public String getRefBaseFieldId() {
        return refBaseFieldId;
    }
    public String getRefDisplayProp() {
        return refDisplayProp;
    }
    private String refBaseFieldId;
    private String refDisplayProp;
    public void setRefBaseFieldId(String p0) {
        this.refBaseFieldId = p0;
    }
    public void setRefDisplayProp(String p0) {
        this.refDisplayProp = p0;
    }
}
