// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.operate;

public class SignOperateCallback {
    public <R>R setOption(kd.bos.dataentity.OperateOption p0) {
        return null;
    }
    public <R>R sign(kd.bos.entity.operate.result.OperationResult p0, boolean p1) {
        return null;
    }
    public SignOperateCallback() {
    }
    public SignOperateCallback(kd.bos.form.IFormView p0, Object p1, Object p2, kd.bos.form.ClientCallback.SignClientType p3, String p4) {
    }
}
