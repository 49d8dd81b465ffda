// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.operate.result;

public class OperateErrorInfo extends kd.bos.entity.operate.result.IOperateInfo {
    /**
     * Always null, unlike the platform's error code.
     */
    public String getErrorCode() {
        return null;
    }
    public <R>R getLevel() {
        return null;
    }
}
