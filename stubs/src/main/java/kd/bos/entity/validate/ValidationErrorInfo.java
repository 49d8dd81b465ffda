// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.validate;

public class ValidationErrorInfo {
    public ValidationErrorInfo() {
    }
    public ValidationErrorInfo(String p0, Object p1, Object p2, int p3, String p4, String p5, String p6, Object p7) {
    }
    public <R>R setEntityKey(String p0) {
        return null;
    }
    public <R>R setSubRowIndex(int p0) {
        return null;
    }
}
