// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.plugin;

public class ImportLogger {
    public <R>R fail() {
        return null;
    }
    private int total;
    public int getTotal() {
        return total;
    }
    public <R>R log(Integer p0, String p1) {
        return null;
    }
    public ImportLogger setTotal(int total) {
        this.total = total;
        return this;
    }
}
