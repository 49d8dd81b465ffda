// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.chart;

public class Position {
    public static Object inside;
    public static Object right;
    public static Object top;
}
