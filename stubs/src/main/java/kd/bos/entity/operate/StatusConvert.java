// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.operate;

public class StatusConvert {
    public String getOperateKey() {
        return null;
    }
    public <R>R getType() {
        return null;
    }
}
