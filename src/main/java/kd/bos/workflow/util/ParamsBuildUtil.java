package kd.bos.workflow.util;

public class ParamsBuildUtil {
    public static <R>R jsonToStrForEventLogEntry(String p0) {
        return null;
    }
}
