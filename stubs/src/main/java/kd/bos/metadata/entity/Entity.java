// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity;

public class Entity<T, U> {
    public <R>R getItems() {
        return null;
    }
    public String getKey() {
        return null;
    }
    public java.util.List<kd.bos.metadata.entity.operation.Operation> getOperations() {
        return new java.util.ArrayList<>();
    }
}
