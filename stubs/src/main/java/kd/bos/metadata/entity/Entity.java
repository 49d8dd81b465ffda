// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity;

public class Entity<T, U> {
    public java.util.List<kd.bos.metadata.entity.EntityItem<?>> getItems() {
        return new java.util.ArrayList<>();
    }
    public String getKey() {
        return null;
    }
    public java.util.List<kd.bos.metadata.entity.operation.Operation> getOperations() {
        return new java.util.ArrayList<>();
    }
}
