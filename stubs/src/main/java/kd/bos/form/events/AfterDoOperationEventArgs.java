// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

@SuppressWarnings("unchecked")
public class AfterDoOperationEventArgs {
    public String getOperateKey() {
        return operateKey;
    }
    public kd.bos.entity.operate.result.OperationResult getOperationResult() {
        return operationResult;
    }
    public Object getSource() {
        return source;
    }

    // Stand-in state: set by the host when it fires the event.
    private String operateKey;
    private Object source;
    // Stand-in state: the result of the operation (set by the host).
    private kd.bos.entity.operate.result.OperationResult operationResult;
}
