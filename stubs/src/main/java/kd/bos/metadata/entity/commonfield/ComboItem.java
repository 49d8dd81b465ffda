// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.commonfield;

public class ComboItem {
    public ComboItem() {
    }
    /**
     * The arguments are ignored, so the caption and value stay null, unlike the platform.
     */
    public ComboItem(int p0, kd.bos.dataentity.entity.LocaleString p1, String p2) {
    }
    public kd.bos.dataentity.entity.LocaleString getCaption() {
        return null;
    }
    public <R>R getValue() {
        return null;
    }
}
