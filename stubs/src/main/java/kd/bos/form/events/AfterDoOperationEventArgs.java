// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class AfterDoOperationEventArgs {
    public String getOperateKey() {
        return null;
    }
    public kd.bos.entity.operate.result.OperationResult getOperationResult() {
        return null;
    }
    public Object getSource() {
        return null;
    }
}
