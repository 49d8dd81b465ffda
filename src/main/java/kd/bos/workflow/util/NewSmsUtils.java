package kd.bos.workflow.util;

public class NewSmsUtils {
    public static <R>R getData(Long p0, String p1) {
        return null;
    }
    public static <R>R getData(Object p0) {
        return null;
    }
    public static <R>R saveData(Object p0, String p1) {
        return null;
    }
}
