// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.mcontrol;

public class MBarItemAp extends kd.bos.metadata.form.control.BarItemAp {
    public <R>R getImageKey() {
        return null;
    }
    public String getKey() {
        return null;
    }
    public <R>R setImageKey(String p0) {
        return null;
    }
    public <R>R setImgHeight(Object p0) {
        return null;
    }
    public <R>R setImgWidth(Object p0) {
        return null;
    }
}
