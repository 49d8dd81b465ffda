// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.matchtpl;

public class ViewType {
    public static String LIST = "list";
}
