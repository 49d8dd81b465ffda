// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.msg.util.yzj;

public class YunzhijiaCommonUtil {
    public static <R>R encode(String p0) {
        return null;
    }
    public static <R>R getCheckTodoResult(String p0, String p1, String p2, String p3, String p4) {
        return null;
    }
    public static <R>R updateToDoState(String p0, String p1, String p2, String p3, kd.bos.workflow.engine.msg.model.yzj.YzjToDoState p4, String p5) {
        return null;
    }
    public static <R>R updateYzjUpToDoState(String p0, String p1, String p2, kd.bos.workflow.engine.msg.model.yzj.YzjToDoState p3) {
        return null;
    }
}
