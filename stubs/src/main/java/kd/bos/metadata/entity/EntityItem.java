// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity;

public class EntityItem<T> {
    private String id;
    private String key;
    private kd.bos.dataentity.entity.LocaleString name;
    public String getId() {
        return id;
    }
    public void setId(String p0) {
        this.id = p0;
    }
    public String getKey() {
        return key;
    }
    public void setKey(String p0) {
        this.key = p0;
    }
    public kd.bos.dataentity.entity.LocaleString getName() {
        return name;
    }
    public void setName(kd.bos.dataentity.entity.LocaleString p0) {
        this.name = p0;
    }
}
