// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.commonfield;

public class ComboField {
    public <R>R getItems() {
        return null;
    }
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setItems(java.util.List<kd.bos.metadata.entity.commonfield.ComboItem> p0) {
        return null;
    }
    public <R>R setKey(String p0) {
        return null;
    }
    public <R>R setMustInput(Boolean p0) {
        return null;
    }
    public <R>R setName(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
}
