// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.validate;

public class ErrorLevel {
    public static Object Error;
    public static Object FatalError;
    public <R>R getValue() {
        return null;
    }
}
