// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

public class ModelErrorCodeEnum {
    public static kd.bos.workflow.exception.ModelErrorCodeEnum PARAMS_CHECK_ERROR = new kd.bos.workflow.exception.ModelErrorCodeEnum();
    public <R>R getCode() {
        return null;
    }
    public <R>R getDesc() {
        return null;
    }
}
