// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.service.upgrade;

public class UpgradeResult {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
    public void setSuccess(boolean p0) {
        this.success = p0;
    }
}
