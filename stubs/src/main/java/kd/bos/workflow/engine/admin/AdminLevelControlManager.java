// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.admin;

public class AdminLevelControlManager {
    public static kd.bos.workflow.engine.admin.AdminLevelControlManager get() {
        return null;
    }
    public void removeWfAdminCache(String p0) {
    }
}
