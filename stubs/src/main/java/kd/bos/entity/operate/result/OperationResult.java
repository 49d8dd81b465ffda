// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.operate.result;

public class OperationResult {
    public <R>R getAllErrorOrValidateInfo() {
        return null;
    }
    public int getBillCount() {
        return billCount;
    }
    public kd.bos.entity.operate.interaction.InteractionContext getInteractionContext() {
        return null;
    }
    public String getMessage() {
        return message;
    }
    public java.util.List<Object> getSuccessPkIds() {
        return successPkIds;
    }
    public boolean isSuccess() {
        return success;
    }
    private int billCount;
    public <R>R setBillCount(int p0) {
        this.billCount = p0;
        return null;
    }
    public <R>R setClearText(String p0) {
        return null;
    }
    public void setMessage(String p0) {
        this.message = p0;
    }
    public void setSuccess(boolean p0) {
        this.success = p0;
    }
    public <R>R setValidateResult(kd.bos.entity.validate.ValidateResultCollection p0) {
        return null;
    }
    private final java.util.List<Object> successPkIds = new java.util.ArrayList<>();
    private boolean success;
    private String message;
}
