// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.designer.property;

public class RegistKSPlugin {
    public static <R>R getScriptNameByIndex(String p0) {
        return null;
    }
}
