/*
 * Outcome of a function call: a success flag, a message, optional data, and an interrupt flag. The
 * static factories build the common shapes; each leaves the fields it does not set at false or
 * null.
 */
package kd.bos.workflow.aimodeling.function;

/**
 * 函数结果
 *
 *
 */
public class FunctionResult {

    /** 是否成功 */
    private boolean success;

    /** 消息 */
    private String message;

    /** 数据 */
    private Object data;

    /** 是否需要中断Loop */
    private boolean interrupt;

    /**
     * Fields default to false and null, so an object built here and left unset reads as a failed,
     * non-interrupting result.
     */
    public FunctionResult() {
    }

    public FunctionResult(boolean success, String message, Object data, boolean interrupt) {
        this.success = success;
        this.message = message;
        this.data = data;
        this.interrupt = interrupt;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isInterrupt() {
        return interrupt;
    }

    public void setInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
    }

    public static FunctionResult success(String message) {
        FunctionResult result = new FunctionResult();
        result.setSuccess(true);
        result.setMessage(message);
        return result;
    }

    /**
     * Data is stored as given, null included; the one-argument form leaves it null.
     */
    public static FunctionResult success(String message, Object data) {
        FunctionResult result = new FunctionResult();
        result.setSuccess(true);
        result.setMessage(message);
        result.setData(data);
        return result;
    }

    public static FunctionResult failure(String message) {
        FunctionResult result = new FunctionResult();
        result.setSuccess(false);
        result.setMessage(message);
        return result;
    }

    /**
     * Alias of failure with identical result.
     */
    public static FunctionResult fail(String message) {
        return failure(message);
    }

    /**
     * Counts as success and sets interrupt, with data left null; for example interrupt("x") gives
     * success=true, message x, interrupt=true.
     */
    public static FunctionResult interrupt(String message) {
        FunctionResult result = new FunctionResult();
        result.setSuccess(true);
        result.setMessage(message);
        result.setInterrupt(true);
        return result;
    }
}
