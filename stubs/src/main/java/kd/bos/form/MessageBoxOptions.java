// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class MessageBoxOptions {
    public static String OK = "ok";
    public static Object OKCancel;
    public static Object YesNo;
    public static Object YesNoCancel;
}
