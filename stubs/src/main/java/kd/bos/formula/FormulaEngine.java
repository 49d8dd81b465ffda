// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.formula;

public class FormulaEngine {
    /**
     * Gives null in this stub; the platform's formula engine returns the variables the expression
     * names.
     */
    public static <R>R extractVariables(String p0) {
        return null;
    }
}
