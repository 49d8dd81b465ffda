// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.report;

public class CellStyle {
    public <R>R setFieldKey(String p0) {
        return null;
    }
    public <R>R setFontSize(int p0) {
        return null;
    }
    public <R>R setForeColor(String p0) {
        return null;
    }
    public <R>R setRow(int p0) {
        return null;
    }
}
