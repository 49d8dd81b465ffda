// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity;

public class EntityItem<T> {
    public <R>R getId() {
        return null;
    }
    public String getKey() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
}
