// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class MessageBoxResult {
    public static Object Cancel;
    public static Object No;
    public static String OK = "ok";
    public static Object Yes;
    public <R>R name() {
        return null;
    }
}
