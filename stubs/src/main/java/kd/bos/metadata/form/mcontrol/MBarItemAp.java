// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.mcontrol;

@SuppressWarnings("unchecked")
public class MBarItemAp extends kd.bos.metadata.form.control.BarItemAp {
    private String imageKey;
    public <R>R getImageKey() {
        return (R) imageKey;
    }
    public String getKey() {
        return key;
    }
    public <R>R setImageKey(String p0) {
        this.imageKey = p0;
        return null;
    }
    public <R>R setImgHeight(Object p0) {
        return null;
    }
    public <R>R setImgWidth(Object p0) {
        return null;
    }
}
