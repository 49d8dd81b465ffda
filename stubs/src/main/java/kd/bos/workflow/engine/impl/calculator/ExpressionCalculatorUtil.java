// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.calculator;

public class ExpressionCalculatorUtil {
    public static <R>R contentParser(String p0, kd.bos.dataentity.entity.DynamicObject p1, kd.bos.workflow.engine.impl.cmd.startup.BusinessModelVariableScope p2, java.util.HashMap p3, boolean p4) {
        return null;
    }
    public static <R>R numberOrCurrencyFormatIncludeEntryType(kd.bos.dataentity.entity.DynamicObject p0, String p1, Object p2, boolean p3) {
        return null;
    }
}
