// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity;

public class Entity<T, U> extends kd.bos.metadata.entity.EntityItem<T> {
    public java.util.List<kd.bos.metadata.entity.EntityItem<?>> getItems() {
        return items;
    }
    public java.util.List<kd.bos.metadata.entity.operation.Operation> getOperations() {
        return operations;
    }
    private final java.util.List<kd.bos.metadata.entity.operation.Operation> operations = new java.util.ArrayList<>();
    private final java.util.List<kd.bos.metadata.entity.EntityItem<?>> items = new java.util.ArrayList<>();
}
