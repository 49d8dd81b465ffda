// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.ca;

public class VerifySignInfo {
    public String getMessage() {
        return null;
    }
    public boolean isSuccess() {
        return false;
    }
}
