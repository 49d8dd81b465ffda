// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class ValueMapItem {
    private String imageKey;
    private String value;
    private kd.bos.dataentity.entity.LocaleString name;

    public ValueMapItem() {
    }
    public ValueMapItem(Object p0, String p1, kd.bos.dataentity.entity.LocaleString p2) {
        this.imageKey = p0 == null ? null : String.valueOf(p0);
        this.value = p1;
        this.name = p2;
    }
    public String getImageKey() {
        return imageKey;
    }
    public kd.bos.dataentity.entity.LocaleString getName() {
        return name;
    }
    public String getValue() {
        return value;
    }
    public <R>R setName(kd.bos.dataentity.entity.LocaleString p0) {
        this.name = p0;
        return null;
    }
    public <R>R setValue(String p0) {
        this.value = p0;
        return null;
    }
}
