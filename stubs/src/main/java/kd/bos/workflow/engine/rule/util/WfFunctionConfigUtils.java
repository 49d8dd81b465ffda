// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.rule.util;

public class WfFunctionConfigUtils {
    public static <R>R buildFuncExpressionProp(kd.bos.workflow.engine.rule.expression.property.ExpressionProperty p0) {
        return null;
    }
    public static <R>R getCollectionFuncGroupName() {
        return null;
    }
    public static <R>R getCustomFuncGroupName() {
        return null;
    }
    public static <R>R getDateFuncGroupName() {
        return null;
    }
    public static <R>R getDescNameByFuncNumber(String p0) {
        return null;
    }
    public static <R>R getEnumFuncGroupName() {
        return null;
    }
    public static <R>R getFuncPropsByCurProp(kd.bos.workflow.engine.rule.expression.property.ExpressionProperty p0, java.util.Map<String,String> p1) {
        return null;
    }
    public static <R>R getReturnValTypeByFuncNumber(String p0) {
        return null;
    }
    public static String getSubjectSuffixByFuncNumber(String p0) {
        return null;
    }
    public static <R>R setFuncPropValues(kd.bos.workflow.engine.rule.expression.property.ExpressionProperty p0, kd.bos.workflow.engine.rule.expression.property.ExpressionProperty p1) {
        return null;
    }
}
