// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.commonfield;

public class CheckBoxField {
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setKey(String p0) {
        return null;
    }
    public <R>R setName(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setShowStyle(int p0) {
        return null;
    }
}
