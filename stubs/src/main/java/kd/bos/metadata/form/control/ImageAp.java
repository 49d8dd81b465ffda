// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.control;

/**
 * Only setKey keeps its argument; the other setters ignore theirs, and isClickable is always
 * false.
 */
public class ImageAp extends kd.bos.metadata.form.ControlAp {
    public boolean isClickable() {
        return false;
    }
    public <R>R setControlLoading(boolean p0) {
        return null;
    }
    public <R>R setHeight(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setImageKey(String p0) {
        return null;
    }
    public <R>R setKey(String p0) {
        this.key = p0;
        return null;
    }
    public <R>R setSectionMagnifier(boolean p0) {
        return null;
    }
    public <R>R setShrink(int p0) {
        return null;
    }
    public <R>R setWidth(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
}
