// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.msg.quantitysum;

public class LocalVariables {
    public static <R>R putLocalVariables(boolean p0, String p1, String p2) {
        return null;
    }
    public static <R>R putLocalVariables(boolean p0, String[] p1) {
        return null;
    }
}
