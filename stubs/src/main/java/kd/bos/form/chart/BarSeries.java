// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.chart;

public class BarSeries {
    public <R>R getLabel() {
        return null;
    }
    public <R>R setAnimationDuration(int p0) {
        return null;
    }
    public <R>R setBarWidth(String p0) {
        return null;
    }
    public <R>R setColor(String p0) {
        return null;
    }
    public <R>R setData(Number[] p0) {
        return null;
    }
    public <R>R setLabel(kd.bos.form.chart.Label p0) {
        return null;
    }
}
