// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.operate;

public class StatusConvert extends kd.bos.form.operate.FormOperate {
    public <R>R getType() {
        return null;
    }
}
