// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class ConfirmTypes {
    public static Object Default;
    public static Object Delete;
    public static Object Save;
}
