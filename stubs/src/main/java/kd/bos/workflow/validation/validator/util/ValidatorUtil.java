// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.validation.validator.util;

public class ValidatorUtil {
    public static boolean hasErrorInfo(java.util.List<kd.bos.workflow.validation.ValidationError> p0) {
        return false;
    }
    public static <R>R validateBillFieldFromExpressionContent(String p0, String p1, java.util.List<kd.bos.workflow.validation.ValidationError> p2, java.util.HashMap p3, String p4, String p5) {
        return null;
    }
    public static <R>R validateForFilterDimensions(String p0, String p1, java.util.List<kd.bos.workflow.validation.ValidationError> p2, java.util.HashMap p3, String p4, String p5) {
        return null;
    }
}
