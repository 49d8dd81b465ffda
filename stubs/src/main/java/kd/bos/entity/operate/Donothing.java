// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.operate;

public class Donothing {
    public String getOperateKey() {
        return null;
    }
}
