// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class MessageTypes {
    public static Object ComingSoon;
    public static Object Default;
}
