// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.admin;

public class AdminLevelControlManager {
    public static <R>R get() {
        return null;
    }
}
