// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

public class ModelErrorCodeEnum {
    public static kd.bos.workflow.exception.ModelErrorCodeEnum PARAMS_CHECK_ERROR = new kd.bos.workflow.exception.ModelErrorCodeEnum("39301", "params check error");
    @SuppressWarnings("unchecked")
    public <R>R getCode() {
        return (R) code;
    }
    @SuppressWarnings("unchecked")
    public <R>R getDesc() {
        return (R) desc;
    }
    private final String code;
    private final String desc;
    public ModelErrorCodeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
