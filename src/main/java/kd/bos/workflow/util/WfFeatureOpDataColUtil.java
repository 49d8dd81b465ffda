package kd.bos.workflow.util;

public class WfFeatureOpDataColUtil {
    public static <R>R reportSence(String p0, String p1) {
        return null;
    }
}
