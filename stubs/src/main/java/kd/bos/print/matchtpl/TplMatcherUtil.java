// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.matchtpl;

public class TplMatcherUtil {
    public TplMatcherUtil() {
    }
    public TplMatcherUtil(kd.bos.print.matchtpl.TplMatcherParam p0) {
    }
    public <R>R filterByBillParameterCondition(String p0) {
        return null;
    }
    public <R>R runMatcher() {
        return null;
    }
    public Context getContext() {
        return null;
    }
    public static class Context {
        public kd.bos.dataentity.entity.DynamicObject getBillParameter() {
            return null;
        }
    }
}
