// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.chart;

public class Label {
    public <R>R setColor(String p0) {
        return null;
    }
    public <R>R setPosition(Object p0) {
        return null;
    }
}
