// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

public class EngineAPIExceptionEnum {
    public static <R>R getDescByCode(String p0) {
        return null;
    }
    public static boolean isExistCode(String p0) {
        return false;
    }
}
