// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel;

public class TableValueSetter {
    public <R>R addField(String p0) {
        return null;
    }
    public <R>R addRow(String p0, String p1, String p2, Object p3, long p4) {
        return null;
    }
    public <R>R set(String p0, Object p1, int p2) {
        return null;
    }
}
