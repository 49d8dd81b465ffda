// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.operate;

@SuppressWarnings("unchecked")
public class FormOperate {
    public String getOperateKey() {
        return operateKey;
    }
    public kd.bos.dataentity.OperateOption getOption() {
        return option;
    }

    // Stand-in state: set by the host when it fires the event.
    private String operateKey;
    private final kd.bos.dataentity.OperateOption option = new kd.bos.dataentity.OperateOption();
}
