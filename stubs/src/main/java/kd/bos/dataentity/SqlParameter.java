// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity;

public class SqlParameter {
    public SqlParameter() {
    }
    /**
     * Keeps none of its arguments, unlike the platform's parameter, which holds the name, type and
     * value.
     */
    public SqlParameter(String p0, int p1, String p2) {
    }
}
