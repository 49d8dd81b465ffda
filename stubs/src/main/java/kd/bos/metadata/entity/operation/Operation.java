// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.operation;

public class Operation {
    public <R>R getId() {
        return null;
    }
    public String getKey() {
        return null;
    }
    public kd.bos.dataentity.entity.LocaleString getName() {
        return null;
    }
    public <R>R getOperationNumber() {
        return null;
    }
    public <R>R getOperationType() {
        return null;
    }
    public static <R>R getOperationTypes() {
        return null;
    }
}
