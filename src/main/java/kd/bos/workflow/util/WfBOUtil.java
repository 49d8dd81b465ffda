package kd.bos.workflow.util;

public class WfBOUtil {
    public static <R>R existByORM(String p0, Object p1) {
        return null;
    }
}
