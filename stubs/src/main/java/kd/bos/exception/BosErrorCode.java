// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.exception;

public class BosErrorCode {
    public static Object bOS;
    public static Object downloadFailed;
    public static Object sQL;
}
