// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.chart;

public class AxisType {
    public static Object category;
    public static Object value;
}
