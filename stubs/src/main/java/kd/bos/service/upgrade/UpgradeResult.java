// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.service.upgrade;

public class UpgradeResult {
    public <R>R setSuccess(boolean p0) {
        return null;
    }
}
