// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.operate;

public class FormOperate {
    public String getOperateKey() {
        return null;
    }
    private final kd.bos.dataentity.OperateOption option = new kd.bos.dataentity.OperateOption();
    public kd.bos.dataentity.OperateOption getOption() {
        return option;
    }
}
