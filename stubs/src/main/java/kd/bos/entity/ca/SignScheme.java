// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.ca;

public class SignScheme {
    public <R>R getSignOperate() {
        return null;
    }
}
