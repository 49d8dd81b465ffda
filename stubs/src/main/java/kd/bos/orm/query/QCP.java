// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.orm.query;

public class QCP {
    public static final String equals = "=";
    public static final String in = "in";
    public static final String not_in = "not in";
}
