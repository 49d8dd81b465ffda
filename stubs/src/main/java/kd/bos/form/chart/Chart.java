// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.chart;

public class Chart {
    public <R>R addFuncPath(java.util.List<Object> p0) {
        return null;
    }
    public <R>R addTooltip(String p0, Object p1) {
        return null;
    }
}
