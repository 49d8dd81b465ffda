// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.ca;

public class SignCommandResult {
    public <R>R getNeedPkIds() {
        return null;
    }
    public <R>R getNotNeedPkIds() {
        return null;
    }
    public kd.bos.entity.operate.result.OperationResult getOperationResult() {
        return null;
    }
}
