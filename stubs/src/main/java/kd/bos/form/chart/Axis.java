// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.chart;

public class Axis {
    public <R>R setCategorys(java.util.List<String> p0) {
        return null;
    }
    public <R>R setPropValue(String p0, java.util.Map<String,Object> p1) {
        return null;
    }
}
