// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.operate;

public class AbstractOperate {
    public String getOperateKey() {
        return null;
    }
    public <R>R getOption() {
        return null;
    }
    public <R>R getType() {
        return null;
    }
    public <R>R setOption(kd.bos.dataentity.OperateOption p0) {
        return null;
    }
}
