// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.component.yzj;

public class YZJGroupUtil {
    public static <R>R invokeBizPlugin(String p0, String p1, java.util.Map<String,Object> p2) {
        return null;
    }
    public static boolean isResetGroupName() {
        return false;
    }
}
