// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.orm.query;

public class QCP {
    public static Object equals;
    public static Object in;
    public static String not_in = "not_in";
}
