// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.mcontrol;

public class MBarItemAp {
    public <R>R getDropdownItems() {
        return null;
    }
    public <R>R getImageKey() {
        return null;
    }
    public String getKey() {
        return null;
    }
    public <R>R setBackColor(String p0) {
        return null;
    }
    public <R>R setButtonStyle(int p0) {
        return null;
    }
    public <R>R setForeColor(String p0) {
        return null;
    }
    public <R>R setHeight(Object p0) {
        return null;
    }
    public <R>R setId(String p0) {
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
    public <R>R setKey(String p0) {
        return null;
    }
    public <R>R setName(Object p0) {
        return null;
    }
    public <R>R setRadius(String p0) {
        return null;
    }
}
