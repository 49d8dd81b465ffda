// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity;

public class EntityItem<T> {
    private String id;
    private String key;
    private Object name;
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
    @SuppressWarnings("unchecked")
    public <R>R getName() {
        return (R) name;
    }
    public void setName(Object p0) {
        this.name = p0;
    }
}
