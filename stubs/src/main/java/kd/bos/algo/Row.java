// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.algo;

public class Row {
    public <R>R get(String p0) {
        return null;
    }
    public java.util.Date getDate(String p0) {
        return null;
    }
    public <R>R getInteger(String p0) {
        return null;
    }
    public long getLong(String p0) {
        return 0;
    }
    public String getString(String p0) {
        return null;
    }
}
