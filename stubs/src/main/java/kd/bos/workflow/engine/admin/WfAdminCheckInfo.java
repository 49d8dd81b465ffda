// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.admin;

public class WfAdminCheckInfo {
    public WfAdminCheckInfo() {
    }
    public WfAdminCheckInfo(String p0, Long p1, String p2, Object p3) {
    }
    public <R>R getNumber() {
        return null;
    }
}
