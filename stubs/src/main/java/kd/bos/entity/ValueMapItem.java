// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class ValueMapItem {
    public ValueMapItem() {
    }
    public ValueMapItem(Object p0, String p1, kd.bos.dataentity.entity.LocaleString p2) {
    }
    public String getImageKey() {
        return null;
    }
    public kd.bos.dataentity.entity.LocaleString getName() {
        return null;
    }
    public String getValue() {
        return null;
    }
    public <R>R setName(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setValue(String p0) {
        return null;
    }
}
