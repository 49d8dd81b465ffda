// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.operate.result;

public class IOperateInfo {
    /**
     * Always null, unlike the platform's message.
     */
    public String getMessage() {
        return null;
    }
    public String getTitle() {
        return null;
    }
}
